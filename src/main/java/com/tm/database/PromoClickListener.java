package com.tm.database;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.StringIds;

/**
 * OK of the upgrade prompt: closes the prompt and looks up the plus edition in the store.
 */
final class PromoClickListener implements View.OnClickListener {

	final Activity activity;

	PromoClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {

		DialogHelper.dismissDialog();

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="
				+ Uri.encode(activity.getString(StringIds.app_plus_name))));
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			CoreMediator.logError(e);
		}
	}
}
