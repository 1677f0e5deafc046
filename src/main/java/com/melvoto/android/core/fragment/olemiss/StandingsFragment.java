/*
 * Shows conference standings in a list with two levels of sticky headers, one for conferences and
 * one for divisions, loaded through the base fragment's loader. runLoader destroys and re-creates
 * the Standings loader, then nudges StatsManager with the same request type and endpoint. It runs
 * when the view is created, on pull-to-refresh, and on each tick of the timer set up by
 * scheduleUpdateDataTimer. Results reach updateUI, which hands them to StandingsAdapter. The
 * adapter flattens them into one row list where each element's class picks its layout and header
 * level. onPause cancels the timer.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickyHeaderListView;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.olemiss.standings.Division;
import com.melvoto.android.core.sal.olemiss.standings.SectionHeaderData;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.standings.Team;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StandingsFragment extends StatsBaseFragment<StandingsData[]> {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passed to both initLoader and nudgeRefresh. onCreateView overwrites it from a string
     * resource when the stats helper reports the static type. Otherwise it holds whatever
     * setEndpointUrl stored, which may be null.
     */
    private String endpointData;

    private DoubleStickyHeaderListView listView;
    private StandingsAdapter adapter;
    private View headerView;

    /**
     * Non-null only while a repeating refresh is scheduled; onPause resets it so a later
     * scheduleUpdateDataTimer call can create a new timer.
     */
    private Timer updateDataTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standings, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);

        // The guard tolerates a layout without a pullToRefresh view; hideProgress makes the same
        // check.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    runLoader();
                }
            });
        }

        // This runs at each view creation, so for the static type it replaces any URL given
        // earlier through setEndpointUrl.
        if (BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.STATIC.getValue()) {
            endpointData = getString(R.string.standings);
        }

        // Loading starts before onActivityCreated creates the adapter; updateUI ignores results
        // that arrive while the adapter is still null.
        runLoader();

        return view;
    }

    private void runLoader() {
        // LoaderManager.initLoader reuses an existing loader with the same id, so destroying it
        // first forces a fresh loader that picks up the current endpointData.
        getActivity().getSupportLoaderManager().destroyLoader(StatsBaseFragment.LoaderID.Standings.getValue());

        initLoader(LoaderID.Standings.getValue(), StatsRequestType.StandingsSports, endpointData, false, 0);
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, endpointData);
    }

    @Override
    protected void scheduleUpdateDataTimer(int timeInSec) {
        // Only one timer exists at a time, and a zero or negative interval schedules nothing. For
        // example, timeInSec 30 gives a first run after 30000 ms and then one every 30000 ms.
        if (updateDataTimer == null && timeInSec > 0) {

            updateDataTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the reload is posted
                    // back to the UI thread where the loader and views are used.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runLoader();
                        }
                    });

                }
            };
            updateDataTimer.schedule(timerTask, timeInSec * 1000, timeInSec * 1000);
        }
    }

    /**
     * Takes effect at the next runLoader; for the static stats type, onCreateView replaces it.
     */
    public void setEndpointUrl(String url) {
        endpointData = url;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops future reloads while paused; clearing the field lets
        // scheduleUpdateDataTimer start a new timer afterwards.
        if (updateDataTimer != null) {
            updateDataTimer.cancel();
            updateDataTimer = null;
        }
    }

    @Override
    protected void hideProgress() {
        // Only stops the pull-to-refresh spinner, and only if it is showing.
        if (mSwipeRefreshLayout != null
                && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here because getView returns the hierarchy built in onCreateView.
        headerView = (View)getView().findViewById(R.id.header_view);
        listView = (DoubleStickyHeaderListView) getView().findViewById(R.id.listView);

        adapter = new StandingsAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void updateUI(StandingsData[] standingsData) {
        // Null or empty results leave the previous rows and header visibility as they were.
        if (standingsData != null && standingsData.length > 0 && adapter != null) {
            headerView.setVisibility(View.VISIBLE);
            adapter.setData(standingsData);
        }
    }

    /**
     * Rows are the data objects themselves. The bound on T lets setData write headerId and
     * headerText on each one, and its unchecked casts assume StandingsData, Division and Team all
     * fit that bound.
     */
    private class StandingsAdapter<T extends SectionHeaderData> extends BaseAdapter implements DoubleStickHeadersListAdapter {

        class ViewHolder {
            TextView txt_header_team;
            TextView txt_division;

            TextView txt_teamname;
            TextView txt_conf;
            TextView txt_all;
        }

        private final Activity activity;
        private final LayoutInflater inflater;

        private ArrayList<T> dataList;

        /**
         * Besides choosing layouts, these values are returned as header levels by getHeaderLevel:
         * 0 for conferences, 1 for divisions, 2 for team rows.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DIVISION_HEADER = 1;
        private static final int TYPE_DATA_ROW = 2;

        StandingsAdapter(Activity activity) {
            this.activity = activity;
            inflater = this.activity.getLayoutInflater();
            dataList = new ArrayList<>();
        }

        // Flattens conferences, their divisions and teams into one row list, each tagged with its conference.
        public void setData(StandingsData[] standingsData) {
            // A null array keeps the current rows and sends no change notification.
            if (standingsData != null) {
                dataList.clear();
                for (int i = 0; i < standingsData.length; i++) {

                    // A conference with an empty name or null divisions is skipped together with
                    // its teams, as is a division whose teams list is null. Example: conference A
                    // with two divisions of 3 and 2 teams, then B with no name, gives 8 rows (A,
                    // division, 3 teams, division, 2 teams), all with headerId 0.
                    if(!TextUtils.isEmpty(standingsData[i].getConference()) && standingsData[i].getDivisions() != null) {
                        dataList.add((T)standingsData[i]);
                        // headerId is the array index, not a row position, so a skipped conference
                        // leaves a gap in the ids. The fields are written on the shared data
                        // objects, so passing them in again overwrites them.
                        dataList.get(dataList.size()-1).headerId = i;
                        dataList.get(dataList.size()-1).headerText = standingsData[i].getConference();

                        for (int divPos = 0; divPos < (standingsData[i].getDivisions().size()); divPos++) {
                            if (standingsData[i].getDivisions().get(divPos).getTeams() != null) {
                                dataList.add((T)standingsData[i].getDivisions().get(divPos));
                                dataList.get(dataList.size()-1).headerId = i;
                                dataList.get(dataList.size()-1).headerText = standingsData[i].getConference();

                                for (int teamPos = 0; teamPos < standingsData[i].getDivisions().get(divPos).getTeams().size(); teamPos++) {
                                    dataList.add((T)standingsData[i].getDivisions().get(divPos).getTeams().get(teamPos));
                                    dataList.get(dataList.size()-1).headerText = (standingsData[i].getConference());
                                    dataList.get(dataList.size()-1).headerId = i;
                                }
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            Object data = getItem(position);
            // The type comes from the runtime class; anything that is neither StandingsData nor
            // Division is drawn as a team row.
            return data instanceof StandingsData ? TYPE_HEADER : data instanceof Division ? TYPE_DIVISION_HEADER : TYPE_DATA_ROW;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover all three types so the list recycles each row only into a view of the
            // same type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            int viewType = getItemViewType(position);

            // A recycled view always has the same type as this row, so its holder already carries
            // the fields this switch sets.
            if (convertView == null) {
                holder = new ViewHolder();

                switch (viewType) {
                    case TYPE_HEADER:
                        // With a null root the attachToRoot flag is ignored, and the inflated row
                        // itself is returned.
                        convertView = inflater.inflate(R.layout.row_standings_header, null, true);
                        holder.txt_header_team = (TextView) convertView.findViewById(R.id.txt_header_team);
                        break;
                    case TYPE_DIVISION_HEADER:
                        convertView = inflater.inflate(R.layout.row_standings_divison, null, false);
                        holder.txt_division = (TextView) convertView.findViewById(R.id.txt_division);
                        break;
                    case TYPE_DATA_ROW:
                        convertView = inflater.inflate(R.layout.row_standings_team, null, false);
                        holder.txt_teamname = (TextView) convertView.findViewById(R.id.txt_teamname);
                        holder.txt_conf = (TextView) convertView.findViewById(R.id.txt_conf);
                        holder.txt_all = (TextView) convertView.findViewById(R.id.txt_all);
                        break;
                    default:
                        break;
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (viewType) {
                case TYPE_HEADER:
                    if(getItem(position) instanceof StandingsData) {
                        StandingsData standing = (StandingsData)getItem(position);
                        holder.txt_header_team.setText(TextUtils.isEmpty(standing.getConference()) ? "" : standing.getConference());
                    }
                    break;
                case TYPE_DIVISION_HEADER:
                    if(getItem(position) instanceof Division) {
                        Division division = (Division)getItem(position);
                        holder.txt_division.setText(division != null && !TextUtils.isEmpty(division.getDivisionName()) ? division.getDivisionName() : "");
                    }
                    break;
                case TYPE_DATA_ROW:
                    if(getItem(position) instanceof Team) {
                        Team team = (Team)getItem(position);
                        // Missing values become empty strings, so a recycled row never keeps the
                        // previous team's text.
                        holder.txt_teamname.setText(team != null && !TextUtils.isEmpty(team.getTeamName()) ? team.getTeamName() : "");
                        holder.txt_conf.setText(team != null && !TextUtils.isEmpty(team.getConf()) ? team.getConf() : "");
                        holder.txt_all.setText(team != null && !TextUtils.isEmpty(team.getAll()) ? team.getAll() : "");
                    }
                    break;
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public int getHeaderLevel(int position) {
            // The header level mirrors the view type, so conference rows sit above division rows,
            // which sit above team rows.
            return getItemViewType(position);
        }
    }
}
