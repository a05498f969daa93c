/*
 * Settings row with a title, a summary and a toggle button, inflated into this LinearLayout by
 * both constructors and bound to its children by id in onFinishInflate. Checked state, enabled
 * state and the change listener are all forwarded to the toggle, and every setter does nothing
 * while its child is null.
 */
package com.tm.engineering.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class SettingsLayoutToggleButton extends LinearLayout {

	private TextView titleView;
	private TextView summaryView;
	private ToggleButton toggleButton;

	public SettingsLayoutToggleButton(Context context) {
		super(context);
		inflateLayout(context);
	}

	public SettingsLayoutToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.elem_settings_toggle_button, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(ResourceIds.settings_title);
		summaryView = (TextView) findViewById(ResourceIds.settings_summary);
		toggleButton = (ToggleButton) findViewById(ResourceIds.settings_toggle);
	}

	/**
	 * Changing the state here also fires a listener already registered through
	 * setOnCheckedChangeListener, so register it after restoring a saved value if that callback
	 * must not run.
	 */
	public void setChecked(boolean checked) {
		if (toggleButton != null) {
			toggleButton.setChecked(checked);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The toggle is disabled separately because disabling the parent does not reach it.
		super.setEnabled(enabled);
		if (toggleButton != null) {
			toggleButton.setEnabled(enabled);
		}
	}

	public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
		if (toggleButton != null) {
			toggleButton.setOnCheckedChangeListener(listener);
		}
	}

	public void setSummary(String summary) {
		if (summaryView != null) {
			summaryView.setText(summary);
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
