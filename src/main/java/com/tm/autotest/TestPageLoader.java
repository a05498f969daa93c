/*
 * Loads the website test page in a new WebView whose PageTimingClient reports to the engine's
 * handler, after clearing the cache, calling runTest(5) and resetting the runner's start count.
 * TestRunner posts it to the main looper, where a WebView must be created.
 */
package com.tm.autotest;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalvetix.PageTimingClient;
import com.zalrerix.monitoring.CoreMediator;

final class TestPageLoader implements Runnable {
    final TestRunner runner;

    TestPageLoader(TestRunner testRunner) {
        super();
        this.runner = testRunner;
    }

    @Override
    public final void run() {
        RelativeLayout container = new RelativeLayout(runner.context);
        WebView webView = new WebView(runner.context);
        container.addView(webView);
        PageTimingClient client = new PageTimingClient(runner.testEngine
                .getHandler());
        webView.setOnTouchListener(null);
        webView.setWebViewClient(client);
        WebSettings settings = webView.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.clearCache(true);
        runner.testEngine.runTest(5);
        runner.testEngine.getResultRecorder();
        // Setting startCount back to 0 lets TestRunner.startIfIdle call runNext once more.
        TestRunner.resetStartCount(runner);
        webView.loadUrl(CoreMediator.getConfig().getString("core.st.testpage.url",
                "http://st-de7.testserver.example/testpage_km/"));
    }
}
