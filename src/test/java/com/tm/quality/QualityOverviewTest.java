package com.tm.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The quality overview shows the other users' signal and data quality from the server's
 * general feedback, the own values as "calculating" while none are known, and the coverage map
 * whose URL the config server names; a load that does not finish in 15 s offers a reload.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityOverviewTest {

	@Test
	public void overviewShowsQualityAndCoverageMap() throws Exception {
		StandInServer server = Harness.startServer();
		Harness.startMonitoring();
		CoreMediator.getConfig().setValue("core.url.coveragemap", server.baseUrl() + "/maps/default");
		// stored results of other users: mobile signal ratio median 0.8, drop rate median 0.04
		// (download speeds for mobile only)
		Harness.write(server.dataDir(), "speedtests.txt", ("lat;lon;net;d;sr;dr\n48.1;11.6;m;900;0.6;0.3\n"
				+ "48.1;11.6;m;800;0.8;0.04\n48.1;11.6;m;700;0.85;0.02\n48.1;11.6;w;;0.1;0.9\n").getBytes());
		Harness.write(server.dataDir(), "web/mobile_clients/configs/etc/heatmap_tm_v02.txt",
				CodecUtils.signPayload("{\"heatmap_url\":\"" + server.baseUrl() + "/maps/local\"}"));

		QualityActivity activity = Robolectric.buildActivity(QualityActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(ResourceIds.webview_heatmap);
		ImageView signalOthers = (ImageView) activity.findViewById(ResourceIds.quality_signal_others_iv);
		for (int i = 0; i < 400 && (shadowOf(web).getLastLoadedUrl() == null || icon(signalOthers) == Drawable2.calc); i++) {
			Thread.sleep(25);
			Harness.idle(10);
		}
		assertEquals(Drawable2.ic_network_4, icon(signalOthers));
		assertEquals(Drawable2.ic_network_5, icon((ImageView) activity.findViewById(ResourceIds.quality_data_others_iv)));
		assertEquals(Drawable2.calc, icon((ImageView) activity.findViewById(ResourceIds.quality_signal_me_iv)));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/maps/local/index.html?"));

		// a load that finishes shows the map and its 15 s timeout no longer fires
		QualityWebViewClient client = (QualityWebViewClient) shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		client.onPageStarted(web, url, null);
		Harness.idle(2000);
		client.onPageFinished(web, url);
		Harness.idle(16000);
		assertFalse(client.timedOut);
		assertEquals(View.VISIBLE, web.getVisibility());

		// a load that has not finished after 15 s is stopped and a reload is offered
		client.onPageStarted(web, "http://127.0.0.1:1/", null);
		Harness.idle(15000);
		client.onPageFinished(web, "http://127.0.0.1:1/");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(StringIds.radioopt_quality_reload),
				((TextView) dialog.findViewById(ResourceIds.button_ok_main)).getText().toString());
		server.stop();
	}

	private static int icon(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
