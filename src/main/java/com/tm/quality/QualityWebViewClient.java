/*
 * WebViewClient for QualityActivity that gives each page load 15 seconds and offers a reload
 * dialog when a load fails or times out. onPageStarted posts a StopLoadingTask on the activity's
 * handler and keeps it in refreshTask. onPageFinished removes it, hides the loading bar, then
 * shows either the page or the dialog.
 */
package com.tm.quality;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.resources.StringIds;

final class QualityWebViewClient extends WebViewClient {
	final QualityActivity activity;
	/**
	 * Both flags are reset at each page start and read by onPageFinished. StopLoadingTask sets
	 * timedOut, and ReloadClickListener clears both.
	 */
	boolean loadFailed = false;
	boolean timedOut = false;

	QualityWebViewClient(QualityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView web, String url, Bitmap favicon) {
		loadFailed = false;
		timedOut = false;

		StopLoadingTask task = new StopLoadingTask(this, web);
		activity.refreshTask = task;

		// Without a handler no timeout is scheduled, so a hanging load never sets timedOut.
		if (activity.handler != null) {
			activity.handler.postDelayed(task, 15000);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		loadFailed = true;
		if (activity.loadingBar != null) {
			activity.loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onPageFinished(WebView web, String url) {
		if (activity.handler != null && activity.refreshTask != null) {
			activity.handler.removeCallbacks(activity.refreshTask);
		}

		if (activity.loadingBar != null) {
			activity.loadingBar.setVisibility(View.GONE);
		}

		if (loadFailed || timedOut) {
			DialogOptions options = new DialogOptions();
			options.setTitle(activity.getString(StringIds.radioopt_apps_nodataavailable));
			options.setPositiveText(activity.getString(StringIds.radioopt_quality_reload));
			options.setPositiveListener(new ReloadClickListener(this, web, url));
			options.setCancelListener(DialogHelper.createDismissListener());
			DialogHelper.showDialog(activity, options);
		} else {
			web.setVisibility(View.VISIBLE);
		}
	}
}
