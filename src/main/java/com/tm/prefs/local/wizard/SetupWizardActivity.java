/*
 * Hosts a setup wizard with three tabs (calendar, usage, alarm) whose pages come from a
 * WizardPages model. The pages are shown in a swipeable pager that is kept in step with the tab
 * bar. The page-change listener and the tab-change listener each move the other, so choosing
 * either one updates both. The left button toggles the current page between simple and extended
 * views, and the right button advances or finishes. save copies each page's view state into
 * TmPreferences and transfers the wizard values onto the data, voice and SMS limits, and it runs
 * from onDestroy.
 */
package com.tm.prefs.local.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tm.prefs.local.TmPreferences;
import com.tm.prefs.local.wizard.model.AlarmPage;
import com.tm.prefs.local.wizard.model.AlarmPageList;
import com.tm.prefs.local.wizard.model.BasePageList;
import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.prefs.local.wizard.model.DataPageList;
import com.tm.prefs.local.wizard.model.WizardPages;
import com.tm.prefs.local.wizard.util.WizardViewPager;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.usage.DataUsageLimit;
import com.tm.usage.SmsUsageLimit;
import com.tm.usage.UsageLimitManager;
import com.tm.usage.VoiceLimit;

public class SetupWizardActivity extends FragmentActivity implements WizardListener{

	WizardViewPager pager;
	
	/**
	 * Shared model read by the adapter, the listeners and save. save expects index 0 to be a
	 * CalendarPageList, index 1 a DataPageList and index 2 an AlarmPageList, and casts them that
	 * way.
	 */
	WizardPages pages = new WizardPages();

	FragmentTabHost tabHost;
	
	/**
	 * The tags only name the tabs. A tab is linked to a pager page by its position, not by its
	 * tag.
	 */
	final String calendarTag = "calendar";
	final String usageTag = "usage";
	final String alarmTag = "alarm";

	WizardPagerAdapter pagerAdapter;

	private Button leftButton;
	private Button rightButton;
	
	/**
	 * Set to this at the end of onCreate, so onDestroy saves only if onCreate got that far.
	 */
	private WizardListener listener;
		
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( LayoutIds.elem_wizard_dialog);
		
		// The adapter reads its page count and fragments through this activity's pages field.
		pagerAdapter = new WizardPagerAdapter(this, getSupportFragmentManager());
		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost requires setup before any addTab call.
		tabHost.setup(this, getSupportFragmentManager());
		LayoutInflater inflater = getLayoutInflater();
		
		// calendar
		View calendarIndicator = inflater.inflate( LayoutIds.elem_tab_indicator_holo, tabHost.getTabWidget(), false);
		ImageView calendarImage = (ImageView) calendarIndicator.findViewById(android.R.id.icon);
		calendarImage.setImageDrawable( getResources().getDrawable(Drawable2.tab_calendar));
		// Only the calendar icon is tinted with the highlight color at start, because the pager
		// begins on position 0. After that, the page-change listener recolors every icon.
		calendarImage.setColorFilter(getResources().getColor(ColorResources.radioopt_cyan));
		
		// usage
		View usageIndicator = inflater.inflate( LayoutIds.elem_tab_indicator_holo, tabHost.getTabWidget(), false);
		ImageView usageImage = (ImageView) usageIndicator.findViewById(android.R.id.icon);
		usageImage.setImageDrawable( getResources().getDrawable(Drawable2.tab_usage));
		
		// alarm
		View alarmIndicator = inflater.inflate( LayoutIds.elem_tab_indicator_holo, tabHost.getTabWidget(), false);
		ImageView alarmImage = (ImageView) alarmIndicator.findViewById(android.R.id.icon);
		alarmImage.setImageDrawable( getResources().getDrawable(Drawable2.tab_alarm));

		// Each tab hosts an empty Fragment. The tabs act only as indicators, and the real content
		// lives in the pager.
		tabHost.addTab(tabHost.newTabSpec(calendarTag).setIndicator(calendarIndicator), Fragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(usageTag).setIndicator(usageIndicator), Fragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(alarmTag).setIndicator(alarmIndicator), Fragment.class, null);

		pager = (WizardViewPager) findViewById(ResourceIds.pager);
		pager.setPagingEnabled(true);
		pager.setAdapter(pagerAdapter);
		
		leftButton = (Button) findViewById(ResourceIds.btn_left);
        rightButton = (Button) findViewById(ResourceIds.btn_right);

		pager.setOnPageChangeListener(new WizardPageChangeListener(this));

		tabHost.setOnTabChangedListener(new WizardTabChangeListener(this));
		
		
		rightButton.setOnClickListener(new WizardNextListener(this));
		leftButton.setOnClickListener(new WizardToggleListener(this));

		// Sets the labels for the starting page, before any page change has happened.
		updateButtons();
		
		listener = this;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Persists the wizard on each destroy that follows a completed onCreate, including the one
		// after finish.
		if (listener != null)
			listener.save();
		tabHost = null;
	}
	
	final void updateButtons(){

		
		// With TmPlus off, the toggle is hidden on every position except 1. With TmPlus on, it is
		// shown on every page.
		if (!pages.isTmPlusEnabled() && pager.getCurrentItem() != 1){
			leftButton.setVisibility( View.INVISIBLE );
		} else{
			leftButton.setVisibility( View.VISIBLE );
			
			// The label is chosen from the page's current extended state, so it must be refreshed
			// after each toggle, which WizardToggleListener does.
			if (pages.getPages().get(pager.getCurrentItem()).isExtended())
				leftButton.setText( getResources().getString( StringIds.radioopt_wizard_settings_simple));
			else
				leftButton.setText( getResources().getString( StringIds.radioopt_wizard_settings_extended));
		}
		
		// On the last position, for example 2 of a count of 3, the right button reads finish. This
		// matches WizardNextListener, which finishes there instead of advancing.
		if (pager.getCurrentItem() == pagerAdapter.getCount() - 1){
			rightButton.setText( getResources().getString( StringIds.radioopt_wizard_finish));
		} else{
			rightButton.setText( getResources().getString( StringIds.radioopt_wizard_next));
		}
	}

	/**
	 * Uses List.get with no bounds check, so a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public final BasePageList getPage(int position) {
		return pages.getPages().get(position);
	}

	@Override
	public final void save() {
		
		// View states are matched by list type, not by position.
		for ( BasePageList page : pages.getPages()){
			if ( page instanceof CalendarPageList){
				TmPreferences.setSwTimeViewState( page.isExtended());
			} else if ( page instanceof DataPageList){
				TmPreferences.setSwUsageViewState( page.isExtended());
			} else if ( page instanceof AlarmPageList){
				TmPreferences.setSwAlarmViewState( page.isExtended());
			}
		}

		// The setters below fill the three limit objects from the manager, and the calls at the
		// end of this method apply them.
		UsageLimitManager manager = UsageLimitManager.getInstance();
		
		DataUsageLimit dataLimit = manager.getTrafficLimitOff();
		VoiceLimit voiceLimit = manager.getVoiceLimitOff();
		SmsUsageLimit smsLimit = manager.getSmsLimitOff();
		
		CalendarPageList calendarPages = (CalendarPageList) pages.getPages().get(0);
		// The extended calendar view has one page per limit at indexes 1 to 3 (data, voice, SMS).
		// The simple view uses page 0 for all three, so in that case all three limits share one
		// period, start day and day count.
		if (calendarPages.isExtended()){
			dataLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(1)).getPeriod());
			dataLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(1)).getStoredStartDay());
			dataLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(1)).getDays());

			voiceLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(2)).getPeriod());
			voiceLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(2)).getStoredStartDay());
			voiceLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(2)).getDays());
			
			smsLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(3)).getPeriod());
			smsLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(3)).getStoredStartDay());
			smsLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(3)).getDays());
			
		} else{
			dataLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(0)).getPeriod());
			dataLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(0)).getStoredStartDay());
			dataLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(0)).getDays());
			
			voiceLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(0)).getPeriod());
			voiceLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(0)).getStoredStartDay());
			voiceLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(0)).getDays());
			
			smsLimit.setPeriod(( (CalendarPage) calendarPages.getPages().get(0)).getPeriod());
			smsLimit.setStartDay(( (CalendarPage) calendarPages.getPages().get(0)).getStoredStartDay());
			smsLimit.setNumberDay(( (CalendarPage) calendarPages.getPages().get(0)).getDays());
		}
		
		DataPageList dataPages = (DataPageList) pages.getPages().get(1);
		// With TmPlus off, only the data limit gets a new value from the usage pages.
		if (pages.isTmPlusEnabled()){
			dataLimit.setLimitBytes( ( (DataPage) dataPages.getItems().get(0)).getLimit());
			voiceLimit.setLimit( ( (DataPage) dataPages.getItems().get(1)).getLimit());
			// setTakt takes the first two entries of the voice page's range array, so that array
			// needs at least two entries.
			voiceLimit.setTakt( ( (DataPage) dataPages.getItems().get(1)).getRange()[0], ( (DataPage) dataPages.getItems().get(1)).getRange()[1]);
			smsLimit.setLimitBytes( ( (DataPage) dataPages.getItems().get(2)).getLimit());
		} else{
			dataLimit.setLimitBytes( ( (DataPage) dataPages.getItems().get(0)).getLimit());
		}
		
		AlarmPageList alarmPages = (AlarmPageList) pages.getPages().get(2);
		// Same layout as the calendar list: the extended view takes pages 1 to 3, one per limit,
		// and the simple view shares page 0.
		if (alarmPages.isExtended()){
			dataLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(1) ).isEnabled());
			dataLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(1) ).getPercent());
			dataLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(1) ).isSound());

			voiceLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(2) ).isEnabled());
			voiceLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(2) ).getPercent());
			voiceLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(2) ).isSound());
			
			smsLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(3) ).isEnabled());
			smsLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(3) ).getPercent());
			smsLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(3) ).isSound());
		} else{
			dataLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isEnabled());
			dataLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(0) ).getPercent());
			dataLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isSound());
			
			voiceLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isEnabled());
			voiceLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(0) ).getPercent());
			voiceLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isSound());

			smsLimit.setWarningEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isEnabled());
			smsLimit.setPriorWarningLimit( ( (AlarmPage) alarmPages.getPages().get(0) ).getPercent());
			smsLimit.setLimitEnabled( ( (AlarmPage) alarmPages.getPages().get(0) ).isSound());
		}

		// The data limit is always applied, while voice and SMS are applied only with TmPlus on,
		// matching which usage values were set above.
		dataLimit.applyLimit();
		if (pages.isTmPlusEnabled()){
			voiceLimit.saveLimits();
			smsLimit.applyLimit();
		}
	}

}
