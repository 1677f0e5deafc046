/*
 * Lists a team's roster from locally stored feed rows: a cursor loader is started for rows whose
 * group type matches the feed manager's and whose feed_sort_number_1 equals the team id, sorted by
 * title. Each row's json column is parsed with Gson into a PlayerBlock, kept in a per-row view
 * holder, and bound to title, subtitle and image views. The team id, color and title come from
 * fragment arguments in onCreate. A static config loaded once per process picks the feed manager
 * and the subtitle format. Feed update callbacks toggle the list and a progress animation, and
 * item clicks pass the same argument keys on to a detail activity.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.FragmentGenericFeedSportsConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GenericFeedManager1;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.sports.PlayerBlock;
import com.melvoto.android.core.ui.ModelType;

import java.net.MalformedURLException;
import java.net.URL;

public class SportsGenericFeedListFragment extends ListGridFragmentFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Background color string taken from the sbBgColor argument; it is passed on unchanged as both
     * sbBgColor and abBgColor when a detail screen is opened.
     */
    String color;
    /**
     * Static, so it is loaded from the raw resource only by the first instance created in the
     * process and then shared by all instances; getFeedManager and bindTitles read it and assume
     * onCreate has already run.
     */
    private static FragmentGenericFeedSportsConfig mConfig;
    /**
     * Team id used as feed_sort_number_1 in the query selection; this default stays only when
     * neither the data nor the data4 argument is present.
     */
    private int mTeamID = 203108;

    /**********************************************************************
     * INIT
     *********************************************************************/
    {
        mLogTag = "PLAYER_FEED_LIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_generic_feed_sports, FragmentGenericFeedSportsConfig.class);
        }

        Bundle arguments = getArguments();
        Intent intent = getActivity().getIntent();
        if (arguments != null) {
            try {
                // The data argument is read first; a data4 argument read below overrides it when
                // both are present.
                if (arguments.containsKey("data")) {
                    mTeamID = arguments.getInt("data");
                }
            } catch (Exception e) {
                Logger.e("Error obtaining Talent object from the parcel.");
            }
        }
        // These keys are read only when the hosting activity has an intent, and they match the
        // extras written in onFeedBlockExClicked, so a screen launched from here receives the same
        // team id, title and color.
        if (intent != null && arguments != null) {
            if (arguments.containsKey("data4")) {
                mTeamID = arguments.getInt("data4");
            }
            if (arguments.containsKey("sbBgColor")) {
                color = arguments.getString("sbBgColor");
            }
            if (arguments.containsKey("isafeatureitem")) {
                getActivity().setTitle(arguments.getString("isafeatureitem"));
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**********************************************************************
     * VIEW/UI MANAGEMENT
     *********************************************************************/

    @Override
    protected void onFeedUpdating() {
        // The list is hidden and progress shown before the base class starts the update; the
        // completion and error callbacks below undo this after calling super.
        showProgressAnimation(true);
        setUIVisibility(false);

        super.onFeedUpdating();
    }

    @Override
    protected void onFeedUpdateError() {
        // On error the base handling runs first, then the list is shown again and the progress
        // animation stopped.
        super.onFeedUpdateError();

        setUIVisibility(true);
        showProgressAnimation(false);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        // Unlike the other completion callbacks, this one does not restore list visibility or stop
        // the progress animation.
        super.onPageFeedUpdateComplete();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();

        setUIVisibility(true);
        showProgressAnimation(false);
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();

        setUIVisibility(true);
        showProgressAnimation(false);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();

        setUIVisibility(true);
        showProgressAnimation(false);
    }

    private void setUIVisibility(boolean visible) {
        // mListView is assigned in onCreateView, so an update callback arriving before the view
        // exists is just logged.
        if (mListView == null) {
            Logger.e(mLogTag, "Error - list view is null!");
        } else {
            mListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**********************************************************************
     * OBJECT INSTANTIATION
     *********************************************************************/

    /**
     * Creates a model object from json and model type.
     *
     * @return a model object for holding feed item data
     */
    @Override
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        // A parse failure yields null here rather than an exception, because deserializeJson
        // catches and logs it.
        PlayerBlock feedObject = null;
        feedObject = deserializeJson(modelType, json);
        return feedObject;
    }

    private PlayerBlock deserializeJson(ModelType modelType, String json) {
        // Every model type, including the Chef case, maps to PlayerBlock; the switch leaves the
        // class unchanged.
        Class<?> className = PlayerBlock.class;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            switch (modelType) {
                case Chef:
                    className = PlayerBlock.class;
                    break;
                default:
                    break;
            }
            // Gson returns null for null input; syntax errors and other failures are logged below
            // and also give null.
            return (PlayerBlock) gson.fromJson(json, className);
        } catch (JsonSyntaxException e) {
            Logger.e(mLogTag, "Error - Cannot  json.");
            Logger.logException(mLogTag, e);
        } catch (Exception e) {
            Logger.e(mLogTag, "Unknown Exception while deserializing Designer json.");
            Logger.logException(mLogTag, e);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the roster layout and wires the teamRoster list to mAdapter, with this fragment
        // receiving scroll and item-click events.
        View view = inflater.inflate(R.layout.fragment_teamroster, container, false);
        mListView = (ListView) view.findViewById(R.id.teamRoster);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // Analytics is recorded on each view creation, only when config flag 1010 is set.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_TEAM_ROSTER);
        }
        // The loader is started on the activity's loader manager under the id from getLoaderId,
        // with this fragment as the loader callbacks.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts with no cursor.
        return new GenericList1JsonCursorAdapter(getActivity(), null, 0);
    }


    /**********************************************************************
     * CLICK HANDLING
     *********************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get reference to the view holder.
        GenericFeedViewHolder vh = (GenericFeedViewHolder) view.getTag();
        // Rows bound by the adapter carry their holder as the view tag; a view without one goes to
        // the base handling.
        if (vh == null) {
            // No holder; fall back to the default handling.
            super.onItemClick(parent, view, position, id);
        } else {
            ModelType modelType = vh.getModelType();
            switch (modelType) {

                // Chef rows go to onFeedBlockExClicked; every other model type uses the base
                // handling.
                case Chef:
                    mConfig.getType();
                    onFeedBlockExClicked(position, vh);
                    break;

                default:
                    super.onItemClick(parent, view, position, id);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    protected int getEdgeScrollThreshold() {
        return -1;
    }

    private void onFeedBlockExClicked(int position, GenericFeedViewHolder vh) {
        // A holder whose JSON failed to parse has a null model, so the click is only logged.
        if (vh == null || vh.getPlayer() == null) {
            Logger.e(mLogTag, "Error - object is null");
        } else {
            // Launch appropriate detail activity for this item.
            Intent intent;
            Class<?> activityClass = getDetailActivity(vh);
            // No activity is launched when getDetailActivity returns null.
            if (activityClass != null) {
                intent = new Intent(getActivity(), activityClass);
                // Extras: mIDArr, the clicked position, the group type as a one-element int array,
                // the team id, the current activity title, and the color under two keys.
                intent.putExtra("data", mIDArr);
                intent.putExtra("data2", position);
                intent.putExtra("data3", new int[]{vh.getGroupType().getValue()});
                intent.putExtra("data4", mTeamID);
                intent.putExtra("isafeatureitem", getActivity().getTitle());
                intent.putExtra("sbBgColor", color);
                intent.putExtra("abBgColor", color);
                startActivity(intent);
                // The slide transition is applied right after startActivity so it governs this
                // launch.
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
            }
        }
    }

    private Class<?> getDetailActivity(ViewHolder vh) {
        Class<?> activityClass = null;
        switch (vh.getModelType()) {
            case Chef:
                break;
        }
        return activityClass;
    }

    /**********************************************************************
     * ADAPTER INNER CLASS
     *********************************************************************/

    protected class GenericList1JsonCursorAdapter extends CursorSwipeAdapter {
        private Cursor mCursor;

        public GenericList1JsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        private boolean called = false;

        /**
         * Tells the swipe adapter which view id inside each row is the swipe layout.
         */
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }

        public void notifyDatasetChanged() {
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout params in the row layout are not
            // applied from the list.
            View v = inflater.inflate(R.layout.feed_swipable_block2, null);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Only on the first bind is the cursor stored and onContentChanged called; the called
            // flag keeps later binds from repeating it.
            if (!called) {
                mCursor = cursor;
                onContentChanged();
                called = true;
            }
            // Each row's JSON text is parsed afresh on every bind, even when the view is recycled
            // with an existing holder.
            String json = cursor.getString(cursor.getColumnIndex("json"));

            GenericFeedViewHolder vh = getViewHolder(view);
            ModelType modelType = getModelType(cursor);
            // Group type and feed item id are set before bindTitles runs, because bindTitles
            // switches on the group type.
            vh.setGroupType(getFeedGroupType(cursor));
            vh.setFeedItemId(getFeedItemId(cursor));
            instantiateModel(modelType, vh, json);
            vh.setJson(json);
            vh.bindTitles(view);
            vh.bindImageView(view);

            // Storing the holder as the tag lets onItemClick and later rebinds of the same view
            // find it.
            view.setTag(vh);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the Designer view type, matching the single view type
            // declared below.
            ModelType modelType = ModelType.Designer;
            return modelType.getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        protected GenericFeedViewHolder getViewHolder(View v) {
            GenericFeedViewHolder vh = null;
            Object tag = v.getTag();
            // A freshly inflated view has no tag, so a new holder is made; a recycled view keeps
            // its earlier holder until instantiateModel replaces the model.
            if (tag == null) {
                vh = new GenericFeedViewHolder();
            } else {
                vh = (GenericFeedViewHolder) tag;
            }

            return vh;
        }

        protected void instantiateModel(ModelType modelType, ViewHolder vh, String json) {
            // A null holder is skipped; parse failures inside deserializeJson are already caught
            // there, so these catches cover the cast and the setters.
            if (vh == null) {
            } else {
                try {
                    GenericFeedViewHolder gfsportsvh = (GenericFeedViewHolder) vh;
                    gfsportsvh.setModelType(modelType);
                    gfsportsvh.setBlockObject(deserializeJson(modelType, json));
                } catch (JsonSyntaxException e) {
                    Logger.e(mLogTag, "Error - cannot deserialize json.");
                    Logger.logException(mLogTag, e);
                } catch (Exception e) {
                    Logger.e(mLogTag, "Unknown Exception while deserializing json.");
                    Logger.logException(mLogTag, e);
                }
            }
        }

        private void bindSwipeActions(View v) {
            GenericFeedViewHolder vh = (GenericFeedViewHolder) v.getTag();
        }
    }

    /**
     * Holds the parsed block in the inherited model field along with the row's group type and feed
     * item id, and binds them into the row views.
     */
    protected class GenericFeedViewHolder extends ViewHolder {
        protected FeedManager.FeedGroupType mGroupType;
        protected int mFeedItemId = 0;

        protected GenericFeedViewHolder() {
        }

        public void setBlockObject(FeedBlockData player) {
            model = player;
        }

        public FeedBlockData getPlayer() {
            return (FeedBlockData) model;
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

        /**
         * Returns true if the title, subtitle or timestamp view was made visible.
         */
        public boolean bindTitles(View rootView) {
            boolean showHeader = false;

            // Nothing is bound while the fragment is detached, since getString below needs an
            // attached fragment.
            if (!isAdded()) {

            } else {
                String displaySubMessage = null;
                String sponsoredTitle = null;
                // A subtitle is built only for config type 4 with the Chef group type; otherwise
                // model.subtitle keeps whatever the JSON supplied.
                switch (mConfig.getType()) {
                    case 4:
                        switch (mGroupType) {
                            case Chef:
                                // p is null if the JSON failed to parse, and then no subtitle is
                                // built.
                                PlayerBlock p = (PlayerBlock) model;
                                if (p == null) {
                                    break;
                                }
                                if (p.isCoach()) {
                                    model.subtitle = getString(R.string.Coach);
                                } else {
                                    // Each present field adds its piece: jersey 23, age 30, height
                                    // 6'8 and weight 250 give #23 | 30 yrs | 6'8 | 250 lbs, and
                                    // with no jersey number the text starts at 30 yrs.
                                    model.subtitle = String.format("%s%s%s%s",
                                            TextUtils.isEmpty(p.getJerseyNumber()) ? "" : "#" + p.getJerseyNumber() + " | ",
                                            TextUtils.isEmpty(p.getAge()) ? "" : p.getAge() + " yrs | ",
                                            TextUtils.isEmpty(p.getDisplayHeight()) ? "" : p.getDisplayHeight(),
                                            TextUtils.isEmpty(p.getWeight()) ? "" : " | " + p.getWeight() + " lbs");
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }

                tvName = (TextView) rootView.findViewById(R.id.title1);
                if (tvName != null) {
                    // The title is hidden when there is no model, no title text, or the model's
                    // hidetitle flag is set.
                    if (model == null || TextUtils.isEmpty(model.title) || model.hidetitle) {
                        tvName.setVisibility(View.GONE);
                    } else {
                        tvName.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvName, model.title);
                        showHeader = true;
                    }
                }

                tvSubtitle = (TextView) rootView.findViewById(R.id.title2);
                if (tvSubtitle != null) {
                    if (model == null || TextUtils.isEmpty(model.subtitle)) {
                        tvSubtitle.setVisibility(View.GONE);
                    } else {
                        tvSubtitle.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvSubtitle, model.subtitle);
                        showHeader = true;
                    }
                }

                tvTimestamp = (TextView) rootView.findViewById(R.id.title3);
                if (tvTimestamp != null) {
                    // displaySubMessage and sponsoredTitle are never assigned above, so title3 and
                    // title4 are hidden whenever those views exist.
                    if (model == null || TextUtils.isEmpty(displaySubMessage)) {
                        tvTimestamp.setVisibility(View.GONE);
                    } else {
                        tvTimestamp.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvTimestamp, displaySubMessage);
                        showHeader = true;
                    }
                }

                TextView tvSponsoredTitle = (TextView) rootView.findViewById(R.id.title4);
                if (tvSponsoredTitle != null) {
                    if (model == null || TextUtils.isEmpty(sponsoredTitle)) {
                        tvSponsoredTitle.setVisibility(View.GONE);
                    } else {
                        tvSponsoredTitle.setVisibility(View.VISIBLE);
                        tvSponsoredTitle.setText(sponsoredTitle);
                    }
                }
            }
            return showHeader;
        }

        public void bindImageView(View rootView) {
            int numImages = 1;
            int imageViewResources[] = {
                    R.id.mainImage
            };

            // The array is sized by numImages and filled from the id list, which has one entry,
            // mainImage.
            imageViews = new ImageView[numImages];
            if (imageViewResources != null) {
                for (int i = 0; i < imageViewResources.length; i++) {
                    imageViews[i] = (ImageView) rootView.findViewById(imageViewResources[i]);
                }
            }
            if (model == null || imageViews == null || imageViews.length == 0) {
                // Nothing to bind.
            } else {
                if (imageViews != null && imageViews.length > 0 && imageViews[0] != null) {
                    // The mainImage view must be a Volley NetworkImageView for this cast.
                    NetworkImageView niv = (NetworkImageView) imageViews[0];

                    if (niv != null) {
                        niv.setVisibility(View.VISIBLE);
                        try {
                            String imageUrl;
                            String imageStr = null;
                            // The joined string is the configured image base URL and the model
                            // path with a slash between, so base B and path p give B/p.
                            if (model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path)) {
                                imageStr = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), model.displayImage.path);
                            }
                            try {
                                // Without an image path, or when the joined string is not a valid
                                // URL, a fixed fallback string is used instead.
                                if (imageStr == null) {
                                    imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                                } else {
                                    // The joined URL is built only to check that it parses; the
                                    // URL actually loaded is the density-specific thumbnail from
                                    // ImageManager for the same path.
                                    new URL(imageStr);
                                    imageUrl = null;
                                    if (model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path)) {
                                        imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(model.displayImage.path);
                                    }
                                }
                            } catch (MalformedURLException e) {
                                imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";

                            }
                            Logger.e(mLogTag, "imageUrl: " + imageUrl);
                            // The same player_default drawable is given for both drawable
                            // arguments.
                            ImageManager.Instance.setNetworkViewImage(imageUrl, niv, R.drawable.player_default, R.drawable.player_default);
                        } catch (Exception e) {
                            // Any failure while resolving or loading the image is only logged, and
                            // the view stays visible.
                            Logger.e(mLogTag, "Exception while loading image");
                        }
                    }
                }
            }
        }


    }

    /**********************************************************************
     * FeedManager METHODS
     *********************************************************************/

    @Override
    public FeedManager getFeedManager() {
        // The feed manager is chosen by the shared config's type, so mConfig must be loaded in
        // onCreate before this is called.
        return GenericFeedManager1.getInstance(mConfig.getType());
    }

    @Override
    public int getLoaderId() {
        // Also the id passed to initLoader in onCreateView.
        return 0;
    }

    @Override
    public AdDestination getAdDestination() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.menu_schedule_feed, menu);

        // While loading, remove the refresh item.
        if (isLoading()) {
            // The refresh item is removed only while a load is in progress; the search item below
            // is removed every time.
            menu.removeItem(R.id.action_refresh);
        }

        if (true) {
            menu.removeItem(R.id.action_search);
        }
    }

    /**********************************************************************
     * SEARCH FILTERS
     *********************************************************************/

    /**
     * Name of Database columns this feed uses.  Keeping in a single spot simplifies maintenance
     * when database schema changes.
     */
    @Override
    protected String[] getFeedProjectionColumns() {
        // The user id is only checked and logged; it does not change the returned column list.
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e(mLogTag, "Error obtaining UserID");
        }
        String[] columns = {"_id", "model_def_id", "feed_item_id", "json", null, null, "group_type", null};
        return columns;
    }

    @Override
    protected String getFeedSelectionColumns() {
        StringBuilder sb = new StringBuilder();

        // For group value 3 and team 42 this builds group_type = 3 AND feed_sort_number_1 = 42;
        // values are written inline, so getFeedSelectionArgs returns null.
        sb.append("group_type" + " = " + String.valueOf(getFeedManager().getFeedGroupType().getValue()));
        sb.append(" AND " + "feed_sort_number_1" + " = " + mTeamID);

        Logger.d(mLogTag, "DB query selection: " + sb.toString());
        return sb.toString();
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        return null;
    }

    @Override
    protected String getFeedSortColumns() {
        // Rows sort by title ascending, with SQLite's NOCASE collation ignoring ASCII letter case.
        return "title" + " COLLATE NOCASE ASC";
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        // The refresh interval comes from config entry 212.
        return Config.Instance.getConfigIntVal(212);
    }
}
