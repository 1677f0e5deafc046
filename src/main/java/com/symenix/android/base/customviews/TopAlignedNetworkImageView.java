/*
 * Network image view that, before each draw, sets its image matrix through
 * TopAlignedImageView.alignTop, so the image fills the width inside the padding and starts at the
 * top edge.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that scales its image to the view's width and shows it from the top.
 */
public class TopAlignedNetworkImageView extends NetworkImageView {

    /**
     * This one matrix is reused for every draw instead of allocating a new one each frame.
     */
    private final Matrix mMatrix = new Matrix();

    public TopAlignedNetworkImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for the image matrix set in onDraw to take effect, so
        // each constructor sets it.
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TopAlignedImageView.alignTop(this, mMatrix);
        super.onDraw(canvas);
    }
}
