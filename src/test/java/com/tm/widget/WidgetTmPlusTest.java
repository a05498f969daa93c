package com.tm.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The 4x1 widget's TM+ layout keeps the traffic, call time, call count
 * and SMS rows from the three kinds of push, and each row opens the usage screen; the SMS counted
 * on the engine's cycle reach it and the small SMS widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTmPlusTest {

	@Test
	public void tmPlusWidgetKeepsEveryRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		long today = CodecUtils.startOfDay(System.currentTimeMillis());
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 0, 0, 2));
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 1, 0, 125));
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		Harness.startMonitoring();
		int widget = widgets.createWidget(MonitorWidget.class, LayoutIds.appwidget_provider_tmplus_blue);
		int smsWidget = widgets.createWidget(MonitorWidget_small_sms.class, LayoutIds.appwidget_provider_small_sms_blue);
		SmsStore.install();
		for (int i = 0; i < 7; i++) {
			SmsStore.add(1, System.currentTimeMillis(), "in", 0);
		}
		Thread.sleep(10);
		Harness.idle(61000);
		ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024 + 1000);
		Harness.idle(60000);

		assertEquals(CodecUtils.formatBytes(3 * 1024 * 1024, FormatStyle.PLAIN), text(widgets, widget, ResourceIds.TrafficWidgetTxtRxTxM));
		assertEquals("02:05", text(widgets, widget, ResourceIds.VoiceWidgetMO));
		assertEquals("(2)", text(widgets, widget, ResourceIds.CountWidgetMO));
		assertEquals("7", text(widgets, widget, ResourceIds.SMSWidgetMT));
		assertEquals("7", text(widgets, smsWidget, ResourceIds.SMSWidgetMT));
		for (int row : new int[] { ResourceIds.trafficsummaryR, ResourceIds.voicesummaryR, ResourceIds.countsummaryR,
				ResourceIds.smssummaryR }) {
			widgets.getViewFor(widget).findViewById(row).performClick();
			assertEquals(UsageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static String text(ShadowAppWidgetManager widgets, int widget, int view) {
		return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
	}
}
