/*
 * Reload button of the dialog QualityWebViewClient shows after a failed or timed-out load. With a
 * data connection it shows the loading bar and loads the same URL again; without one it replaces
 * the dialog with a no-data message.
 */
package com.tm.quality;

import android.view.View;
import android.webkit.WebView;

import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.NetworkUtils;
import com.tm.resources.StringIds;

final class ReloadClickListener implements View.OnClickListener {
	final QualityWebViewClient client;
	final WebView web;
	final String url;

	ReloadClickListener(QualityWebViewClient client, WebView web, String url) {
		this.client = client;
		this.web = web;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		DialogHelper.cancelDialog();

		if (NetworkUtils.isDataConnected()) {
			if (client.activity.heatmapView != null) {
				client.activity.loadingBar.setVisibility(View.VISIBLE);
			}

			web.loadUrl(url);
			// The flags are cleared here as well as in onPageStarted, so the next onPageFinished
			// judges only the new load.
			client.loadFailed = false;
			client.timedOut = false;
		} else {
			DialogOptions options = new DialogOptions();
			options.setTitle(client.activity.getString(StringIds.radioopt_apps_nodataavailable));
			options.setMessage(client.activity.getString(StringIds.radioopt_network_coverage_dialog_content));
			options.setPositiveListener(DialogHelper.createDismissListener());
			DialogHelper.showDialog(client.activity, options);
		}
	}
}
