/*
 * Base for these settings dialogs. showDialog builds its own AlertDialog with the builder's title
 * and buttons cleared, inflates dialog_body with a title and OK and cancel buttons, and lets
 * subclasses add content in onBindDialogView before showing it. Both body buttons route to
 * onClick: OK first calls onDialogClosed(true), then either button dismisses the dialog.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

/**
 * A dialog preference whose body has an action button and a cancel button
 */
public abstract class TMDialogPreference extends DialogPreference implements
		View.OnClickListener {

	/**
	 * A new view is created on every show; it is null until the first showDialog.
	 */
	private View bodyView;
	/**
	 * getDialog returns this, so it is null before the first show.
	 */
	private AlertDialog alertDialog;

	public TMDialogPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
	}

	/**
	 * Get the view for the body
	 */
	public final View getBodyView() {
		return bodyView;
	}

	@Override
	public Dialog getDialog() {
		return alertDialog;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == ResourceIds.button_ok) {
			// onDialogClosed runs before dismissal, so subclasses can still read inputs from the
			// body view; a subclass that replaces a button's listener bypasses this path.
			onDialogClosed(true);
		}
		getDialog().dismiss();
	}

	@Override
	protected View onCreateDialogView() {
		bodyView = LayoutInflater.from(getContext()).inflate(
				LayoutIds.dialog_body, null);
		((TextView) bodyView.findViewById(ResourceIds.title))
				.setText(getDialogTitle());
		bodyView.findViewById(ResourceIds.button_cancel).setOnClickListener(this);
		bodyView.findViewById(ResourceIds.button_ok).setOnClickListener(this);

		return bodyView;

	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setTitle("");
		builder.setNeutralButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
	}

	@Override
	public void showDialog(final Bundle state) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		onPrepareDialogBuilder(builder);

		alertDialog = builder.create();

		final View view = onCreateDialogView();

		onBindDialogView(view);
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}
}
