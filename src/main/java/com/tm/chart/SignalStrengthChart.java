/*
 * Builds an achartengine combined chart of signal-strength samples and fills the title, min, max
 * and current labels of the activity. Samples are positive magnitudes that are printed negated
 * with a dBm suffix. A value of 0 means an empty slot, and values above 120 act as handover
 * markers. The shiftSamples methods keep the sample array packed from the front, and buildChart
 * depends on that packing.
 */
package com.tm.chart;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.tm.database.NetworkUtils;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class SignalStrengthChart {
	private static String logTag = "RO.Monitor.ViewSignalStrengthGraph";
	
	private static XYSeries rightLine;
	private static XYSeries topLine;

	/**
	 * Uses an RSSI label with a y scale up to 100 and a gradient pivot of 40, without checking the
	 * network type.
	 */
	public static GraphicalView createChart(Activity activity, int array[]) {
		return SignalStrengthChart.buildChart(activity, array, (new StringBuilder())
				.append(activity.getResources().getString(
						StringIds.radioopt_device_signalstrength)).append(" (RSSI)")
				.toString(), 100D, 40D);
	}

	/**
	 * Type 13 gives an RSRP label with max 50 and pivot 45. Types 3, 8, 9, 10 and 15 keep max 80
	 * and pivot 40 but use an RSCP label. Any other type uses an RSSI label.
	 */
	public static GraphicalView createChart(Activity activity, int array[], String s) {
		if (s == null) {
			s = "";
		}
		
		double max;
		double pivot;
		Resources resources = activity.getResources();
		String s1 = (new StringBuilder()).append(s).append(" - ").append(resources
				.getString(StringIds.radioopt_device_signalstrength))
				.append(" (RSSI)").toString();
		max = 80D;
		pivot = 40D;
		int networkType = NetworkUtils.getNetworkType(activity.getApplicationContext());
		if (networkType == 13) {
			max = 50D;
			pivot = 45D;
			s1 = (new StringBuilder())
					.append(s)
					.append(" - ")
					.append(
							resources
									.getString(StringIds.radioopt_device_signalstrength))
					.append(" (RSRP)").toString();
		} else if (networkType == 3
				|| networkType == 8
				|| networkType == 9
				|| networkType == 10
				|| networkType == 15) {
			s1 = (new StringBuilder())
					.append(s)
					.append(" - ")
					.append(
							resources
									.getString(StringIds.radioopt_device_signalstrength))
					.append(" (RSCP)").toString();
		}

		return SignalStrengthChart.buildChart(activity, array, s1, max, pivot);
	}

	/**
	 * Every sample becomes a bar of height 120 minus the sample, so stronger signals give taller
	 * bars. Two gray series frame the top and right edges of the plot.
	 */
	private static GraphicalView buildChart(Activity activity, int array[], String s, double maxY, double pivot) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeries series = buildSeries(array);

		// The x range -0.5 to 50.5 fits bars at indexes 0 through 50. topLine lies at 99% of maxY
		// so it stays inside the y axis, and rightLine rises from 0 to that height at the right
		// edge.
		topLine = new XYSeries("top");
		rightLine = new XYSeries("right");
		topLine.add(-0.5, maxY * 0.99);
		topLine.add(50.5, maxY * 0.99);
		rightLine.add(50.5, 0);
		rightLine.add(50.4999, maxY * 0.99);

		// Create a dataset to manage all series:
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(topLine);
		dataset.addSeries(rightLine);
		dataset.addSeries(series);

		// X-axis range:
		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(50.5);

		// Y-axis range:
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(maxY);

		// Axes color:
		renderer.setAxesColor(Color.GRAY);

		// Enable/disable zoom:
		renderer.setZoomEnabled(false, false);

		renderer.setPanEnabled(false, false);
		renderer.setClickEnabled(true);

		renderer.setMargins(new int[] { 0, 0, 0, 0 });
		renderer.setMarginsColor(Color.BLACK);

		// Disable x-y grid lines:
		renderer.setShowGrid(false);

		// Show/hide legend:
		renderer.setShowLegend(false);

		// Number of labels on x-axis:
		renderer.setXLabels(0);

		// Number of labels on y-axis:
		renderer.setYLabels(0);

		// Show axes:
		renderer.setShowAxes(true);

		// Space between bars:
		renderer.setBarSpacing(0.0);

		// Hide zoom buttons:
		renderer.setZoomButtonsVisible(false);
		
		renderer.setShowCustomTextGrid(false);
		renderer.setInScroll(true);

		// min starts above any sample that passes the below-120 filter, and max starts at 0. With
		// no qualifying sample, the labels read "-0 dBm" and "-150 dBm".
		int current, min = 150, max = 0, count = 0;

		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				count++;
			}
		}

		// count is the number of nonzero slots, so with packed data array[count - 1] is the newest
		// sample. For [70, 75, 0, ...] count is 2, current is 75 and the label shows "-75 dBm". An
		// empty array falls back to array[0], which is 0.
		if (count == 0) {
			current = array[0];
		} else {
			current = array[count - 1];
		}

		count = 0;

		// The inner loop rescans the first count slots on each pass, so the result is the largest
		// value below 120 among the nonzero prefix. Handover markers are skipped.
		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				count++;
			}

			for (int x = 0; x < count; x++) {
				if (array[x] < 120) {
					max = Math.max(max, array[x]);
				}
			}
		}

		count = 0;

		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				count++;
			}

			for (int x = 0; x < count; x++) {
				if (array[x] < 120) {
					min = Math.min(min, array[x]);
				}
			}
		}

		((TextView) activity.findViewById(ResourceIds.chartTitle))
				.setText(s);
		((TextView) activity.findViewById(ResourceIds.minValue))
				.setText((new StringBuilder()).append(
						String.valueOf(max * -1)).append(" dBm").toString());
		((TextView) activity.findViewById(ResourceIds.maxValue))
				.setText((new StringBuilder()).append(
						String.valueOf(min * -1)).append(" dBm").toString());

		TextView textview = (TextView) activity.findViewById(ResourceIds.currentValue);
		// A newest sample above 120 is a handover marker, such as the 130 written by shiftSamples,
		// and shows text instead of a dBm value.
		if (current > 120) {
			textview.setText(StringIds.radioopt_device_signalstrength_handover);
		} else {
			textview.setText((new StringBuilder()).append(
							String.valueOf(current * -1)).append(" dBm")
					.toString());
		}

		// The type names must follow the order of addSeries: two "Line" entries for the frame,
		// then "Bar" for the samples. The renderer indexes match s_id.
		String[] s_array = new String[dataset.getSeriesCount()];
		int s_id = 0;
		
		if (topLine != null) {
			XYSeriesRenderer topLineRenderer = new XYSeriesRenderer();
			topLineRenderer.setColor(Color.GRAY);
			s_array[s_id] = "Line";
			renderer.addSeriesRenderer(s_id, topLineRenderer);
			s_id++;
		}
		
		if (rightLine != null) {
			XYSeriesRenderer rightLineRenderer = new XYSeriesRenderer();
			rightLineRenderer.setColor(Color.GRAY);
			s_array[s_id] = "Line";
			renderer.addSeriesRenderer(s_id, rightLineRenderer);
			s_id++;
		}
		
		SimpleSeriesRenderer histogramRenderer = new SimpleSeriesRenderer();
		histogramRenderer.setColor(Color.parseColor("#708090"));
		histogramRenderer.setGradientEnabled(true);
		// The gradient runs along bar height from 0 to pivot. With the default pivot of 40, a
		// sample of 80 (height 40) reaches the stop color.
		histogramRenderer.setGradientStart(0, Color.parseColor("#f50b02"));
		histogramRenderer.setGradientStop(pivot, Color.parseColor("#0cf514")); 
		s_array[s_id] = "Bar";
		renderer.addSeriesRenderer(s_id, histogramRenderer);

		GraphicalView graphicalview = ChartFactory.getCombinedXYChartView(
				activity.getApplicationContext(), dataset, renderer, s_array);

		return graphicalview;
	}

	/**
	 * The slot index becomes the x value. Empty slots add a zero-height bar, and values above 120
	 * are skipped, which leaves a gap at that x. If an exception is thrown, the points added so
	 * far are returned.
	 */
	private static XYSeries buildSeries(int array[]) {
		XYSeries series = new XYSeries("SignalStrength");
		int i = 0;
		try {
			while (i < array.length) {
				if (array[i] <= 120) {
					if (array[i] == 0) {
						series.add(i, 0);
					} else {
						series.add(i, 120 - array[i]);
					}
				}
				i++;
			}
		} catch (Exception ex) {
		}

		return series;
	}

	/**
	 * Appends sample i at the first free slot, found by counting nonzero entries, which assumes
	 * packed data. With flag set, a 130 handover marker goes into the next slot and is counted on
	 * the next call. For [70, 0, 0, 0] and i = 75 the result is [70, 75, 0, 0]. When the array is
	 * full, everything shifts left by one, the last slot is cleared, and length - 2 receives i, or
	 * 130 when flag is set. The array is changed in place and returned.
	 */
	public static int[] shiftSamples(int array[], int i, boolean flag) {
		int j = 0;
		
		if (array[0] == 0) {
			array[0] = i;
			if (flag) {
				array[1] = 130;
			}
		} else {
			for (int k = 0; k < array.length; k++) {
				if (array[k] != 0) {
					j++;
				}
			}

			int n;

			if (j < array.length - 1) {
				array[j] = i;
				if (flag) {
					array[j + 1] = 130;
				}
			} else {
				for (n = 1; n < array.length; n++) {
					array[n - 1] = array[n];
				}
				array[array.length - 1] = 0;

				if (flag) {
					array[array.length - 2] = 130;
				} else {
					array[array.length - 2] = i;
				}
			}
		}

		String s = "";
		for (int n = 0; n < array.length; n++) {
			s = (new StringBuilder()).append(s).append(" ")
					.append(array[n]).toString();
		}

		return array;
	}
	
	/**
	 * Behaves like the three-argument shiftSamples, but the marker value written when flag is set
	 * comes from the caller instead of 130.
	 */
	public static int[] shiftSamples(int array[], int i, boolean flag, int max) {
		int j = 0;
		
		if (array[0] == 0) {
			array[0] = i;
			if (flag) {
				array[1] = max;
			}
		} else {
			for (int k = 0; k < array.length; k++) {
				if (array[k] != 0) {
					j++;
				}
			}

			int n;

			if (j < array.length - 1) {
				array[j] = i;
				if (flag) {
					array[j + 1] = max;
				}
			} else {
				for (n = 1; n < array.length; n++) {
					array[n - 1] = array[n];
				}
				array[array.length - 1] = 0;

				if (flag) {
					array[array.length - 2] = max;
				} else {
					array[array.length - 2] = i;
				}
			}
		}

		String s = "";
		for (int n = 0; n < array.length; n++) {
			s = (new StringBuilder()).append(s).append(" ")
					.append(array[n]).toString();
		}

		return array;
	}
}
