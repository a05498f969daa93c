/* Stand-in for Google Maps v1's com.google.android.maps.ItemizedOverlay (not served by any registry here): draws a marker per item and reports taps on a marker by index. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;

	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that its bottom centre lies on the item's point. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int width = Math.max(0, drawable.getIntrinsicWidth());
		int height = Math.max(0, drawable.getIntrinsicHeight());
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem for 0 to size() - 1; call after the items change. */
	protected final void populate() {
		List<Item> created = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			created.add(createItem(i));
		}
		synchronized (items) {
			items.clear();
			items.addAll(created);
		}
	}

	/** The item at the index was tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point point = new Point();
		for (Item item : snapshot()) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** The topmost (last drawn) marker whose bounds hold the pixel gets the tap. */
	@Override
	boolean tapAt(int x, int y, MapView mapView) {
		List<Item> current = snapshot();
		Point point = new Point();
		Rect bounds = new Rect();
		for (int i = current.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(current.get(i).getPoint(), point);
			bounds.set(defaultMarker.getBounds());
			bounds.offset(point.x, point.y);
			if (bounds.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private List<Item> snapshot() {
		synchronized (items) {
			return new ArrayList<Item>(items);
		}
	}
}
