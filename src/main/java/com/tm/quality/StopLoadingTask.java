/*
 * Load timeout posted by QualityWebViewClient; timedOut is set before stopLoading so a later
 * onPageFinished offers the reload dialog.
 */
package com.tm.quality;

import android.webkit.WebView;

final class StopLoadingTask implements Runnable {
	final QualityWebViewClient client;
	final WebView webView;

	StopLoadingTask(QualityWebViewClient client, WebView w) {
		this.client = client;
		this.webView = w;
	}

	@Override
	public final void run() {
		client.timedOut = true;
		webView.stopLoading();
	}
}
