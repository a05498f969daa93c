package com.tm.usage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The card taps of the usage screen open the statistics screen with view types 3 to 7; it draws
 * its three charts and the period and today panels, and the buttons toggle the charts.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsActivityTest {

	private static int tapCard(UsageActivity screen, int card) {
		screen.findViewById(card).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UsageStatsActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("VIEW_TYPE", -1);
	}

	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private static int[] visibleCharts(UsageStatsActivity stats) {
		return new int[] { stats.chartView1.getVisibility(), stats.chartView2.getVisibility(),
				stats.chartView3.getVisibility() };
	}

	/** The sum of the bars a chart draws: its last series (the first is the marker line). */
	private static double bars(View chart) {
		XYMultipleSeriesDataset data = ReflectionHelpers.getField(
				((ViewGroup) chart.findViewById(ResourceIds.chartviewR)).getChildAt(0), "dataset");
		XYSeries bars = data.getSeriesAt(data.getSeriesCount() - 1);
		double sum = 0;
		for (int i = 0; i < bars.getItemCount(); i++) {
			sum += bars.getY(i);
		}
		return sum;
	}

	@Test
	public void statisticsScreen() throws Exception {
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		UsageActivityTest.mobileBytes(1000, 1000);
		Harness.startMonitoring();
		for (int i = 1; i <= 3; i++) {
			UsageActivityTest.mobileBytes(1000 + i * 200000, 1000 + i * 50000);
			Harness.idle(60000);
		}
		UsageActivity screen = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertTrue(UsageActivityTest.await(() -> screen.findViewById(ResourceIds.data_wifi).hasOnClickListeners()));
		assertEquals(3, tapCard(screen, ResourceIds.data_mobile));
		assertEquals(4, tapCard(screen, ResourceIds.data_wifi));
		assertEquals(5, tapCard(screen, ResourceIds.voice_out));
		assertEquals(7, tapCard(screen, ResourceIds.sms_sent));
		screen.onClickRoaming(null);
		assertEquals(6, tapCard(screen, ResourceIds.voice_in));

		// Mobile data: three charts, the month against the last one, today against yesterday.
		Intent intent = new Intent(screen, UsageStatsActivity.class).putExtra("VIEW_TYPE", 3);
		UsageStatsActivity stats = Robolectric.buildActivity(UsageStatsActivity.class, intent).setup().get();
		for (View chart : new View[] { stats.chartView1, stats.chartView2, stats.chartView3 }) {
			assertTrue(((ViewGroup) chart.findViewById(ResourceIds.chartviewR)).getChildAt(0) instanceof GraphicalView);
		}
		// After mobile-only traffic the Mobile button's chart draws those bytes (from the place
		// tracker's first reading, on the engine's first cycle), the Wi-Fi one's none.
		assertEquals(500000d, bars(stats.chartView1), 0);
		assertEquals(0d, bars(stats.chartView2), 0);
		String used = CodecUtils.formatDefault(750000d);
		String none = CodecUtils.formatDefault(0d);
		View period = stats.findViewById(ResourceIds.usage_period);
		assertEquals(used, text(period, ResourceIds.period_stats_current_value_1_value));
		assertEquals(none, text(period, ResourceIds.period_stats_last_value_1_value));
		View day = stats.findViewById(ResourceIds.usage_day);
		assertEquals(used, text(day, ResourceIds.period_stats_current_value_1_value));
		assertEquals(none, text(day, ResourceIds.period_stats_last_value_1_value));

		// The buttons: first chart, both, second only, none.
		int shown = View.VISIBLE, gone = View.GONE;
		assertArrayEquals(new int[] { shown, gone, gone }, visibleCharts(stats));
		stats.findViewById(ResourceIds.usage_chart_type_2).performClick();
		assertArrayEquals(new int[] { gone, gone, shown }, visibleCharts(stats));
		stats.findViewById(ResourceIds.usage_chart_type_1).performClick();
		assertArrayEquals(new int[] { gone, shown, gone }, visibleCharts(stats));
		stats.findViewById(ResourceIds.usage_chart_type_2).performClick();
		assertArrayEquals(new int[] { gone, gone, gone }, visibleCharts(stats));
	}
}
