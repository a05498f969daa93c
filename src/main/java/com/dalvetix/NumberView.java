package com.dalvetix;

import android.content.Context;
import android.widget.ImageView;

/**
 * One place of the speedometer's digit row: a digit (kind 1) or the comma (kind 2). Its size
 * follows the dial's measured width (SpeedoView): at a 480 px wide dial a digit is 32 x 48 px and
 * the comma 16 x 48 px. Before the dial has been measured the image keeps its own size.
 */
public final class NumberView extends ImageView {

    static final int COMMA = 2;

    private final int kind;

    public NumberView(Context context, int kind) {
        super(context);
        this.kind = kind;
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dialWidth = SpeedoView.getViewWidth();
        if (dialWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = dialWidth * (kind == COMMA ? 16 : 32) / 480;
            int height = dialWidth * 48 / 480;
            setMeasuredDimension(width, height);
        }
    }
}
