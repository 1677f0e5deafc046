/*
 * Grid with header and footer support that, once expanded, measures against a very large height
 * limit, so it reports the height of all its rows instead of scrolling within a fixed height.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Header/footer grid that, when expanded, measures all its rows instead of scrolling.
 */
public class ExpandableGridView extends GridViewWithHeaderAndFooter {

    private boolean expanded;

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Shifting by two keeps the size within the bits MeasureSpec uses for size, because
            // the top two bits hold the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
