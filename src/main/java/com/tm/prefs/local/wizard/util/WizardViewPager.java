/*
 * ViewPager whose swipe paging can be switched off, so the wizard can control page changes itself.
 */
package com.tm.prefs.local.wizard.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WizardViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public WizardViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With paging off, touches are neither intercepted nor consumed, so child views still get them
	 * and no swipe starts.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled ? super.onTouchEvent(event) : false;
	}

	public void setPagingEnabled(final boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
