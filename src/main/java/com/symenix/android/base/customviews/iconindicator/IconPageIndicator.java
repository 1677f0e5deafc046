/*
 * Shows one icon per page of a ViewPager in a centred, horizontally scrolling row and marks the
 * current page's icon as selected. setViewPager must be called before notifyDataSetChanged. It
 * moves this page-change listener to the new pager, jumps to the start page and builds the icons.
 * notifyDataSetChanged casts the pager's adapter to IconPagerAdapter, so the adapter must
 * implement it. After that, each page selection updates which icon is selected.
 */
package com.symenix.android.base.customviews.iconindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons for a ViewPager whose adapter is an IconPagerAdapter; the current page's icon is selected.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mIconsLayout;
    private ViewPager mViewPager;
    private int mSelectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the row stretch to the scroll view's width, so the centred
        // gravity places a small number of icons in the middle.
        setFillViewport(true);
        mIconsLayout = new LinearLayout(context);
        mIconsLayout.setGravity(Gravity.CENTER);
        addView(mIconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(initialPosition);
        mSelectedIndex = initialPosition;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icons from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            mIconsLayout.addView(icon);
        }
        // The saved index is clamped to the last page if the adapter shrank. With 5 pages and
        // index 7, icon 4 is selected. With no pages the index becomes -1 and no icon is selected.
        selectIcon(Math.min(mSelectedIndex, adapter.getCount() - 1));
    }

    private void selectIcon(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
            mIconsLayout.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectIcon(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
