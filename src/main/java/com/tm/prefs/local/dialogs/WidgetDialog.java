/*
 * Preference dialog that picks one of two widget styles. The stored style index is read once, when
 * the object is created, from the PREFKEY_WIDGET_STYLE string preference; it picks the summary and
 * preselects a radio button. On OK the checked button is written back as "0" or "1", and the
 * summary and cached index are updated.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

/**
 * This Dialog is for selecting widget style.
 */
public class WidgetDialog extends TMDialogPreference {

	RadioButton blueButton;
	RadioButton greyButton;
	/**
	 * Field initializers run after the superclass constructor, so getContext is usable here, and
	 * before the constructor body, which reads these fields for the summary.
	 */
	int selectedStyle = Integer.parseInt(PrefStore.getString2(
			"PREFKEY_WIDGET_STYLE", "0"));
	String[] styleNames = getContext().getResources().getStringArray(
			PreferenceResources.radioopt_config_widget_styles);

	private String summary = "";

	@Override
	public CharSequence getSummary() {
		return summary;
	}

	public WidgetDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		summary = styleNames[selectedStyle];
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);

		final RelativeLayout anchor = (RelativeLayout) view
				.findViewById(ResourceIds.dialog_anchor);
		final View availableView = LayoutInflater.from(getContext()).inflate(
				LayoutIds.dialog_settings_widget_style, null, false);
		availableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		anchor.addView(availableView);

		blueButton = (RadioButton) availableView
				.findViewById(ResourceIds.widget_blue_std);
		greyButton = (RadioButton) availableView.findViewById(ResourceIds.widget_grey);
		// Button labels come from the first two array entries, matching style indices 0 and 1.
		blueButton.setText(styleNames[0]);
		greyButton.setText(styleNames[1]);

		// Any other stored index leaves both buttons unchecked.
		if (selectedStyle == 0) {
			blueButton.setChecked(true);
		} else if (selectedStyle == 1) {
			greyButton.setChecked(true);
		}
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {

		if (positiveResult) {
			RadioGroup radioGroup = (RadioGroup) getBodyView().findViewById(
					ResourceIds.dialog_widget_group);
			// With no button checked this returns -1, which matches neither branch, so the
			// preference stays as it was and the old summary is applied again.
			int selected = radioGroup.getCheckedRadioButtonId();

			if (selected == ResourceIds.widget_blue_std) {
				PrefsEditor editor = new PrefsEditor();
				editor.putString("PREFKEY_WIDGET_STYLE",
						Integer.toString(0));
				editor.commit();
				summary = blueButton.getText().toString();
				selectedStyle = 0;
			} else if (selected == ResourceIds.widget_grey) {
				PrefsEditor editor = new PrefsEditor();
				editor.putString("PREFKEY_WIDGET_STYLE",
						Integer.toString(1));
				editor.commit();
				summary = greyButton.getText().toString();
				selectedStyle = 1;
			}
			setSummary(summary);

		}

	}
}
