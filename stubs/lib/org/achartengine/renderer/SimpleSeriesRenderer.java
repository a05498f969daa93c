/* Stand-in for achartengine's org.achartengine.renderer.SimpleSeriesRenderer (not served by any registry here): colour and optional vertical gradient of one series. */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	private boolean gradientEnabled;

	private double gradientStartValue;

	private int gradientStartColor;

	private double gradientStopValue;

	private int gradientStopColor;

	public void setColor(int color) {
		this.color = color;
	}

	/** When enabled, a bar's colour runs from the start colour at the start value to the stop colour at the stop value. */
	public void setGradientEnabled(boolean enabled) {
		this.gradientEnabled = enabled;
	}

	public void setGradientStart(double value, int color) {
		this.gradientStartValue = value;
		this.gradientStartColor = color;
	}

	public void setGradientStop(double value, int color) {
		this.gradientStopValue = value;
		this.gradientStopColor = color;
	}

	/* Read by the chart view that draws the series. */

	public int getColor() {
		return color;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	public double getGradientStartValue() {
		return gradientStartValue;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	public double getGradientStopValue() {
		return gradientStopValue;
	}

	public int getGradientStopColor() {
		return gradientStopColor;
	}
}
