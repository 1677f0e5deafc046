package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its image to the view's width and shows it from the top, cropping the bottom.
 */
public class TopAlignedImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();

    public TopAlignedImageView(Context context) {
        super(context);
        // setImageMatrix is only used with the MATRIX scale type. Setting it after super overrides
        // any scaleType given in XML.
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix is recomputed on every draw so the scale follows changes to the size and the
        // drawable.
        alignTop(this, mMatrix);
        super.onDraw(canvas);
    }

    /**
     * Sets the image matrix so the drawable fills the view's width, anchored at the top.
     */
    static void alignTop(ImageView view, Matrix matrix) {
        Drawable drawable = view.getDrawable();
        // Drawables without a positive intrinsic width are skipped, since the scale would divide
        // by zero or a negative number.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            float scale = (float) (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / drawable.getIntrinsicWidth();
            // The matrix only scales and never translates, so the image's top-left corner meets
            // the content's top-left and anything below the view is cut off. For example, a
            // content width of 400 and an image 800 wide give a scale of 0.5.
            matrix.setScale(scale, scale);
            view.setImageMatrix(matrix);
        }
    }
}
