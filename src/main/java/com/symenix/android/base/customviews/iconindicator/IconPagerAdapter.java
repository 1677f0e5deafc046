package com.symenix.android.base.customviews.iconindicator;

/**
 * Pager adapter that supplies one indicator icon per page.
 */
public interface IconPagerAdapter {

    /**
     * @return drawable of the page's icon; its selected state marks the current page
     */
    int getIconResId(int index);

    /**
     * The page count; the indicator makes one icon per page.
     */
    int getCount();
}
