/*
 * Presents a ListPreference in an AlertDialog that showDialog builds itself.
 * onPrepareDialogBuilder first records the index of the stored value, then onCreateDialogView
 * builds a single-choice list with that row checked. onBindDialogView wires the cancel button.
 * Tapping a row stores its value immediately and dismisses the dialog; there is no OK button.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class ListPreferenceDialog extends ListPreference implements AdapterView.OnItemClickListener {

	public ListPreferenceDialog(Context context) {
		super(context);
	}

	public ListPreferenceDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds the row to check and, after a tap, the row chosen. findIndexOfValue gives -1 when the
	 * stored value is not among the entry values.
	 */
	private int selectedIndex = 0;

	AlertDialog dialog;

	@Override
	public void onBindDialogView(View contentView) {

		Button btn = (Button) contentView.findViewById(ResourceIds.info_cancel);
		btn.setOnClickListener(new ListPreferenceDismissListener(this));

	}

	@Override
	protected View onCreateDialogView() {

		View root = View.inflate(getContext(), LayoutIds.dialog_settings_list, null);

		((TextView) root.findViewById(ResourceIds.title)).setText(getDialogTitle());

		final ListView list = (ListView) root.findViewById(android.R.id.list);

		// The list shows getEntries(), but the value saved comes from getEntryValues() at the same
		// position. Both arrays must therefore match in order and length.
		list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), LayoutIds.elem_settings_btn_radio, getEntries()));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(selectedIndex, true);
		list.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedIndex = position;
		// DialogPreference.onClick records BUTTON_POSITIVE as the button clicked before the value
		// is saved.
		onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
		String value = getEntryValues()[selectedIndex].toString();
		// callChangeListener lets a registered listener veto the change. The value is persisted
		// only when it returns true.
		if (callChangeListener(value)) {
			setValue(value);
		}
		dialog.dismiss();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);

		// This has to run before onCreateDialogView, which reads selectedIndex; showDialog calls
		// them in that order.
		selectedIndex = this.findIndexOfValue(getValue());

	}

	@Override
	public void showDialog(Bundle state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		onPrepareDialogBuilder(builder);
		dialog = builder.create();
		View contentView = onCreateDialogView();
		onBindDialogView(contentView);
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.show();
	};

}
