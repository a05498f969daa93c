/*
 * Maps a reference page selection to a stored preference. The last entry opens a dialog for a
 * custom page, and its OK and cancel buttons are handled by DialogOkListener and
 * DialogCancelListener. Every other entry is stored right away.
 */
package com.tm.engineering.autospeed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.tm.prefs.local.TmPreferences;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

final class PagesSelectListener implements AdapterView.OnItemSelectedListener {

	final AutomaticSpeedTestActivity activity;

	PagesSelectListener(final AutomaticSpeedTestActivity activity) {
		this.activity = activity;
	}

	/**
	 * The dialog opens pre-filled with the stored custom page. Nothing is saved until OK is
	 * pressed, and cancel only dismisses the dialog.
	 */
	private void showConfigurationDialog(String[] pagesValues, int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(LayoutIds.dialog_settings_engineering_speedtest_website_custom, (ViewGroup) activity.findViewById(ResourceIds.layout_root));
		AlertDialog dialog = builder.create();
		dialog.setView(layout, 0, 0, 0, 0);

		String customPageValue = TmPreferences.getSpeedTestCustomPage();

		EditText inputEdit = (EditText) layout.findViewById(ResourceIds.edit_text);
		inputEdit.setText(customPageValue);

		Button cancelButton = (Button)layout.findViewById(ResourceIds.info_cancel);
		cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));

		Button confirmButton = (Button)layout.findViewById(ResourceIds.info_ok);
		confirmButton.setOnClickListener(new DialogOkListener(this,inputEdit,pagesValues,position,dialog));

		dialog.show();
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String[] pagesValues = activity.getResources().getStringArray(PreferenceResources.st_pages_values);

		if (position == pagesValues.length-1) {// Last entry asks for a custom page
			if(TmPreferences.getSpeedTestReferencePage() != pagesValues.length-1) {// Only when it is not already the stored selection
				// Returning here leaves the reference page unchanged until OK is pressed in the
				// dialog.
				showConfigurationDialog(pagesValues, position);
				return;
			}

		}

		// This also runs when the last entry is picked again while it is already stored, which
		// stores the same value without showing the dialog.
		TmPreferences.setSpeedTestReferencePage(Integer.valueOf(pagesValues[position]));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
