package com.symenix.android.base.customviews.doublystickyheaderlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the level-0 header and the level-1 header of the first visible row pinned at
 * its top, one under the other. The adapter must implement DoubleStickHeadersListAdapter.
 */
public class DoubleStickyHeaderListView extends ListView {

    private final View[] mPinnedViews = new View[2];
    /**
     * -1 means no row is bound, so the next draw binds that pinned view afresh.
     */
    private final int[] mPinnedPositions = {-1, -1};
    private final int[] mPinnedTypes = new int[2];
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Data changes can move rows, so the bound positions are dropped.
            mPinnedPositions[0] = mPinnedPositions[1] = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPositions[0] = mPinnedPositions[1] = -1;
        }
    };

    public DoubleStickyHeaderListView(Context context) {
        super(context);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mPinnedPositions[0] = mPinnedPositions[1] = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pinned headers are drawn after the rows so they cover them.
        super.dispatchDraw(canvas);
        if (!(mAdapter instanceof DoubleStickHeadersListAdapter) || getChildCount() == 0) {
            return;
        }
        DoubleStickHeadersListAdapter levels = (DoubleStickHeadersListAdapter) mAdapter;
        int count = mAdapter.getCount();

        // Walk up from the first visible row to the nearest level-1 header and the nearest level-0 header.
        int[] headers = {-1, -1};
        // The start is clamped to the last adapter row. While a list header view is still at the
        // top the start is negative, so nothing is pinned. The walk stops at the level-0 header.
        // For example, with levels 0, 1, 2, 2 and row 3 first visible, rows 0 and 1 are pinned.
        for (int i = Math.min(getFirstVisiblePosition() - getHeaderViewsCount(), count - 1); i >= 0 && headers[0] < 0; i--) {
            int level = levels.getHeaderLevel(i);
            // The last row is never a header, because no row follows it.
            if (level < 2 && headers[level] < 0 && i + 1 < count && levels.getHeaderLevel(i + 1) > level) {
                headers[level] = i;
            }
        }

        int top = getPaddingTop();
        for (int level = 0; level < 2; level++) {
            if (headers[level] >= 0) {
                View view = getPinnedView(level, headers[level]);
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restore();
                // The level-1 header is drawn below the level-0 header, shifted down by that
                // header's height.
                top += view.getHeight();
            }
        }
    }

    /**
     * Binds the pinned view of a level to the adapter row, reusing it when the row's type matches, and lays it out.
     */
    private View getPinnedView(int level, int position) {
        if (mPinnedPositions[level] != position) {
            int type = mAdapter.getItemViewType(position);
            // A recycled view is reused only when the view type is the same.
            View convertView = mPinnedTypes[level] == type ? mPinnedViews[level] : null;
            mPinnedViews[level] = mAdapter.getView(position, convertView, this);
            if (mPinnedViews[level].getLayoutParams() == null) {
                // A laid-out TextView reads its layout params when its text changes.
                mPinnedViews[level].setLayoutParams(generateDefaultLayoutParams());
            }
            mPinnedTypes[level] = type;
            mPinnedPositions[level] = position;
        }
        View view = mPinnedViews[level];
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // An exact width with an unspecified height gives the header its natural height. It is
        // laid out at 0,0 because the canvas is translated when it is drawn.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }
}
