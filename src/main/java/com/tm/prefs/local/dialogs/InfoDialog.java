/*
 * Provides the info dialog of a settings screen and a helper that opens a support email.
 * showDialog creates the AlertDialog, inflates the info layout and binds it. Binding fills the
 * title, an optional version line and a product description chosen by the "core.flag.tmplus" flag,
 * wires the OK button, and makes the email row clickable through InfoCancelListener. getSummary
 * shows the same description with the version in the preference list. sendSupportEmail opens a
 * chooser with an ACTION_SEND intent whose body lists build and version details.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.database.AppHelper;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

public class InfoDialog extends DialogPreference {

	public InfoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	AlertDialog dialog;

	/**
	 * Opens an email chooser with a support request that contains device and version details.
	 */
	static void sendSupportEmail(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try {
			// If the package cannot be found, the version stays empty and the subject ends in
			// "(v)".
			versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// the version stays empty
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The "message/rfc822" type makes the chooser offer apps that handle email messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
		if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, "Traffic Monitor Plus for Android (v" + versionName + ")");
		} else {
			intent.putExtra(Intent.EXTRA_SUBJECT, "Traffic Monitor for Android (v" + versionName + ")");
		}
		// The body starts with 1000 characters of capacity and grows if needed. Its lines are
		// separated by CRLF, and it ends with a prompt and blank lines where the user types.
		StringBuilder body = new StringBuilder(1000);
		body.append("The following information may help our support team in answering your questions:\r\n");
		body.append("  " + Build.FINGERPRINT + "\r\n");
		body.append("  product=" + Build.PRODUCT);
		body.append(", device=" + Build.DEVICE);
		body.append(", display=" + Build.DISPLAY);
		body.append(", id=" + Build.ID);
		body.append(", radio=" + Build.RADIO + "\r\n");
		body.append("  " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n");
		body.append("  v" + versionName + "\r\n");
		body.append("  os=" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
		body.append(", brand=" + Build.BRAND + "\r\n");
		body.append("  ");
		body.append("\r\nPlease type your comments here:\r\n\r\n");
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// createChooser shows the app picker every time instead of using a default mail app.
		context.startActivity(Intent.createChooser(intent, "Select email application."));
	}

	@Override
	public CharSequence getSummary() {
		if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			return getContext().getString(StringIds.app_plus_descrip) + " v " + AppHelper.getVersionName() + " (vc "
					+ AppHelper.getVersionCode() + ")";
		} else {
			return getContext().getString(StringIds.app_descrip) + " v " + AppHelper.getVersionName() + " (vc "
					+ AppHelper.getVersionCode() + ")";
		}
	}

	@Override
	public void onBindDialogView(View contentView) {
		Button btn = (Button) contentView.findViewById(ResourceIds.info_ok);
		btn.setOnClickListener(new InfoDismissListener(this));
		((TextView) contentView.findViewById(ResourceIds.title)).setText(getDialogTitle());
		TextView appVersion = (TextView) contentView.findViewById(ResourceIds.app_version_long);
		// The version view is optional, so layouts without it still bind.
		if (appVersion != null) {
			appVersion.setText("version " + AppHelper.getVersionName() + " (vc " + AppHelper.getVersionCode() + ")");
		}
		if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			((TextView) contentView.findViewById(ResourceIds.title_info))
					.setText(getContext().getString(StringIds.app_plus_descrip));
		} else {
			((TextView) contentView.findViewById(ResourceIds.title_info))
					.setText(getContext().getString(StringIds.app_descrip));
		}

		// The whole email row is the click target, and InfoCancelListener handles it.
		RelativeLayout layout = (RelativeLayout) contentView.findViewById(ResourceIds.email);
		layout.setOnClickListener(new InfoCancelListener(this));
		super.onBindDialogView(contentView);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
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
		View contentView = inflater.inflate(LayoutIds.dialog_settings_info, null);
		onBindDialogView(contentView);
		dialog.setView(contentView, 0, 0, 0, 0);

		dialog.show();
	};

}
