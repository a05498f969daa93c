/*
 * Uses the same custom list dialog as ListPreferenceDialog to choose a website, with one addition.
 * Picking the last entry of the st_pages array also opens a second dialog with a text field
 * prefilled from TmPreferences.getSpeedTestCustomPage(). Its cancel and save buttons are handled
 * by WebsiteCancelListener and WebsiteSaveListener. The list choice is still stored and the list
 * dialog dismissed right after the editor opens, so the editor outlives the list.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.prefs.local.TmPreferences;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

public class ListPreferenceDialogWebsite extends ListPreference implements AdapterView.OnItemClickListener {

	public ListPreferenceDialogWebsite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int selectedIndex = 0;

	AlertDialog dialog;

	@Override
	public void onBindDialogView(View contentView) {

		Button btn = (Button) contentView.findViewById(ResourceIds.info_cancel);
		btn.setOnClickListener(new WebsiteDismissListener(this));

	}

	@Override
	protected View onCreateDialogView() {

		View root = View.inflate(getContext(), LayoutIds.dialog_settings_list, null);

		((TextView) root.findViewById(ResourceIds.title)).setText(getDialogTitle());

		final ListView list = (ListView) root.findViewById(android.R.id.list);

		list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), LayoutIds.elem_settings_btn_radio, getEntries()));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(selectedIndex, true);
		list.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedIndex = position;
		// the last entry opens an editor for a custom website
		if (selectedIndex == getContext().getResources().getStringArray(PreferenceResources.st_pages).length - 1) {

			AlertDialog.Builder builderCustom = new AlertDialog.Builder(getContext());

			// The editor dialog is built the same bare way as the list dialog: empty title and no
			// builder buttons, so only the layout's own title and buttons show.
			builderCustom.setTitle("");
			builderCustom.setPositiveButton(null, null);
			builderCustom.setNegativeButton(null, null);
			final AlertDialog dialogCustom = builderCustom.create();
			View contentView = LayoutInflater.from(getContext()).inflate(
					LayoutIds.dialog_settings_engineering_speedtest_website_custom, null);
			dialogCustom.setView(contentView, 0, 0, 0, 0);
			((TextView) contentView.findViewById(ResourceIds.title)).setText("Custom website");
			String originalText = TmPreferences.getSpeedTestCustomPage();
			final EditText editText = (EditText) contentView.findViewById(ResourceIds.edit_text);
			editText.setText(originalText);

			Button cancelButton = (Button) contentView.findViewById(ResourceIds.info_cancel);
			// Both listeners receive the editor dialog so they can close it; the save listener
			// also reads the EditText.
			cancelButton.setOnClickListener(new WebsiteCancelListener(this, dialogCustom));

			Button saveButton = (Button) contentView.findViewById(ResourceIds.info_ok);
			saveButton.setOnClickListener(new WebsiteSaveListener(this, editText, dialogCustom));

			dialogCustom.show();
		}

		// Records BUTTON_POSITIVE on the list dialog before the value is saved.
		onClick(dialog, DialogInterface.BUTTON_POSITIVE);

		// A -1 index or missing entry values skips saving, but the dialog is still dismissed.
		if (selectedIndex >= 0 && getEntryValues() != null) {
			String value = getEntryValues()[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}

		dialog.dismiss();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);

		// Looks up the row to check before onCreateDialogView runs; -1 means the stored value is
		// not among the entry values.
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
