/*
 * Preference that shows a privacy text in its own dialog. showDialog builds an AlertDialog with
 * the title and buttons cleared, then inflates and binds the privacy layout. Binding wires the OK
 * button and title, keeps the view and starts a TextLoader for Privacy.txt. The loader answers
 * through a Handler whose callback, on message code 300, parses the payload as JSON and copies its
 * privacy field into the kept view.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tm.prefs.local.TextLoader;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import org.json.JSONObject;

public class PrivacyDialog extends DialogPreference implements
		Handler.Callback {

	private Handler handler;
	private View view;

	public PrivacyDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 300:
			String data = msg.getData().getString("KEY_PRIVACY_DATA");
			// A null or malformed payload throws inside this try and the exception is swallowed,
			// so the text keeps its layout value; an object without a privacy key is skipped the
			// same way.
			try {
				JSONObject jObject = new JSONObject(data);
				if (jObject.has("privacy")) {
					String privacy = jObject.optString("privacy", "");
					if (view != null) {
						((TextView) view.findViewById(ResourceIds.privacy_text))
								.setText(privacy);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, as the
		// Handler.Callback contract defines.
		return false;
	}

	@Override
	public void onBindDialogView(View view) {

		((Button) view.findViewById(ResourceIds.info_ok))
				.setOnClickListener(new PrivacyDismissListener(this));

		((TextView) view.findViewById(ResourceIds.title))
				.setText(getDialogTitle());

		this.view = view;

		// The Handler binds to the Looper of the thread that binds the view, so loader replies are
		// handled on that thread.
		handler = new Handler(this);
		new TextLoader(handler, getContext(), "Privacy.txt")
				.execute();

		super.onBindDialogView(view);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		builder.setTitle("");
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);

		super.onPrepareDialogBuilder(builder);

	}

	AlertDialog dialog;

	@Override
	public void showDialog(Bundle state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		onPrepareDialogBuilder(builder);
		dialog = builder.create();

		View view = LayoutInflater.from(getContext()).inflate(
				LayoutIds.dialog_settings_privacy, null);

		onBindDialogView(view);

		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
}
