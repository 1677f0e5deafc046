/*
 * Network image view forced to be square: it measures normally, then sets its height to its
 * measured width.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView as tall as it is wide, for grid cells.
 */
public class SquareImageView extends NetworkImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored, so a cell measured 150 pixels wide is also 150 pixels tall,
        // even if the parent asked for less.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
