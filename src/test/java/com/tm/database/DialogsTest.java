package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.SpeedTestActivity;
import com.tm.Harness;
import com.tm.prefs.local.PrefsEditor;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.zalrerix.monitoring.CoreMediator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared dialogs as the screens show them: the rating and TM+ prompts, the What's New
 * list after a first run, the speed-test result opened from the speed notification, and the
 * widget layouts of the small voice and SMS widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void screensShowTheSharedDialogs() {
		Harness.startMonitoring();
		CoreMediator.checkVersionChange();
		while (TmPreferences.incrementRatingCount() % 30 != 29) {
		}
		while (TmPreferences.incrementPromotionalCount() % 50 != 49) {
		}

		Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(3, shown.size());
		assertEquals(usage.getString(com.tm.resources.StringIds.radioopt_usage_rating_title), title(shown.get(0)));
		assertEquals(usage.getString(com.tm.resources.StringIds.radioopt_usage_promo_title), title(shown.get(1)));
		ListView whatsNew = (ListView) shown.get(2).findViewById(ResourceIds.list);
		assertEquals(23, whatsNew.getAdapter().getCount());
		TextView section = (TextView) whatsNew.getAdapter().getView(0, null, whatsNew).findViewById(ResourceIds.sectionTitle);
		assertTrue(section.getText().toString().endsWith(" v6.4"));
		assertTrue(!TmPreferences.isShowWhatsNew());

		shown.get(0).findViewById(ResourceIds.button_ok_main).performClick();
		assertTrue(TmPreferences.isRatingDone());
		assertTrue(shadowOf(usage).getNextStartedActivity().getDataString().startsWith("market://details?id="));

		Intent notification = new Intent(usage, SpeedTestActivity.class)
				.putExtra("EXTRA_NOTIFICATION_SPEED_TEST", "EXTRA_NOTIFICATION_SPEED_TEST")
				.putExtra("EXTRA_DOWNLINK_SPEED_VALUE", 12000).putExtra("EXTRA_SPEED_TEST_RAT", 13);
		Robolectric.buildActivity(SpeedTestActivity.class, notification).setup();
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertTrue(((TextView) result.findViewById(ResourceIds.downloadSpeedValue)).getText().length() > 0);

		new AppHelper();
		assertEquals(LayoutIds.appwidget_provider_small_voice_blue, AppHelper.getWidgetIcon(2));
		PrefsEditor editor = new PrefsEditor();
		editor.putString("PREFKEY_WIDGET_STYLE", "1");
		editor.commit();
		assertEquals(LayoutIds.appwidget_provider_small_sms_gray, AppHelper.getWidgetIcon(3));
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(ResourceIds.title)).getText().toString();
	}
}
