/*
 * A settings dialog that controls the background speed-test notification and its three display
 * options, each stored through PrefStore. When it is bound, a checkbox is loaded from the stored
 * notification flag, and the options table is shown only while that flag is on. Each of the three
 * spinners is filled from a resource array, set to its stored index and given its own selection
 * listener. Each listener, along with the checkbox listener, receives this dialog and the shared
 * SpeedNotification. The builder's title and buttons are blanked, so the layout's own OK button is
 * the way to close it.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

/**
 * Implementation of the dialog preference for activating the automatic
 * background speed test.
 * 
 */
public class EnableBackgroundSpeedTestDialog extends DialogPreference {
	/** spinners of the notification settings. */
	Spinner spinnerIconSize;
	/**
	 * These spinners stay null until onBindDialogView assigns them, which is why
	 * resetSpinnerSelections checks each one before using it.
	 */
	Spinner spinnerIconStyle;
	Spinner spinnerNotificationStyle;
	/** local context needed for getting access to the value array. */
	Context context;

	/**
	 * Instantiates a new enable background speed test dialog preference.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public EnableBackgroundSpeedTestDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept for building the spinner adapters and for fetching the shared SpeedNotification
		// when the view is bound.
		this.context = context;
		// Set in the constructor so DialogPreference inflates this layout and hands it to
		// onBindDialogView.
		setDialogLayoutResource(LayoutIds.dialog_settings_enable_backgroundspeed);
	}

	/**
	 * Sets the spinners that are already bound back to the stored selections.
	 */
	static void resetSpinnerSelections(EnableBackgroundSpeedTestDialog dialog) {
		// Each spinner is set back to its stored PrefStore index; any spinner not yet bound is
		// skipped.
		if (dialog.spinnerIconSize != null) {
			dialog.spinnerIconSize.setSelection(PrefStore.getBgSpeedIconSize());
		}
		if (dialog.spinnerIconStyle != null) {
			dialog.spinnerIconStyle.setSelection(PrefStore.getBgSpeedIconStyle());
		}
		if (dialog.spinnerNotificationStyle != null) {
			dialog.spinnerNotificationStyle.setSelection(PrefStore.getBgSpeedNotificationStyle());
		}
	}

	@Override
	public void onBindDialogView(View view) {
		final SpeedNotification sn = SpeedNotification.getShared(context);
		final TableLayout tableLayout = (TableLayout) view.findViewById(ResourceIds.notification_style);
		final CheckBox checkBox = (CheckBox) view.findViewById(ResourceIds.enable_speed_notification);
		checkBox.setChecked(PrefStore.isSpeedNotification());
		// The listener is attached after setChecked, so loading the stored value does not trigger
		// it. It gets the options table so it can act on the table when the box changes.
		checkBox.setOnCheckedChangeListener(new SpeedTestToggleListener(this, tableLayout, sn));
		// The table is shown or hidden to match the stored notification flag every time the view
		// is bound.
		if (!PrefStore.isSpeedNotification()) {
			tableLayout.setVisibility(View.GONE);
		} else {
			tableLayout.setVisibility(View.VISIBLE);
		}
		spinnerIconSize = (Spinner) view.findViewById(ResourceIds.spinner_notification_icon_size);
		final ArrayAdapter<CharSequence> spinnerIconSizeArrayAdapter = ArrayAdapter.createFromResource(context, PreferenceResources.radioopt_notification_icon_size,
				LayoutIds.elem_settings_wizzard_simple_spinner_item);
		spinnerIconSizeArrayAdapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
		spinnerIconSize.setAdapter(spinnerIconSizeArrayAdapter);
		// The stored index becomes the initial selection, so it must lie within the range of the
		// radioopt_notification_icon_size array.
		spinnerIconSize.setSelection(PrefStore.getBgSpeedIconSize());
		spinnerIconSize.setOnItemSelectedListener(new TrafficSelectListener(this, sn));

		spinnerIconStyle = (Spinner) view.findViewById(ResourceIds.spinner_notification_icon_style);
		final ArrayAdapter<CharSequence> spinnerIconStyleArrayAdapter = ArrayAdapter.createFromResource(context, PreferenceResources.radioopt_notification_icon_style,
				LayoutIds.elem_settings_wizzard_simple_spinner_item);
		spinnerIconStyleArrayAdapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
		spinnerIconStyle.setAdapter(spinnerIconStyleArrayAdapter);
		// The same pattern repeats for icon style: array adapter, stored index, then a listener
		// holding this dialog and the shared notification.
		spinnerIconStyle.setSelection(PrefStore.getBgSpeedIconStyle());
		spinnerIconStyle.setOnItemSelectedListener(new CounterSelectListener(this, sn));

		spinnerNotificationStyle = (Spinner) view.findViewById(ResourceIds.spinner_notification_style);
		final ArrayAdapter<CharSequence> spinnerNotificationStyleArrayAdapter = ArrayAdapter.createFromResource(context,
				PreferenceResources.radioopt_notification_style, LayoutIds.elem_settings_wizzard_simple_spinner_item);
		spinnerNotificationStyleArrayAdapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
		spinnerNotificationStyle.setAdapter(spinnerNotificationStyleArrayAdapter);
		spinnerNotificationStyle.setSelection(PrefStore.getBgSpeedNotificationStyle());
		spinnerNotificationStyle.setOnItemSelectedListener(new ServingSelectListener(this, sn));

		final Button okButton = (Button) view.findViewById(ResourceIds.info_ok);
		// The layout supplies its own OK button because onPrepareDialogBuilder removes the
		// builder's buttons.
		okButton.setOnClickListener(new DismissDialogClickListener(this));

		// The superclass binding runs last, after every view in the layout has been set up.
		super.onBindDialogView(view);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// DialogPreference fills in its title and buttons before calling this hook. An empty title
		// and null button texts here replace them, so no standard positive or negative button is
		// shown.
		builder.setTitle("");
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}
}
