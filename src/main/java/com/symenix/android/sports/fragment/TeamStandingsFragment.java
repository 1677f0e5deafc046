/*
 * Shows a team's league standings, either as a ListView fed by the nested adapter or as rows built
 * directly into static and scrollable LinearLayouts, depending on which views the inflated layout
 * contains. Data arrives through updateUI, which posts a task that hands the standings list to the
 * adapter and then rebuilds both linear layouts from that same list. Because the adapter may sort
 * that list in place, the linear layouts see the sorted order. Two toggle buttons switch the
 * adapter between division and conference grouping, and a config object shared by all instances
 * chooses the layout style and the value shown in the first column.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.TeamStandingsFragmentConfig;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.Standing;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends the stats base fragment typed to TeamInfo; mStatsSrc, StatsSource, initLoader and
 * isBaseballApp are used here but declared in that base.
 */
public class TeamStandingsFragment extends StatsBaseFragment<TeamInfo> {

    private final String mLogTag = "TEAM_STANDINGS_FRAGMENT";
    /**
     * Static, so it is loaded once and seen by every instance; while it is null, onCreateView uses
     * style 1 and getSeeding shows seeds.
     */
    private static TeamStandingsFragmentConfig mConfig;

    /**
     * Ordinals double as the adapter's view types, so getViewTypeCount returns the number of
     * constants and adding a constant adds a view type.
     */
    enum RowType {GroupDisplayName, ListHeaderItem, ListNormalItem, ListSpecialItem}
    enum StandingsMode {Division, Conference}

    /**
     * Created in onCreate and attached to each new list view in onCreateView, so it outlives view
     * recreation.
     */
    private StandingsAdapter mAdapter;
    private ToggleButton mBtnConf, mBtnDiv;

    /**
     * Set in onCreateView; either stays null when the chosen layout lacks that container, and the
     * posted rebuild skips a null one.
     */
    LinearLayout mStaticLayout = null;
    LinearLayout mDynamicLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the config once, shared by all instances
        if(mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_team_standings_config, TeamStandingsFragmentConfig.class);
        }
        // super.onCreate should be called after config is set to be available
        super.onCreate(savedInstanceState);

        // Starts with no list, so getCount returns 0 until dataChanged supplies standings.
        mAdapter = new StandingsAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }

    private boolean isVisibleToUser = false;
    /**
     * Latest data from updateUI; the posted task reads this field when it runs instead of
     * capturing a value, so a late task shows the newest data.
     */
    private TeamInfo teamInfo;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and posted tasks
     * run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void updateUI(TeamInfo data) {
        this.teamInfo = data;
        // When the fragment is not added, the data is only stored here and the posted rebuild is
        // not scheduled.
        if(isAdded()) {
            executeHandler();
        }
    }

    private void executeHandler() {
        // Posting defers the rebuild until the looper reaches it, after whatever work is currently
        // running.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (teamInfo != null) {
                    // dataChanged runs before the layouts are built: with sorting enabled it sorts
                    // this same list in place, and the builders below iterate it.
                    TeamStandingsFragment.this.mAdapter.dataChanged(teamInfo.standings);
                } else {
                    TeamStandingsFragment.this.mAdapter.dataChanged(null);
                }
                if (teamInfo != null) {
                    // getActivity is checked because building the rows gets the layout inflater
                    // from the activity.
                    if (mStaticLayout != null && getActivity() != null) {
                        buildStaticViews(mStaticLayout, teamInfo.standings, false);
                    }
                    if (mDynamicLayout != null && getActivity() != null) {
                        // The scrollable variant also fills column headers and full data columns,
                        // not just logo and seed.
                        buildStaticViews(mDynamicLayout, teamInfo.standings, true);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen-view and event tracking run only when config boolean 1010 is set.
        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Standings", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Standings", getActivity());
            AnalyticsManager.Instance.trackGoogleEventWithValue("Team", "View Standings", "Standings", 1L, 0, "", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Style 1 selects the list-view layout and any other value the dynamic layout; a missing
        // config falls back to 1.
        int styleType = mConfig == null ? 1 : mConfig.getStyleType();

        int layoutFilePath = styleType == 1 ? R.layout.fragment_teamstandings : R.layout.fragment_teamstandings_dynamic;;
        View view = inflater.inflate(layoutFilePath, container, false);
        mBtnConf = (ToggleButton)view.findViewById(R.id.btnConf);
        mBtnDiv = (ToggleButton)view.findViewById(R.id.btnDiv);
        // Null-checked because only some layouts contain the list view.
        ListView lv = (ListView)view.findViewById(R.id.teamStandings);
        if(lv != null)
            lv.setAdapter(mAdapter);

        // The same null check is repeated for each button, since a layout may carry neither
        // toggle.
        if(mBtnConf != null) {
            // Each button sets both states explicitly so the pair stays mutually exclusive.
            // changeMode ignores a repeat of the current mode, and the buttons keep their states.
            mBtnConf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.changeMode(StandingsMode.Conference);
                    mBtnConf.setChecked(true);
                    mBtnDiv.setChecked(false);
                }
            });
        }

        if(mBtnDiv != null) {
            mBtnDiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.changeMode(StandingsMode.Division);
                    mBtnDiv.setChecked(true);
                    mBtnConf.setChecked(false);
                }
            });
        }

        // findViewById returns null when the inflated layout lacks the id, which is what the
        // rebuild task tests for.
        mStaticLayout = (LinearLayout)view.findViewById(R.id.staticLayout);
        mDynamicLayout = (LinearLayout)view.findViewById(R.id.dynamicLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the base class's loader for team info under the standings loader ID.
        initLoader(StatsBaseFragment.LoaderID.TeamStandings.getValue(), StatsRequestType.TeamInfo);
    }

    /**
     * Chooses the first-column value: the team's points when a config exists and its column-1
     * field is not 1, otherwise a seed. For NBA in conference mode the seed is the conference
     * seed, and every other case uses dseed. A null standing gives 0. The comparator also calls
     * this, so it sets the order of teams within a group.
     */
    private double getSeeding(Standing data, StandingsMode mode) {
        double ret = 0;
        if(mConfig != null && mConfig.getColumn1Field() != 1) {
            if(data != null) {
                ret = data.points;
            }
        } else {
            if(data != null) {
                ret = mStatsSrc == StatsSource.NBA && mode == StandingsMode.Conference ? data.seed : data.dseed;
            }
        }
        return ret;
    }

    /**
     * A value of -1 marks an unknown count; callers show it as blank.
     */
    private int getGP(Standing data) {
        return data.games;
    }

    /**
     * Rebuilds a linear layout from scratch, always grouped by division, whatever the toggles
     * show. A header row precedes each new group, detected by a case-insensitive name change, and
     * the team whose id matches StatsManager's team id gets the special row layout.
     */
    private void buildStaticViews(LinearLayout container, List<Standing> standings, boolean scrollable) {
        StandingsMode mode = StandingsMode.Division;
        String teamId = StatsManager.Instance.getTeamid();
        String currGroupName, groupName = "";
        // Clearing first keeps repeated rebuilds from stacking duplicate rows.
        container.removeAllViews();

        // Creates rows for each item based on row type
        for(int ii = 0; ii < standings.size(); ii++) {
            Standing std = standings.get(ii);
            currGroupName = mode == StandingsMode.Division ? std.divName : std.confName;
            if(currGroupName == null) {
                currGroupName = "";
            }

            if(groupName.compareToIgnoreCase(currGroupName) != 0) {
                groupName = currGroupName;

                View view;
                if(scrollable) {
                    view = buildScrollableView(mode, RowType.ListHeaderItem, std);
                } else {
                    view = buildStaticView(mode, RowType.ListHeaderItem, std);
                }
                container.addView(view);
            }

            View view;
            if(scrollable) {
                view = buildScrollableView(mode, std.teamId.equals(teamId) ? RowType.ListSpecialItem : RowType.ListNormalItem, std);
            } else {
                view = buildStaticView(mode, std.teamId.equals(teamId) ? RowType.ListSpecialItem : RowType.ListNormalItem, std);
            }
            // Stripes follow the standing's index rather than the row count, so header rows don't
            // shift them: index 0 white, 1 divider, 2 white.
            view.setBackgroundColor(getResources().getColor(ii % 2 == 1 ? R.color.colorDivider : R.color.colorWhite));
            container.addView(view);
        }

    }

    private View buildDynamicViews(Context ctx, List<String> data) {
        LinearLayout lloverall = new LinearLayout(ctx);
        lloverall.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int ii = 0;
        for(String val : data) {
            TextView v = new TextView(ctx);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if(ii != 0) {
                v.setText(val);
                v.setTextSize(14);
                v.setGravity(Gravity.CENTER_VERTICAL);
            }

            lloverall.addView(v);
        }

        return lloverall;
    }


    /**
     * Inflates the non-scrollable layout for the row type. Header rows come back as inflated,
     * while item rows get the team logo and the division-mode first-column value. DecimalFormat
     * "##" prints no decimals and rounds half-even, so 4.0 shows as 4 and 2.5 as 2.
     */
    private View buildStaticView(StandingsMode mode, RowType rowType, Standing std) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(getLayout(rowType, false), null);

        if(std != null && v != null) {
            if (rowType != RowType.ListNormalItem && rowType != RowType.ListSpecialItem)
                return v;

            TextView val1 = (TextView) v.findViewById(R.id.columnValue1);
            NetworkImageView logo = (NetworkImageView) v.findViewById(R.id.teamLogo);

            if(logo != null)
                ImageManager.Instance.setNetworkViewImage(std.teamLogo, logo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            if(val1 != null) {
                DecimalFormat df = new DecimalFormat("##");
                val1.setText(df.format(getSeeding(std, StandingsMode.Division)));
            }
        }
        return v;
    }

    /**
     * Uses the scrollable layouts: header rows get column titles, and every other row type gets
     * the team's data.
     */
    private View buildScrollableView(StandingsMode mode, RowType rowType, Standing std) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(getLayout(rowType, true), null);

        if(std != null && v != null) {
            if (rowType == RowType.ListHeaderItem) {
                setListItemHeaders(v, mode, std);
            } else {
                setListItemData(v, mode, std);
            }
        }
        return v;
    }

    /**
     * Column 1 shows the group name. Columns 2 to 7 show the baseball set (wins, losses, percent,
     * games behind, streak, last 10) or the other set (games played, wins, losses, overtime
     * losses, shootout losses, points).
     */
    private void setListItemHeaders(View v, StandingsMode mode, Standing std) {
        TextView val1 = (TextView) v.findViewById(R.id.tvColumnHeader1);
        TextView val2 = (TextView) v.findViewById(R.id.tvColumnHeader2);
        TextView val3 = (TextView) v.findViewById(R.id.tvColumnHeader3);
        TextView val4 = (TextView) v.findViewById(R.id.tvColumnHeader4);
        TextView val5 = (TextView) v.findViewById(R.id.tvColumnHeader5);
        TextView val6 = (TextView) v.findViewById(R.id.tvColumnHeader6);
        TextView val7 = (TextView) v.findViewById(R.id.tvColumnHeader7);


        // The sixth column is hidden for SPHL and NAHL
        if(StatsManager.Instance.getStatsSource() != StatsSource.SPHL && StatsManager.Instance.getStatsSource() != StatsSource.NAHL) {
            val6.setVisibility(View.VISIBLE);
        } else {
            val6.setVisibility(View.GONE);
        }
        // A null name becomes empty so setSafeText always gets a string.
        String currGroupName = mode == StandingsMode.Division ? std.divName : std.confName;
        if(currGroupName == null) {
            currGroupName = "";
        }
        WidgetHelper.setSafeText(val1, currGroupName);

        if (isBaseballApp()){
            WidgetHelper.setSafeText(val2, getResources().getString(R.string.team_standings_wins));
            WidgetHelper.setSafeText(val3, getResources().getString(R.string.team_standings_losses));
            WidgetHelper.setSafeText(val4, getResources().getString(R.string.team_standings_percent));
            WidgetHelper.setSafeText(val5, getResources().getString(R.string.team_standings_games_behind));
            WidgetHelper.setSafeText(val6, getResources().getString(R.string.team_standings_streak));
            WidgetHelper.setSafeText(val7, getResources().getString(R.string.team_standings_last_10));
        } else {
            WidgetHelper.setSafeText(val2, getResources().getString(R.string.team_standings_games_played));
            WidgetHelper.setSafeText(val3, getResources().getString(R.string.team_standings_wins));
            WidgetHelper.setSafeText(val4, getResources().getString(R.string.team_standings_losses));
            WidgetHelper.setSafeText(val5, getResources().getString(R.string.team_standings_overtime_losses));
            WidgetHelper.setSafeText(val6, getResources().getString(R.string.team_standings_shootout_losses));
            WidgetHelper.setSafeText(val7, getResources().getString(R.string.team_standings_points));
        }
    }

    /**
     * Fills one scrollable data row in the same column order as setListItemHeaders, so the two
     * must change together. Integer fields use -1 as the marker for a blank cell.
     */
    private void setListItemData(View v, StandingsMode mode, Standing std) {
        TextView val1 = (TextView) v.findViewById(R.id.columnValue1);
        TextView val2 = (TextView) v.findViewById(R.id.columnValue2);
        TextView val3 = (TextView) v.findViewById(R.id.columnValue3);
        TextView val4 = (TextView) v.findViewById(R.id.columnValue4);
        TextView val5 = (TextView) v.findViewById(R.id.columnValue5);
        TextView val6 = (TextView) v.findViewById(R.id.columnValue6);
        TextView val7 = (TextView) v.findViewById(R.id.columnValue7);

        // Uses the same visibility rule as the header so each value stays under its heading.
        if(StatsManager.Instance.getStatsSource() != StatsSource.SPHL && StatsManager.Instance.getStatsSource() != StatsSource.NAHL) {
            val6.setVisibility(View.VISIBLE);
        } else {
            val6.setVisibility(View.GONE);
        }

        WidgetHelper.setSafeText(val1, std.teamName == null ? "" : std.teamName);

        if (isBaseballApp()){
            WidgetHelper.setSafeText(val2, std.won == -1 ? "" : String.valueOf(std.won));
            WidgetHelper.setSafeText(val3, std.lost == -1 ? "" : String.valueOf(std.lost));
            WidgetHelper.setSafeText(val4, std.per);
            // Games behind drops the fraction only when it is whole: 3.0 shows as 3 and 2.5 as
            // 2.5.
            WidgetHelper.setSafeText(val5, formatTailingZeros(std.dgb));
            WidgetHelper.setSafeText(val6, std.streak);
            WidgetHelper.setSafeText(val7, std.L10);
        } else {
            int gp = getGP(std);
            WidgetHelper.setSafeText(val2, gp == -1 ? "" : String.valueOf(gp));
            WidgetHelper.setSafeText(val3, std.won == -1 ? "" : String.valueOf(std.won));
            WidgetHelper.setSafeText(val4, std.lost == -1 ? "" : String.valueOf(std.lost));
            WidgetHelper.setSafeText(val5, std.otlosses == -1 ? "" : String.valueOf(std.otlosses));
            WidgetHelper.setSafeText(val6, std.solosses == -1 ? "" : String.valueOf(std.solosses));
            WidgetHelper.setSafeText(val7, std.points == -1 ? "" : String.valueOf(std.points));
        }
    }

    /**
     * num % 1 is 0 only for whole numbers, which use %.0f and print without decimals; other values
     * use %s, so 1.5 prints as 1.5.
     */
    private String formatTailingZeros(double num) {
        String ret = "%s";
        if(num % 1 == 0) {
            ret = "%.0f";
        }
        return String.format(ret, num);
    }
    /**
     * Maps a row type to its layout, choosing the scrollable variant when asked.
     */
    private int getLayout(RowType rowType, boolean scrollable) {
        int layout;
        switch (rowType) {
            case ListHeaderItem: layout = scrollable ? R.layout.row_standings_head_scrollable : R.layout.row_standings_head; break;
            case ListNormalItem: layout = scrollable ? R.layout.row_standings_item_scrollable : R.layout.row_standings_item; break;
            case ListSpecialItem: layout = scrollable ? R.layout.row_standings_item_a_scrollable : R.layout.row_standings_item_a; break;
            // GroupDisplayName falls through to the title layout, which has no scrollable variant.
            default: layout = R.layout.row_standings_title;
        }

        return layout;
    }

    /**
     * One display row: rowData holds the group name on every row, and data is set only on item
     * rows.
     */
    private class DataHolder {
        String rowData;
        RowType rowType;
        Standing data;
    }

    /**
     * Caches child lookups on the row view's tag; val2 holds the division name on title rows and
     * the team name on item rows.
     */
    private class ViewHolder {
        TextView val1, val2, val3, val4;
        NetworkImageView teamLogo;
    }

    /**
     * Turns the standings into a flat list of title, header and item rows, rebuilt on every data
     * or mode change. mStandingList is the caller's list object, so a sort here reorders it for
     * the caller as well.
     */
    public class StandingsAdapter extends BaseAdapter {

        /**
         * Division is the starting mode; only changeMode alters it.
         */
        private StandingsMode mMode = StandingsMode.Division;
        private Context ctx;
        private List<DataHolder> datalist;
        private List<Standing> mStandingList;

        /**
         * Builds rows at once; with a null list datalist stays null and getCount returns 0.
         */
        public StandingsAdapter(final Context ctx, final List<Standing> dataList) {
            this.mStandingList = dataList;
            this.ctx = ctx;
            displayStandings(mMode);
        }

        // Puts the data received in data holder. The data holder is
        // created with rows, headers, and separators, so that the
        // each row is ready to go as listView.
        public void dataChanged(final List<Standing> dataList) {
            this.mStandingList = dataList;
            displayStandings(mMode);
        }

        /**
         * A repeat of the current mode returns without re-sorting or notifying the list view.
         */
        public void changeMode(StandingsMode sMode) {
            if(mMode != sMode) {
                mMode = sMode;
                displayStandings(mMode);
            }
        }

        /**
         * Rows are rebuilt before notifyDataSetChanged, so the list view queries the new datalist.
         */
        private void displayStandings(StandingsMode sMode) {
            setupData(sMode);
            notifyDataSetChanged();
        }

        private void setupData(StandingsMode sMode) {
            if(mStandingList != null) {

                // Config boolean 509 chooses between sorting here and keeping the server's order.
                if (Config.Instance.getConfigBoolVal(509)) {
                    // Sort the list data by group id and seeding within the group
                    Logger.d(mLogTag, "Sorting the standings list...");
                    Collections.sort(mStandingList, getComparator(sMode));
                } else {
                    Logger.d(mLogTag, "Retaining the server's sort order for the standings list");
                }

                // Build the display rows from the data
                this.datalist = processData(mStandingList);
            }
        }

        /**
         * Orders by group name ignoring case, then ascending by seeding truncated to int. For
         * example, seeds 3.0 and 1.0 in one division give 3 - 1 = 2, so the seed-1 team comes
         * first. Seeds differing only in their fraction, such as 1.2 and 1.8, compare as equal.
         */
        private Comparator<Standing> getComparator(final StandingsMode mode) {
            Comparator<Standing> sort = new Comparator<Standing>() {

                @Override
                public int compare(Standing std1, Standing std2) {

                    int grp;
                    if (mode == StandingsMode.Division) {
                        // A missing division or conference name is treated as empty, as in
                        // processData. The ignore-case comparison matches how
                        // processData groups the rows.
                        grp = (std1.divName == null ? "" : std1.divName).compareToIgnoreCase(std2.divName == null ? "" : std2.divName);
                    } else {
                        grp = (std1.confName == null ? "" : std1.confName).compareToIgnoreCase(std2.confName == null ? "" : std2.confName);
                    }
                    return grp == 0 ? (int) getSeeding(std1, mode) - (int) getSeeding(std2, mode) : grp;
                }
            };
            return sort;
        }

        /**
         * Walks the list once. Each time the group name changes it adds a title row and a header
         * row, and it adds one item row per standing. For example, divisions East, East, West give
         * title, header, item, item, title, header, item: seven rows. Grouping uses the adapter's
         * current mode.
         */
        private List<DataHolder> processData(List<Standing> dataList) {
            List<DataHolder> ret = new ArrayList<>();
            // group starts empty, so standings with a null or empty name at the start of the list
            // get no title or header.
            String group = "", current;
            String teamId = StatsManager.Instance.getTeamid();
            if(dataList != null) {
                for(Standing sd : dataList) {
                    current = mMode == StandingsMode.Division ? sd.divName : sd.confName;
                    if(current == null) {
                        current = "";
                    }
                    if(group.compareToIgnoreCase(current) != 0) {
                        group = current;
                        DataHolder sTitle = new DataHolder();
                        sTitle.rowData = current;
                        sTitle.rowType = RowType.GroupDisplayName;
                        ret.add(sTitle);
                        DataHolder sHead = new DataHolder();
                        sHead.rowData = current;
                        sHead.rowType = RowType.ListHeaderItem;
                        ret.add(sHead);
                    }

                    DataHolder rData = new DataHolder();
                    rData.data = sd;
                    rData.rowData = current;
                    // The team whose id matches StatsManager's team id gets the special layout.
                    rData.rowType = sd.teamId.equals(teamId) ? RowType.ListSpecialItem : RowType.ListNormalItem;
                    ret.add(rData);
                }
            }
            return ret;
        }

        /**
         * Looks up child views only when it inflates a new row. A recycled convertView comes from
         * the same view type, so its tag already holds a holder with the matching fields. Header
         * rows are shown as inflated, with no data bound.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            DataHolder dh = datalist.get(position);
            View v = convertView;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(getLayout(dh.rowType), null);
            }

            // Reuses view holders to display more rows with less carbage collection
            // will make it faster when user scrolls up/down
            ViewHolder vh = (ViewHolder) v.getTag();
            // A freshly inflated row has no tag yet.
            if (vh == null) {
                vh = new ViewHolder();
            }

            //#region GroupDisplayName
            if (dh.rowType == RowType.GroupDisplayName) {
                if (convertView == null) {
                    vh.val2 = (TextView) v.findViewById(R.id.divisionName);
                }
                WidgetHelper.setSafeText(vh.val2, dh.rowData);
            }

            //#region ListNormalItem or ListSpecialItem
            else if (dh.rowType == RowType.ListNormalItem || dh.rowType == RowType.ListSpecialItem) {
                Standing std = dh.data;
                if (std != null && v != null) {

                    /** ## DISPLAY data **/
                    if (convertView == null) {
                        vh.val1 = (TextView) v.findViewById(R.id.columnValue1);
                        vh.val2 = (TextView) v.findViewById(R.id.columnValue2);
                        vh.val3 = (TextView) v.findViewById(R.id.columnValue3);
                        vh.val4 = (TextView) v.findViewById(R.id.columnValue4);
                        vh.teamLogo = (NetworkImageView) v.findViewById(R.id.teamLogo);
                    }

                    if (vh.teamLogo != null) {
                        ImageManager.Instance.setNetworkViewImage(std.teamLogo, vh.teamLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
                    }

                    if (vh.val1 != null) {
                        DecimalFormat df = new DecimalFormat("##");
                        // Uses the adapter's current mode, unlike the static rows, so NBA
                        // conference mode shows the conference seed here.
                        vh.val1.setText(df.format(getSeeding(std, mMode)));
                    }

                    // ECHL shows the team abbreviation in column 2; other sources show the full
                    // name.
                    if(mStatsSrc == StatsBaseFragment.StatsSource.ECHL) {
                        WidgetHelper.setSafeText(vh.val2, std.teamAbbr == null ? "" : std.teamAbbr);
                    } else {
                        WidgetHelper.setSafeText(vh.val2, std.teamName == null ? "" : std.teamName);
                    }

                    // Column 4 shows the conference rank as given, and column 3 shows games
                    // played, blank for -1.
                    WidgetHelper.setSafeText(vh.val4, std.confRank);
                    int val = getGP(std);
                    WidgetHelper.setSafeText(vh.val3, val == -1 ? "" : String.valueOf(val));
                }

            }
            // Storing the holder lets a recycled row skip its findViewById calls.
            v.setTag(vh);

            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so none respond to taps or show a selection.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per RowType, matching the ordinals returned by getItemViewType.
            return RowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // Falls back to type 0 when there is no data or no holder at the position.
            int pos = 0;
            if (datalist != null) {
                DataHolder dh = datalist.get(position);
                if (dh != null) {
                    pos = dh.rowType.ordinal();
                }
            }

            return pos;
        }

        @Override
        public int getCount() {
            return datalist == null ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return datalist != null && position >= 0 && position < datalist.size() ? datalist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; out-of-range positions give 0.
            return datalist != null && position >= 0 && position < datalist.size() ? position : 0;
        }

        /**
         * Non-scrollable layouts only; the title layout serves GroupDisplayName.
         */
        private int getLayout(RowType rowType) {
            int layout;
            switch (rowType) {
                case ListHeaderItem: layout = R.layout.row_standings_head; break;
                case ListNormalItem: layout = R.layout.row_standings_item; break;
                case ListSpecialItem: layout = R.layout.row_standings_item_a; break;
                default: layout = R.layout.row_standings_title;
            }

            return layout;
        }
    }
}
