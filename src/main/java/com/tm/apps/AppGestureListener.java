/*
 * Turns horizontal flings on AppActivity into single mode steps: right-to-left moves from ALL to
 * MOBILE to WIFI, left-to-right moves back, and each stops at its end.
 */
package com.tm.apps;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AppGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final AppActivity activity;
	
	AppGestureListener(AppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e)
	{
		// Claims the down event so the detector keeps following the gesture and can report the
		// fling.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
        // Any exception during handling is swallowed.
        try {
            // Gestures with more than 250 px of vertical travel are ignored; a swipe also needs
            // over 120 px of horizontal travel and over 200 px/s horizontal speed.
            if (!(Math.abs(e1.getY() - e2.getY()) > 250))
            {
	            // right to left swipe
	            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
	            {
	            	if (activity.chartMode != ChartMode.WIFI)
	            	{
	            		if (activity.chartMode == ChartMode.ALL)
	            			activity.switchChartMode(activity.chartMode, ChartMode.MOBILE);
	            		else
	            			if (activity.chartMode == ChartMode.MOBILE)
	            				activity.switchChartMode(activity.chartMode, ChartMode.WIFI);
	            	}
	            // left to right swipe
	            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
	            {
	            	if (activity.chartMode != ChartMode.ALL)
	            	{
	            		activity.mobileButton.setSelected(false);
	            		activity.wifiButton.setSelected(false);
	            		
	            		if (activity.chartMode == ChartMode.MOBILE)
	            			activity.switchChartMode(activity.chartMode, ChartMode.ALL);
	            		else
	            			if (activity.chartMode == ChartMode.WIFI)
	            				activity.switchChartMode(activity.chartMode, ChartMode.MOBILE);
	            	}
	            }
            }            
                     
        } catch (Exception e) {
        }
        
        // Always reports the fling as not consumed.
        return false;
	}
}
