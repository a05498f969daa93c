package com.tm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.dalvetix.SpeedTestActivity;
import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.taskmanager.TaskManagerActivity;
import com.tm.usage.UsageActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkSample;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The four widgets, placed on the home screen, get the traffic pushed by the engine's cycle
 * and the call and SMS figures they ask for, and their taps open the screens they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void widgetsShowPushedFiguresAndOpenTheirScreens() {
		long today = CodecUtils.startOfDay(System.currentTimeMillis());
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 1, 0, 125));
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 1, 1, 60));
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 3, 0, 4));
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 3, 1, 7));
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		Harness.startMonitoring();
		int large = widgets.createWidget(MonitorWidget.class, LayoutIds.appwidget_provider_blue);
		int data = widgets.createWidget(MonitorWidget_small_data.class, LayoutIds.appwidget_provider_small_blue);
		int voice = widgets.createWidget(MonitorWidget_small_voice.class, LayoutIds.appwidget_provider_small_voice_blue);
		int sms = widgets.createWidget(MonitorWidget_small_sms.class, LayoutIds.appwidget_provider_small_sms_blue);
		Harness.idle(61000);
		ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024 + 1000);
		Harness.idle(60000);
		// the call and SMS figures are pushed again, as after a reset or a change of roaming
		CoreMediator.getInstance().sendCallUpdate();
		CoreMediator.getInstance().sendSmsUpdate();
		Harness.idle(1000);

		// each push names the widgets that show its figures
		Set<String> pushes = new HashSet<String>();
		for (Intent push : shadowOf(app).getBroadcastIntents()) {
			pushes.add(push.getAction() + " " + (push.getComponent() == null ? "" : push.getComponent().getShortClassName()));
		}
		assertTrue(pushes.containsAll(Arrays.asList("com.tm.intent.MonitorUpdate .widget.MonitorWidget_small_data",
				"com.tm.intent.call.update .widget.MonitorWidget_small_voice", "com.tm.intent.sms.update .widget.MonitorWidget_small_sms")));
		String mobile = CodecUtils.formatBytes(3 * 1024 * 1024, FormatStyle.PLAIN);
		assertEquals(mobile, text(large, ResourceIds.TrafficWidgetTxtRxTxM));
		assertEquals(mobile, text(data, ResourceIds.TrafficWidgetTxtRxTxM));
		assertEquals("02:05", text(voice, ResourceIds.VoiceWidgetMO));
		assertEquals("01:00", text(voice, ResourceIds.VoiceWidgetMT));
		assertEquals("4", text(sms, ResourceIds.SMSWidgetMO));
		assertEquals("7", text(sms, ResourceIds.SMSWidgetMT));

		Intent speedTest = tap(large, ResourceIds.speedometer);
		assertEquals(SpeedTestActivity.class.getName(), speedTest.getComponent().getClassName());
		assertEquals("StartSpeedTest", speedTest.getAction());
		assertEquals(UsageActivity.class.getName(), tap(large, ResourceIds.TrafficDataClickableArea).getComponent().getClassName());
		assertEquals(TaskManagerActivity.class.getName(), tap(large, ResourceIds.data_traffic).getComponent().getClassName());
		for (int widget : new int[] { data, voice, sms }) {
			assertEquals(UsageActivity.class.getName(), tap(widget, ResourceIds.TrafficDataClickableArea).getComponent().getClassName());
		}
	}

	private String text(int widget, int view) {
		return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
	}

	private Intent tap(int widget, int view) {
		widgets.getViewFor(widget).findViewById(view).performClick();
		return shadowOf(app).getNextStartedActivity();
	}
}
