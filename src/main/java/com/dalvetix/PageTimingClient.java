package com.dalvetix;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom page timing client
 *
 */
public final class PageTimingClient extends WebViewClient {
    /**
     * The UI handler to use.
     */
    private final Handler handler;

    /**
     * Create a new client.
     * @param handler
     *            the UI handler to use
     */
    public PageTimingClient(final Handler handler) {
        this.handler = handler;
    }

    /** {@inheritDoc} */
    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // capture page finish and notify UI thread
        final long now = System.currentTimeMillis();
        // The UI handler sees 402 for page start and 403 for page finish, each carrying a
        // millisecond timestamp as a Long. Code 507 carries the WebView error code as a String.
        this.handler.obtainMessage(403, Long.valueOf(now)).sendToTarget();

        // Message 400 has no payload and arrives 1000 ms after the finish message, so handlers see
        // 403 before 400.
        this.handler.sendEmptyMessageDelayed(400, 1000L);
    }

    /** {@inheritDoc} */
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // capture page start and notify UI thread
        final long now = System.currentTimeMillis();
        this.handler.obtainMessage(402, Long.valueOf(now)).sendToTarget();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	this.handler.obtainMessage(507, String.valueOf(errorCode)).sendToTarget();
    }
}
