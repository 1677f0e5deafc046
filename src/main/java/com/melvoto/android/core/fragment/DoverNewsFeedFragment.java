/*
 * Shows a news feed list built from a raw SQL query over the dynamic_feed table, with a swipeable
 * header above the list for featured items. Feed data arrives in listDataUpdated, which keeps the
 * featured items that have an image path in pinPostItems. The pager adapter holds that same list
 * object, so refilling it and notifying the adapter refreshes the header. initializePinPostHeader
 * must inflate the header before any featured data arrives, because bindPinPostHeader uses the
 * header views without null checks. Feed manager callbacks switch a refresh spinner and the list's
 * visibility, and segment subscription changes restart the loader.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.iconindicator.IconPageIndicator;
import com.symenix.android.base.customviews.iconindicator.IconPagerAdapter;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.NewsFeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.io.IOException;
import java.util.ArrayList;

public class DoverNewsFeedFragment extends ListGridFragmentFragment {
    /**
     * Created on the first bind that has featured items, then reused. It is set to null when no
     * featured items remain, so the next bind builds a new one.
     */
    private PinPostHeaderAdapter pinPostAdapter;
    private View pinPostHeader;

    private ViewPager featuredPager;
    private IconPageIndicator icon_pager_indicator;

    private View headerView;

    /**
     * Created once in onCreate and only cleared and refilled after that, never replaced, because
     * the pager adapter keeps a reference to this exact list.
     */
    private ArrayList<FeedBlockData> pinPostItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.registerReceivers();

        pinPostItems = new ArrayList<>();
    }

    @Override
    public FeedManager getFeedManager() {
        return NewsFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.NewsFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.NewsFeed;
    }

    @Override
    public boolean supportTwitter() {
        return false;
    }

    @Override
    public boolean supportInstagram() {
        return false;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts with no cursor.
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected void runloader() {
        // If a loader with this id already exists, it is reset and restarted so the query runs
        // again with the current selection and arguments. The first call only initialises it.
        if (getLoaderManager().getLoader(getLoaderId()) != null) {
            getLoaderManager().getLoader(getLoaderId()).reset();
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    @Override
    protected void listDataUpdated(FeedBlockData[] mData) {
        // Data callbacks can arrive after the fragment has left its activity. With no activity
        // there is no context for the pager adapter.
        if (getActivity() == null) return;

        // Cleared in place rather than replaced, so the shared adapter sees the new contents.
        pinPostItems.clear();
        if (mData != null && mData.length > 0) {
            for (int i = 0; i < mData.length; i++) {
                // An item qualifies only if it is featured and its display image has a non-empty
                // path. For example, 5 items with 2 featured, one of them with an empty path, give
                // 1 pin post: the header is shown and the page indicator is hidden.
                if (mData[i] != null && mData[i].isFeaturedItem && mData[i].displayImage != null && !TextUtils.isEmpty(mData[i].displayImage.getPath())) {
                    pinPostItems.add(mData[i]);
                }
            }
        }

        if (pinPostItems.size() > 0) {
            bindPinPostHeader();
        } else if (pinPostHeader != null) {
            pinPostHeader.setVisibility(View.GONE);
            featuredPager.setAdapter(null);
            pinPostAdapter = null;
        }
    }

    @Override
    protected void initializePinPostHeader() {
        if (pinPostHeader == null) {
            // Inflated once. The null check above keeps repeated calls from building a second
            // header.
            headerView = getActivity().getLayoutInflater().inflate(R.layout.feed_json_block_pin_post, null);

            pinPostHeader = headerView.findViewById(R.id.headerPinPost);

            featuredPager = (ViewPager)headerView.findViewById(R.id.viewPager);
            icon_pager_indicator = (IconPageIndicator)headerView.findViewById(R.id.icon_pager_indicator);

            // Gives the pager a 16:9 height using integer maths. For example, a screen width of
            // 1080 gives 1080 * 9 / 16 = 9720 / 16 = 607 pixels.
            featuredPager.getLayoutParams().height = CoreApplication.getInstance().getScreenWidth() * 9 / 16;

            // Stays hidden until bindPinPostHeader finds at least one featured item.
            pinPostHeader.setVisibility(View.GONE);

            // The check keeps the same header from being added twice. The false argument makes the
            // header row not selectable.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(headerView, null, false);
            }

            featuredPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Swipe-to-refresh is turned off while the pager is being dragged or is
                    // settling, so a sideways swipe is not taken as a pull-to-refresh. It is
                    // turned back on when the pager is idle.
                    if(mSwipeRefreshLayout != null) {
                        if(state == ViewPager.SCROLL_STATE_IDLE) {
                            mSwipeRefreshLayout.setEnabled(true);
                        } else {
                            mSwipeRefreshLayout.setEnabled(false);
                        }
                    }
                }
            });
        }
    }

    private void bindPinPostHeader() {
        pinPostHeader.setVisibility(View.VISIBLE);
        // Only the first bind attaches an adapter. Later binds just notify it, and getItemPosition
        // makes the pager rebuild every page.
        if (pinPostAdapter == null) {
            pinPostAdapter = new PinPostHeaderAdapter(getActivity(), pinPostItems);
            featuredPager.setAdapter(pinPostAdapter);
        }
        pinPostAdapter.notifyDataSetChanged();
        // The dots appear only with two or more featured items, and each bind moves the indicator
        // back to page 0.
        if (icon_pager_indicator != null && pinPostItems.size() > 1) {
            icon_pager_indicator.setVisibility(View.VISIBLE);
            icon_pager_indicator.setViewPager(featuredPager, 0);
            icon_pager_indicator.notifyDataSetChanged();
        } else {
            icon_pager_indicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFeedUpdating() {
        super.onFeedUpdating();

        feedLodingStarted();
    }

    protected void feedLodingStarted() {
        // Only a first-page load hides the list and shows the spinner. Loads of later pages leave
        // the list visible.
        if(getFeedManager().getCurrentPage() == 0 && mListView != null) {
            mListView.setVisibility(View.GONE);

            showProgressBar(true);
        }
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();

        feedLoadFinished();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();

        feedLoadFinished();
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();

        feedLoadFinished();
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();

        feedLoadFinished();
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();

        feedLoadFinished();
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();

        feedLoadFinished();
    }

    /**
     * The error callback and every kind of completion callback end here: the spinner stops and the
     * list is shown again.
     */
    private void feedLoadFinished() {
        showProgressBar(false);

        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if(mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgressBar(boolean isShow) {
        if(mSwipeRefreshLayout != null ) mSwipeRefreshLayout.setRefreshing(isShow);
    }


    @Override
    protected Uri getFeedContentUri() {
        return Uri.withAppendedPath(ListProvider.getContentUri(), "/rawquery/");
    }

    @Override
    protected String getFeedSelectionColumns() {
        // The LEFT JOIN matches segment rows against this user's MyGroups entries in user_feed.
        // The final IS NULL condition then keeps only rows with no such match. The WHERE clause
        // also filters on group type, a non-hidden rec_status, either the sort number or a
        // configured model_def_id, and a LIKE on feed_name.
        String qry = "SELECT dynamic_feed._id,dynamic_feed.model_def_id,dynamic_feed.content_type,dynamic_feed.feed_item_id,dynamic_feed.json FROM dynamic_feed";
        String qryStr = java.lang.String.format(" LEFT JOIN %s ON %s = %s AND %s = %d AND %s = %d AND %s = ? WHERE %s = %d AND %s != ? " +
                        "AND (%s = %d OR %s = %d) AND " +
                        "%s LIKE ? AND " +
                        "%s IS NULL",
                "user_feed", "user_feed.item_id", "dynamic_feed.content_id", "dynamic_feed.content_type", FeedManager.FeedContentType.Segment.getValue(),
                "user_feed.item_type", FavoriteType.MyGroups.getValue(),
                "user_feed.user_id", "dynamic_feed.group_type", getFeedManager().getFeedGroupType().getValue(),
                "dynamic_feed.rec_status", "dynamic_feed.feed_sort_number_1", getFeedSortNumber1(),
                "dynamic_feed.model_def_id", Config.Instance.getConfigIntVal(38),
                "dynamic_feed.feed_name",
                "user_feed.item_id");

        String queryString;
        if(getFeedSortColumns() == null) {
            Logger.d(mLogTag, "DB query selection: " + qry + qryStr);
            queryString = qry + qryStr + " ORDER BY " + getFeedSortColumns();
        }
        else {
            Logger.d(mLogTag, "DB query selection: " + qry + qryStr + " ORDER BY " + getFeedSortColumns());
            queryString = qry + qryStr + " ORDER BY " + getFeedSortColumns();
        }

        return queryString;
    }

    /**
     * Default value for the feed_sort_number_1 condition. Subclasses can override it to pick
     * another value.
     */
    protected int getFeedSortNumber1() {
        return 0;
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        String userId = null;
        // Any exception from the user id lookup is swallowed. An empty id is replaced by a fixed
        // non-empty id and logged, so the first placeholder always gets a value.
        try {
            userId = AuthManager.Instance.getUserId();
        } catch (Exception e) {}
        if(TextUtils.isEmpty(userId)) {
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf";
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // The order must match the three ? placeholders in the query: user id in the join, then
        // rec_status, then the feed_name LIKE pattern.
        return new String[] {
                userId,
                DatabaseManager.DB_REC_STATUS.hidden.toString(),
                getFeedManager().getFeedNameString()};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        super.unregisterReceivers();
    }

    // Receivers are registered through super in onCreate and onDestroy instead.
    @Override
    protected void registerReceivers() {
    }

    @Override
    protected void unregisterReceivers() {
    }

    @Override
    protected void onSegmentSuscribed() {
        super.onSegmentSuscribed();

        // The query joins against user_feed, so it runs again after subscribing or unsubscribing.
        runloader();
    }

    @Override
    protected void onSegmentUnsuscribed() {
        super.onSegmentUnsuscribed();

        runloader();
    }

    /**
     * Reads directly from the fragment's pinPostItems list and does not copy it.
     */
    private class PinPostHeaderAdapter extends PagerAdapter implements IconPagerAdapter {

        private Activity mContext;
        private ArrayList<FeedBlockData> pinpostList;

        public PinPostHeaderAdapter(Activity context, ArrayList<FeedBlockData> pinPostItems) {
            this.mContext = context;
            this.pinpostList = pinPostItems;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged. A refilled list with the same count is therefore still
            // redrawn.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {


            LayoutInflater inflater = mContext.getLayoutInflater();
            View view = inflater.inflate(R.layout.item_pin_post_feed, null);

            NetworkImageView featuredImageView = (NetworkImageView)view.findViewById(R.id.ivPinPost);
            TextView title = (TextView)view.findViewById(R.id.title);

            // A null or empty title is shown as an empty string.
            title.setText(TextUtils.isEmpty(pinpostList.get(position).getTitle()) ? "":pinpostList.get(position).getTitle());

            String imageUrl = null;
            // If building the URL throws IOException, the trace is printed and the image is never
            // set, so the page has no loaded image.
            try {
                imageUrl = ImageManager.Instance.getDensitySpecUrl(pinpostList.get(position).displayImage.path);
                ImageManager.Instance.setNetworkViewImage(imageUrl, featuredImageView, R.drawable.featured_image_placeholder, R.drawable.featured_image_placeholder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is read when the click happens, so the click opens
                    // whatever item is at that index in the shared list at that moment. The item
                    // is also passed as Gson JSON.
                    launchFeedBlockDestination(pinpostList.get(position),
                            getContentBlockTargetTitle(),
                            new Gson().toJson(pinpostList.get(position), FeedBlockData.class),
                            null,
                            false);
                }
            });

            // The page view itself is added to the container and returned as the key, because
            // isViewFromObject compares the two by identity.
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same indicator icon.
            return R.drawable.indicator_feed_pinpost;
        }

        @Override
        public int getCount() {
            return pinpostList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }
}
