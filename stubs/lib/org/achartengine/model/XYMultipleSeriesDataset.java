/* Stand-in for achartengine's org.achartengine.model.XYMultipleSeriesDataset (not served by any registry here): the ordered series of one chart. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	/** Read by the chart view that draws the series. */
	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
