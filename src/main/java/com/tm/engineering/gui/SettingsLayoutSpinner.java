/*
 * Settings row with a title, a summary and a drop-down spinner, inflated into this LinearLayout by
 * both constructors and bound to its children in onFinishInflate. The adapter is built from a
 * string-array resource with the row's own item layouts, and the selection is set either by
 * position or by matching a stored numeric setting against the array's text values. All spinner
 * calls are skipped while the spinner is null.
 */
package com.tm.engineering.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class SettingsLayoutSpinner extends LinearLayout {

	private TextView titleView;
	private TextView summaryView;
	private Spinner spinner;
	/**
	 * Kept for setUpSpinnerAdapter, which needs a Context to create the adapter.
	 */
	Context context;

	public SettingsLayoutSpinner(Context context) {
		super(context);
		this.context = context;
		inflateLayout(context);
	}

	public SettingsLayoutSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.elem_settings_spinner, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(ResourceIds.settings_title);
		summaryView = (TextView) findViewById(ResourceIds.settings_summary);
		spinner = (Spinner) findViewById(ResourceIds.settings_spinner);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (spinner != null) {
			spinner.setEnabled(enabled);
		}
	}

	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		if (spinner != null) {
			spinner.setOnItemSelectedListener(listener);
		}
	}

	public void setSelection(int position) {
		if (spinner != null) {
			spinner.setSelection(position);
		}
	}

	/**
	 * Picks the first entry whose text equals the setting in decimal and falls back to position 0
	 * when none matches; with entries "5", "10", "30", setting 10 selects 1 and setting 7 selects
	 * 0.
	 */
	public void setSelection(String[] array, long setting) {
		int index = 0;

		final String valueString = String.valueOf(setting);
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(valueString)) {
				index = i;
				break;
			}
		}

		if (spinner != null) {
			spinner.setSelection(index);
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

	/**
	 * The resource is a string-array id; if the spinner is null the adapter is built and then
	 * discarded.
	 */
	public void setUpSpinnerAdapter(int resource) {
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, resource,
				LayoutIds.elem_settings_wizzard_simple_spinner_item);
		adapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
		if (spinner != null) {
			spinner.setAdapter(adapter);
		}
	}
}
