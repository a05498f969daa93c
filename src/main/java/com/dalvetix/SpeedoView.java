package com.dalvetix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that keeps its last measured size globally
 *
 */
public class SpeedoView extends ImageView {
	
	/**
	 * These are static, so every SpeedoView shares them and the last one measured wins. They stay
	 * 0 until the first measure pass.
	 */
	private static int viewWidth = 0;
	private static int viewHeight = 0;
	
	public SpeedoView(Context context, AttributeSet attributes, int styleInt) {
		super(context, attributes, styleInt);
	}

	public SpeedoView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public SpeedoView(Context context) {
		super(context);
	}

	public static int getViewWidth() {
		return viewWidth;
	}

	public static int getViewHeight() {
		return viewHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getMeasuredWidth/getMeasuredHeight report the dimensions just measured, not the size
		// from the last layout pass.
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
	}
}
