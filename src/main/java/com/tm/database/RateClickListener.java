package com.tm.database;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.TmPreferences;

/**
 * OK of the rating prompt: records the rating as done, closes the prompt and opens the app's page
 * in the store.
 */
final class RateClickListener implements View.OnClickListener {

	final Activity activity;

	RateClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {

		TmPreferences.markRatingDone();
		DialogHelper.dismissDialog();

		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			CoreMediator.logError(e);
		}
	}
}
