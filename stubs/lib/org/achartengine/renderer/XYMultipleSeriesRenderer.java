/* Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (not served by any registry here): the chart-wide settings and the series renderers, by series index. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in draws series, axes, margins and the custom y text labels. Zoom, pan, clicks, the
 * grid, the legend and the automatic axis labels are kept as set but not drawn or handled.
 */
public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;

	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10f;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
	private final Map<Double, String> yTextLabels = new LinkedHashMap<Double, String>();

	/** top, left, bottom, right in pixels. */
	private int[] margins = new int[] { 0, 0, 0, 0 };
	private int marginsColor = Color.TRANSPARENT;

	private boolean showAxes = true;
	private double barSpacing;

	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean clickEnabled;
	private boolean showGrid;
	private boolean showLegend = true;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean zoomButtonsVisible;
	private boolean showCustomTextGrid;
	private boolean inScroll;

	/** Inserts the renderer at the index, moving the ones from there on up by one. */
	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(Integer.valueOf(scale), Integer.valueOf(color));
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(Double.valueOf(y), text);
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setShowAxes(boolean show) {
		this.showAxes = show;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomXEnabled = x;
		this.zoomYEnabled = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panXEnabled = x;
		this.panYEnabled = y;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setShowCustomTextGrid(boolean show) {
		this.showCustomTextGrid = show;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	/* Read by the chart view that draws the chart. */

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/** The colour set for the scale, else the labels colour. */
	public int getYLabelsColor(int scale) {
		Integer color = yLabelsColors.get(Integer.valueOf(scale));
		return color != null ? color.intValue() : labelsColor;
	}

	public Map<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	public int[] getMargins() {
		return margins;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public double getBarSpacing() {
		return barSpacing;
	}
}
