/*
 * Dialog for entering how much mobile and Wi-Fi data has been used. Two seek bars, each 0 to 2000,
 * write their value rounded down to a multiple of 5 into editable text fields. On OK the fields
 * are read, converted from megabytes to bytes and passed to the NetworkMonitor engine, with true
 * for mobile and false for Wi-Fi. A positive close also clears cell data through CoreMediator.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class UsedDataDialog extends TMDialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	public UsedDataDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		if (positiveResult) {
			EditText mobileDataTextView = (EditText) getBodyView().findViewById(
					ResourceIds.mobile_data_used_seekbar_value);
			long mobileDataMB = parseMegabytes(mobileDataTextView);
			NetworkMonitor engine = CoreMediator.getEngine();

			// A zero, negative, empty or unparsable value, or a missing engine, skips the update
			// for that network only.
			if (engine != null && mobileDataMB > 0) {
				engine.setTraceFlag(mobileDataMB, true);
			}

			EditText wifiDataTextView = (EditText) getBodyView().findViewById(
					ResourceIds.wifi_data_used_seekbar_value);
			long wifiDataMB = parseMegabytes(wifiDataTextView);
			if (engine != null && wifiDataMB > 0) {
				engine.setTraceFlag(wifiDataMB, false);
			}

			// Runs on every positive close, even when neither value was applied.
			CoreMediator.getInstance().clearCellData();
		}
	}

	// Converts the entered megabytes to bytes; empty or invalid input counts as 0
	private static long parseMegabytes(final EditText field) {
		try {
			// Example: "150" becomes 150 * 1024 * 1024 = 157286400 bytes.
			return Long.parseLong(field.getText().toString()) * 1024 * 1024;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);

		final RelativeLayout anchor = (RelativeLayout) view
				.findViewById(ResourceIds.dialog_anchor);
		final View availableView = LayoutInflater.from(getContext()).inflate(
				LayoutIds.dialog_settings_useddata, null, false);
		availableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		anchor.addView(availableView);
		SeekBar seekbarMobileData = (SeekBar) anchor
				.findViewById(ResourceIds.mobile_data_used_seekbar);

		// This dialog handles both bars' progress changes, writing into their text fields.
		seekbarMobileData.setOnSeekBarChangeListener(this);
		seekbarMobileData.setMax(2000);
		SeekBar seekbarWiFiData = (SeekBar) anchor
				.findViewById(ResourceIds.wifi_data_used_seekbar);

		seekbarWiFiData.setOnSeekBarChangeListener(this);
		seekbarWiFiData.setMax(2000);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags update the text, so changes to progress made in code leave typed values
		// untouched.
		if (fromUser) {

			if (seekBar.getId() == ResourceIds.mobile_data_used_seekbar) {
				// Integer division rounds down to a multiple of 5: progress 1234 gives 1230, and 4
				// gives 0.
				int mult5 = progress / 5 * 5;
				((TextView) (getBodyView()
						.findViewById(ResourceIds.mobile_data_used_seekbar_value)))
						.setText(Integer.toString(mult5));

			} else if (seekBar.getId() == ResourceIds.wifi_data_used_seekbar) {
				int mult5 = progress / 5 * 5;

				((TextView) (getBodyView()
						.findViewById(ResourceIds.wifi_data_used_seekbar_value)))
						.setText(Integer.toString(mult5));
			} else if (seekBar.getId() == ResourceIds.voice_used_seekbar) {
				((TextView) (getBodyView()
						.findViewById(ResourceIds.voice_used_seekbar_value)))
						.setText(Integer.toString(progress));

			} else if (seekBar.getId() == ResourceIds.sms_used_seekbar) {
				((TextView) (getBodyView()
						.findViewById(ResourceIds.sms_used_seekbar_value)))
						.setText(Integer.toString(progress));

			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
