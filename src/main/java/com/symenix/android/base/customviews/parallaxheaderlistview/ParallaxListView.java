package com.symenix.android.base.customviews.parallaxheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView with a header whose content scrolls at half the list's speed while the header is on screen.
 */
public class ParallaxListView extends ListView {

    private View mParallaxedHeader;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addParallaxedHeaderView(View v) {
        addParallaxedHeaderView(v, null, true);
    }

    public void addParallaxedHeaderView(View v, Object data, boolean isSelectable) {
        // Only the header added most recently this way gets the parallax effect.
        mParallaxedHeader = v;
        addHeaderView(v, data, isSelectable);
    }

    /** AbsListView calls this after every scroll of its items. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This applies only while the header is a ViewGroup attached to the list, which is when it
        // is on screen.
        if (mParallaxedHeader instanceof ViewGroup && mParallaxedHeader.getParent() == this) {
            // The header clips its children, so moving them down by half the scrolled distance
            // shows them scrolling at half speed.
            ViewGroup header = (ViewGroup) mParallaxedHeader;
            // For example, a header top of -200 moves the children down by 100, so they rise only
            // 100 pixels.
            float offset = -header.getTop() / 2f;
            for (int i = 0; i < header.getChildCount(); i++) {
                header.getChildAt(i).setTranslationY(offset);
            }
        }
    }
}
