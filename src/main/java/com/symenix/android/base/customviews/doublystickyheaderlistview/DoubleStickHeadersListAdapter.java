package com.symenix.android.base.customviews.doublystickyheaderlistview;

/**
 * List adapter that ranks its rows for DoubleStickyHeaderListView. A row is a header when the row
 * after it has a higher level; headers of level 0 and 1 stay pinned at the top of the list.
 */
public interface DoubleStickHeadersListAdapter {

    /**
     * @return 0 for a top-level header, 1 for a second-level header (or the rows under a level-0 header), and so on
     */
    int getHeaderLevel(int position);
}
