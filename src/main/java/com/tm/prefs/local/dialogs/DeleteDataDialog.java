/*
 * A settings dialog that lets the user pick which stored data to erase and then erases it through
 * the CoreMediator instance. When the dialog is bound, a delete-data layout is inflated into the
 * dialog's anchor view. The voice and SMS checkboxes are made visible only when the
 * "core.flag.tmplus" config flag is true, and the delete-all box gets a listener. On a positive
 * close the five checkboxes are read and the matching resets run. A short toast confirms the
 * action when at least one box was checked.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

/**
 * Implementation of a dialog preference for deleting the data.
 *
 */
public class DeleteDataDialog extends TMDialogPreference {

	/**
	 * Instantiates a new delete data dialog preference.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public DeleteDataDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final RelativeLayout bodyView = (RelativeLayout) view.findViewById(ResourceIds.dialog_anchor);
		final View childRoot = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_settings_delete_data, null, false);
		// The child is inflated with a null parent, which leaves it without layout params of its
		// own, so full width and wrapped height are set here before it is added.
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		childRoot.setLayoutParams(layoutParams);
		bodyView.addView(childRoot);
		if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			bodyView.findViewById(ResourceIds.dialog_delete_voice).setVisibility(View.VISIBLE);
			bodyView.findViewById(ResourceIds.dialog_delete_sms).setVisibility(View.VISIBLE);
		}
		final OnCheckedChangeListener checkListener = new DeleteAllCheckListener(this);
		((CheckBox) view.findViewById(ResourceIds.dialog_delete_all)).setOnCheckedChangeListener(checkListener);
	}

	@Override
	protected void onDialogClosed(boolean isPositiveResponse) {
		if (isPositiveResponse) {
			final CoreMediator mediator = CoreMediator.getInstance();
			// The checkbox states are read only at confirm time; a negative close reads nothing
			// and resets nothing.
			final boolean deleteAll = ((CheckBox) getBodyView().findViewById(ResourceIds.dialog_delete_all)).isChecked();
			final boolean deleteSpeed = ((CheckBox) getBodyView().findViewById(ResourceIds.dialog_delete_speeds)).isChecked();
			final boolean deleteTraffic = ((CheckBox) getBodyView().findViewById(ResourceIds.dialog_delete_traffic)).isChecked();

			// The voice and SMS boxes are read even when the flag left them unshown, so their
			// checked state alone decides whether those resets run.
			final boolean deleteVoice = ((CheckBox) getBodyView().findViewById(ResourceIds.dialog_delete_voice)).isChecked();
			final boolean deleteSms = ((CheckBox) getBodyView().findViewById(ResourceIds.dialog_delete_sms)).isChecked();

			// Delete all covers every part; otherwise each checked part is reset.
			if (deleteAll) {
				mediator.resetAll();
			} else {
				if (deleteSpeed) {
					mediator.resetSpeedTestHistory();
				}
				if (deleteTraffic) {
					mediator.resetAppTraces();
				}
				if (deleteVoice) {
					mediator.resetVoice();
				}
				if (deleteSms) {
					mediator.resetSms();
				}
			}

			// Confirming with no box checked resets nothing and shows no toast.
			if (deleteAll || deleteSpeed || deleteTraffic || deleteVoice || deleteSms) {
				Toast.makeText(getContext(), StringIds.radioopt_config_delete_feedback, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
