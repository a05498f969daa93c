/*
 * Forwards every touch on a view to the activity's gesture detector and returns whether the
 * detector consumed it.
 */
package com.tm.apps;

import android.view.MotionEvent;
import android.view.View;

final class ActivityTouchListener implements View.OnTouchListener
{
	final AppActivity activity;
	
	ActivityTouchListener(AppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		
		return activity.gestureDetector.onTouchEvent(event);
	}
}
