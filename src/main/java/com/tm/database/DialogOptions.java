/*
 * Mutable bundle of settings that DialogHelper.showDialog reads directly from its package-private
 * fields; the setters only assign them. The defaults give a cancelable dialog with a title and
 * nothing else. Which of the positive, secondary and cancel listeners are non-null decides which
 * buttons appear, and each button's text is used only when that button is shown.
 */
package com.tm.database;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

public final class DialogOptions {

	String title = null;

	String message = null;

	DialogInterface.OnCancelListener dismissListener = null;

	View.OnClickListener positiveListener = null;

	View.OnClickListener cancelListener = null;

	View.OnClickListener secondaryListener = null;

	CompoundButton.OnCheckedChangeListener checkedListener = null;

	/**
	 * disableCancel sets this to false, which is passed to the builder's setCancelable and stops
	 * back-press and outside-touch cancellation.
	 */
	boolean cancelable = true;

	boolean showProgress = false;

	String positiveText = null;

	String cancelText = null;

	String secondaryText = null;

	boolean showTitle = true;

	private ArrayAdapter adapter;

	public final void disableCancel() {

		cancelable = false;
	}

	public final void setPositiveListener(final View.OnClickListener listener) {

		positiveListener = listener;
	}

	View content = null;

	public final void setContent(View view) {

		content = view;
	}

	public final void setAdapter(final ArrayAdapter adapter) {

		this.adapter = adapter;
	}

	public final void setTitle(final String string) {

		title = string;
	}

	public final ArrayAdapter getAdapter() {

		return adapter;
	}

	public final void setSecondaryListener(final View.OnClickListener listener) {

		secondaryListener = listener;
	}

	public final void setMessage(final String string) {

		message = string;
	}

	public final void enableProgress() {

		showProgress = true;
	}

	public final void setCancelListener(final View.OnClickListener listener) {

		cancelListener = listener;
	}

	public final void setPositiveText(final String string) {

		positiveText = string;
	}

	public final void setCancelText(final String string) {

		cancelText = string;
	}
}
