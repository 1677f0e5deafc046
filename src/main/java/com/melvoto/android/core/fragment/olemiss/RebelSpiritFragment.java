/*
 * Shows a roster-style list from RebelManager, reusing TeamInfoRosterFragment's RosterAdapter and
 * loading flow. When data is parsed, it reloads favorites, copies the parsed TalentPojo array into
 * its own list, and either creates the adapter or pushes the new data to it. Each row's first line
 * combines category and year, and the second line is always hidden. When offline, the progress bar
 * is hidden, and the network error dialog appears only if no rows are loaded.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.RebelManager;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RebelSpiritFragment extends TeamInfoRosterFragment implements AdapterView.OnItemClickListener {
    /**
     * The same list instance stays with the adapter for the fragment's lifetime. It is cleared and
     * refilled, never replaced.
     */
    private ArrayList<TalentPojo> rebelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rebelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_teamroster, container, false);
        mListView = (ListView) view.findViewById(R.id.teamRoster);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public RebelManager getFeedManager() {
        return RebelManager.getInstance();
    }

    @Override
    protected String getFeedSortColumns() {
        // In an SQL ORDER BY, COLLATE NOCASE and ASC apply only to the last column. The first two
        // columns use the default ordering.
        return "feed_sort_text_1,feed_sort_number_2,feed_sort_text_2 COLLATE NOCASE ASC";
    }

    @Override
    protected void onDataParsed() {
        getFavoritesFromDb();
        if (mData != null && mData.length > 0) {
            hideProgressBar();

            // Assumes mData holds a TalentPojo array whenever it is non-empty.
            TalentPojo[] listData = (TalentPojo[]) mData;
            List<TalentPojo> rebelSubList = Arrays.asList(listData);

            // Clearing and refilling keeps the list object the adapter already holds.
            rebelList.clear();
            rebelList.addAll(rebelSubList);

            if (mAdapter == null) {
                mAdapter = new TeamInfoRosterFragment.RosterAdapter(getActivity(), rebelList);
                mListView.setAdapter(mAdapter);
            }
            else {
                mAdapter.dataChanged(rebelList);
            }
        }
        checkNetworkAvailability();
    }

    @Override
    protected void setData(TalentPojo player, TextView text1, TextView text2) {
        if (text1 != null) {
            // Category "X" with year "Y" gives "X, Y". A missing category gives "Y" with no comma,
            // and a missing year gives "X".
            String stringText = String.format("%s%s",
                    TextUtils.isEmpty(player.getCategory()) ? "" : player.getCategory(),
                    TextUtils.isEmpty(player.getYear()) ? "" : TextUtils.isEmpty(player.getCategory()) ? player.getYear() : ", " + player.getYear());
            text1.setVisibility(TextUtils.isEmpty(stringText) ? View.GONE
                    : View.VISIBLE);

            text1.setText(stringText);
        }
        // The second text line is always hidden.
        text2.setVisibility(View.GONE);
    }

    @Override
    protected void checkNetworkAvailability() {

        if (getActivity() != null) {
            // When offline with no rows, the network error dialog is shown. When offline with
            // data, only the progress bar is hidden. When online, nothing changes here.
            if (!NetworkChangeReceiver.isNetworkAvailable(getActivity()) && rebelList.size() == 0) {
                hideProgressBar();
                networkErrorDialog();
            } else if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())){
                hideProgressBar();
            }
        }
    }
}
