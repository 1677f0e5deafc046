/*
 * Shows a schedule feed as a swipeable list fed by a content-provider loader, with a Display By
 * spinner of configured categories and a horizontal strip of date filters. The chosen category,
 * date filter value, group types and search text become SQL selection and sort strings, which the
 * inherited loader reads each time refreshLoaderData restarts it. When dates are built from data,
 * an AsyncTask queries item dates, collapses them into one filter per day in a TreeMap, and
 * HorizontalFilterView rebuilds the strip from them. Row binding turns each row's JSON into a
 * model class chosen by model type and config type, then wires the planner icon or swipe actions
 * to My Shows, calendar and detail screens. The selected date index and the strip's scroll are
 * stored per user in preferences and restored on the first resume after the view is created.
 */
package com.symenix.android.sports.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.SportsGenericFeedActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.sal.feed.entertainment.Talent;
import com.melvoto.android.core.sal.feed.sports.SportsTeam;
import com.melvoto.android.core.ui.ModelType;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SportsFeedListFragment extends ListGridFragmentFragment
        implements AdapterView.OnItemSelectedListener {
    /**
     * Alias of the follow subquery column built in getFeedProjectionColumns; bindActionButtons
     * reads the column back by this name, so the two uses must stay identical.
     */
    private static final String MY_SHOWS_FEED_ID = "myshowsid";

    /**
     * Preference keys written by saveUserSelection and read by loadLastUserSelections, always
     * grouped under "user_" plus the current user id.
     */
    private static final String PREF_KEY_LAST_SCHEDULE_FILTER = "last_schedule_filter";
    private static final String PREF_KEY_LAST_SCHEDULE_SCROLL_X = "last_schedule_scroll_position";
    private static final String PREF_KEY_LAST_SCHEDULE_TYPE = "last_schedule_type";

    /**
     * Static, so the layout config is read from its raw resource only once per process and shared
     * by every instance; the date-format config below is reloaded on each onCreate instead.
     */
    private static ScheduleFeedListFragmentConfig mConfig;
    private static EventDetailDateFormatConfig mEventDetailConfig;

    private View mRootLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private View mLine;

    private Spinner mDisplayBySpinner;

    /**
     * Current Display By category, its sub-category filter and the selected filter value;
     * getCategorySubQuery and getSubCategorySubQuery build their clauses from these three.
     */
    private ScheduleFeedListFragmentConfig.ScheduleCategory mCurrentCategory;
    private ScheduleFeedListFragmentConfig.ScheduleFilter mCurrentSubCategory;
    private ScheduleFeedListFragmentConfig.FilterValue mCurrentSubCategoryValue;
    private HorizontalFilterView mHorizontalFilterView;
    private Context mContext;
    /**
     * Day filters keyed by the millis of each day's start; the TreeMap keeps keys ascending and
     * drops repeats of the same key, and populateList copies it in that order into mDateFilters.
     */
    private TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue> mSortingDates;
    /**
     * Filters currently shown in the strip, in strip order; mLastDateSelected indexes into this
     * array. It starts as an empty array rather than null so length checks work before the first
     * population.
     */
    ScheduleFeedListFragmentConfig.FilterValue[] mDateFilters;
    /**
     * Group types the list query and the date query are limited to; null or empty means no group
     * clause at all.
     */
    private int[] mActiveGroupTypes;

    /**
     * Index of the selected date filter and the strip's saved horizontal scroll offset; both are
     * persisted per user.
     */
    private int mLastDateSelected = 0;
    private int mLastScrolledPosition = 0;
    /**
     * True from onCreateView until the following onResume has done its first-time setup.
     */
    private boolean newView = true;

    private boolean mSearchEnabled;
    private String mSearchQuery;

    /**
     * Set when the date strip and the feed have finished; isDataInSequence combines them to decide
     * whether the list may be visible while the loader restarts.
     */
    private boolean mDatesRetrived = false;
    private boolean mEventsRetrieved = false;
    /**
     * Lets populateList re-apply filter values only on the first strip population while the first
     * spinner entry is selected.
     */
    private boolean isDateFilterDisplayedFirstTime = true;

    public SportsFeedListFragment() {
        // Tag used by every log call in this class.
        this.mLogTag = "EVENT_FEED_LIST";
    }

    /**
     * Loads the configs and resets the date collections before delegating to super.onCreate;
     * getFeedManager and most query builders read mConfig, so it has to be set before any of them
     * run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(),
                    R.raw.fragment_event_feed_list_config,
                    ScheduleFeedListFragmentConfig.class);
        }

        mEventDetailConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(),
                R.raw.event_detail_date_format_config,
                EventDetailDateFormatConfig.class);

        // Fresh containers for each creation, so day filters from a previous instance never show
        // in a new one.
        mSortingDates = new TreeMap<>();
        mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[0];
        super.onCreate(savedInstanceState);
    }

    /**
     * On the first resume after onCreateView, and only when no load is running, it starts the date
     * query, restarts the loader, restores the user's saved selection and applies filter state;
     * every other resume just restarts the loader through refreshLoaderData.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (newView && !super.isLoading()) {
            this.getDates();
            if (getActivity() != null) {
                try {
                    getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
                } catch (Exception e) {
                    Logger.e("EventFeedListFragment.refreshLoaderData() failed to restartLoader");
                }
            }

            loadLastUserSelections();
            // Calls setFilterValues with the restored index as the position, which rebuilds the
            // category state from it and restarts the loader again with the result.
            setFilterValues(mLastDateSelected);
            // Cleared so later resumes skip this block until onCreateView sets it again.
            newView = false;
        } else
            this.refreshLoaderData();

        // As with every analytics call in this class, the event is recorded only when config
        // boolean 1010 is true.
        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SCHEDULE_LIST);
        }
    }

    @Override
    protected boolean shouldReportAnalyticsOnScrollingStop()
    {
        return false;
    }

    /**
     * Runs only when the config asks for date filters built from data and the feed manager is not
     * loading; the list is hidden while the background query runs, and setSelectedDateFilterItem
     * or onRefreshComplete make it visible again.
     */
    private void getDates() {
        if(mConfig.shouldCreateDateFiltersDynamically() && this.getFeedManager().getStatus() != LoadStatus.Loading) {
            mListView.setVisibility(View.INVISIBLE);
            QueryDBForDatesAndVenuesTask task = new QueryDBForDatesAndVenuesTask();
            task.execute();
        }
    }

    /**
     * Tracks whether feed and date strip are both ready. Call 0, from a finished background feed
     * update, sets the feed flag and returns false. Call 1, from populateList, sets the date flag
     * and sets the feed flag too when mRefreshHandler gives a name for a message with what 0; then
     * it returns true if the feed flag is set. Any other id, such as -1 from refreshLoaderData,
     * changes nothing and returns true only when both flags are set.
     */
    private boolean isDataInSequence(int callID) {
        if (callID == 0) {
            mEventsRetrieved = true;
            return false;
        } else if (callID == 1) {
            mDatesRetrived = true;
            Message msg = new Message();
            msg.what = 0;
            if (this.mRefreshHandler.getMessageName(msg) != null)
                mEventsRetrieved = true;
            else if (mEventsRetrieved) {
                return true;
            } else
                mDatesRetrived = false;
        }
        if (mEventsRetrieved && mDatesRetrived) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll offset is captured before saveUserSelection so the stored value matches the
        // current strip; mHorizontalScrollView is set in onCreateView, so this relies on the view
        // having been created.
        mLastScrolledPosition = mHorizontalScrollView.getScrollX();
        saveUserSelection();
    }

    @Override
    protected void registerForNativeAds() {
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
    }

    /**
     * Shows the pull-to-refresh spinner while the feed is loading.
     */
    @Override
    protected void onFeedUpdating() {
        setUIVisibility(false);
        super.onFeedUpdating();
    }

    @Override
    protected void onFeedUpdateError() {
        // Every completion path below calls setUIVisibility(true), which reruns getDates so the
        // date strip is rebuilt from the updated data.
        super.onFeedUpdateError();
        setUIVisibility(true);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        // Marks the feed as retrieved before the date query starts, so the strip population that
        // follows can report both parts as ready.
        isDataInSequence(0);
        setUIVisibility(true);
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        setUIVisibility(true);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        setUIVisibility(true);
    }

    @Override
    public ScheduleFeedManager getFeedManager() {
        // The feed manager is chosen by the config type; the same type also picks model classes in
        // deserializeJson and routes in the detail and calendar code.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }

    @Override
    public int getLoaderId() {
        // Loader id shared with the restartLoader calls in onResume and refreshLoaderData.
        return StatsBaseFragment.LoaderID.EventScheduleFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.Schedule;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule_feed, menu);

        // The refresh item is removed while a load runs, so a second refresh can't be started from
        // the menu.
        if(isLoading()) {
            menu.removeItem(R.id.action_refresh);
        }

        // Search appears only when the current category enables it; updateUI invalidates the menu
        // after category changes, so this method runs again with the new flag.
        if (isSearchEnabled()) {
            //Setup the Search Action View
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            //Change text color
            EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
            if (null != editText) {
                editText.setTextColor(getResources().getColor(R.color.search_widget_text_font_color));
            }

            //Set the hint text
            searchView.setQueryHint(getString(R.string.search_hint));

            // Every text change filters the list; submit returns false so the SearchView keeps its
            // default submit handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    onSearchTextChanged(newText);
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
        } else
            menu.removeItem(R.id.action_search);
    }

    /**
     * Columns for the list loader. The last one is a correlated subquery that yields the user_feed
     * item_id when the current user follows the row's feed item and NULL otherwise, aliased as
     * MY_SHOWS_FEED_ID. Single quotes in the user id are doubled so it stays one SQL literal, e.g.
     * ab'c is written as 'ab''c'.
     */
    @Override
    protected String[] getFeedProjectionColumns() {

        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId)) {
            Logger.e(mLogTag, "Error obtaining UserID");
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf"; //Non-matching value
        }

        final String[] columns = new String[] {
                "_id",
                "model_def_id",
                "feed_item_id",
                "json",
                "feed_item_date_1_ms",
                "feed_item_date_2_ms",
                "group_type",
                //User is following this if the subquery returns something
                String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = '%s')) AS %s",
                        "item_id",
                        "user_feed",
                        "user_feed", "item_id",
                        "dynamic_feed", "feed_item_id",
                        "user_id", userId.replace("'", "''"),
                        MY_SHOWS_FEED_ID),
        };

        return columns;
    }

    /**
     * Builds the WHERE clause by joining the group, category, sub-category and search clauses with
     * AND, skipping any that are null or empty. Example: group types {3,5}, a text category on
     * Title with value Finals and search text ace give ((group_type=3) OR (group_type=5)) AND
     * (title='Finals') AND (title LIKE '%ace%'). An empty result applies no filter, and no
     * selection args are used.
     */
    @Override
    protected String getFeedSelectionColumns() {

        final StringBuilder sb = new StringBuilder();

        // The group subquery has no leading AND. Later clauses get a leading AND only when
        // something precedes them.
        String q = this.getFeedGroupSubQuery();
        if(!TextUtils.isEmpty(q)) {
            sb.append(q);
        }

        q = getCategorySubQuery();
        if (!TextUtils.isEmpty(q)) {
            sb.append(String.format(sb.length() > 0 ? " AND %s" : "%s", q));
        }

        q = getSubCategorySubQuery();
        if (!TextUtils.isEmpty(q)) {
            sb.append(String.format(sb.length() > 0 ? " AND %s" : "%s", q));
        }

        q = getSearchSubQuery();
        if( !TextUtils.isEmpty(q) ) {
            sb.append(String.format(sb.length() > 0 ? " AND %s" : "%s", q));
        }

        Logger.d(mLogTag, "DB query selection: " + sb.toString());

        return sb.toString();
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        return null;
    }

    /**
     * Ordering falls back in three steps: the category's sort order 1, plus order 2 when present;
     * else the config's common order; else title ascending, ignoring case. Order 2 is only used
     * together with order 1.
     */
    @Override
    protected String getFeedSortColumns() {
        final StringBuilder sb = new StringBuilder();

        //Filter specific
        String q = getCategorySortOrder1();
        if (TextUtils.isEmpty(q)) {

            //Common Sort1
            q = getCommonSortOrder1();
            if (TextUtils.isEmpty(q)) {
                sb.append(
                        "title COLLATE NOCASE ASC");
            } else {
                sb.append(q);
            }
        } else {
            sb.append(q);

            q = getCategorySortOrder2();
            if (!TextUtils.isEmpty(q)) {
                sb.append(", " + q);
            }
        }

        Logger.d(mLogTag, "DB query sort: " + sb.toString());

        return sb.toString();

    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        // Refresh interval read from config int 212.
        return Config.Instance.getConfigIntVal(212);
    }

    @Override
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType,
                                                String json) throws JsonSyntaxException {
        // Base-class hook that ignores the group type and delegates to deserializeJson, so bad
        // JSON produces null rather than an exception.
        return this.deserializeJson(modelType, json);
    }

    /**
     * Counts the day filters whose start key is at or before now and uses that count as the index
     * to scroll to; when every day is past, the count equals the filter count and wraps to 0.
     * Example: keys for three days with now at noon on the second day give 2; with all three past,
     * 3 equals three filters and becomes 0. It assumes mSortingDates and mDateFilters hold the
     * same days, as after a dynamic populateList.
     */
    private void getLastDateSelected() {
        mLastDateSelected = 0;
        Long currentDateInMillis = DateTimeHelper.getRightNowTime();
        for (Map.Entry<Long, ScheduleFeedListFragmentConfig.FilterValue> entry : mSortingDates.entrySet()) {
            Long key = entry.getKey();
            if (currentDateInMillis >= key) {
                mLastDateSelected++;
            }
        }
        if(mLastDateSelected == mDateFilters.length) mLastDateSelected = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule_event_list, container, false);
        mRootLayout = view.findViewById(R.id.llContent);
        mListView = (ListView) view.findViewById(R.id.scheduleList);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scheduleSortingScrollView);

        // Runs after the strip's first layout, because widths are only known then, and removes
        // itself so later layouts don't move the strip again.
        mHorizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @TargetApi(16)
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mHorizontalScrollView.removeOnLayoutChangeListener(this);
                mHorizontalScrollView.setSmoothScrollingEnabled(true);
                TextView txtView = (TextView) v.findViewById(R.id.scheduleFilterLabel);
                int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
                LinearLayout horizontalFilterLayout = (LinearLayout) v.findViewById(R.id.scheduleSortingList);
                int scrollW = horizontalFilterLayout.getWidth();
                getLastDateSelected();
                // Labels are treated as equal width. Example: content 1400px wide with 7 labels
                // gives 200px each, so index 3 starts at 600; on a 1080px screen 1400-600=800 is
                // less than the screen width, so the strip scrolls fully right instead of to 600.
                // With no filters the label width is 0 and nothing scrolls.
                int labelWidth = (mDateFilters.length > 0) ? scrollW / mDateFilters.length : 0;
                int selectedDateXPos = labelWidth * mLastDateSelected;
                // A saved offset restored by loadLastUserSelections takes priority over the
                // computed position; the fade-in only runs in the computed case.
                if (mLastScrolledPosition <= 0) {
                    if (labelWidth > 0 && scrollW > 0) {
                        if (scrollW - selectedDateXPos >= screenW) {
                            mHorizontalScrollView.smoothScrollTo(selectedDateXPos, 0);
                        } else {
                            mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mHorizontalScrollView, "alpha", 0f, 1f);
                        anim.setDuration(300);
                        anim.start();
                    }
                } else {
                    //Scroll to last scrolled position
                    mHorizontalScrollView.setScrollX(mLastScrolledPosition);
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The spinner is on from the start; onRefreshComplete turns it off once the date task
        // finishes or a forced refresh is declined.
        mSwipeRefreshLayout.setRefreshing(true);

        mLine = view.findViewById(R.id.listTopLine);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    Logger.i("onRefresh called from SwipeRefreshLayout");
                    initiateRefresh();
                }
            });
        }

        // The adapter comes from getListAdapter through the base class; this fragment also handles
        // the list's scroll and row click events.
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        //Configure empty area click listener
        if (mRootLayout != null) {
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyEmptyAreaClicked();
                }
            });
        }

        List<String> cats = this.getDisplayByCategories();
        setupDisplayBySpinner(view, cats);
        // The strip is set up only when there are display categories or a common filter; otherwise
        // mHorizontalFilterView stays null.
        if ((cats != null && cats.size() > 0) || mConfig.getCommonFilter() != null)
            this.setupHorizontalFilterView((LinearLayout) view.findViewById(R.id.scheduleSortingList));
        updateUI();
        // Marks a fresh view so the next onResume performs its first-time setup.
        newView = true;

        return view;
    }

    /**
     * Pull-to-refresh asks the feed manager for a forced refresh; if it declines, the spinner
     * stops at once, otherwise the feed completion callbacks take over.
     */
    private void initiateRefresh() {
        Logger.i("initiateRefresh");
        boolean res = getFeedManager().forceRefresh();
        if(!res) {
            this.onRefreshComplete();
        }

    }

    /**
     * Acts only while the spinner is showing: it stops it and shows the strip and the list again.
     */
    private void onRefreshComplete() {
        Logger.i("onRefreshComplete");

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            setHorizontalScrollVisibility(true);
            mSwipeRefreshLayout.setRefreshing(false);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set here and later read by the strip's layout listener for the screen width.
        mContext = getActivity();
    }

    /**
     * Rows bound by this adapter carry a ScheduleListViewHolder tag; untagged views get the base
     * handling. Designer and DesignerEvent rows do nothing on click, every other model type goes
     * to onFeedBlockExClicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
        if (vh == null) {

            //Default
            super.onItemClick(parent, view, position, id);
        } else {
            ModelType modelType = vh.getModelType();
            switch (modelType) {

                case Designer:
                case DesignerEvent:
                    break;
                default:
                    //Go directly to detail screen
                    this.onFeedBlockExClicked(position, vh);
                    break;
            }

        }
    }

    @Override
    protected int getEdgeScrollThreshold() {
        return -1;
    }

    /**
     * Indeterminate dialog with a transparent window; the message is set only before Lollipop.
     * Back does not cancel it, but a touch outside the dialog does.
     */
    @Override
    protected ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(true);
        return mProgressDialog;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts without a cursor; rows appear once the loader delivers one.
        return new ScheduleListJsonCursorAdapter(getActivity(), null, 0);
    }

    /**
     * Maps config field names, ignoring case, to the table's column names, e.g. sortdate1 to
     * feed_sort_date_1_ms. Unknown or empty names give null, which makes every clause builder drop
     * the clause for that field.
     */
    private String getFieldNameForDBField(String dbField) {
        if (!TextUtils.isEmpty(dbField)) {

            if (dbField.compareToIgnoreCase("SortText1") == 0)
                return "feed_sort_text_1";
            else if (dbField.compareToIgnoreCase("SortDate1") == 0)
                return "feed_sort_date_1_ms";
            else if (dbField.compareToIgnoreCase("SortNumber1") == 0)
                return "feed_sort_number_1";
            else if (dbField.compareToIgnoreCase("SortText2") == 0)
                return "feed_sort_text_2";
            else if (dbField.compareToIgnoreCase("SortDate2") == 0)
                return "feed_sort_date_2_ms";
            else if (dbField.compareToIgnoreCase("SortNumber2") == 0)
                return "feed_sort_number_2";
            else if (dbField.compareToIgnoreCase("Title") == 0)
                return "title";
            else if (dbField.compareToIgnoreCase("SubTitle") == 0)
                return "sub_title";
            else if (dbField.compareToIgnoreCase("Date1") == 0)
                return "feed_item_date_1_ms";
            else if (dbField.compareToIgnoreCase("Date2") == 0)
                return "feed_item_date_2_ms";
            else if (dbField.compareToIgnoreCase("Date3") == 0)
                return "feed_item_date_3_ms";
            else if (dbField.compareToIgnoreCase("Date4") == 0)
                return "feed_item_date_4_ms";
        }

        return null;
    }

    private String getCategoryFilterDBField() {
        // Null-safe accessors over the current category, sub-category and filter value; each
        // returns null when its source is unset, and the clause builders treat null as no clause.
        return (mCurrentCategory == null) ? null : mCurrentCategory.getFilterDBField();
    }

    private String getCategoryFilterDBFieldValue() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getFilterDBFieldValue();
    }

    private String getCategorySortDBField1() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortDBField1();
    }

    private String getCategorySortDBField2() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortDBField2();
    }

    private String getCategorySortOrder1() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortOrder1();
    }

    private String getCategorySortOrder2() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortOrder2();
    }

    private String getCommonSortOrder1() {
        return mConfig.getCommonSortOrder1();
    }

    private String getCategoryType() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getType();
    }

    private String getSubCategoryDBField() {
        return (mCurrentSubCategory == null) ? null : mCurrentSubCategory.getDBField();
    }

    private String getSubCategoryDBFieldValue() {
        return (mCurrentSubCategoryValue == null) ? null : mCurrentSubCategoryValue.getValue();
    }

    private String getSubCategoryType() {
        return (mCurrentSubCategory == null) ? null : mCurrentSubCategory.getType();
    }

    private ScheduleFeedListFragmentConfig.SubFilterValue[] getSubCategorySubFilters() {
        return (mCurrentSubCategoryValue == null) ? null : mCurrentSubCategoryValue.getSubFilters();
    }

    /**
     * Display By labels as a list, or null when the config has none, which hides the spinner.
     */
    private List<String> getDisplayByCategories() {
        String[] arr = mConfig.getDisplayCategoryTitles();
        return (arr == null) ? null : Arrays.asList(arr);
    }

    /**
     * Picks the date filter for today, or else the nearest one. A filter on the same calendar day
     * as now wins at once. Otherwise past days keep the latest one seen, the first future day
     * after past ones replaces it, and later future days are skipped. Example with ascending
     * filters P1, P2, F1, F2 around today: P1 and P2 set pos to 0 then 1, F1 is later than past P2
     * so pos becomes 2, F2 is skipped. Null entries and entries that throw are skipped; no filters
     * gives 0.
     */
    private int getDefaultDateFilterPos() {
        int pos = 0;
        if (mDateFilters != null && mDateFilters.length > 0) {
            // The time zone does not affect getTimeInMillis, so today is simply the current
            // instant.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            long today = cal.getTimeInMillis();
            long tempDayVal = 0L;
            for (int i = 0; i < mDateFilters.length; i++) {
                ScheduleFeedListFragmentConfig.FilterValue filter = mDateFilters[i];
                if (filter != null) {
                    try {
                        long currDayVal = filter.getTimeInMillis();
                        Date date1 = new Date();
                        date1.setTime(today);
                        Date date2 = new Date();
                        date2.setTime(currDayVal);
                        if (isSameDay(date1, date2)) {
                            pos = i;
                            break;
                        }
                        if (currDayVal < today) {
                            if (currDayVal > tempDayVal) {
                                tempDayVal = currDayVal;
                                pos = i;
                            }
                        } else {
                            if (currDayVal < tempDayVal)
                                tempDayVal = currDayVal;
                            else if (currDayVal > tempDayVal && tempDayVal < today)
                                tempDayVal = currDayVal;
                            else
                                continue;
                            pos = i;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return pos;
    }

    /**
     * Compares year, month and day of month of both dates in the device's default zone.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
        return (sameDay && sameMonth && sameYear);
    }

    /**
     * Uses the spinner's selected position to index the configured categories and returns that
     * category's filter; with no categories, or a position past the end, it falls back to the
     * config's common filter.
     */
    private ScheduleFeedListFragmentConfig.ScheduleFilter getHorizontalFilterInfo() {
        ScheduleFeedListFragmentConfig.ScheduleFilter filter;
        ScheduleFeedListFragmentConfig.ScheduleCategory[] categories = mConfig.getDisplayCategories();
        int index = mDisplayBySpinner.getSelectedItemPosition();
        if (categories != null && categories.length > index) {
            ScheduleFeedListFragmentConfig.ScheduleCategory cat = categories[index];
            filter = cat.getFilter();
        } else
            filter = mConfig.getCommonFilter();
        return filter;
    }

    private void setupDisplayBySpinner(View view, List<String> categoryList) {
        mDisplayBySpinner = (Spinner) view.findViewById(R.id.event_filter_spinner);

        // The transparent popup background is only applied from Jelly Bean up to, but not
        // including, Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mDisplayBySpinner.setPopupBackgroundResource(R.color.transparent);


        LinearLayout ll = (LinearLayout) view.findViewById(R.id.displayByLayout);
        if (categoryList == null || categoryList.size() == 0) {

            //Disable Display By control
            ll.setVisibility(View.GONE);
            mDisplayBySpinner.setVisibility(View.GONE);
        } else {

            //Configure Display By control
            ll.setVisibility(View.VISIBLE);
            // Lollipop and later tint the background directly; older releases tint a mutated copy,
            // so the tint does not reach other views sharing the drawable, and set it back with
            // setBackground from Jelly Bean or the older setBackgroundDrawable before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDisplayBySpinner.getBackground()
                        .setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color),
                                PorterDuff.Mode.SRC_ATOP);
            } else {
                Drawable d = mDisplayBySpinner.getBackground().mutate();
                d.setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mDisplayBySpinner.setBackground(d);
                else
                    mDisplayBySpinner.setBackgroundDrawable(d);
            }

            MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
            mDisplayBySpinner.setAdapter(adapter);
            mDisplayBySpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Spinner adapter that applies a font from assets/fonts, named by a string resource. If
     * loading fails mFont stays null; getView then leaves the closed spinner unstyled, while
     * getDropDownView styles its rows either way.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {
        Typeface mFont;

        private MySpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            String fontName = context.getResources().getString(R.string.schedule_event_list_display_filter_font);
            try {
                mFont = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
            } catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception creating font for Spinner Adapter");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_spinner_item, passed in setupDisplayBySpinner, inflates a TextView, so the
            // cast holds for that layout.
            TextView view = (TextView) super.getView(position, convertView, parent);

            try {
                if (mFont != null) {

                    view.setTypeface(mFont);
                    view.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_text_font_color));
                    view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                            getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_filter_spinner_text_font_size));
                    view.setPadding(3, 0, 10, 0);
                }
            }

            catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception setting custom font for Spinner Adapter");
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(mFont);
            view.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_text_font_color));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_bg_color));

            int verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_vertical_padding);
            int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_horizontal_padding);

            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_spinner_drop_down_font_size));
           return view;
        }
    }

    /**
     * The strip manages the LinearLayout from onCreateView and keeps a reference to the list
     * adapter.
     */
    private void setupHorizontalFilterView(LinearLayout horizontalFilterLayout) {
        if (getActivity() != null) {
            mHorizontalFilterView = new HorizontalFilterView(getActivity(), horizontalFilterLayout);
            mHorizontalFilterView.setAdapter(mAdapter);
        }
    }

    /**
     * Rebuilds the filter state for a Display By position and restarts the loader. Group types
     * come from the category, or from the config when there is no category. With a sub-category
     * the date index is reset to getDefaultDateFilterPos. An index past the end falls back to 0,
     * e.g. 7 with five filters selects filter 0, and no filters leaves the value null.
     */
    private void setFilterValues(int position) {
        ScheduleFeedListFragmentConfig.FilterValue value = null;
        mCurrentCategory = mConfig.getDisplayCategory(position);
        mCurrentSubCategory = (mCurrentCategory == null) ? null : mCurrentCategory.getFilter();
        mActiveGroupTypes = (mCurrentCategory == null) ? mConfig.getFeedGroupTypes() : mCurrentCategory.getFeedGroupType();
        if (mCurrentSubCategory != null)
            mLastDateSelected = getDefaultDateFilterPos();
        int index = mDateFilters.length > mLastDateSelected ? mLastDateSelected : 0;
        mCurrentSubCategoryValue = (mDateFilters == null || mDateFilters.length == 0) ? value : mDateFilters[index];
        mSearchEnabled = (mCurrentCategory == null) ? false : mCurrentCategory.isSearchEnabled();

        this.refreshLoaderData();
    }

    /**
     * Re-highlights the selected date, shows the strip when it applies, restarts the loader and
     * rebuilds the options menu so search visibility follows mSearchEnabled.
     */
    private void updateUI() {
        if (mHorizontalFilterView != null)
            mHorizontalFilterView.setSelection(mLastDateSelected);
        setHorizontalScrollVisibility(true);
        this.refreshLoaderData();

        if(this.isAdded())
            getActivity().invalidateOptionsMenu();
    }

    /**
     * true reruns the date query after a feed update; false only makes sure the spinner is
     * showing. Neither branch sets list visibility itself.
     */
    private void setUIVisibility(boolean visible) {
        if(visible) {
            this.getDates();
        }
        else {
            if (mSwipeRefreshLayout != null) {
                if(!mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * The strip and its divider line are hidden when asked, or when there is neither a
     * sub-category nor a common filter to show.
     */
    private void setHorizontalScrollVisibility(boolean visible) {
        if (mHorizontalScrollView != null) {
            boolean hide = !visible || (mCurrentSubCategory == null && mConfig.getCommonFilter() == null);
            mHorizontalScrollView.setVisibility(hide ? View.GONE : View.VISIBLE);
            mLine.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Restarts the list loader so it picks up the current selection, sort and search strings. Open
     * swipe rows are closed and the old cursor detached first, so no row keeps showing data from
     * the previous query. The list stays visible during the reload only when both feed and dates
     * are marked ready. Returns true whenever an adapter exists, even if restartLoader threw.
     */
    private boolean refreshLoaderData() {
        boolean result = false;

        if(mAdapter != null) {
            ((CursorSwipeAdapter) mAdapter).closeAllItems();
            mAdapter.swapCursor(null);
            FragmentActivity activity = getActivity();
            try {
                if (activity != null) {
                    if(isDataInSequence(-1))
                        mListView.setVisibility(View.VISIBLE);
                    else
                        mListView.setVisibility(View.INVISIBLE);
                    getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
                }
            }catch(Exception e){
                Logger.e("EventFeedListFragment.refreshLoaderData() failed to restartLoader");
            }

            result = true;
        }

        return result;
    }

    private boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    /**
     * Ignores repeats: empty after empty, or the same text again, does nothing. Any other change
     * stores the text, reloads the list and records a search event carrying the text. Example:
     * typing a, then ab reloads twice, and clearing to empty reloads once more.
     */
    private void onSearchTextChanged(String query) {
        //Filter out duplicates
        boolean changed = true;
        if(TextUtils.isEmpty(query)) {
            if(TextUtils.isEmpty(mSearchQuery))
                changed = false;
        }
        else {
            if(!TextUtils.isEmpty(mSearchQuery)) {
                changed = query.compareTo(mSearchQuery) != 0;
            }
        }

        //Action
        if(changed) {
            mSearchQuery = query;
            if (this.refreshLoaderData() && Config.Instance.getConfigBoolVal(1010)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.itemName, query);
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_SCHEDULE_SEARCH, map);
            }
        }
    }

    /**
     * The planner icon and swipe action 1 both toggle My Shows; action 2 calls getAlerts, action 3
     * adds to the calendar, and action 4 does nothing.
     */
    private void onIconClicked(View view) {
        addToMyShows(view);
    }

    private void onSwipeAction1Clicked(View view) {
        addToMyShows(view);
    }

    private void onSwipeAction2Clicked(View view) {
        getAlerts(view);
    }

    private void onSwipeAction3Clicked(View view) {
        addToCalendar(view);
    }

    private void onSwipeAction4Clicked(View view) {
    }

    /**
     * Opens the screen from getDetailActivity; nothing happens when it returns null. SportsTeam
     * rows pass the team id, title and colour, and a colour without # gets one, e.g. FF8800
     * becomes #FF8800, used for both bar colours; with no colour the intent carries no extras.
     * Other rows pass the base class's id array, the clicked position and the group types from
     * getDetailActivityGroupTypes.
     */
    private void onFeedBlockExClicked(int index, ScheduleListViewHolder vh) {
        if (vh == null || vh.getBlockObject() == null) {
            Logger.e(mLogTag, "Error - object is null");
        } else {
            Class cls = getDetailActivity(vh);
            if (cls != null) {

                Intent intent = new Intent(getActivity(), cls);
                if (vh.getBlockObject() instanceof SportsTeam) {
                    SportsTeam mSportsTeam = (SportsTeam) vh.getBlockObject();
                    String mColor = ((SportsTeam) vh.getBlockObject()).getColor();
                    if (mSportsTeam != null && !TextUtils.isEmpty(mColor)) {
                        if (!mColor.startsWith("#"))
                            mColor = "#" + mColor;
                        intent.putExtra("data", mSportsTeam.getId());
                        if (!TextUtils.isEmpty(mSportsTeam.getTitle()))
                            intent.putExtra("TITLE", mSportsTeam.getTitle());

                        intent.putExtra("sbBgColor", mColor);
                        intent.putExtra("abBgColor", mColor);
                    }
                } else {
                    intent.putExtra("data", mIDArr);
                    intent.putExtra("data2", index);
                    intent.putExtra("data3", getDetailActivityGroupTypes(vh));
                }

                startActivity(intent);
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
            }
        }
    }


    /**
     * Only Restaurant rows under config type 4 have a detail screen; every other combination
     * returns null.
     */
    private Class getDetailActivity(ViewHolder vh) {
        Class cls = null;

        switch (vh.getModelType()) {
            case Restaurant:
                switch (mConfig.getType()) {
                    case 4:
                        cls = SportsGenericFeedActivity.class;
                        break;

                    default:
                        break;
                }
                break;


            default:
                break;
        }
        return cls;
    }

    /**
     * Config type 2 sends all group types of the current category, which must be set; other types
     * send only the clicked row's group, set in bindView.
     */
    private int[] getDetailActivityGroupTypes(ScheduleListViewHolder vh) {

        switch (mConfig.getType()) {
            case 2: {
                int[] colGroupTypeArr = mCurrentCategory.getFeedGroupType();
                return colGroupTypeArr;
            }
            default: {
                return new int[]{vh.getGroupType().getValue()};
            }

        }
    }

    /**
     * Toggles the row in My Shows. The view must carry the row's holder as its tag;
     * bindIconClickListener and bindSwipeActions set it just before calling here. The view's
     * selected state decides add or remove, and the UI flips only when UserManager reports
     * success. A missing holder, a feed id of 0 or less, or no group type only logs an error.
     */
    private void addToMyShows(View view) {

        //Get feed id, group type
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        int feedId = (holder == null) ? 0 : holder.getFeedItemId();
        FeedManager.FeedGroupType groupType = (holder == null) ? null : holder.getGroupType();
        if (feedId <= 0 || groupType == null) {
            Logger.e(mLogTag, "Error - Invalid feed object arguments.");
        } else {

            //Update UserFeed DB
            boolean success;
            if (view.isSelected()) {
                success = UserManager.Instance.removeFromMyShows(feedId);
            } else {
                success = UserManager.Instance.addToMyShows(feedId);
            }
            if (success) {

                //Update UI
                view.setSelected(!view.isSelected());
                // The holder keeps the action state that bindIconClickListener and
                // bindSwipeActions read on the next bind.
                ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
                if (vh != null) {
                    int state;
                    if(view.isEnabled())
                        state = -1;
                    else
                        state = (view.isSelected()) ? 1 : 0;
                    vh.setAction1State(state);
                }
                if(view.isSelected()){
                    Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();
                    // Show login prompt if not logged in.
                    if(Config.Instance.getConfigBoolVal(1017) && AuthManager.Instance.getLoginState() == 2 && !RunOnce.MyShowLoginPrompt.hasRun()) {
                        ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                // Any dismissal marks the prompt as shown. The positive button
                                // broadcasts a forced-auth request carrying a view intent for a
                                // planner deep link on the app's own scheme, with a separate host
                                // for config type 2, to open afterwards.
                                RunOnce.MyShowLoginPrompt.setHasRun();
                                if(buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                    Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                                    switch (mConfig.getType()){
                                        case 2:
                                            nextIntent.setData(Uri.parse(String.format("%s://myplannerwinter", CoreApplication.getInstance().getAppScheme())));
                                            break;
                                        default:
                                            nextIntent.setData(Uri.parse(String.format("%s://myplanner", CoreApplication.getInstance().getAppScheme())));
                                            break;
                                    }
                                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Intent intent2 = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                                    intent2.putExtra("nextintent", nextIntent);
                                    intent2.putExtra("data", 1);
                                    CoreApplication.getInstance().localBroadcast(intent2);
                                }
                            }
                        });
                        errorDlg.setValues(getString(R.string.my_shows_login_prompt_title),
                                getString(R.string.my_shows_login_prompt_text),
                                getString(R.string.my_shows_login_prompt_ok_button_text),
                                getString(R.string.my_shows_login_prompt_cancel_button_text));
                        errorDlg.show();
                    }
                }
            }
        }
    }

    private void getAlerts(View view) {
    }

    /**
     * Opens a calendar insert screen prefilled from the row's model: EventFeedBlock for config
     * type 5, Event for every other type. Start, end and title are added only when present, and
     * the title is formatted through add_to_calendar_title only while the fragment is attached. A
     * missing holder still opens an empty event.
     */
    private void addToCalendar(View view) {
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        Date eventStart = null;
        Date eventEnd = null;
        String title = null;
        String address = null;

        if(holder != null){
            switch (mConfig.getType()) {
                case 5:
                    EventFeedBlock eventBlock = (EventFeedBlock) holder.getBlockObject();
                    if (eventBlock != null) {
                        eventStart = eventBlock.getEventStarttime();
                        eventEnd = eventBlock.getEventEndtime();
                        title = eventBlock.getTitle();
                    }
                    break;
                default:
                    Event event = (Event) holder.getBlockObject();
                    if (event != null) {
                        eventStart = event.getEventStarttime();
                        eventEnd = event.getEventEndtime();
                        title = event.getTitle();
                    }
                    break;
            }
        }
        Intent intent;
        // Ice Cream Sandwich and later use the CalendarContract insert intent marked busy; older
        // releases use an edit intent with the event MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            if (eventStart != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
            if (eventEnd != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
            if (!TextUtils.isEmpty(title) && this.isAdded())
                intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
            if (!TextUtils.isEmpty(address))
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
        } else {
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            if (eventStart != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
            if (eventEnd != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
            if (!TextUtils.isEmpty(title) && this.isAdded())
                intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
        }

        // Recorded before the launch, so the event is counted even when no calendar app can take
        // the intent.
        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
        }

        // it's possible there's no app set as default that can handle this Intent.
        try {
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } catch (ActivityNotFoundException e) {
            if (this.isAdded())
                Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an OR of equality tests on group_type, e.g. {3,5} gives ((group_type=3) OR
     * (group_type=5)); null or empty group types give null, which callers treat as no clause.
     */
    private String getFeedGroupSubQuery() {
        String q;

        if(mActiveGroupTypes == null || mActiveGroupTypes.length == 0) {
            q = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();

            sb.append("(");
            for(int i: mActiveGroupTypes) {
                sb.append(String.format("(%s=%d)",
                        "group_type", i));
                sb.append(" OR ");
            }

            //Clean trailer
            int index = sb.lastIndexOf(" OR ");
            if (index != -1) {
                sb.replace(index, sb.length(), "");
            }
            sb.append(")");
            q = sb.toString();
        }

        return q;
    }

    /**
     * Equality clause for the category filter. Text types compare against a quoted literal; Date
     * and Number compare the value as a long, so it must parse as one or Long.valueOf throws. A
     * missing field, value or type gives null. Example: type Number on SortNumber1 with value 12
     * gives (feed_sort_number_1=12).
     */
    private String getCategorySubQuery() {
        String dbField = getFieldNameForDBField(getCategoryFilterDBField());
        String dbFieldVal = getCategoryFilterDBFieldValue();

        String q;

        if(TextUtils.isEmpty(dbField) || TextUtils.isEmpty(dbFieldVal)) {
            q = null;
        }
        else {
            String type = getCategoryType();
            if (TextUtils.isEmpty(type)) {
                q = null;
            } else if (type.compareToIgnoreCase("Date") != 0 && type.compareToIgnoreCase("Number") != 0) {
                q = String.format("(%s='%s')", dbField, dbFieldVal);
            } else {
                q = String.format("(%s=%d)",
                        dbField, Long.valueOf(dbFieldVal)); //Works for both date/number. Works for only positive values
            }
        }

        return q;
    }

    /**
     * Equality clause for the selected date or filter value, built like getCategorySubQuery. Only
     * Date and Number sub-categories also get the value's range sub-filters appended with AND,
     * e.g. (feed_item_date_1_ms=5) AND ((feed_sort_number_1>=1 AND feed_sort_number_1<=9)).
     */
    private String getSubCategorySubQuery() {
        String dbField = getFieldNameForDBField(getSubCategoryDBField());
        String dbFieldVal = getSubCategoryDBFieldValue();

        String q;

        if(TextUtils.isEmpty(dbField) || TextUtils.isEmpty(dbFieldVal)) {
            q = null;
        }
        else {
            String type = getSubCategoryType();
            if (TextUtils.isEmpty(type)) {
                q = null;
            } else if (type.compareToIgnoreCase("Date") != 0 && type.compareToIgnoreCase("Number") != 0) {
                q = String.format("(%s='%s')", dbField, dbFieldVal);
            } else {
                q = String.format("(%s=%d)",
                        dbField, Long.valueOf(dbFieldVal)); //Works for both date/number. Works for only positive values
                if (q != null) {
                    String subQ = this.getSubCategorySubFiltersQuery();
                    if (!TextUtils.isEmpty(subQ)) {
                        q = String.format("%s AND %s", q, subQ);
                    }
                }
            }
        }

        return q;
    }

    /**
     * Turns the selected value's sub-filters into range clauses. Each entry maps its field through
     * getFieldNameForDBField and needs a type, since the type is compared without a null check.
     */
    private String getSubCategorySubFiltersQuery() {
        String q;

        ScheduleFeedListFragmentConfig.SubFilterValue[] filters = this.getSubCategorySubFilters();
        if(filters == null || filters.length <= 0) {
            q = null;
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for(ScheduleFeedListFragmentConfig.SubFilterValue filter: filters) {
                String dbField = getFieldNameForDBField(filter.getDBField());
                String type = filter.getType();

                String dbFieldVal1 = filter.getValue1();
                String dbFieldVal2 = filter.getValue2();

                // Single-value entry: the first one with value1 returns an equality clause at
                // once, dropping any ranges built so far; an entry without value1 is skipped.
                if(TextUtils.isEmpty(dbFieldVal1) || TextUtils.isEmpty(dbFieldVal2)) {
                    if(!TextUtils.isEmpty(dbFieldVal1)) {
                        if (type.compareToIgnoreCase("Date") != 0 && type.compareToIgnoreCase("Number") != 0) {
                            q = String.format("(%s='%s')", dbField, dbFieldVal1);
                        } else {
                            q = String.format("(%s=%d)",
                                    dbField, Long.valueOf(dbFieldVal1)); //Works for both date/number. Works for only positive values
                        }

                        return q;
                    }

                    continue;
                }
                else if(type.compareToIgnoreCase("Date") == 0 || type.compareToIgnoreCase("Number") == 0) {
                    if (sb.length() > 0) {
                        sb.append(" AND ");
                    }
                    //This works for both date/number. Works only for positive values
                    sb.append(String.format("((%s>=%d AND %s<=%d) AND ", dbField, Long.valueOf(dbFieldVal1), dbField, Long.valueOf(dbFieldVal2)));

                    //Clean trailer
                    int index = sb.lastIndexOf(" AND ");
                    if (index != -1) {
                        sb.replace(index, sb.length(), "");
                    }
                    sb.append(")");
                }
            }

            q = sb.toString();
        }

        return q;
    }

    /**
     * Builds the same equality clause as getSubCategorySubQuery, without the range sub-filters.
     */
    private String getSortField1() {
        String dbField = getFieldNameForDBField(getSubCategoryDBField());
        String dbFieldVal = getSubCategoryDBFieldValue();

        String q;

        if(TextUtils.isEmpty(dbField) || TextUtils.isEmpty(dbFieldVal)) {
            q = null;
        }
        else {
            String type = getSubCategoryType();
            if (TextUtils.isEmpty(type)) {
                q = null;
            } else if (type.compareToIgnoreCase("Date") != 0 && type.compareToIgnoreCase("Number") != 0) {
                q = String.format("(%s='%s')", dbField, dbFieldVal);
            } else {
                q = String.format("(%s=%d)",
                        dbField, Long.valueOf(dbFieldVal)); //Works for both date/number. Works for only positive values
            }
        }

        return q;
    }

    /**
     * Substring match on title; quotes in the text are doubled so the literal stays closed, e.g.
     * O'Neil becomes (title LIKE '%O''Neil%'). Empty text gives null.
     */
    private String getSearchSubQuery() {
        return TextUtils.isEmpty(mSearchQuery) ? null : String.format("(%s)",
                "title LIKE '%" + mSearchQuery.replace("'", "''") + "%'");
    }

    /**
     * Chooses the Gson target class from the model type and the config type: Restaurant rows
     * become BusinessFeedBlock for type 2, SportsTeam for 4 and Restaurant otherwise; Event rows
     * become Talent for 1, BusinessFeedBlock for 2 and Event otherwise; Chef, Exhibitor, Recipe
     * and Talent have fixed classes; any other type uses FeedBlockDataEx. Every failure is logged
     * and yields null.
     */
    private FeedBlockData deserializeJson(ModelType modelType, String json) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();

            Gson gson = gsonBuilder.create();
            Class className = FeedBlockDataEx.class;
            switch (modelType) {
                case Restaurant:
                    switch(mConfig.getType()) {
                        case 2:
                            className = BusinessFeedBlock.class;
                            break;
                        case 4:
                            className = SportsTeam.class;
                            break;
                        default:
                            className = Restaurant.class;
                            break;

                    }
                    break;
                case Chef:
                    className = Chef.class;
                    break;
                case Event:
                    switch(mConfig.getType()) {
                        case 1:
                            className = Talent.class;
                            break;
                        case 2:
                            className = BusinessFeedBlock.class;
                            break;
                        default:
                            className = Event.class;
                            break;
                    }
                    break;
                case Exhibitor:
                    className = BusinessFeedBlock.class;
                    break;
                case Recipe:
                    className = BusinessFeedBlock.class;
                    break;
                case Talent:
                    className = Talent.class;
                    break;
            }

            // The result is cast to FeedBlockData, so every class chosen above has to be
            // assignable to it.
            return (FeedBlockData) gson.fromJson(json, className);

        } catch (JsonSyntaxException e) {
            Logger.e(mLogTag, "Error - Cannot  json.");
            Logger.logException(mLogTag, e);
        } catch (Exception e) {
            Logger.e(mLogTag, "Unknown Exception while deserializing Designer json.");
            Logger.logException(mLogTag, e);
            return null;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        setFilterValues(pos);
        updateUI();
        if(Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<>();
            if (mCurrentCategory != null) {
                map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
            }
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves only when a date other than the first is selected, so choosing index 0 leaves the
     * earlier stored values in place. Values are grouped under user_ plus the user id, and nothing
     * is written without an id.
     */
    private void saveUserSelection() {
        boolean save = mLastDateSelected > 0;
        if(save){
            String userId = AuthManager.Instance.getUserId();
            if(TextUtils.isEmpty(userId))
                Logger.e("Error: user id is empty. Cannot save schedule information.");
            else {
                PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_FILTER, mLastDateSelected);
                PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_SCROLL_X, mLastScrolledPosition);
                PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_TYPE, mLastScrolledPosition);
            }
        }
    }

    /**
     * Always restores the saved scroll offset, but changes the date index only when the stored one
     * is above 0, keeping the current index otherwise.
     */
    private void loadLastUserSelections() {
        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId))
            Logger.e("Error: user id is empty. Cannot retrieve schedule information.");
        else {
            int filter = PreferencesManager.Instance.retrieveValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_FILTER, 0);
            mLastScrolledPosition = PreferencesManager.Instance.retrieveValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_SCROLL_X, 0);
            if(filter > 0)
             mLastDateSelected = filter;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Reads each row's first date, JSON and group type from
     * the list provider, limited to the active group types and ordered by group type;
     * extractFilterData re-sorts the days through the TreeMap, so this order does not matter.
     */
    private Cursor getEventDates() {

        Logger.d("Triggered AsyncTask");
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

        Uri uri = ListProvider.getContentUri();

        String[] projection = {
                "_id",
                "feed_item_date_1_ms",
                "json",
                "group_type"
        };
        String selection = getFeedGroupSubQuery();
        String[] selectionArgs = null;
        String sortBy = String.format("%s", "group_type");
        Cursor cursor = (resolver.query(uri, projection, selection, selectionArgs, sortBy));
        Logger.d("Triggered AsyncTask with cursor size: " + cursor.getCount());
        return cursor;
    }

    /**
     * Turns the cursor into one filter per day, keyed by the day's start in
     * DateTimeHelper.timeZone, then rebuilds the strip. Rows with a date of 0 or less are skipped.
     * Labels use the sub-category's date format, or by default a weekday abbreviation over
     * month/day. A null or empty cursor keeps the previous mSortingDates, and the strip is
     * repopulated in every case.
     */
    private void extractFilterData(Cursor cursor) {

        if(cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            mSortingDates = new TreeMap<>();

            // A separate config instance is needed only to create the inner FilterValue objects.
            ScheduleFeedListFragmentConfig config = new ScheduleFeedListFragmentConfig();

            DateTimeZone dtz = DateTimeZone.forTimeZone(DateTimeHelper.timeZone);
            String dateFormat = "E\nM/d";
            if(mCurrentSubCategory != null && mCurrentSubCategory.getfilterDateFormat() != null)
                dateFormat = mCurrentSubCategory.getfilterDateFormat();

            do {
                long millis = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
                if (millis > 0) {
                    // Hour and minute are set to zero so each filter represents a whole day.
                    DateTime dt = new DateTime(millis).toDateTime(dtz).withHourOfDay(0).withMinuteOfHour(0);
                    ScheduleFeedListFragmentConfig.FilterValue filter = config.new FilterValue(new SimpleDateFormat(dateFormat).format(dt.toDate()), "" + (dt.getYear() + dt.getDayOfYear()));
                    filter.setTimeInMillis(dt.getMillis());
                    if (dt != null && !mSortingDates.containsKey(dt.getMillis()))
                        mSortingDates.put(dt.getMillis(), filter);
                    Logger.i("Extracting Filter Data : millis = " + dt.toString());
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        mHorizontalFilterView.populateList(true);
    }

    /**
     * Moves the date query off the main thread. onPreExecute hides the list while a refresh
     * spinner shows; onPostExecute builds the filters, selects the saved index and ends the
     * refresh.
     */
    private class QueryDBForDatesAndVenuesTask extends AsyncTask<Void, Integer, Cursor> {

        @Override
        protected void onPreExecute() {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
                mListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Cursor doInBackground(Void... select) {
            return getEventDates();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Cursor c) {
            extractFilterData(c);
            int selection = 0;
            // The saved index is kept only when the cursor has more rows than it, e.g. index 4
            // with 10 rows stays 4, with 3 rows it becomes 0.
            if (c.getCount() > mLastDateSelected)
                selection = mLastDateSelected;
            mHorizontalFilterView.setSelection(selection);
            onRefreshComplete();
        }
    }

    /**
     * Row state reused through the view tag: feed item id and group for My Shows, the deserialized
     * model, and four action states, where -2 hides a swipe icon, -1 disables an icon, 1 marks it
     * selected and 0 leaves it unselected.
     */
    protected class ScheduleListViewHolder extends ViewHolder {

        protected int mFeedItemId = 0;
        protected FeedManager.FeedGroupType mGroupType;
        protected int mAction1State;
        protected int mAction2State;
        protected int mAction3State;
        protected int mAction4State;


        //Allows reuse of the viewholder object
        protected ScheduleListViewHolder() {
            super();
        }

        public void setFeedItemId(int id) {
            mFeedItemId = id;
        }

        public int getFeedItemId() {
            return mFeedItemId;
        }

        public void setGroupType(FeedManager.FeedGroupType groupType) {
            mGroupType = groupType;
        }

        public FeedManager.FeedGroupType getGroupType() {
            return mGroupType;
        }

        public void setBlockObject(FeedBlockData block) {
            model = block;
        }

        public FeedBlockData getBlockObject() {
            return model;
        }

        public void setAction1State(int actionState) {
            mAction1State = actionState;
        }

        public void setAction2State(int actionState) {
            mAction3State = actionState;
        }

        public void setAction3State(int actionState) {
            mAction3State = actionState;
        }

        public void setAction4State(int actionState) {
            mAction4State = actionState;
        }

        public int getAction1State() {
            return mAction1State;
        }

        public int getAction2State() {
            return mAction2State;
        }

        public int getAction3State() {
            return mAction3State;
        }

        public int getAction4State() {
            return mAction4State;
        }

        /**
         * Fills up to four title lines from the model. Config type 3 derives subtitle and time per
         * group type; 5 puts the location in the third line and the time range in the fourth; 8
         * and 9 format the time with the date-format config and show the category as subtitle;
         * other types use the model's own title and subtitle. Each line is hidden when empty.
         * Returns true if title, subtitle or time shows; the fourth line does not count, and a
         * detached fragment returns false without touching views.
         */
        public boolean bindTitles(View view) {
            boolean visible = false;

            if (!SportsFeedListFragment.this.isAdded()) {
                visible = false;
            } else {
                String ourTime=null;
                String sponsorship=null;
                switch (mConfig.getType()) {
                    case 3:{
                        switch (mGroupType){
                            case Chef:{
                                Chef chef=(Chef) model;
                                // For chefs the subtitle becomes the comma-separated names of
                                // their restaurants, and no time is shown.
                                model.subtitle =chef==null?null: Restaurant.getCSV(chef.getRestaurants());
                                ourTime=null;
                            }break;
                            case Restaurant:{
                                Restaurant restaurant= (Restaurant) model;
                                model.subtitle =restaurant.getLocation();
                                ourTime=restaurant.getCuisine();
                            }break;
                            case Recipe:{
                                FeedBlockDataEx recipe= (FeedBlockDataEx) model;
                                model.subtitle = recipe.getLocation();
                                ourTime=null;
                            }break;
                            case Event:{
                                Event event= (Event) model;
                                model.subtitle =String.format("%s",TextUtils.isEmpty(event.getLocation())?"":event.getLocation());
                                ourTime=DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),event.getEventEndtime(),"kk:mm","kk:mm"," - ");
                            }
                        }
                    }break;
                    case 5: {
                        EventFeedBlock event = (EventFeedBlock) model;
                        ourTime = event.getLocation();
                        sponsorship = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),event.getEventEndtime(),"kk:mm","kk:mm"," - ");
                        break;
                    }

                    case 8:
                    case 9: {
                        try {
                            Event mEvent = (Event) model;
                            if(mEvent != null) {
                                if (mEventDetailConfig != null && !TextUtils.isEmpty(mEventDetailConfig.getFormat1()) &&
                                        !TextUtils.isEmpty(mEventDetailConfig.getFormat2()) && !TextUtils.isEmpty(mEventDetailConfig.getSeparator())) {

                                    // The end uses format2 when start and end fall on the same
                                    // yyyyMMdd day, e.g. 18:00 to 21:00 the same evening; across
                                    // days both ends use format1. If the check throws, the same
                                    // day is assumed. Lowercase am and pm are upper-cased
                                    // afterwards.
                                    boolean isSameday = true;
                                    try {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                        isSameday = dateFormat.format(mEvent.getEventStarttime()).equals(dateFormat.format(mEvent.getEventEndtime()));
                                    }
                                    catch (Exception e) {

                                    }
                                    ourTime = DateTimeHelper.getEventScheduleTime(mEvent.getEventStarttime(), mEvent.getEventEndtime(),
                                            mEventDetailConfig.getFormat1(), isSameday ?  mEventDetailConfig.getFormat2() : mEventDetailConfig.getFormat1(), mEventDetailConfig.getSeparator()).replace("am", "AM").replace("pm", "PM");
                                } else {
                                    // Without a complete date-format config, the helper's default
                                    // long time range is used.
                                    ourTime = DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime());
                                }

                                model.subtitle = String.format("%s", TextUtils.isEmpty(mEvent.getCategory()) ? "" : mEvent.getCategory());
                            }
                        } catch(Exception e) {

                        }
                        break;
                    }

                }
                tvName = (TextView) view.findViewById(R.id.title1);
                if(tvName != null) {
                    if (model != null && !TextUtils.isEmpty(model.title) && !model.hidetitle) {
                        tvName.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvName, model.title);
                        visible = true;
                    } else {
                        tvName.setVisibility(View.GONE);
                    }
                }

                tvSubtitle = (TextView) view.findViewById(R.id.title2);
                if(tvSubtitle != null) {
                    if (model != null && !TextUtils.isEmpty(model.subtitle)) {
                        tvSubtitle.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvSubtitle, model.subtitle);
                        visible = true;
                    } else {
                        tvSubtitle.setVisibility(View.GONE);
                    }
                }

                tvTimestamp = (TextView) view.findViewById(R.id.title3);
                if(tvTimestamp != null) {
                    if (model != null && !TextUtils.isEmpty(ourTime)) {
                        tvTimestamp.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvTimestamp, ourTime);
                        visible = true;
                    } else {
                        tvTimestamp.setVisibility(View.GONE);
                    }
                }

                TextView tvSponsor = (TextView) view.findViewById(R.id.title4);
                if( tvSponsor != null ) {
                    if( model != null && !TextUtils.isEmpty(sponsorship) ) {
                        tvSponsor.setVisibility(View.VISIBLE);
                        tvSponsor.setText(sponsorship);
                    }
                    else {
                        tvSponsor.setVisibility(View.GONE);
                    }
                }
            }
            return visible;
        }

        /**
         * Shows the thumbnail in the circular or the square view, as the config chooses. A base
         * URL plus image path is built and checked by constructing a java.net.URL, then replaced
         * by the density-specific thumb URL of the detailed image or the display image.
         * event_default serves as both placeholder and error image, and circular mode hides the
         * square view.
         */
        public void bindImageView(View view) {
            imageViews = new ImageView[]{(ImageView) view.findViewById(R.id.mainImage)};
            if(mConfig.convertImageToCircular()) {
                imageViews = new ImageView[]{(ImageView) view.findViewById(R.id.mainCircularImage)};
            }
            if (model != null && imageViews != null && imageViews.length > 0) {

                ImageView imageView = imageViews[0];
                try {
                    if (imageView != null) {
                        String url;
                        if(model.displayImage == null || TextUtils.isEmpty(model.displayImage.path)) {
                            url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                        }
                        else {
                            String serverPath = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
                            url = String.format("%s/%s", serverPath, model.displayImage.path);
                        }

                        try {
                            URL url1 = new URL(url);
                            if (mConfig.detailImageUsedForThumbnail()) {
                                ImageInfo info = ((FeedBlockDataEx)model).getDetailedImage();
                                if(info != null && info.getPath() != null) {
                                    url = ImageManager.Instance.getDensitySpecThumbUrlforEvents(info.getPath()); // Use the detailed image instead of the thumbnail
                                }
                            } else {
                                if(model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path)) {
                                    url = ImageManager.Instance.getDensitySpecThumbUrlforEvents(model.displayImage.path);
                                }
                            }

                        } catch(MalformedURLException e) {
                            url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                        }
                        if(mConfig.convertImageToCircular()) {
                            CircularNetworkImageView cImageView = (CircularNetworkImageView) imageViews[0];
                            cImageView.setVisibility(View.VISIBLE);
                            ImageManager.Instance.setNetworkViewImage(url, cImageView, R.drawable.event_default, R.drawable.event_default);
                            ((NetworkImageView) view.findViewById(R.id.mainImage)).setVisibility(View.GONE);
                        }
                        else {
                            NetworkImageView cImageView = (NetworkImageView) imageViews[0];
                            cImageView.setVisibility(View.VISIBLE);
                            ImageManager.Instance.setNetworkViewImage(url, cImageView, R.drawable.event_default, R.drawable.event_default);
                        }

                    }
                } catch (Exception ex) {
                    Logger.e(mLogTag, "Exception while loading image");;
                }
            }
        }

        /**
         * Derives action states from the row. Action 1 is -1 when the config requires times and
         * either date column is 0 or less; otherwise 1 when the follow subquery returned a value
         * and 0 when it was null. States 2 to 4 come from the current category and keep their
         * previous values when none is set. In swipe mode each icon is hidden at -2; in
         * planner-icon mode only the icon is shown, disabled at -1.
         */
        private void bindActionButtons(View view, Cursor cursor) {

            String myShowsFeedID = cursor.getString(cursor.getColumnIndex(MY_SHOWS_FEED_ID));
            long startTime = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
            long endTime   = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));

            boolean isAddToCalendarEnabled = true;
            if(mConfig.isTimeMandatoryForAddToPlanner()) {
                isAddToCalendarEnabled = startTime > 0 && endTime > 0;
            }

            mAction1State = isAddToCalendarEnabled ? (myShowsFeedID != null ? 1 : 0) : -1;
            if (mCurrentCategory != null) {
                mAction2State = mCurrentCategory.getActionState2();
                mAction3State = mCurrentCategory.getActionState3();
                mAction4State = mCurrentCategory.getActionState4();
            }

            //Handle Add To Planner Icon
            ImageView iv = (ImageView) view.findViewById(R.id.icon);
            if(mConfig.useAddToPlannerIcon() == false) {
                iv.setVisibility(View.GONE);

                //Handle Swipable Actions
                iv = (ImageView) view.findViewById(R.id.actionImage1);
                iv.setVisibility((mAction1State == -2) ? View.GONE : View.VISIBLE);

                iv = (ImageView) view.findViewById(R.id.actionImage2);
                iv.setVisibility((mAction2State == -2) ? View.GONE : View.VISIBLE);

                iv = (ImageView) view.findViewById(R.id.actionImage3);
                iv.setVisibility((mAction3State == -2) ? View.GONE : View.VISIBLE);

                iv = (ImageView) view.findViewById(R.id.actionImage4);
                iv.setVisibility((mAction4State == -2) ? View.GONE : View.VISIBLE);
            }
            else
            {
                iv.setVisibility(View.VISIBLE);
                if(mAction1State == -1)
                    iv.setEnabled(false);
                else {
                    iv.setEnabled(true);
                    iv.setSelected(mAction1State == 1);
                }
            }
        }
    }

    /**
     * Cursor adapter for swipeable rows; every row inflates feed_swipable_block and shares one
     * view type.
     */
    protected class ScheduleListJsonCursorAdapter extends CursorSwipeAdapter {
        private boolean called = false;
        private Cursor mCursor;

        public ScheduleListJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }

        public void notifyDatasetChanged() {
            //Intentionally empty; the adapter invokes onContentChanged itself
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup root) {

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.feed_swipable_block, null);
            return rootView;
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {

            // On the first bind it remembers the cursor and calls onContentChanged; called is only
            // ever set to true, so this happens once per adapter.
            if (!called) {
                mCursor = cursor;
                onContentChanged();
                called = true;
            }
            String json = cursor.getString(cursor.getColumnIndex("json"));

            // The holder is reused from the tag when the view is recycled, otherwise created. The
            // model is deserialized before the bind calls read it, and the tag is set before the
            // listener setup reads it back.
            ScheduleListViewHolder holder = getViewHolder(view);

            ModelType modelType = getModelType(cursor);
            holder.setGroupType(SportsFeedListFragment.this.getFeedGroupType(cursor));
            holder.setFeedItemId(SportsFeedListFragment.this.getFeedItemId(cursor));

            instantiateModel(modelType, holder, json);
            holder.setJson(json);

            holder.bindTitles(view);
            holder.bindImageView(view);

            holder.bindActionButtons(view, cursor);

            view.setTag(holder);

            //Bind action handlers
            if (mConfig.useAddToPlannerIcon()) {
                bindIconClickListener(view);
            } else {
                bindSwipeActions(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A constant view type, matching getViewTypeCount of 1.
            return ModelType.Designer.getViewType();
        }

        //There is only one view type
        @Override
        public int getViewTypeCount() {

            return 1;
        }

        protected ScheduleListViewHolder getViewHolder(View view) {
            ScheduleListViewHolder holder;
            Object tempHolder = view.getTag();
            if (tempHolder != null) {
                holder = (ScheduleListViewHolder) tempHolder;
            } else {
                holder = new ScheduleListViewHolder();
            }
            return holder;
        }

        /**
         * Stores the model type and the deserialized model on the holder; deserializeJson returns
         * null on failure, so the bind methods have to cope with a null model.
         */
        protected void instantiateModel(ModelType modelTypeFromAppConfig, ViewHolder holder, String json) {
            if (holder != null) {

                try {
                    ScheduleListViewHolder vh = (ScheduleListViewHolder) holder;
                    vh.setModelType(modelTypeFromAppConfig);
                    vh.setBlockObject(deserializeJson(modelTypeFromAppConfig, json));
                } catch (JsonSyntaxException e) {
                    Logger.e(mLogTag, "Error - cannot deserialize json.");
                    Logger.logException(mLogTag, e);
                } catch (Exception e) {
                    Logger.e(mLogTag, "Unknown Exception while deserializing json.");
                    Logger.logException(mLogTag, e);
                }
            }
        }

        /**
         * Sets the planner icon's selected state from action 1 and, on click, copies the row's
         * holder onto the icon's tag, because addToMyShows reads the holder from the view it
         * receives.
         */
        private void bindIconClickListener(View view) {

            //Get action state of this item
            int selected;
            final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
            if (vh == null) {
                selected = -1;
            } else {
                selected = vh.getAction1State();
            }

            ImageView iv = (ImageView) view.findViewById(R.id.icon);
            if (iv != null) {
                iv.setSelected(selected == 1);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (vh != null) {
                            clickedView.setTag(vh);
                        }
                        onIconClicked(clickedView);
                    }
                });
            }

        }

        /**
         * Same tag hand-off for the four swipe icons. Action 1 only sets the selected state, while
         * actions 2 to 4 are disabled at -1 and otherwise selected at 1.
         */
        private void bindSwipeActions(View view) {

            //Get swipable item state
            int selected;
            final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
            if (vh == null) {
                selected = -1;
            } else {
                selected = vh.getAction1State();
            }

            //Handle action1
            ImageView iv = (ImageView) view.findViewById(R.id.actionImage1);
            if (iv != null) {
                iv.setSelected(selected == 1);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (vh != null) {
                            clickedView.setTag(vh);
                        }
                        onSwipeAction1Clicked(clickedView);
                    }
                });
            }

            //Handle action2
            if (vh == null) {
                selected = -1;
            } else {
                selected = vh.getAction2State();
            }
            iv = (ImageView) view.findViewById(R.id.actionImage2);
            if (iv != null) {
                if (selected == -1)
                    iv.setEnabled(false);
                else {
                    iv.setEnabled(true);
                    iv.setSelected(selected == 1);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (vh != null) {
                            clickedView.setTag(vh);
                        }
                        onSwipeAction2Clicked(clickedView);
                    }
                });
            }

            //Handle action3
            if (vh == null) {
                selected = -1;
            } else {
                selected = vh.getAction3State();
            }
            iv = (ImageView) view.findViewById(R.id.actionImage3);
            if (iv != null) {
                if (selected == -1)
                    iv.setEnabled(false);
                else {
                    iv.setEnabled(true);
                    iv.setSelected(selected == 1);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (vh != null) {
                            clickedView.setTag(vh);
                        }
                        onSwipeAction3Clicked(clickedView);
                    }
                });
            }

            //Handle action4
            if (vh == null) {
                selected = -1;
            } else {
                selected = vh.getAction4State();
            }
            iv = (ImageView) view.findViewById(R.id.actionImage4);
            if (iv != null) {
                if (selected == -1)
                    iv.setEnabled(false);
                else {
                    iv.setEnabled(true);
                    iv.setSelected(selected == 1);
                }

                iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
                        if (vh != null) {
                            clickedView.setTag(vh);
                        }
						onSwipeAction4Clicked(clickedView);
					}
				});
            }
        }
    }

    /**
     * Manages the date strip inside the layout passed in; items go into that layout, not into this
     * view. It rebuilds items from config or from mSortingDates and keeps the highlighted item in
     * step with mLastDateSelected.
     */
    public class HorizontalFilterView extends HorizontalScrollView {
        private LayoutInflater mLayoutInflater;
        private CursorAdapter mAdapter;
        private LinearLayout mLeaderListLayout;
        private Context mContext;

        public HorizontalFilterView(Context context, LinearLayout view) {
            super(context);
            mContext = context;
            mLeaderListLayout = view;

            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null adapter is ignored and the previous one kept.
         */
        public void setAdapter(CursorAdapter adapter) {
            if (adapter != null) {
                mAdapter = adapter;
            }
        }

        /**
         * false takes the filters of the selected category, or the common filter, from config;
         * true copies mSortingDates in ascending day order and resets the current value to the
         * saved index, or to the first filter when out of range. Existing items are removed first,
         * so repeated calls never duplicate them.
         */
        public void populateList(boolean createFiltersDynamically) {
            mLeaderListLayout.removeAllViews();
            if (!createFiltersDynamically) {
                ScheduleFeedListFragmentConfig.ScheduleFilter filterInfo = getHorizontalFilterInfo();
                if (filterInfo != null && filterInfo.getFilters() != null)
                    mDateFilters = filterInfo.getFilters();
            } else {
                if (createFiltersDynamically && mSortingDates != null && mSortingDates.size() > 0) {
                    mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[mSortingDates.size()];
                    Set<Long> keys = mSortingDates.keySet();
                    int index = 0;
                    for (Long key : keys) {
                        mDateFilters[index++] = mSortingDates.get(key);
                    }
                    mCurrentSubCategoryValue = (mDateFilters == null || mDateFilters.length == 0) ? null : mDateFilters.length > mLastDateSelected ? mDateFilters[mLastDateSelected] : mDateFilters[0];
                }
            }

            // On the first dynamic population with the first spinner entry selected, filter state
            // is applied again so the current value and default date position use the new filters.
            if (mCurrentSubCategory != null && mDisplayBySpinner.getSelectedItemPosition() == 0 && mSortingDates != null && mSortingDates.size() > 0 && isDateFilterDisplayedFirstTime) {
                setFilterValues(mDisplayBySpinner.getSelectedItemPosition());
                isDateFilterDisplayedFirstTime = false;
            }
            if (mDateFilters != null && mDateFilters.length > 0) {
                for (int i = 0; i < mDateFilters.length; i++) {
                    final int pos = i;
                    String label = mDateFilters[i].getTitle();

                    RelativeLayout layoutItem = (RelativeLayout) buildView(label);

                    layoutItem.setTag(mDateFilters[i]);
                    // A tap makes that item's filter the current value, reloads the list,
                    // highlights and saves the index, and records the category and filter titles;
                    // taps are ignored once the fragment is detached.
                    layoutItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isAdded()) {
                                mCurrentSubCategoryValue = (ScheduleFeedListFragmentConfig.FilterValue) view.getTag();
                                refreshLoaderData();
                                setSelection(pos);
                                if(Config.Instance.getConfigBoolVal(1010)) {
                                    Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                    if (mCurrentCategory != null) {
                                        map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
                                    }
                                    if( mCurrentSubCategoryValue != null ) {
                                        map.put(AnalyticsEventProperty.itemName, mCurrentSubCategoryValue.getTitle());
                                    }
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
                                }
                            }
                        }
                    });

                    mLeaderListLayout.addView(layoutItem);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(layoutItem, "alpha", 0f, 1f);
                    anim.setDuration(500);
                    anim.setStartDelay(250);
                }
                // After the items are built the dates are marked ready and updateUI runs; an empty
                // filter list skips both.
                isDataInSequence(1);
                updateUI();
            }
        }

        /**
         * Stores the index, recolours the items and saves the selection, which is only written
         * when the index is above 0.
         */
        public void setSelection(int pos) {
            mLastDateSelected = pos;

            setSelectedDateFilterItem();
            saveUserSelection();
        }

        private void setSelectedDateFilterItem() {
            if (mLeaderListLayout.getChildCount() > 0) {

                // Clamps the index to the item count, e.g. 6 with 4 items becomes 0.
                mLastDateSelected = mLeaderListLayout.getChildCount() > mLastDateSelected ? mLastDateSelected : 0;

                // Each item's first child must be the label TextView from
                // column_schedule_filter_item; selected and normal colours come from resources.
                for (int i = 0; i < mLeaderListLayout.getChildCount(); i++) {
                    ((TextView) ((RelativeLayout) mLeaderListLayout.getChildAt(i)).getChildAt(0))
                            .setTextColor(getResources()
                                    .getColor(i == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_font_color : R.color.event_schedule_feed_list_hscroll_item_text_font_color));

                    ((TextView) ((RelativeLayout) mLeaderListLayout.getChildAt(i)).getChildAt(0))
                            .setBackgroundColor(getResources()
                                    .getColor(i == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_background_color : R.color.event_schedule_feed_list_hscroll_item_text_background_color));
                }

                // The list is made visible once the strip has items, ending the hidden state set
                // by getDates.
                mListView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Inflates one strip item without a parent and sets its label; layout params come from the
         * later addView call.
         */
        public View buildView(String label) {

            View v;

            v = mLayoutInflater.inflate(R.layout.column_schedule_filter_item, null);

            TextView tv = (TextView) v.findViewById(R.id.scheduleFilterLabel);
            tv.setText(label);

            return v;
        }
    }
}
