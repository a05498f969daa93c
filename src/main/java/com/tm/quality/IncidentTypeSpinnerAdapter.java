/*
 * Spinner adapter for incident types that greys out and blocks entries whose positions are not in
 * a given list. getDropDownView styles each drop-down row from that list, and isEnabled checks the
 * same list, so the spinner refuses the greyed rows.
 */
package com.tm.quality;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tm.resources.ColorResources;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class IncidentTypeSpinnerAdapter extends ArrayAdapter implements SpinnerAdapter {

	String[] data;
	Activity activity;
	/**
	 * Positions allowed for selection. contains is called with an autoboxed int, so the list must
	 * hold Integer values for any row to count as enabled.
	 */
	List enabledIndexes;

	public IncidentTypeSpinnerAdapter(Activity context, int textViewResourceId,
			String[] objects, List enabledIds) {
		super(context.getApplicationContext(), textViewResourceId, objects);
		this.activity = context;
		this.data = objects;
		this.enabledIndexes = enabledIds;
	}

	@Override
	public final View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		View row = activity.getLayoutInflater().inflate(
				LayoutIds.elem_quality_feedback_custom_spinner, parent, false);
		TextView label = (TextView) row.findViewById(ResourceIds.tv_spinner);
		label.setText(data[position]);
		
		if (enabledIndexes.contains(position)) {
			label.setTextColor(activity.getResources().getColor(ColorResources.radioopt_cyan));
		} else {
			label.setTextColor(activity.getResources().getColor(ColorResources.radioopt_separator_grey));
			row.setEnabled(false);
			row.setClickable(false);
		}

		return row;
	}

	@Override
	public final boolean isEnabled(int pos) {
		return enabledIndexes.contains(pos);
	}

}
