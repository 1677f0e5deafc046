/*
 * Shows a game's box score. The header holds team abbreviations, logos, optional notes and a
 * horizontally scrollable row of per-period scores, and below it a list compares away and home
 * team stats. onCreateView reads the game id and status from the arguments and starts a loader,
 * which refreshes periodically for started games. Loaded data arrives in updateUI, which passes it
 * to updateGameInfo for the header and to GameStatsAdapter for the list. The adapter is created in
 * onCreate and outlives individual views, so it may already hold data when the view is rebuilt.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.customviews.ObservableHorizontalScrollView;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.BoxScore;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.MetaEntry;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.ArrayList;

public class GameBoxScoreFragment extends StatsBaseFragment<BoxScore> {
    /**
     * Created once in onCreate and reused across view recreations; it keeps the latest BoxScore
     * passed to dataChanged.
     */
    GameStatsAdapter mAdapter;
    String mGameId;

    NetworkImageView mAwayLogo;
    NetworkImageView mHomeLogo;

    TextView awayTeamName;
    TextView homeTeamName;

    View rlGameNotes;
    NetworkImageView imgGameNotes;
    TextView tvGameNotes;
    View boxScoreLMask;
    View boxScoreRMask;
    ObservableHorizontalScrollView horizScrollView;

    /**
     * Holds one entry per column in the llQuarter row, where index i shows period i + 1. Entries
     * are only ever appended, so the list never shrinks.
     */
    ArrayList<QuarterScoreViewHolder> quarterHolders;

    ListView mListView;

    ViewGroup swipeIndicatorLayout;
    View swipeIndicatorOverlay;
    View swipeIndicatorLine;
    View swipeIndicatorText;
    View swipeIndicatorArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no data, so the list stays empty until updateUI supplies a box score.
        mAdapter = new GameStatsAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_boxscore, container, false);

        // Binds all views and builds the initial score columns before any data is requested.
        initControls(returnView);

        Bundle b = this.getArguments();
        // Without arguments, or without a gameStatusType entry, the game is treated as Future: no
        // refresh and the plain Boxscore request.
        int refreshRate = 0;
        int gameStatus = GameStatusType.Future.ordinal();
        if (b != null) {
            mGameId = b.getString("gameId");
            gameStatus = b.getInt("gameStatusType", GameStatusType.Future.ordinal());
        }

        // Only a started game refreshes, passing a rate of 10 to the loader; every other status
        // passes 0.
        if(gameStatus == GameStatusType.HasStarted.ordinal())
            refreshRate = 10;


        // The status is compared by enum ordinal because the bundle stores it as an int. A
        // HasStarted ordinal selects BoxscoreLive; any other value selects Boxscore.
        StatsRequestType t = gameStatus == GameStatusType.HasStarted.ordinal() ? StatsRequestType.BoxscoreLive : StatsRequestType.Boxscore;
        initLoader(LoaderID.GameBoxScore.getValue(), t, mGameId, Boolean.valueOf(true), refreshRate);
        return returnView;
    }

    private QuarterScoreViewHolder buildQuarterScoreViewHolder(View rootView)
    {
        // Each call inflates one column, appends it to the end of llQuarter and returns its text
        // views. The caller must add the holder to quarterHolders in the same order, so that index
        // i stays matched to column i.
        LinearLayout quarterLayout = (LinearLayout)rootView.findViewById(R.id.llQuarter);
        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is added to llQuarter explicitly below.
        View qView = vi.inflate(R.layout.box_score_per_quarter, null);

        QuarterScoreViewHolder holder = new QuarterScoreViewHolder();
        holder.tvAwayScore = (TextView)qView.findViewById(R.id.tvQtrAwayScore);
        holder.tvHomeScore = (TextView)qView.findViewById(R.id.tvQtrHomeScore);
        holder.tvTitle = (TextView)qView.findViewById(R.id.tvQtrTitle);

        quarterLayout.addView(qView);

        return holder;
    }

    private void initControls(View returnView) {
        mAwayLogo = (NetworkImageView) returnView.findViewById(R.id.imgTeamStatsAwayLogo);
        mHomeLogo = (NetworkImageView) returnView.findViewById(R.id.imgTeamStatsHomeLogo);

        awayTeamName = (TextView) returnView.findViewById(R.id.awayTeamName);
        homeTeamName = (TextView) returnView.findViewById(R.id.homeTeamName);

        rlGameNotes = returnView.findViewById(R.id.rlGameNotes);
        imgGameNotes = (NetworkImageView) returnView.findViewById(R.id.imgGameNotes);
        tvGameNotes = (TextView) returnView.findViewById(R.id.tvGameNotes);

        boxScoreLMask = returnView.findViewById(R.id.viewBoxScoreLMask);
        boxScoreRMask = returnView.findViewById(R.id.ivBoxScoreRMask);

        horizScrollView = (ObservableHorizontalScrollView)returnView.findViewById(R.id.hsvBoxScore);
        // On each scroll, the left mask shows once the row has moved away from x = 0, and the
        // right mask shows until the right edge is reached.
        horizScrollView.setScrollViewListener(new ObservableHorizontalScrollView.HorizontalScrollListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int xScrollPos, int yScrollPos, int oldXScrollPos, int oldYScrollPos) {
                showBoxScoreMasks(xScrollPos > 0, shouldShowScoreBoxRMask(scrollView, xScrollPos));
            }
        });

        mListView = (ListView) returnView.findViewById(R.id.gameStats);
        mListView.setAdapter(mAdapter);

        quarterHolders = new ArrayList<QuarterScoreViewHolder>();
        //build to set Quarter score initially
        int qCount = 4;
        // At least four columns are always built. A recreated view whose adapter already holds a
        // box score with more periods, for example period 6, gets six columns up front.
        if(mAdapter.mBoxScore != null && mAdapter.mBoxScore.period >= 4)
            qCount = mAdapter.mBoxScore.period;
        for(int i = 0; i < qCount; i++)
            quarterHolders.add(buildQuarterScoreViewHolder(returnView));

        //this will display the mask for the case when period is > 4
        showBoxScoreMasks(false, qCount > 4);

        swipeIndicatorLayout = (ViewGroup)returnView.findViewById(R.id.rlBoxScoreIndicator);
        swipeIndicatorOverlay = returnView.findViewById(R.id.viewSwipeOverlay);
        swipeIndicatorLine = returnView.findViewById(R.id.viewSwipeIndicatorLine);
        swipeIndicatorText = returnView.findViewById(R.id.tvSwipeIndicator);
        swipeIndicatorArrow = returnView.findViewById(R.id.ivSwipeIndicatorArrow);
        showScoreBoxSwipeIndicator(false);
    }

    private void updateGameInfo(BoxScore bs)
    {
        // A null box score leaves the header unchanged.
        if (bs != null) {
            awayTeamName.setText(bs.awayTeam.teamAbbr);
            homeTeamName.setText(bs.homeTeam.teamAbbr);

            int upColor = getResources().getColor(R.color.higher_value_text_color);
            int downColor = getResources().getColor(R.color.lower_value_text_color);
            View v = getView();

            if (v != null) {
                // Adds columns when the game has more periods than there are holders; for example,
                // period 5 with 4 holders adds one. A zero or negative difference adds nothing.
                // With no fragment view, no columns are added and periods past the existing
                // holders are not shown.
                int missingHolders = bs.period - quarterHolders.size();
                for (int i = 0; i < missingHolders; i++) {
                    quarterHolders.add(buildQuarterScoreViewHolder(v));
                }
            }

            // Loops over every holder rather than only bs.period, so columns past the current
            // period show "-".
            for(int i = 0; i < quarterHolders.size(); i++)
            {
                // -1 marks a period with no score yet and is rendered as "-".
                int awayScore = -1;
                int homeScore = -1;

                if (i < bs.period) {
                    awayScore = bs.awayTeam.periodScore.get(i);
                }
                if (i < bs.period) {
                    homeScore = bs.homeTeam.periodScore.get(i);
                }

                // The lower score gets the down color and the other gets the up color. Ties,
                // including two -1 placeholders, both get the up color. For example, away 21 and
                // home 14 gives away up and home down.
                int awayColor = awayScore < homeScore ? downColor : upColor;
                int homeColor = homeScore < awayScore ? downColor : upColor;

                QuarterScoreViewHolder holder = quarterHolders.get(i);

                holder.tvAwayScore.setTextColor(awayColor);
                holder.tvHomeScore.setTextColor(homeColor);

                holder.tvAwayScore.setText(String.format("%s", awayScore == -1 ? "-" : String.valueOf(awayScore)));
                holder.tvHomeScore.setText(String.format("%s", homeScore == -1 ? "-" : String.valueOf(homeScore)));
                // Indices 0 to 3 give Q1 to Q4, index 4 gives plain OT, and later indices number
                // the overtimes from 2: index 5 gives OT2 and index 6 gives OT3.
                holder.tvTitle.setText(String.format("%s%s", i < 4 ? "Q" : "OT", i < 4 ? String.valueOf(i + 1) : i == 4 ? "" : String.valueOf(i - 3)));
            }

            //this will display the mask for the case when period is > 4
            showBoxScoreMasks(false, quarterHolders.size() > 4);

            // The notes view is hidden when there are no notes and shown again when notes appear
            // on a later refresh.
            if (TextUtils.isEmpty(bs.gameNotes)) {
                rlGameNotes.setVisibility(View.GONE);
            } else {
                rlGameNotes.setVisibility(View.VISIBLE);
                tvGameNotes.setText(bs.gameNotes);

                ImageManager.Instance.setNetworkViewImage(bs.gameNotesImg, imgGameNotes,
                        R.drawable.player_stat_default_128, R.drawable.player_stat_default_128);
            }

            ImageManager.Instance.setNetworkViewImage(bs.awayTeam.teamLogo, mAwayLogo);
            ImageManager.Instance.setNetworkViewImage(bs.homeTeam.teamLogo, mHomeLogo);
        }
    }

    /**
     * Sets each edge mask to visible or gone. The null checks let it run before the views are
     * bound, and the left mask also needs the scroll view to exist.
     */
    private void showBoxScoreMasks(boolean leftVisible, boolean rightVisible)
    {
        if(horizScrollView != null && boxScoreLMask != null)
        {
            boxScoreLMask.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        }

        if(boxScoreRMask != null)
        {
            boxScoreRMask.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true unless the scroll position sits exactly at the right edge. For example, a child
     * 800 wide in a view 500 wide reaches the edge at 300, so positions 0 to 299 keep the mask.
     * With no child it returns false.
     */
    private boolean shouldShowScoreBoxRMask(ObservableHorizontalScrollView scrollView, int xScrollPos)
    {
        boolean visible = false;

        //the right edge is reached when the scroll position equals child width minus view width
        if(scrollView.getChildCount() != 0) {
            View child = scrollView.getChildAt(0);
            int scrollThreshold = child.getMeasuredWidth() - scrollView.getWidth();

            visible = xScrollPos != scrollThreshold;
        }

        return visible;
    }

    /**
     * Shows or hides all four indicator views together. When showing, it removes and re-adds the
     * layout's first three children and then brings children to the front, which changes their
     * drawing order. This needs the layout to have at least three children.
     */
    private void showScoreBoxSwipeIndicator(boolean show)
    {
        swipeIndicatorOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        swipeIndicatorLine.setVisibility(show ? View.VISIBLE : View.GONE);
        swipeIndicatorText.setVisibility(show ? View.VISIBLE : View.GONE);
        swipeIndicatorArrow.setVisibility(show ? View.VISIBLE : View.GONE);

        if(show)
        {
            //re-add the first three children and bring them to the front in order
            View prev = swipeIndicatorLayout.getChildAt(0);
            View next = swipeIndicatorLayout.getChildAt(1);
            View arrow = swipeIndicatorLayout.getChildAt(2);

            swipeIndicatorLayout.removeView(prev);
            swipeIndicatorLayout.removeView(next);
            swipeIndicatorLayout.removeView(arrow);

            swipeIndicatorLayout.addView(prev);
            swipeIndicatorLayout.addView(next);
            swipeIndicatorLayout.addView(arrow);

            swipeIndicatorLayout.bringChildToFront(swipeIndicatorLayout.getChildAt(0));
            swipeIndicatorLayout.bringChildToFront(swipeIndicatorLayout.getChildAt(1));
            swipeIndicatorLayout.bringChildToFront(swipeIndicatorLayout.getChildAt(2));
        }
    }

    /**
     * Non-null data refreshes both the header and the list. Null data empties the list but leaves
     * the header showing its previous values.
     */
    @Override
    protected void updateUI(BoxScore data) {
        if (data != null) {

            updateGameInfo(data);

            if (mListView != null) {
                mAdapter.dataChanged(data);
            }
        } else {
            if (mListView != null) {
                mAdapter.dataChanged(null);
            }
        }
    }

    /**
     * Text views for one score column, filled by updateGameInfo.
     */
    class QuarterScoreViewHolder
    {
        public TextView tvTitle;
        public TextView tvHomeScore;
        public TextView tvAwayScore;
    }

    /**
     * Views for one stat row in the list.
     */
    private class ViewHolder {
        TextView statName;
        TextView awayVal;
        TextView homeVal;
        String statId;
    }

    /**
     * Lists one row per team stat defined in the stats metadata, showing the away and home values
     * from the current BoxScore side by side.
     */
    public class GameStatsAdapter extends BaseAdapter {
        private Context ctx;
        private BoxScore mBoxScore;
        private StatsMetaData mMetaData;

        public GameStatsAdapter(Context context, BoxScore data) {
            mBoxScore = data;
            ctx = context;
            // Metadata is fetched from StatsManager here and again on every dataChanged, so the
            // rows follow the latest metadata.
            mMetaData = StatsManager.Instance.GetStatMetaData();
        }

        public void dataChanged(BoxScore data) {
            mBoxScore = data;
            mMetaData = StatsManager.Instance.GetStatMetaData();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(mBoxScore != null && mMetaData != null && mMetaData.team != null) {
                return mMetaData.team.size();
            } else{
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the metadata entry rather than box score data, and null when out of range or
            // when no box score is set.
            if(mBoxScore != null && mMetaData != null && mMetaData.team.size() > position) {
                return mMetaData.team.get(position);
            } else{
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // Reuses the recycled row when one is given; otherwise it inflates a new row without a
            // parent.
            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.row_boxscore_team_score, null);
            }

            // A new ViewHolder is built and its views looked up whenever the row's tag is null.
            ViewHolder vh = (ViewHolder) rowView.getTag();
            if (vh == null) {
                vh = new ViewHolder();
                vh.awayVal = (TextView) rowView.findViewById(R.id.awayVal);
                vh.statName = (TextView) rowView.findViewById(R.id.statName);
                vh.homeVal = (TextView) rowView.findViewById(R.id.homeVal);
            }
            // stat.fld is the key into both teams' stat maps, so one key yields the away value and
            // the home value.
            MetaEntry stat = mMetaData.team.get(position);
            if (stat != null) {
                float awayVal = 0;
                float homeVal = 0;
                // Any parse failure, such as a missing value or non-numeric text, is swallowed.
                // The failing side and any side not yet parsed stay at 0; for example, away "12"
                // and home "N/A" compare as 12 against 0.
                try{
                    awayVal = Float.parseFloat(mBoxScore.awayTeam.team.get(stat.fld));
                    homeVal = Float.parseFloat(mBoxScore.homeTeam.team.get(stat.fld));
                }catch(Exception ex){

                }
                int awayColor, homeColor;
                int upColor = getResources().getColor(R.color.higher_value_text_color);
                int downColor = getResources().getColor(R.color.lower_value_text_color);

                // Equal values both get the up color; otherwise the larger value is up and the
                // smaller is down.
                if( awayVal == homeVal )
                {
                    awayColor = upColor;
                    homeColor = upColor;
                }
                else if( awayVal > homeVal )
                {
                    awayColor = upColor;
                    homeColor = downColor;
                }
                else
                {
                    awayColor = downColor;
                    homeColor = upColor;
                }

                if (vh.awayVal != null) {
                    // Shows the raw map string rather than the parsed float, so the text is
                    // unchanged even when parsing fell back to 0.
                    vh.awayVal.setText(mBoxScore.awayTeam.team.get(stat.fld));
                    vh.awayVal.setTextColor(awayColor);
                }
                if (vh.statName != null) {
                    vh.statName.setText(stat.name);
                }
                if (vh.homeVal != null) {
                    vh.homeVal.setText(mBoxScore.homeTeam.team.get(stat.fld));
                    vh.homeVal.setTextColor(homeColor);
                }
            }

            return rowView;
        }
    }

}
