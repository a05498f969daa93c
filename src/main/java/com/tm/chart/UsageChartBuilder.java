/*
 * Builds AChartEngine combined bar charts of daily usage in bytes, time or SMS counts. The input
 * is a map holding two long[][] tables of [epoch ms, value] rows: KEY_SERIES_0 is read as wifi and
 * KEY_SERIES_1 as mobile. A public create method stores the unit in the mode field, picks the
 * networks to show from the section number, and calls buildChartView. buildChartView works out the
 * x-range and peak, builds the bar series, a marker line and a linear estimate, then passes them
 * to buildDataset, buildSeriesTypes and buildRenderer, whose series indices must agree. It also
 * stores formatted start and end dates, which callers read afterwards through getStartLabel and
 * getEndLabel.
 */
package com.tm.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.tm.database.AppHelper;
import com.tm.database.CodecUtils;
import com.tm.database.TimeUtils;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.resources.ColorResources;
import com.tm.resources.DimensionResources;
import com.tm.resources.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Instances keep the unit and date labels of the last chart built, so each create call overwrites
 * what the previous one left.
 */
public final class UsageChartBuilder {

	private Context context;
	private int MODE_BYTES = 0;
	private int MODE_TIME = 1;
	private int MODE_SMS = 2;
	/**
	 * Read by buildRenderer to choose the y-label format; each create method sets it before
	 * building.
	 */
	private int mode = MODE_BYTES;
	/**
	 * Null until a chart has been built, and left unchanged when the series map lacks either key.
	 */
	private String startLabel;
	private String endLabel;

	public UsageChartBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Extrapolates the cumulative usage linearly to the given end time.
	 */
	private static double estimateUsage(HashMap series, double endEpoch, boolean showWifi, boolean showMobile) {
		// The chosen values are added into a running total, so the estimate line runs through the
		// first and last cumulative points.
		long[][] wifi = (long[][]) series.get("KEY_SERIES_0");
		long[][] mobile = (long[][]) series.get("KEY_SERIES_1");

		if (wifi != null && wifi.length > 0 && mobile != null && mobile.length > 0) {
			long[][] tmpRows = null;
			if (showWifi && showMobile) {
				tmpRows = new long[wifi.length][2];
				long tmpMobileSum = 0;
				for (int i = 0; i < wifi.length; i++) {
					tmpRows[i][0] = wifi[i][0];
					tmpMobileSum += mobile[i][1] + wifi[i][1];
					tmpRows[i][1] = tmpMobileSum;
				}
			} else if (showWifi) {
				tmpRows = new long[wifi.length][2];
				long tmpMobileSum = 0;
				for (int i = 0; i < wifi.length; i++) {
					tmpRows[i][0] = wifi[i][0];
					tmpMobileSum += wifi[i][1];
					tmpRows[i][1] = tmpMobileSum;
				}
			} else {
				tmpRows = new long[mobile.length][2];
				long tmpMobileSum = 0;
				for (int i = 0; i < mobile.length; i++) {
					tmpRows[i][0] = wifi[i][0];
					tmpMobileSum += mobile[i][1];
					tmpRows[i][1] = tmpMobileSum;
				}
			}

			if (tmpRows.length > 0) {
				long xs = tmpRows[0][0];
				long xe = tmpRows[tmpRows.length - 1][0];
				long ys = tmpRows[0][1];
				long ye = tmpRows[tmpRows.length - 1][1];
				// Example: rows at x=0 and x=1000 with totals 10 and 30 give m=0.02 and c=10, so
				// an endEpoch of 2000 yields 50.
				if (xe - xs > 0) {
					double m = (double) (ye - ys) / (double) (xe - xs);
					double c = ye - m * xe;
					return m * endEpoch + c;
				}
			}
		}
		// Missing or empty tables, or a last row whose timestamp is not after the first, give 0,
		// and 0 keeps the estimate text out of the y-label.
		return 0;
	}

	/**
	 * Format epoch date according to mode.
	 * 
	 * @param ms
	 *            the epoch in milliseconds.
	 * @param mode
	 *            the period mode (1 shows the weekday, others day and month)
	 * @return the formatted date.
	 */
	private static String formatDateLabel(long ms, int mode) {
		// SimpleDateFormat uses the default locale and time zone; week charts show the weekday
		// abbreviation, all others day and month.
		SimpleDateFormat shortDateFormat = mode == 1 ? new SimpleDateFormat("E") : new SimpleDateFormat("dd MMM");
		Date date = new Date(ms);
		return shortDateFormat.format(date);
	}

	/**
	 * Build a combined chart for the given series.
	 * 
	 * @param type
	 *            the period mode
	 * @param series
	 *            the series
	 * @param wifi
	 *            true iif wifi shown.
	 * @param mobile
	 *            true iif mobile shown.
	 * @return the chart, if possible.
	 */

	private GraphicalView buildChartView(int type, HashMap series, boolean wifi, boolean mobile) {

		GraphicalView result = null;
		// Without both keys nothing is built and null is returned, so the stored labels keep their
		// old values.
		if (series.containsKey("KEY_SERIES_0") && series.containsKey("KEY_SERIES_1")) {
			long[][] wifiSeriesDays = (long[][]) series.get("KEY_SERIES_0");
			long[][] mobileSeriesDays = (long[][]) series.get("KEY_SERIES_1");

			double xs = 0; // start date
			double xe; // end date
			double ymax = 0;
			double[] szm;

			if (wifiSeriesDays != null && wifiSeriesDays.length > 0 && mobileSeriesDays != null
					&& mobileSeriesDays.length > 0) {

				// With both networks the peak is taken over per-row sums, matching the total bar
				// that buildSeries builds; mobile rows are read at the wifi indices.
				if (wifi && mobile) {
					xs = wifiSeriesDays[0][0];
					for (int i = 0; i < wifiSeriesDays.length; i++) {
						ymax = Math.max(ymax, wifiSeriesDays[i][1] + mobileSeriesDays[i][1]);
					}
				} else if (wifi && !mobile) {
					xs = wifiSeriesDays[0][0];
					for (int i = 0; i < wifiSeriesDays.length; i++) {
						ymax = Math.max(ymax, wifiSeriesDays[i][1]);
					}
				} else if (!wifi && mobile) {
					xs = mobileSeriesDays[0][0];
					for (int i = 0; i < mobileSeriesDays.length; i++) {
						ymax = Math.max(ymax, mobileSeriesDays[i][1]);
					}
				}

				switch (type) {
				// Month span: the number of days from TimeUtils.getMonthLength for the start's day
				// of month, counted from the first row.
				case 0:
					xe = xs + TimeUtils.MILLIS_PER_DAY
							* TimeUtils.getMonthLength(NetworkProvider.getCollector(), new Date((long) xs).getDate());
					break;
				case 1:
					// Six days after the first row, so the first and last labels cover seven days.
					xe = xs + 6L * TimeUtils.MILLIS_PER_DAY;
					break;
				case 3:
					// Custom span: the stored number of days after the first row.
					xe = xs + PrefStore.getNumberDayCustom() * TimeUtils.MILLIS_PER_DAY;
					break;
				// Any other type, including 4, ignores the data's start and shows the 30 days
				// ending now.
				default:
					xe = System.currentTimeMillis();
					xs = xe - 30L * TimeUtils.MILLIS_PER_DAY;
					break;
				}
				// Pads the range by half a day on each side; the labels below add the half day
				// back, so they name the first and last day themselves.
				szm = new double[] { xs - TimeUtils.MILLIS_PER_DAY / 2, xe + TimeUtils.MILLIS_PER_DAY / 2, ymax };
			} else if (type == 4) {
				double now = System.currentTimeMillis();
				szm = new double[] { now - 30L * TimeUtils.MILLIS_PER_DAY - TimeUtils.MILLIS_PER_DAY / 2,
						now + TimeUtils.MILLIS_PER_DAY / 2, 0 };
			} else {
				szm = new double[] { 0, 0, 0 };
			}

			this.startLabel = formatDateLabel((long) szm[0] + (TimeUtils.MILLIS_PER_DAY / 2), type);
			this.endLabel = formatDateLabel((long) szm[1] - (TimeUtils.MILLIS_PER_DAY / 2), type);
			XYSeries[] xySeries = buildSeries(series, wifi, mobile);
			// The estimate is taken at the padded end, half a day past the last day.
			double estimation = estimateUsage(series, szm[1], wifi, mobile);

			// Marker
			XYSeries xySeriesMarker = new XYSeries("Marker");
			// A flat line at the peak across the whole range; it is added first so that it lines
			// up with the Line type and the gray renderer at index 0.
			xySeriesMarker.add(szm[0], szm[2]);
			xySeriesMarker.add(szm[1], szm[2]);

			XYMultipleSeriesDataset dataset = buildDataset(xySeries, xySeriesMarker);
			String[] types = buildSeriesTypes(xySeries);

			XYMultipleSeriesRenderer renderer = buildRenderer(szm[0], szm[1], szm[2], types, wifi, mobile, estimation);
			result = ChartFactory.getCombinedXYChartView(context, dataset, renderer, types);
		}
		return result;
	}

	/**
	 * Build dataset.
	 * 
	 * @param series
	 *            the series
	 * @param xySeriesMarker
	 *            the marker series, added first
	 * @return the dataset
	 */
	private static XYMultipleSeriesDataset buildDataset(XYSeries[] series, XYSeries xySeriesMarker) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Marker
		dataset.addSeries(xySeriesMarker);
		if (series != null) {
			for (XYSeries xySeries : series) {
				dataset.addSeries(xySeries);
			}
		}

		return dataset;
	}

	/**
	 * Build renderer.
	 * 
	 * @param xs
	 *            the start-x
	 * @param xe
	 *            the end-x
	 * @param ymax
	 *            the max-y
	 * @param types
	 *            the types for the series.
	 * @param wifi
	 *            true iif wifi shown
	 * @param mobile
	 *            true iif mobile shown
	 * @param estimated
	 *            estimated bytes, time or sms.
	 * @return the renderer
	 */
	private XYMultipleSeriesRenderer buildRenderer(double xs, double xe, double ymax, String[] types, boolean wifi,
			boolean mobile, double estimated) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setXAxisMin(xs);
		renderer.setXAxisMax(xe);
		renderer.setYAxisMin(0);
		// The axis top sits 25% above the peak, leaving room for the text label placed at the
		// peak.
		renderer.setYAxisMax(ymax * 1.25);

		renderer.setAxesColor(Color.TRANSPARENT);
		renderer.setLabelsColor(Color.parseColor("#525252"));
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setClickEnabled(true);
		renderer.setMargins(new int[] { 0, 0, -(int) AppHelper.dpToPixels(26.7f), 0 });
		renderer.setMarginsColor(Color.TRANSPARENT);
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		// Automatic axis labels are off; the only y label is the text added at the peak at the
		// end.
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setShowAxes(true);
		renderer.setBarSpacing(0.25d);
		renderer.setZoomButtonsVisible(false);
		renderer.setShowCustomTextGrid(false);
		renderer.setInScroll(true);

		int wifiColor = context.getResources().getColor(ColorResources.radioopt_cyan);
		int mobileColor = context.getResources().getColor(ColorResources.radioopt_gold);

		if (types != null) {
			// Renderer indices follow the dataset order: index 0 is the marker, and the later
			// indices are the bar series.
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals("Bar")) {
					if (wifi && mobile) {
						SimpleSeriesRenderer mobileRenderer = new SimpleSeriesRenderer();
						mobileRenderer.setColor(mobileColor);
						renderer.addSeriesRenderer(i, mobileRenderer);

						SimpleSeriesRenderer wifiRenderer = new SimpleSeriesRenderer();
						wifiRenderer.setColor(wifiColor);
						// The post-increment makes the loop skip the next Bar entry, so the
						// both-networks case installs its two bar renderers in one pass.
						renderer.addSeriesRenderer(i++, wifiRenderer);
					} else if (wifi && !mobile) {
						SimpleSeriesRenderer wifiRenderer = new SimpleSeriesRenderer();
						wifiRenderer.setColor(mobileColor);
						renderer.addSeriesRenderer(i, wifiRenderer);
					} else {
						SimpleSeriesRenderer mobileRenderer = new SimpleSeriesRenderer();
						mobileRenderer.setColor(wifiColor);
						renderer.addSeriesRenderer(i, mobileRenderer);
					}
				} else {
					XYSeriesRenderer markRenderer = new XYSeriesRenderer();
					markRenderer.setColor(Color.GRAY);
					renderer.addSeriesRenderer(i, markRenderer);
				}
			}
		}

		renderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(DimensionResources.ROcfg_appView_total_textSize));
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		String ymaxLabel;
		// Byte peaks of 1 or less show the other string resource instead of a formatted size.
		if (mode == MODE_BYTES) {
			if (ymax > 1) {
				ymaxLabel = " " + CodecUtils.formatDefault(ymax) + " " + context.getResources().getString(StringIds.radioopt_usage_max);
			} else {
				ymaxLabel = " " + context.getResources().getString(StringIds.radioopt_general_byte_null);
			}
			if (estimated > 0) {
				ymaxLabel += " - " + CodecUtils.formatDefault(estimated) + " "
						+ context.getResources().getString(StringIds.radioopt_usage_estimated);
			}
		} else if (mode == MODE_TIME) {
			int intYMax = (int) ymax;
			String timeLabel;
			// The value is formatted as hours and minutes of a minute count: 135 gives 135/60=2
			// and 135-120=15, so "02:15", while 45 gives "00:45".
			if (intYMax < 60) {
				timeLabel = "00" + ":" + String.format("%02d", intYMax);
			} else {
				int time = intYMax / 60;
				String hours = String.format("%02d", time);
				int residue = intYMax - time * 60;
				String minutes = String.format("%02d", residue);
				timeLabel = hours + ":" + minutes;
			}
			timeLabel += " " + context.getResources().getString(StringIds.radioopt_usage_max);
			// The estimate is truncated to whole minutes and formatted the same way.
			if (estimated > 0) {
				int estimatedInt = (int) estimated;
				if (estimatedInt < 60) {
					timeLabel += " - " + "00" + ":" + String.format("%02d", estimatedInt);
				} else {
					int time = estimatedInt / 60;
					String hours = String.format("%02d", time);
					int residue = estimatedInt - time * 60;
					String minutes = String.format("%02d", residue);
					timeLabel += " - " + hours + ":" + minutes;
				}
				timeLabel += " " + context.getResources().getString(StringIds.radioopt_usage_estimated);
			}

			ymaxLabel = " " + timeLabel;
		} else {
			// SMS counts are truncated to whole numbers, for both the peak and the estimate.
			int intYMax = (int) ymax;
			String smsLabel = String.valueOf(intYMax) + " " + context.getString(StringIds.radioopt_wizard_sms) + " "
					+ context.getResources().getString(StringIds.radioopt_usage_max);
			if (estimated > 0) {
				smsLabel += " - " + String.valueOf((int) estimated) + " " + context.getString(StringIds.radioopt_wizard_sms) + " "
						+ context.getResources().getString(StringIds.radioopt_usage_estimated);
			}

			ymaxLabel = smsLabel;
		}

		// Drawn at the peak height, level with the marker line.
		renderer.addYTextLabel(ymax, ymaxLabel);
		renderer.setYLabelsColor(0, Color.WHITE);
		return renderer;
	}

	/**
	 * Determine chart types from series.
	 * 
	 * @param series
	 *            the series
	 * @return the corresponding types.
	 */
	private static String[] buildSeriesTypes(XYSeries[] series) {
		String[] types = null;
		if (series != null) {
			// One more entry than there are bar series, for the marker placed in front.
			types = new String[series.length + 1];
			types[0] = "Line";
			int index = 1;
			for (int i = 0, length = series.length; i < length; i++) {
				types[index++] = "Bar";
			}
		}
		return types;
	}

	/**
	 * Build series for given usage records.
	 * 
	 * @param series
	 *            the set of usage records.
	 * @param wifi
	 *            true iif wifi traffic shown
	 * @param mobile
	 *            true iif mobile traffic shown
	 * @return the corresponding series.
	 */
	private static XYSeries[] buildSeries(HashMap series, boolean wifi, boolean mobile) {
		XYSeries xySerie0 = new XYSeries("Series_0");
		XYSeries xySerie1 = new XYSeries("Series_1");

		// Both tables are read at the same index, so the mobile table needs at least as many rows
		// as the wifi table.
		long[][] wifiSeries = (long[][]) series.get("KEY_SERIES_0");
		long[][] mobileSeries = (long[][]) series.get("KEY_SERIES_1");

		if (wifiSeries != null && wifiSeries.length > 0 && mobileSeries != null && mobileSeries.length > 0) {
			if (wifi && mobile) {
				for (int i = 0; i < wifiSeries.length; i++) {
					// The first bar holds the per-row total and the second holds the wifi value
					// alone.
					xySerie0.add(mobileSeries[i][0], mobileSeries[i][1] + wifiSeries[i][1]);
					xySerie1.add(wifiSeries[i][0], wifiSeries[i][1]);
				}
				return new XYSeries[] { xySerie0, xySerie1 };
			} else {
				for (int i = 0; i < wifiSeries.length; i++) {
					xySerie0.add(wifiSeries[i][0], wifiSeries[i][1]);
					xySerie1.add(mobileSeries[i][0], mobileSeries[i][1]);
				}
				// With one network both series are filled, but only the selected one is returned.
				return wifi && !mobile ? new XYSeries[] { xySerie0 } : new XYSeries[] { xySerie1 };
			}
		}
		// Missing or empty input gives two empty series.
		return new XYSeries[] { xySerie0, xySerie1 };
	}

	/**
	 * The formatted first day of the last chart built, or null before any chart.
	 */
	public final String getStartLabel() {
		return startLabel;
	}

	/**
	 * Section 3 shows only wifi, section 4 only mobile, and any other section both; mode is the
	 * period type passed on to buildChartView.
	 */
	public final GraphicalView createBytesChart(int section, int mode, HashMap series) {
		this.mode = MODE_BYTES;
		GraphicalView graphicalView;
		if (section == 3) {
			graphicalView = this.buildChartView(mode, series, true, false);
		} else if (section == 4) {
			graphicalView = this.buildChartView(mode, series, false, true);
		} else {
			graphicalView = this.buildChartView(mode, series, true, true);
		}
		return graphicalView;
	}

	/**
	 * The formatted last day of the last chart built, or null before any chart.
	 */
	public final String getEndLabel() {
		return endLabel;
	}

	/**
	 * Works like createBytesChart with sections 5 and 6, and formats the labels as hours and
	 * minutes.
	 */
	public final GraphicalView createTimeChart(int section, int mode, HashMap series) {
		this.mode = MODE_TIME;
		GraphicalView graphicalView;
		if (section == 5) {
			graphicalView = this.buildChartView(mode, series, true, false);
		} else if (section == 6) {
			graphicalView = this.buildChartView(mode, series, false, true);
		} else {
			graphicalView = this.buildChartView(mode, series, true, true);
		}
		return graphicalView;
	}

	/**
	 * Works like createBytesChart with sections 7 and 8, and formats the labels as SMS counts.
	 */
	public final GraphicalView createSmsChart(int section, int mode, HashMap series) {
		this.mode = MODE_SMS;
		GraphicalView graphicalView;
		if (section == 7) {
			graphicalView = this.buildChartView(mode, series, true, false);
		} else if (section == 8) {
			graphicalView = this.buildChartView(mode, series, false, true);
		} else {
			graphicalView = this.buildChartView(mode, series, true, true);
		}
		return graphicalView;
	}

}
