/*
 * Builds the venue list from a cursor loader over ListProvider. onCreate prepares the feed manager
 * and adapter. onActivityCreated attaches the adapter and starts the loader. Each finished load
 * parses every row's json into VenueBlockData, passes the array to onDataUpdated, and only then
 * swaps the cursor into the adapter. onResume and onPause pair the feed manager's activation with
 * ad registration, and both use getAdDestination to decide whether ads apply.
 */
package com.symenix.android.venueinfo.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.activity.VenueDetailActivity;
import com.symenix.android.venueinfo.bll.VenueManager;
import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.ListProvider;

/**
 * List of the venue feed stored by its FeedManager; a tap opens the venue in VenueDetailActivity.
 * Subclasses choose the feed, loader, selection, adapter and list set-up through the same hooks
 * as ListGridFragmentFragment, and get every load as VenueBlockData in onDataUpdated.
 */
public class VenueListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView and used by initializeListView. A subclass that replaces onCreateView
     * must set it or also override initializeListView.
     */
    protected ListView mListView;
    protected CursorAdapter mAdapter;
    /**
     * Taken once in onCreate; onResume and onPause act on this same instance.
     */
    protected FeedManager mFeedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedManager = getFeedManager();
        mFeedManager.initialize();
        // The adapter starts without a cursor; the loader supplies one later.
        mAdapter = getListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_venue_list, container, false);
        mListView = (ListView) v.findViewById(android.R.id.list);
        return v;
    }

    /**
     * Runs after onCreateView, which subclasses replace, so the list and loader are set up either way.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeListView();
        // This uses the activity's loader manager, so getLoaderId must not clash with other
        // loaders of that activity. initLoader reuses an existing loader with the same id and
        // delivers its last result again.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The feed manager is activated before a refresh is nudged, and onPause deactivates it, so
        // it is active only while the fragment is resumed.
        mFeedManager.activate();
        mFeedManager.nudgeRefresh();
        // A null destination means the list shows no ads.
        if (getAdDestination() != null) {
            ((BaseActivity) getActivity()).registerForAds(getAdDestination(), AdPosition.Bottom);
        }
    }

    @Override
    public void onPause() {
        mFeedManager.deActivate();
        // Ads are unregistered under the same condition that registered them in onResume.
        if (getAdDestination() != null) {
            ((BaseActivity) getActivity()).unregisterFromAds();
        }
        // The base pause runs last, after the feed and ads have been shut down.
        super.onPause();
    }

    public FeedManager getFeedManager() {
        return VenueManager.getInstance();
    }

    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.Venue.getValue();
    }

    public AdDestination getAdDestination() {
        return AdDestination.VenueInfo;
    }

    protected CursorAdapter getListAdapter() {
        return new VenueCursorAdapter(getActivity());
    }

    protected void initializeListView() {
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Rows of this feed's group, hidden records excluded; the placeholders match
     * getFeedSelectionArgs in order.
     */
    protected String getFeedSelectionColumns() {
        // With group type 3, for example, this selects rows where group_type = "3" and rec_status
        // differs from the hidden status.
        return String.format("%s = ? AND %s != ?", "group_type", "rec_status");
    }

    protected String[] getFeedSelectionArgs() {
        // Both arguments are strings: the group type's numeric value, and the toString of the
        // hidden record status.
        return new String[] { String.valueOf(getFeedManager().getFeedGroupType().getValue()), DatabaseManager.DB_REC_STATUS.hidden.toString()};
    }

    /**
     * Called with the venues of every load, in list order; an empty load gives an empty array.
     */
    protected void onDataUpdated(VenueBlockData[] data) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs the _id column and the rows need only json. The newest start_date
        // comes first.
        return new CursorLoader(getActivity(), ListProvider.getContentUri(), new String[] { "_id", "json" },
                getFeedSelectionColumns(), getFeedSelectionArgs(), "start_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor gives an empty array, and the loop then never reads from it.
        VenueBlockData[] data = new VenueBlockData[cursor == null ? 0 : cursor.getCount()];
        Gson gson = new Gson();
        for (int i = 0; i < data.length; i++) {
            cursor.moveToPosition(i);
            // Every row is parsed here for onDataUpdated; the adapter parses the json again when
            // each row is bound.
            data[i] = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), VenueBlockData.class);
        }
        onDataUpdated(data);
        // Runs after onDataUpdated. changeCursor closes the cursor it replaces.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops and closes the held cursor, so the adapter keeps no reference to data the loader
        // is releasing.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a CursorAdapter the item is the cursor moved to that row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Intent intent = new Intent(getActivity(), VenueDetailActivity.class);
        intent.putExtra("data", json);
        // The raw json goes in "data", and the title is parsed from it separately for "TITLE".
        intent.putExtra("TITLE", new Gson().fromJson(json, VenueBlockData.class).getTitle());
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    /**
     * One venue_list_item row per venue, showing its title.
     */
    protected class VenueCursorAdapter extends CursorAdapter {

        public VenueCursorAdapter(Context context) {
            // Flags 0 turn off auto-requery and the content observer, so new data arrives only
            // through changeCursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.venue_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Parsed again on every bind, including when a recycled row is rebound.
            VenueBlockData venue = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), VenueBlockData.class);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(venue.getTitle());
        }
    }
}
