/*
 * Scroll view that forwards each scroll position change, with the new and old offsets, to a single
 * optional listener set through setScrollViewListener.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface HorizontalScrollListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private HorizontalScrollListener mScrollViewListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept: a new one replaces the old one, and null stops the reports.
     */
    public void setScrollViewListener(HorizontalScrollListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass handles the change first, and the listener is called after it.
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scroll changes are handled only by the superclass.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
