/*
 * Renders a DialogOptions into the general dialog layout and shows it, keeping the result in one
 * static field shared by every caller. showDialog hides each optional part (message, custom
 * content, list, buttons) unless the options supply it, then picks which of three buttons to show
 * from the listeners that are set. getDialog, cancelDialog and dismissDialog then act on the most
 * recently shown dialog. Showing a new dialog replaces the handle to any earlier one without
 * closing it.
 */
package com.tm.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

public final class DialogHelper {

	/**
	 * Holds the last dialog built by showDialog. It stays null until one is built and is not
	 * cleared when the dialog closes.
	 */
	private static AlertDialog dialog = null;

	public static void showDialog(Activity activity, DialogOptions options) {

		// A null activity is ignored silently, and any exception while building or showing is
		// logged through CoreMediator instead of propagating.
		if (activity != null) {
			try {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(LayoutIds.dialog_general, null);

				dialogBuilder.setCancelable(options.cancelable);

				// Registered as the cancel listener, so it runs whenever the dialog is cancelled,
				// including through cancelDialog or a DialogCancelListener button.
				if (options.dismissListener != null)
					dialogBuilder.setOnCancelListener(options.dismissListener);

				if (options.showTitle) {
					View titleView = LayoutInflater.from(activity).inflate(LayoutIds.elem_dialog_title, null);
					dialogBuilder.setCustomTitle(titleView);
					TextView textTitle = (TextView) titleView.findViewById(ResourceIds.title);
					// A null title falls back to the generic hint string. Setting showTitle to
					// false drops the title view entirely.
					String title = (options.title != null) ? options.title : activity.getString(StringIds.radioopt_general_hint);
					textTitle.setText(title);
				}

				// The message, content and list are each hidden when not supplied, so a dialog can
				// use any mix of them.
				TextView textMessage = (TextView) layout.findViewById(ResourceIds.dialog_message);

				if (options.message != null) {
					textMessage.setText(options.message);
				} else {
					textMessage.setVisibility(View.GONE);
				}

				FrameLayout dialogContent = (FrameLayout) layout.findViewById(ResourceIds.dialog_content);

				if (options.content != null) {
					// Clears the frame before adding the caller's view. The content view must not
					// already have a parent, or Android's addView throws.
					dialogContent.removeAllViews();
					dialogContent.addView(options.content);
				} else {
					dialogContent.setVisibility(View.GONE);
				}

				ListView listView = (ListView) layout.findViewById(ResourceIds.list);

				if (options.getAdapter() != null) {
					listView.setAdapter(options.getAdapter());
				} else {
					listView.setVisibility(View.GONE);
				}

				if (options.showProgress) {
					View progressBar = layout.findViewById(ResourceIds.progressBarWaitForFeedback);
					progressBar.setVisibility(View.VISIBLE);
				}

				View.OnClickListener positveButtonListener = options.positiveListener;
				View.OnClickListener secondaryButtonListener = options.secondaryListener;
				View.OnClickListener cancelButtonListener = options.cancelListener;

				// All three buttons start hidden, and the branches below reveal only the ones that
				// match the set listeners.
				Button btnMainButton = (Button) layout.findViewById(ResourceIds.button_ok_main);
				btnMainButton.setVisibility(View.GONE);

				Button btnSecButton = (Button) layout.findViewById(ResourceIds.button_ok_sec);
				btnSecButton.setVisibility(View.GONE);

				Button btnCancel = (Button) layout.findViewById(ResourceIds.button_cancel);
				btnCancel.setVisibility(View.GONE);

				// Four combinations are recognised: positive only, cancel only, positive plus
				// cancel, and all three. Any other mix, such as positive plus secondary without
				// cancel, leaves every button hidden. A shown button whose text is null keeps the
				// label from the layout.
				if (null != positveButtonListener && null == secondaryButtonListener && null == cancelButtonListener) {
					// one action
					btnMainButton.setVisibility(View.VISIBLE);
					btnMainButton.setOnClickListener(positveButtonListener);
					if (null != options.positiveText)
						btnMainButton.setText(options.positiveText);
				} else if (null == positveButtonListener && null == secondaryButtonListener && null != cancelButtonListener) {
					// one cancel
					btnCancel.setVisibility(View.VISIBLE);
					btnCancel.setOnClickListener(cancelButtonListener);
					if (null != options.cancelText)
						btnCancel.setText(options.cancelText);
				} else if (null != positveButtonListener && null == secondaryButtonListener && null != cancelButtonListener) {
					// ok and cancel
					btnMainButton.setVisibility(View.VISIBLE);
					btnMainButton.setOnClickListener(positveButtonListener);
					if (null != options.positiveText)
						btnMainButton.setText(options.positiveText);

					btnCancel.setVisibility(View.VISIBLE);
					btnCancel.setOnClickListener(cancelButtonListener);
					if (null != options.cancelText)
						btnCancel.setText(options.cancelText);
				} else if (null != positveButtonListener && null != secondaryButtonListener && null != cancelButtonListener) {
					// ok, sec, cancel
					btnMainButton.setVisibility(View.VISIBLE);
					btnMainButton.setOnClickListener(positveButtonListener);
					if (null != options.positiveText)
						btnMainButton.setText(options.positiveText);

					btnSecButton.setVisibility(View.VISIBLE);
					btnSecButton.setOnClickListener(secondaryButtonListener);
					if (null != options.secondaryText)
						btnSecButton.setText(options.secondaryText);

					btnCancel.setVisibility(View.VISIBLE);
					btnCancel.setOnClickListener(cancelButtonListener);
					if (null != options.cancelText)
						btnCancel.setText(options.cancelText);
				}

				// Stored before show so that cancelDialog and DialogCancelListener can reach it.
				// Calling setView after create attaches the layout with no padding.
				DialogHelper.dialog = dialogBuilder.create();
				dialog.setView(layout, 0, 0, 0, 0);

				dialog.show();

			} catch (Exception e) {
				CoreMediator.logError(e);
			}
		}
	}

	/**
	 * May return a dialog that has already closed, or null if showDialog has not yet stored one.
	 */
	public static AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * cancel also runs the OnCancelListener taken from options.dismissListener; dismissDialog
	 * closes the dialog without running it.
	 */
	public static void cancelDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns a new DialogCancelListener, so a click cancels whichever dialog is stored at click
	 * time, not the one stored at creation.
	 */
	public static View.OnClickListener createDismissListener() {

		return new DialogCancelListener();
	}
}
