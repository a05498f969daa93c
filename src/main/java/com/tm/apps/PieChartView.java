/*
 * Draws a ring chart from weighted slices. addSlice adds a weight and recomputes every slice's
 * start and end angles from the running total. onSizeChanged fits a square drawing area inside the
 * padding. onDraw paints each slice as a wedge, then covers the center with a background-colored
 * oval to leave a ring. Callers clear, add slices, then invalidate.
 */
package com.tm.apps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tm.resources.ColorResources;
import com.tm.resources.PreferenceResources;

import java.util.ArrayList;
import java.util.Iterator;

public class PieChartView extends View {
   
    private Paint fillPaint;
    private Paint slicePaint;
    /**
     * Palette indexed by slice position, used for slices without a tag color.
     */
    private String[] sliceColors;

    private RectF pieBounds = new RectF();	
    private ArrayList slices = new ArrayList();
    /**
     * Sum of all slice weights; each slice's angle is its share of this total.
     */
    private float totalValue = 0.0f;

    public PieChartView(Context context) {
        super(context);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
        
    private void initPaints() {
    	
    	Resources resources = getResources();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(resources.getColor(ColorResources.listview_bgcolor));

        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setColor(resources.getColor(ColorResources.radioopt_cyan));
               
        // In the layout editor the view shows three equal slices with fixed colors instead of real
        // data.
        if(isInEditMode()) {
            addSlice(new GraphState(120f));
            addSlice(new GraphState(120f));
            addSlice(new GraphState(120f));
            
            sliceColors = new String[] {"#FFBA00", "#EC9000", "#D45F00"};
            
        }
        else sliceColors = resources.getStringArray(PreferenceResources.colors_app_usage_2);
        
        layoutSlices();
    }
    
    private void layoutSlices() {
        // Angles count down from 450, which onDraw turns into a start of -90, the top of the
        // circle, so slices run clockwise from 12 o'clock. Each slice spans ceil(weight*360/total)
        // degrees. Weights 300, 200 and 500 give spans 108, 72 and 180, with offsets 450, 342 and
        // 270 and the last slice ending at 90. Rounding up can push the sum a few degrees past
        // 360.
        int currAngle = 450;

        for (Iterator it = slices.iterator(); it.hasNext(); ) {
        	GraphState slice = (GraphState) it.next();

            slice.setOffset(currAngle);
            
            int newCoord = currAngle - ((int) Math.ceil(Double.valueOf(Float.toString(slice.getScale() * 360f / totalValue))));
            
            slice.setCount(newCoord);
            currAngle = slice.getCount();
            
        }
    }

    /**
     * Resets slices and total; nothing redraws until invalidate is called.
     */
    final public void clearSlices() {
        slices.clear();
        totalValue = 0.0f;
    }

    final public void addSlice(GraphState slice) {
        slices.add(slice);
        // Every add lays out all slices again, since each share depends on the new total.
        totalValue = totalValue + slice.getScale();
        layoutSlices();
    }
    
    

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < slices.size(); i++) {
            final GraphState slice = ((GraphState)slices.get(i));

            if (slice.getTag() != null) slicePaint.setColor(slice.getTag().intValue());
            else slicePaint.setColor(Color.parseColor(sliceColors[i]));
            
            // The start angle is 360 minus the offset and the sweep is the offset minus the count,
            // in Canvas degrees clockwise from 3 o'clock.
            canvas.drawArc(pieBounds, 360 - slice.getOffset(),
            	slice.getOffset() - slice.getCount(), true, slicePaint);
        }
        
        RectF rec = new RectF(pieBounds);
        
        // Shrinks a copy of the bounds by 30 percent, 15 percent per side: a 200 px pie gets a 140
        // px center oval in the background color, leaving a ring.
        float diffW = (rec.right - rec.left) * (-0.3f);
        float diffH = (rec.bottom - rec.top) * (-0.3f);
        
        rec.top = rec.top - diffH/2;
        rec.bottom = rec.bottom + diffH/2;
        rec.left = rec.left - diffW/2;
        rec.right = rec.right + diffW/2;

        canvas.drawOval(rec, fillPaint);
    }

    @Override protected void onMeasure(final int widthMeasureSpec,
    		final int heightMeasureSpec) {
        // Requests padding plus the suggested minimum and lets resolveSize fit that to the
        // parent's spec.
        final int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        final int w = resolveSize(minw, widthMeasureSpec);

        final int minh = getSuggestedMinimumHeight() + getPaddingBottom() + getPaddingTop();
        final int h = resolveSize(minh, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The pie is a square whose side is the smaller of the padded width and height, placed at
    	// the top-left padding corner.
    	final float width = Math.min((float) w - (getPaddingLeft() + getPaddingRight()),
        		(float) h - (getPaddingTop() + getPaddingBottom()));

        pieBounds = new RectF(0.0f, 0.0f, width, width);
        pieBounds.offsetTo(getPaddingLeft(), getPaddingTop());

        layoutSlices();
    }
}
