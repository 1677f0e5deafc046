/*
 * Fills a vertical LinearLayout with one row per team stat. updateUI picks the four column fields
 * from the stats metadata and inserts a header entry before each run of entries that share a group
 * name. It then replaces the layout's children with one inflated row per entry. create must run
 * before updateUI because row inflation uses the stored context. bindView supplies the target
 * layout, and updateUI draws nothing until it has been called. The column field names are kept in
 * fields between calls.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.TeamStatsFragmentConfig;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.MetaEntry;
import com.melvoto.android.core.sal.stats.StatEntry;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamStatsScrollableHelper {
    Context mContext = null;
    LinearLayout mStaticLayout = null;

    private StatsBaseFragment mStatsBaseFragment = null;


    /**
     * Static, so the config is loaded once and shared by every instance; create skips loading when
     * it is already set.
     */
    private static TeamStatsFragmentConfig mConfig;

    /**
     * Key given to the synthetic header entries; buildStaticView compares against it ignoring case
     * to choose the header layout.
     */
    private final String GROUP_HEADER = "KEY_GROUP_HEADER";

    /**
     * Name of the StatEntry value each column shows, set by setupColumnNames; setStatFieldVal
     * hides the column when the name is null or unrecognized.
     */
    private String mCol1FieldName;
    private String mCol2FieldName;
    private String mCol3FieldName;
    private String mCol4FieldName;

    private final String mLogTag = "TEAM_STATS_FRAGMENT";

    public TeamStatsScrollableHelper(StatsBaseFragment statsBaseFragment) {
        mStatsBaseFragment = statsBaseFragment;
    }

    public void create(Context context, Bundle savedInstanceState) {
        if(mConfig == null)
            mConfig = ConfigLoader.getConfigObject(context, R.raw.fragment_team_stats_config, TeamStatsFragmentConfig.class);
        mContext = context;
    }

    public void bindView(View view) {
        mStaticLayout = (LinearLayout) view.findViewById(R.id.staticLayout);
    }

    protected void updateUI(TeamInfo ti) {
        if (ti != null)  {
            setupColumnNames();

            List<StatEntry> statList = includeGroupHeaders(ti.teamStats);

            if (mStaticLayout != null) {
                buildStaticViews(mStaticLayout, statList);
            }
        }
    }

    private void buildStaticViews(LinearLayout rootLayout, List<StatEntry> stats) {
        // Clearing first makes a repeated update replace the rows instead of appending a second
        // copy.
        rootLayout.removeAllViews();
        for (StatEntry stat : stats) {
            View newView = buildStaticView(stat);
            rootLayout.addView(newView);
        }
    }

    private View buildStaticView(StatEntry stat) {
        boolean groupHeader = GROUP_HEADER.equalsIgnoreCase(stat.key);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = (groupHeader ? R.layout.row_standings_title : R.layout.row_team_stats);
        // Inflated without a parent; buildStaticViews attaches the row with addView afterwards.
        View v = inflater.inflate(layoutId, null);

        if (stat != null && v != null) {
            if (groupHeader) {
                TextView val1 = (TextView) v.findViewById(R.id.divisionName);
                WidgetHelper.setSafeText(val1, stat.grpName);

            } else {
                TextView tvColumn1 = (TextView) v.findViewById(R.id.colum1Val);
                TextView tvColumn2 = (TextView) v.findViewById(R.id.column2Val);
                TextView tvColumn3 = (TextView) v.findViewById(R.id.column3Val);
                TextView tvColumn4 = (TextView) v.findViewById(R.id.column4Val);

                setStatFieldVal(tvColumn1, stat, mCol1FieldName);
                setStatFieldVal(tvColumn2, stat, mCol2FieldName);
                setStatFieldVal(tvColumn3, stat, mCol3FieldName);
                setStatFieldVal(tvColumn4, stat, mCol4FieldName);
            }
        }

        return v;
    }

    /**
     * Returns the input itself when it is null or empty. Example: group names A, A, B give header
     * A, A, A, header B, B. An entry with a null or empty grpName gets no header and leaves
     * lastGroup unchanged, so A, null, A gives only one header A. The comparison ignores case, so
     * "East" followed by "EAST" share one header.
     */
    private List<StatEntry> includeGroupHeaders(List<StatEntry> data) {
        List<StatEntry> newData = data;

        if (data != null && data.size() != 0) {
            newData = new ArrayList<StatEntry>();
            // Use an empty string since Group names could be null!
            String lastGroup = "";
            for (StatEntry entry : data) {
                if (entry != null && !TextUtils.isEmpty(entry.grpName) && !entry.grpName.equalsIgnoreCase(lastGroup)) {
                    lastGroup = entry.grpName;
                    StatEntry headerEntry = new StatEntry();
                    // These allow the ConferenceTitle to Show but no other columns to appear.
                    headerEntry.key = GROUP_HEADER;
                    headerEntry.grpName = entry.grpName;

                    newData.add(headerEntry);
                }
                newData.add(entry);
            }
        }

        return newData;
    }

    /**
     * Example: metadata columns a, b, c, d, e give column 1 = a, column 4 = e, column 3 = d and
     * column 2 = c, and b is not shown. With only a and b, column 1 = a and column 4 = b, and this
     * call does not assign columns 2 or 3.
     */
    private void setupColumnNames() {
        String col1Name = "";
        String col2Name = "";
        String col3Name = "";
        String col4Name = "";

        StatsMetaData meta = StatsManager.Instance.GetStatMetaData();
        if (meta != null && meta.teamstatscolumns != null && !meta.teamstatscolumns.isEmpty()) {
            List<MetaEntry> metaList = new ArrayList<MetaEntry>();
            // Copying into a new list lets the removals below take entries off without changing
            // the metadata's own list.
            metaList.addAll(meta.teamstatscolumns);

            // The 1st entry to the LIST is the 1st Column to be displayed.
            MetaEntry statCol = metaList.remove(0);
            if (statCol != null) {
                mCol1FieldName = statCol.fld;
                col1Name = statCol.name;
            }

            // The Last entry is the 4th Column.
            if (!metaList.isEmpty())   {
                statCol = metaList.remove(metaList.size() - 1);
                if (statCol != null) {
                    mCol4FieldName = statCol.fld;
                    col4Name = statCol.name;
                }
            }
            // The NEW Last entry is the 3rd Column.
            if (!metaList.isEmpty())   {
                statCol = metaList.remove(metaList.size() - 1);
                if (statCol != null)    {
                    mCol3FieldName = statCol.fld;
                    col3Name = statCol.name;
                }
            }


            // The NEW Last entry is the 2nd Column.
            if (!metaList.isEmpty())   {
                statCol = metaList.remove(metaList.size() - 1);
                if (statCol != null)    {
                    mCol2FieldName = statCol.fld;
                    col2Name = statCol.name;
                }
            }


        }

        // Defaults for when the metadata gave no field: column 1 shows desc and column 4 shows
        // val.
        if (TextUtils.isEmpty(mCol1FieldName))  {
            mCol1FieldName = "desc";
        }
        if (TextUtils.isEmpty(mCol4FieldName))  {
            mCol4FieldName = "val";
         }
    }

    /**
     * Matches the field name against desc, val, val2 and val3, ignoring case, and shows that
     * StatEntry value. A null stat, a null field name or any other name hides the view with GONE,
     * so it takes no space in the row.
     */
    private void setStatFieldVal(TextView tv, StatEntry stat, String fieldName) {
        boolean hide = false;

        if ((stat == null) || (fieldName == null))   {
            hide = true;
        } else  {
            if ("desc".compareToIgnoreCase(fieldName)==0) {
                WidgetHelper.setSafeText(tv, stat.desc);

            } else if ("val".compareToIgnoreCase(fieldName)==0)   {
                WidgetHelper.setSafeText(tv, stat.val);

            } else if ("val2".compareToIgnoreCase(fieldName)==0)   {
                WidgetHelper.setSafeText(tv, stat.val2);

            }else if ("val3".compareToIgnoreCase(fieldName)==0)   {
                WidgetHelper.setSafeText(tv, stat.val3);

            } else {
                hide = true;
            }
        }

        // Guards against a row layout that lacks one of the column ids, since findViewById then
        // returns null.
        if(tv != null)
            tv.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
