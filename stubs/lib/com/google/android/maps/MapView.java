/* Stand-in for Google Maps v1's com.google.android.maps.MapView (not served by any registry here): a plain map area (no tiles) that draws its overlays, hands them its touches and taps, and places child views at geo points, with a linear projection around its centre. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MAX_ZOOM = 21;

	/** Metres in one degree of longitude at the equator. */
	private static final double METERS_PER_DEGREE = 40075016.686 / 360;

	private final String apiKey;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private final MapController controller = new MapController(this);

	private GeoPoint center = new GeoPoint(0, 0);

	private int zoomLevel = 1;

	private boolean satellite;

	private boolean traffic;

	private boolean builtInZoomControls;

	private float downX;

	private float downY;

	private boolean tapCandidate;

	/**
	 * At zoom level z the world's 360 degrees take 256 * 2^z pixels on both axes, measured from
	 * the centre of the view.
	 */
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double perDegree = pixelsPerDegree();
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * perDegree);
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * perDegree);
			return out;
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters / METERS_PER_DEGREE * pixelsPerDegree());
		}
	};

	public MapView(Context context, String apiKey) {
		super(context);
		this.apiKey = apiKey;
		setWillNotDraw(false);
	}

	/** Satellite view only darkens the plain background here. */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** Kept as set; the stand-in has no traffic layer. */
	public void setTraffic(boolean on) {
		traffic = on;
	}

	/** Kept as set; the stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** The live list that is drawn, bottom first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public Projection getProjection() {
		return projection;
	}

	int changeZoom(int zoom) {
		zoomLevel = Math.max(1, Math.min(MAX_ZOOM, zoom));
		refresh();
		return zoomLevel;
	}

	void changeCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			refresh();
		}
	}

	private double pixelsPerDegree() {
		return 256.0 * (1L << zoomLevel) / 360.0;
	}

	/** Places the children again and redraws, on the main thread. */
	private void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
					invalidate();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child sits at its point (the centre when none) plus its offsets, aligned by its alignment. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (params.point != null) {
				projection.toPixels(params.point, point);
			} else {
				point.set(getWidth() / 2, getHeight() / 2);
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = point.x + params.x;
			int top = point.y + params.y;
			switch (params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left -= width / 2;
				break;
			case Gravity.RIGHT:
				left -= width;
				break;
			}
			switch (params.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top -= height / 2;
				break;
			case Gravity.BOTTOM:
				top -= height;
				break;
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, LayoutParams.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x3C, 0x4A, 0x3C) : Color.rgb(0xEE, 0xEA, 0xE0));
		long when = SystemClock.uptimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay != null) {
				overlay.draw(canvas, this, true, when);
			}
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay != null) {
				overlay.draw(canvas, this, false, when);
			}
		}
	}

	/**
	 * Every event goes to the overlays, topmost first, until one consumes it; a press released
	 * near where it began is then a tap, offered the same way.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			if (current.get(i) != null && current.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapCandidate = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				tapCandidate = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapCandidate) {
				tapCandidate = false;
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i) != null && current.get(i).tapAt((int) event.getX(), (int) event.getY(), this)) {
						break;
					}
				}
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tapCandidate = false;
			break;
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** Centres the child on its point (Gravity.CENTER). */
		public static final int CENTER = Gravity.CENTER;

		final GeoPoint point;

		final int x;

		final int y;

		final int alignment;

		/** width and height as for any view; x, y a pixel offset from the point's position. */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
