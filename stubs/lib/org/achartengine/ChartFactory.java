/* Stand-in for achartengine's org.achartengine.ChartFactory (not served by any registry here): builds the chart view for a dataset, its renderer and the per-series chart types. */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * One chart with a type per series, by index: "Bar" draws the series as bars, any other type
	 * ("Line") as a line through its points.
	 */
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types);
	}
}
