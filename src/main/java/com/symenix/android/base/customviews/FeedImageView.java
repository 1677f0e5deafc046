package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed image: full width, with a fixed height or a height from the image's aspect ratio
 * (height / width), and separate padding for the loading placeholder and the loaded image.
 */
public class FeedImageView extends NetworkImageView {

    private int mImageHeight;
    private float mAspectRatio;
    private boolean mCenterCropEnabled;
    private ScaleType mScaleType;
    /**
     * Both padding arrays are ordered left, top, right, bottom.
     */
    private int[] mImagePadding;
    private int[] mLoadingImagePadding;

    public FeedImageView(Context context) {
        super(context);
        init();
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The scale type and padding from XML become the defaults for both the placeholder and the
        // loaded image.
        mScaleType = getScaleType();
        mImagePadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        mLoadingImagePadding = mImagePadding.clone();
    }

    /**
     * @param height fixed height in pixels; 0 or less uses the aspect ratio
     */
    public void setImageHeight(int height) {
        mImageHeight = height;
        requestLayout();
    }

    /**
     * @param aspectRatio image height / width; 0 keeps the measured height
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setCenterCropEnabled(boolean enabled) {
        // This takes effect from the next bitmap; the image already shown keeps its scale type.
        mCenterCropEnabled = enabled;
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        mImagePadding = new int[]{left, top, right, bottom};
    }

    public void setLoadingImagePadding(int left, int top, int right, int bottom) {
        mLoadingImagePadding = new int[]{left, top, right, bottom};
    }

    /** Placeholder and error images come in as resources. */
    @Override
    public void setImageResource(int resId) {
        // Resource images always use the loading padding and the XML scale type, even when centre
        // crop is enabled.
        setPadding(mLoadingImagePadding[0], mLoadingImagePadding[1], mLoadingImagePadding[2], mLoadingImagePadding[3]);
        setScaleType(mScaleType);
        super.setImageResource(resId);
    }

    /** The loaded image comes in as a bitmap. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setPadding(mImagePadding[0], mImagePadding[1], mImagePadding[2], mImagePadding[3]);
        setScaleType(mCenterCropEnabled ? ScaleType.CENTER_CROP : mScaleType);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A fixed height wins over the aspect ratio, and with neither set the height from super
        // stays. For example, width 1080 at ratio 0.5625 gives round(607.5) = 608.
        if (mImageHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), mImageHeight);
        } else if (mAspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() * mAspectRatio));
        }
    }
}
