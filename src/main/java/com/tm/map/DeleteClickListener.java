/*
 * Asks for confirmation before a delete. A click opens a dialog whose positive button runs the
 * wrapped listener and whose cancel action only dismisses the dialog.
 */
package com.tm.map;

import android.app.Activity;
import android.view.View;

import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.resources.StringIds;

final class DeleteClickListener implements View.OnClickListener {

	final View.OnClickListener listener;
	
	final Activity activity;

	DeleteClickListener(View.OnClickListener listener, Activity activity) {

		this.listener = listener;
		this.activity = activity;
		}

	@Override
	public void onClick(View view) {

		// Title and message come from the radioopt_general_warning_hint and
		// radioopt_speedo_history_clear_confirm strings, read again on each click.
		DialogOptions dialogOptions = new DialogOptions();

		dialogOptions.setPositiveListener(this.listener);

		dialogOptions.setCancelListener(DialogHelper.createDismissListener());

		dialogOptions.setTitle(activity.getResources().getString(StringIds.radioopt_general_warning_hint));

		dialogOptions.setMessage(activity.getResources().getString(StringIds.radioopt_speedo_history_clear_confirm));

		DialogHelper.showDialog(activity, dialogOptions);
		}
	}
