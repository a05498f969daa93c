/*
 * Map overlay that draws a single thin red anti-aliased line between two fixed GeoPoints.
 */
package com.tm.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public final class RouteOverlay extends Overlay
{
    private GeoPoint start;
    private GeoPoint end;

    public RouteOverlay(GeoPoint start, GeoPoint end)
    {
        super();

        this.start = start;
        this.end = end;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // Plain draw only delegates; the line is drawn in the timed variant.
        super.draw(canvas, mapView, shadow);
    }

    @Override
    public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
    {
        // Both ends are projected to screen pixels on every pass, so the line follows panning and
        // zooming.
        Projection projection = mapView.getProjection();
        // Skipped on the shadow pass, so the line is drawn once per frame.
        if (!shadow)
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Point screenPoint0 = new Point();
            projection.toPixels(start, screenPoint0);
            paint.setColor(Color.RED);
            Point screenPoint1 = new Point();
            projection.toPixels(end, screenPoint1);
            paint.setStrokeWidth(0.5F);
            canvas.drawLine(screenPoint0.x, screenPoint0.y, screenPoint1.x, screenPoint1.y, paint);
        }
        // Returns the base result, which decides whether the map keeps redrawing.
        return super.draw(canvas, mapView, shadow, when);
    }
}
