/*
 * Lists team talents. updateListWithNewData, an override of the base list fragment, parses the
 * JSON strings it receives into TalentPojo objects on an AsyncTask. onDataParsed then copies them
 * into rosterList and into the TalentAdapter attached to the ListView. A progress bar is shown in
 * bindViews and hidden when data arrives, when a feed callback runs or when the network is
 * missing. When config flag 1021 is on, favourite ids are loaded from FavoriteManager on resume,
 * toggled per row with a checkbox and synced to the server on pause. Tapping a row serializes its
 * TalentPojo and starts a detail activity that reads it under TalentDetailFragment.KEY_EXTRA_DATA.
 */
package com.melvoto.android.core.fragment.tlg;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.tlg.TalentDetailActivity;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.TalentFeedManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.ui.ModelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment which displays Team Roaster details by calling Service API and updates screen accordingly
 *
 */

public class TalentListFragment extends ListGridFragmentFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = TalentListFragment.class.getName();
    /**
     * The adapter actually attached to mListView; it is created on the first parsed data and
     * reused afterwards.
     */
    protected TalentAdapter mAdapter;
    /**
     * Single backing list for TalentAdapter. onDataParsed clears and refills this same object, so
     * the adapter's reference stays valid. It can hold null entries for rows whose JSON failed to
     * parse.
     */
    private ArrayList<TalentPojo> rosterList;
    /**
     * Favourite talent ids, reloaded on resume and kept in step with checkbox toggles; while it is
     * null, bindFavouriteFunctionality leaves the checkboxes unbound.
     */
    protected ArrayList<Integer> myFavorite;
    /**
     * Set by visibleProgressBar; before that, hideProgressBar does nothing.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the list is created in onCreate, it outlives a recreated view, and bindViews can
        // then reattach the existing adapter instead of reloading.
        rosterList = new ArrayList<>();
    }

    /**
     * Initialize the fragment and bind it with its layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teamroster, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    /**
     * Initialize ListView and start loader to load list
     */
    protected void bindViews() {
        // The progress bar and mListView must be looked up before the loader starts or the adapter
        // is reattached, because onDataParsed and hideProgressBar use them.
        visibleProgressBar();
        setListView(getView());
        getFeedManager().invalidateRefresh();
        if (rosterList == null || rosterList.size() == 0) {
            runLoader();
        } else if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            hideProgressBar();
        }

        recordAnalyticsData();
    }

    /**
     * Record the Analytics data
     */
    private void recordAnalyticsData() {
        // Analytics runs only when config flag 1010 is on; the same flag gates the favourite add
        // and remove events in the adapter.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_TEAM_ROSTER);

        }
    }

    /**
     * Method will create loader
     */
    private void runLoader() {
        // An existing loader for this id is reset and restarted so it delivers again; otherwise a
        // new one is created. In both cases this fragment is the callback object.
        Loader loader = getLoaderManager().getLoader(getLoaderId());
        if (loader != null) {
            getLoaderManager().getLoader(getLoaderId()).reset();
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    /**
     * Synchronize local favorites and server favorite
     */
    @Override
    public void onPause() {
        super.onPause();
        // Flag 1021 also enables the favourite checkboxes and the reload on resume.
        if (Config.Instance.getConfigBoolVal(1021)) {
            syncFavorites();
        }
    }

    /**
     * Fetch local favorites and update favorite icons
     */
    @Override
    public void onResume() {
        super.onResume();
        // Favourites are reloaded before the adapter is notified, so rebound rows are checked
        // against the current ids.
        if (Config.Instance.getConfigBoolVal(1021)) {
            getFavoritesFromDb();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set update interval for read data
     * @return - interval value
     */
    @Override
    protected int getFeedAutoRefreshInterval() {
        return 1000000000;
    }

    /**
     * Synchronize local favorites and server favorite in background via a seperate thread
     */
    private static void syncFavorites() {
        // Runs on its own thread so the network call does not block onPause. Being static, the
        // thread holds no reference to the fragment. The response is only logged, and any
        // exception is printed.
        new Thread("TalentSyncFavorites") {
            public void run() {
                try {
                    ServiceResponse serviceResponse = FavoriteManager.Instance.syncFavouritesToServer();
                    Log.d(TAG, "run(): response = " + serviceResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * instance for talent feed manager
     * @return - instance of talent feed manager
     */
    @Override
    public FeedManager getFeedManager() {
        return TalentFeedManager.getInstance();
    }

    /**
     * loader id for TeamRoaster
     * @return - Loader Id
     */
    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.TeamRoster.getValue();
    }

    /**
     * Advertisement destination of this view
     * @return - advertisement destination enum
     */
    @Override
    public AdDestination getAdDestination() {
        return AdDestination.TeamRoster;
    }

    /**
     * Columns used to sort the feed
     * @return - column name return as sorting criteria
     */
    @Override
    protected String getFeedSortColumns() {
        return "";
    }

    /**
     * List adapter to hold list data
     * @return - List adapter
     */
    @Override
    protected CursorAdapter getListAdapter() {
        // Given to the base class with no cursor; its bindView is empty, and the visible rows come
        // from TalentAdapter.
        return new RosterJsonCursorAdapter(getActivity(), null, 0);
    }

    /**
     * call methon upon advertisement view update
     */
    @Override
    protected void onAdsUpdated() {

    }

    /**
     * Method will calls when parsing finished for background data read operation
     * It will pass parsed data to adapter and update list
     */
    protected void onDataParsed() {
        // Acts only with an attached activity and at least one entry. A null or empty result
        // leaves the progress bar to checkNetworkAvailability or the feed callbacks. Example:
        // three strings where the second fails to parse give rosters {a, null, c}, and all three
        // slots, the null included, are copied into rosterList.
        if (getActivity() != null && mData != null && mData.length > 0) {
            hideProgressBar();
            TalentPojo rosters[] = (TalentPojo[]) mData;
            rosterList.clear();
            for (int i = 0; i < rosters.length; i++) {
                rosterList.add(rosters[i]);
            }
            if (mAdapter == null) {
                mAdapter = new TalentAdapter(getActivity(), rosterList);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.dataChanged(rosterList);
            }

        }
    }

    protected void getFavoritesFromDb() {
        // Guarantees myFavorite is non-null after resume, so checkboxes are still bound when no
        // favourites are stored.
        myFavorite = FavoriteManager.Instance.getMyFavorites();
        if (myFavorite == null) {
            myFavorite = new ArrayList<>();
        }
    }
    @Override
    protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
        // doInBackground parses off the main thread; onPostExecute runs on the main thread, where
        // mData, mUpdating and the views can be changed.
        new AsyncTask<Integer, Integer, TalentPojo[]>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected TalentPojo[] doInBackground(Integer... args) {
                TalentPojo[] result = null;
                // The result has one slot per input string; a string that throws
                // JsonSyntaxException is logged and its slot stays null. Null or empty input gives
                // a null result, which onDataParsed ignores.
                if (jsonArr != null && jsonArr.length != 0) {
                    result = new TalentPojo[jsonArr.length];

                    for (int i = 0, count = jsonArr.length; i < count; i++) {
                        try {
                            result[i] = (TalentPojo) createModelFromJson(modelType, groupType, jsonArr[i]);
                        } catch (JsonSyntaxException jse) {
                            Logger.logException(mLogTag, jse);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(TalentPojo[] result) {
                mData = result;
                mUpdating = false;
                onDataParsed();
                checkNetworkAvailability();
            }
        }.execute(0);
    }

    /**
     * Initialize listview
     * @param view - fragment or view view, which contains listview
     */
    public void setListView(View view) {
        // The fragment itself receives scroll events.
        mListView = (ListView) view.findViewById(R.id.teamRoster);
        mListView.setOnScrollListener(this);
    }

    /**
     * Internal object to store list item view data
     */
    public class TalentViewHolder extends ListGridFragmentFragment.ViewHolder {
        /**
         * Filled once per new row in getView and reused through the view's tag; roster is set only
         * by RosterJsonCursorAdapter.instantiateModel.
         */
        public NetworkImageView playerThumb;
        public TextView playerName,playerJerseyNum,playerPosition;
        public String json;
        protected TalentPojo roster;
        public CheckBox favChkBox;

        public void setRoster(TalentPojo exhibitor) {
            this.roster = exhibitor;
        }

        public TalentPojo getRoster() {
            return this.roster;
        }

    }

    /**
     * custom list adapter to bind data to View
     */
    public class TalentAdapter extends BaseAdapter {

        /**
         * Replaced by dataChanged. In this fragment, both the constructor and dataChanged are
         * given the rosterList object.
         */
        protected List<TalentPojo> datalist;
        protected Context ctx;
        public TalentAdapter(Context context, List<TalentPojo> data) {
            this.datalist = data;
            this.ctx=context;
        }

        public void dataChanged(List<TalentPojo> data) {
            this.datalist = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A position outside the list gives a null player, and the row is then left unbound.
            final TalentPojo player = getItem(position);
            final TalentViewHolder vh;
            // New rows look up their views once and store the holder as the tag; recycled rows
            // reuse it, so every row must come from getLayoutForView.
            if (v == null) {
                vh=new TalentViewHolder();
                v = getLayoutForView(ctx);
                vh.playerName = (TextView) v.findViewById(R.id.tvPlayerName);
                vh.playerJerseyNum = (TextView) v.findViewById(R.id.tvPos);
                vh.playerPosition = (TextView) v.findViewById(R.id.tvHeight);
                vh.playerThumb = (NetworkImageView) v.findViewById(R.id.playerThumb);
                vh.favChkBox=(CheckBox)v.findViewById(R.id.checkb);
                v.setTag(vh);

            } else {
                vh = (TalentViewHolder)v.getTag();
            }
            if(player!=null) {
                bindPlayerName(vh, player);
                bindListThumb(vh, player);
                // Without flag 1021, the checkbox keeps whatever state the layout or an earlier
                // binding gave it.
                if (Config.Instance.getConfigBoolVal(1021)) {
                    bindFavouriteFunctionality(vh, player);
                }
            }
            // Re-serialized on each bind, so a recycled row always opens the talent it currently
            // shows.
            setAtheleteDetailListenrer(v,new Gson().toJson(getItem(position)));
            return v;
        }

        protected void bindListThumb(TalentViewHolder vh, TalentPojo player) {
            if (vh != null) {
                if (vh.playerThumb != null) {
                    try {
                        // A null display image passes a fixed literal instead of a path.
                        // Exceptions from building the URL or setting the image are printed and do
                        // not stop the rest of the row from binding.
                        ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecThumbUrl(player.displayImage == null ? "dfasassf" : player.displayImage.getPath()),
                                vh.playerThumb,
                                R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        protected void bindPlayerName(TalentViewHolder vh, TalentPojo player) {
            if (vh != null) {
                if (vh.playerName != null) {
                    vh.playerName.setText(TextUtils.isEmpty(player.getTitle())?"":player.getTitle());
                }

            }
        }

        private void bindFavouriteFunctionality(final TalentViewHolder vh, final TalentPojo player) {
            if(vh.favChkBox!=null && myFavorite!=null) {
                boolean isChecked=myFavorite.contains(player.getId());
                // The old listener is detached before setChecked because, on a recycled row,
                // setChecked would otherwise fire the previous row's listener and add or remove
                // that other talent.
                vh.favChkBox.setOnCheckedChangeListener(null);
                vh.favChkBox.setChecked(isChecked);
                vh.favChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FavoriteManager favoriteManager = FavoriteManager.Instance;
                        if (isChecked) {
                            // The local id list and analytics change only when FavoriteManager
                            // reports success; on failure the checkbox is set back.
                            if (favoriteManager.addToFavorite(player.getId())) {
                                myFavorite.add(player.getId());

                                // analytics: add to favorite
                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    Map<AnalyticsEventProperty, String> biParameters = new HashMap<AnalyticsEventProperty, String>();
                                    biParameters.put(AnalyticsEventProperty.msg, AnalyticsEvent.ACTION_ADD_TO_MY_FAVORITES.toString());
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.mobile_apps, biParameters);
                                }
                            } else {
                                //Favorite add/remove is not successful.
                                //Set Favorite checkbox state accordingly.
                                vh.favChkBox.setChecked(false);
                            }
                        } else {
                            if (favoriteManager.removeFromFavorite(player.getId())) {
                                // Boxing the id selects List.remove(Object), so the matching id is
                                // removed rather than the element at that index.
                                myFavorite.remove(new Integer(player.getId()));

                                // analytics: remove from favorite
                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    Map<AnalyticsEventProperty, String> biParameters = new HashMap<AnalyticsEventProperty, String>();
                                    biParameters.put(AnalyticsEventProperty.msg, AnalyticsEvent.ACTION_REMOVE_FROM_MY_FAVORITES.toString());
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.mobile_apps, biParameters);
                                }
                            } else {
                                //Favorite add/remove is not successful.
                                //Set Favorite checkbox state accordingly.
                                vh.favChkBox.setChecked(true);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return (this.datalist != null) ? this.datalist.size() : 0;
        }

        @Override
        public TalentPojo getItem(int arg0) {
            // A missing list or an out-of-range position gives null, which getView handles by
            // skipping the bind.
            return (this.datalist != null &&
                    arg0 >= 0 &&
                    arg0 < this.datalist.size()) ? this.datalist.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id; out of range gives 0.
            return (this.datalist != null &&
                    arg0 >= 0 &&
                    arg0 < this.datalist.size()) ? arg0 : 0;
        }
    }

    /**
     * Pass player list item layout
     * @param context
     * @return - layout view for list item
     */
    protected View getLayoutForView(Context context) {
        // Inflated with no parent, so the ListView applies its own layout params to the row.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View x = inflater.inflate(R.layout.row_team_olemiss_roster, null);
        return x;
    }

    /**
     * The JSON captured at bind time goes to the detail screen, whose onCreate finishes the
     * activity if the string is empty.
     */
    protected void setAtheleteDetailListenrer(View v, final String data){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data!=null) {
                    Intent intent = new Intent(getActivity(), getDetailViewClass());
                    intent.putExtra(TalentDetailFragment.KEY_EXTRA_DATA, data);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the class name configured on TalentFeedManager when it is non-empty. An empty name, a
     * name that Class.forName cannot find, or a different feed manager all fall back to
     * TalentDetailActivity.
     */
    private Class getDetailViewClass() {
        Class cvClass=null;
        if(getFeedManager() instanceof TalentFeedManager){
            try {
                if(!TextUtils.isEmpty(((TalentFeedManager) getFeedManager()).getDetailViewClass())){
                    cvClass=Class.forName(((TalentFeedManager) getFeedManager()).getDetailViewClass());
                }else{
                    cvClass = TalentDetailActivity.class;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                cvClass = TalentDetailActivity.class;
            }
        }else{
            cvClass = TalentDetailActivity.class;
        }

        return cvClass;
    }

    /**
     * parse/De Serialize data which is read via API call
     * custom Talent model class holds data
     * @param type - modal type
     * @param feedGroupType - feed data identifier
     * @param json - string which contains roaster information in json format
     * @return - TalentPojo which holds data
     * @throws JsonSyntaxException
     */
    @Override
    protected TalentPojo createModelFromJson(ModelType type, FeedManager.FeedGroupType feedGroupType, String json) throws JsonSyntaxException {
        // A malformed string throws JsonSyntaxException, which updateListWithNewData catches per
        // item.
        Gson gson=new Gson();
        TalentPojo item =gson.fromJson(json, TalentPojo.class);
        return item;
    }

    /**
     * de-serialize cursor based roster model
     */
    public class RosterJsonCursorAdapter extends ListGridFragmentFragment.JsonCursorAdapter {
        public RosterJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
       }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View x = inflater.inflate(R.layout.row_team_olemiss_roster, null);
        return x;
    }
        @Override
        protected ListGridFragmentFragment.ViewHolder getViewHolder(View view) {
            // Reuses the holder stored in the view's tag or returns a new one; the new holder is
            // not stored back on the view.
            TalentViewHolder vh = (TalentViewHolder)view.getTag();
            if (vh == null) {
                vh = new TalentViewHolder();
            }
            return vh;
       }

        @Override
        protected TalentPojo instantiateModel(Cursor cursor, ListGridFragmentFragment.ViewHolder vh, String json) {
            TalentPojo rosterModel=null;
            try {
                // The base class builds the model, and the model is also kept on the holder. Any
                // exception, including a ClassCastException from a holder or model of another
                // type, is logged and gives null.
                rosterModel = (TalentPojo) super.instantiateModel(cursor, vh, json);
                TalentViewHolder vh2 = (TalentViewHolder) vh;
                vh2.setRoster(rosterModel);
            } catch (Exception e) {
                Logger.e("Unknown Exception while de-serializing RebelSpirit json.");
                Logger.logException(e);
                e.printStackTrace();
                rosterModel = null;
            }
            return rosterModel;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public void bindView(View v, Context ctx, Cursor cursor) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Hide the progress bar once the feed update has finished
     */
    @Override
    protected void onFeedUpdateError() {
        // Each feed error or completion callback hides the progress bar after the base handling,
        // so the bar does not stay visible when no data is parsed.
        super.onFeedUpdateError();
        hideProgressBar();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        hideProgressBar();
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        hideProgressBar();
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        hideProgressBar();
    }

    protected void visibleProgressBar() {
         // Stores the bar for hideProgressBar; getView() must already be non-null, so this runs
         // only after the view is created.
         progressBar=(ProgressBar)getView().findViewById(R.id.progressBar);
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    protected void hideProgressBar() {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }

    }
    protected void checkNetworkAvailability() {
        if(getActivity()!= null){
            // Offline with an empty list hides the bar and shows the error dialog, and offline
            // with data only hides the bar. Online leaves the bar for onDataParsed or a feed
            // callback to hide.
            if ( !NetworkChangeReceiver.isNetworkAvailable(getActivity()) && rosterList.size()==0) {
                hideProgressBar();
                networkErrorDialog();
            }else if(!NetworkChangeReceiver.isNetworkAvailable(getActivity())){
                hideProgressBar();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates this fragment's own menu without calling the superclass.
        inflater.inflate(R.menu.fragment_talent, menu);
    }
}
