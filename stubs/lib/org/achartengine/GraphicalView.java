/* Stand-in for achartengine's org.achartengine.GraphicalView (not served by any registry here): a View that draws the given series as plain lines and bars in their renderers' colours. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Series are drawn in dataset order, so later series lie on top. Series i uses renderer i and
 * type i. Axis ranges that were not set are taken from the data.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;

	private final XYMultipleSeriesRenderer renderer;

	private final String[] types;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}

		// The stand-in keeps no room for axis labels, so a negative margin (which takes such room
		// back) counts as 0.
		int[] margins = renderer.getMargins();
		int top = Math.max(0, margins[0]);
		int left = Math.max(0, margins[1]);
		int bottom = height - Math.max(0, margins[2]);
		int right = width - Math.max(0, margins[3]);
		if (right <= left || bottom <= top) {
			return;
		}

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (renderer.getMarginsColor() != 0) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, width, top, paint);
			canvas.drawRect(0, bottom, width, height, paint);
			canvas.drawRect(0, top, left, bottom, paint);
			canvas.drawRect(right, top, width, bottom, paint);
		}

		double[] range = computeRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		float barWidth = (float) (barStep(xMax - xMin) * xScale / (1 + renderer.getBarSpacing()));
		float baseline = bottom - (float) ((Math.max(yMin, Math.min(0, yMax)) - yMin) * yScale);

		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			boolean bar = types != null && s < types.length && "Bar".equals(types[s]);
			paint.setShader(null);
			paint.setColor(seriesRenderer.getColor());
			if (bar) {
				paint.setStyle(Paint.Style.FILL);
				if (seriesRenderer.isGradientEnabled()) {
					float yStart = bottom - (float) ((seriesRenderer.getGradientStartValue() - yMin) * yScale);
					float yStop = bottom - (float) ((seriesRenderer.getGradientStopValue() - yMin) * yScale);
					paint.setShader(new LinearGradient(0, yStart, 0, yStop, seriesRenderer.getGradientStartColor(),
							seriesRenderer.getGradientStopColor(), Shader.TileMode.CLAMP));
				}
				for (int i = 0; i < series.getItemCount(); i++) {
					float x = left + (float) ((series.getX(i) - xMin) * xScale);
					float y = bottom - (float) ((series.getY(i) - yMin) * yScale);
					canvas.drawRect(x - barWidth / 2, Math.min(y, baseline), x + barWidth / 2, Math.max(y, baseline), paint);
				}
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2f);
				Path path = new Path();
				for (int i = 0; i < series.getItemCount(); i++) {
					float x = left + (float) ((series.getX(i) - xMin) * xScale);
					float y = bottom - (float) ((series.getY(i) - yMin) * yScale);
					if (i == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				canvas.drawPath(path, paint);
			}
		}

		paint.setShader(null);
		if (renderer.isShowAxes() && renderer.getAxesColor() != 0) {
			paint.setColor(renderer.getAxesColor());
			paint.setStrokeWidth(1f);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(renderer.getYLabelsAlign());
		paint.setColor(renderer.getYLabelsColor(0));
		float labelX = renderer.getYLabelsAlign() == Paint.Align.LEFT ? left
				: renderer.getYLabelsAlign() == Paint.Align.RIGHT ? right : (left + right) / 2f;
		for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
			float y = bottom - (float) ((label.getKey().doubleValue() - yMin) * yScale);
			// The text sits just above its y value.
			canvas.drawText(label.getValue(), labelX, y - paint.descent(), paint);
		}
	}

	/** xMin, xMax, yMin, yMax: the renderer's where set, else the data's. */
	private double[] computeRange() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		double[] set = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		double[] range = new double[4];
		for (int k = 0; k < 4; k++) {
			range[k] = !Double.isNaN(set[k]) ? set[k] : data[k] != Double.MAX_VALUE && data[k] != -Double.MAX_VALUE ? data[k] : 0;
		}
		// An empty range (no data, or all on one value) is widened to one unit so points still
		// have a place.
		if (range[1] <= range[0]) {
			range[1] = range[0] + 1;
		}
		if (range[3] <= range[2]) {
			range[3] = range[2] + 1;
		}
		return range;
	}

	/**
	 * The x distance one bar may take: the smallest gap between neighbouring x values of the bar
	 * series; with fewer than two points, a thirtieth of the x range.
	 */
	private double barStep(double xRange) {
		double step = Double.MAX_VALUE;
		int count = Math.min(dataset.getSeriesCount(), types != null ? types.length : 0);
		for (int s = 0; s < count; s++) {
			if (!"Bar".equals(types[s])) {
				continue;
			}
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 1; i < series.getItemCount(); i++) {
				double gap = Math.abs(series.getX(i) - series.getX(i - 1));
				if (gap > 0) {
					step = Math.min(step, gap);
				}
			}
		}
		return step != Double.MAX_VALUE ? step : xRange / 30;
	}
}
