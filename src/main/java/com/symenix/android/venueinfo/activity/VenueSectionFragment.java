/*
 * Shows one venue section as a parallax list built on the inherited feed-list machinery. Rows come
 * from the "section" feed, filtered to the row whose title equals the action bar title. When data
 * arrives, onDataUpdated stores it and setUpSectionData builds a VenueSectionManger from the first
 * block, which binds the list and owns its header view. The header of any earlier manager is
 * removed first, and onResume asks the current manager to refresh its list data.
 */
package com.symenix.android.venueinfo.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.bll.VenueManager;
import com.symenix.android.venueinfo.fragment.VenueListFragment;
import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.symenix.android.venueinfo.ui.VenueSectionManger;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

public class VenueSectionFragment extends VenueListFragment {

    private VenueBlockData[] sectionData;
    private VenueSectionManger sectionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must supply lvVenue as a ParallaxListView, because setUpSectionData casts
        // mListView to that type.
        View v = inflater.inflate(R.layout.activity_venue_info_with_parallaxheader, null, false);
        mListView = (ListView) v.findViewById(R.id.lvVenue);
        return v;
    }

    @Override
    public FeedManager getFeedManager() {
        // Calling this also sets VenueManager's static feed name and group type, so every other
        // holder of the shared manager switches to the section feed. If the name changed, a new
        // manager instance is created.
        return VenueManager.getInstance("section", FeedManager.FeedGroupType.Section);
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.Section.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return null;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        return new VenueSectionAdapter(getActivity(),null,0);
    }

    @Override
    protected void initializeListView() {
    }

    private class VenueSectionAdapter extends CursorAdapter {

        public VenueSectionAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }
    }

    @Override
    protected String getFeedSelectionColumns() {
        // Builds "title = ? AND  feed_name = ? COLLATE NOCASE". The collation applies only to the
        // feed_name comparison, so the title must match case-sensitively. Its placeholders are
        // filled in the order of getFeedSelectionArgs.
        return  String.format("%s = ? AND  %s = ? COLLATE NOCASE", "title", "feed_name");
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        // The first argument is the action bar title when the fragment is attached and the title
        // is non-empty, otherwise the fixed literal. The second is the manager's feed name,
        // matching the two placeholders above.
        return new String[] {
                isAdded() && !TextUtils.isEmpty(((AppCompatActivity)getActivity()).getSupportActionBar().getTitle()) ?
                        (String)((AppCompatActivity)getActivity()).getSupportActionBar().getTitle() : "abcdefgh",
                getFeedManager().getFeedNameString()
        };
    }

    @Override
    protected void onDataUpdated(VenueBlockData[] data) {
        sectionData = data;
        setUpSectionData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fragment will inherit Activity menu. No need to set up a specific menu here.
    }

    private void setUpSectionData() {
        // Null or empty data, or a detached fragment, leaves the current manager and header as
        // they are. Data that arrives while detached is therefore not shown until the next update.
        if (sectionData != null && sectionData.length > 0) {
            if(this.isAdded()) {
                // Removing the old header before building a new manager keeps repeated updates
                // from stacking headers on the list.
                if (sectionManager != null && sectionManager.getHeaderView() != null) {
                    mListView.removeHeaderView(sectionManager.getHeaderView());
                }
                // Only the first block is used. The static-section check is given the intent URI.
                sectionManager = new VenueSectionManger(sectionData[0], (ParallaxListView)mListView, getActivity(), VenueSectionManger.validateStaticSection(getIntentUri()));
                sectionManager.bindListView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first data arrives there is no manager, so nothing is refreshed.
        if (sectionManager != null) {
            sectionManager.notifyListData();
        }
    }
}
