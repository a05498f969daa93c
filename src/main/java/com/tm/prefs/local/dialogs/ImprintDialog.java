/*
 * Shows a static imprint layout in an AlertDialog that showDialog builds itself: it creates the
 * dialog with its title and buttons cleared, inflates the layout, binds it and shows it. Binding
 * sets the title text and attaches ImprintDismissListener to the OK button. The created dialog is
 * kept in the package-visible dialog field.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class ImprintDialog extends DialogPreference {

	public ImprintDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	AlertDialog dialog;

	@Override
	public void onBindDialogView(View contentView) {
		Button btn = (Button) contentView.findViewById(ResourceIds.info_ok);
		btn.setOnClickListener(new ImprintDismissListener(this));

		((TextView) contentView.findViewById(ResourceIds.title)).setText(getDialogTitle());
		super.onBindDialogView(contentView);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// An empty title and null buttons leave the layout's own title and OK button as the only
		// chrome.
		builder.setTitle("");
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		onPrepareDialogBuilder(builder);
		dialog = builder.create();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.dialog_settings_imprint, null);
		onBindDialogView(contentView);
		// Zero spacing lets the inflated layout fill the whole dialog.
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.show();
	};

}
