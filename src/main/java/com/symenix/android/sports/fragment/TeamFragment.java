/*
 * Shows a team summary screen: a team image, record, streak, division and season lines, a
 * horizontal strip of stat leaders, and a stats section handled by TeamStatsScrollableHelper.
 * onCreate builds the leader adapter and the stat-name-to-image map, onCreateView binds the
 * widgets and starts the TeamInfo loader, and each loaded TeamInfo reaches updateUI, which fills
 * the header fields, feeds the adapter and lets LeadersView add the leader rows. Buttons and the
 * team image open other team screens through a view intent built from a configured prefix and a
 * path segment. Leader rows pick placeholder drawables from mImageMap, so loadImagesConfig must
 * run before rows are built.
 */
package com.symenix.android.sports.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.sports.R;
import com.symenix.android.sports.ui.TeamStatsHelper;
import com.google.gson.Gson;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.ConfigObj;
import com.melvoto.android.core.sal.stats.Leader;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamFragment extends StatsBaseFragment<TeamInfo> implements AdapterView.OnItemClickListener {
    private TextView mHeader2TextView;
    private TextView mRecordTextView;
    private TextView mStreakTextView;
    private TextView mDivisionTextView;

    private GameLeaderAdapter mLeaderAdapter;
    private LeadersView mLeaderList;
    /**
     * Maps a lower-case stat name, or the key "default", to a drawable name; it stays null when
     * the config array is empty, and rows then use the bundled default player drawable.
     */
    protected Map<String, String> mImageMap;

    private NetworkImageView mNetImageView;

    /**
     * Height given to the spacer view behind the tab bar; set by the one-argument constructor and
     * carried across recreation through STATE_TAB_HEIGHT.
     */
    private int mTabHeight;

    private static final String STATE_TAB_HEIGHT = "tabHeight";

    private TeamStatsHelper mTeamStatsHelper = null;

    private TeamStatsScrollableHelper mTeamStatsScrollerHelper = null;
    
    /**
     * List header text, made visible only once the adapter holds at least one leader.
     */
    private TextView teamLeaderDevision;

    public TeamFragment() {
        super();
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a value passed here
     * survives only through onSaveInstanceState and the restore in onCreate.
     */
    public TeamFragment(int tabHeight) {
        this.mTabHeight = tabHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current field value when the key is absent.
            mTabHeight = savedInstanceState.getInt(STATE_TAB_HEIGHT, mTabHeight);
        }
        setHasOptionsMenu(true);

        // Created before any view exists and with no data; mStatsSrc decides which leader list it
        // reads (see getLeaderList).
        mLeaderAdapter = new GameLeaderAdapter(getActivity(), mStatsSrc, null);
        loadImagesConfig();
        
        // The scroll helper receives create, bindView and updateUI in step with this fragment's
        // own lifecycle calls.
        mTeamStatsScrollerHelper = new TeamStatsScrollableHelper(this);
        mTeamStatsScrollerHelper.create(getActivity(), savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB_HEIGHT, mTabHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team, container, false);
        bindWidgets(view);

        // LeadersView is never placed in the hierarchy itself; it adds one row per leader straight
        // into leaderList, and setAdapter here adds nothing yet because the adapter has no
        // TeamInfo.
        LinearLayout leaderListLayout = (LinearLayout) view.findViewById(R.id.leaderList);
        mLeaderList = new LeadersView(getActivity(), leaderListLayout);
        mLeaderList.setAdapter(mLeaderAdapter);

        // Both buttons are optional in the layout; each opens a team sub-screen by its path
        // segment.
        final Button btn = (Button) view.findViewById(R.id.btn1);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivity("://teaminfo/roster");
                }
            });
        }

        final Button btn2 = (Button) view.findViewById(R.id.btn2);
        if (btn2 != null) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivity("://teaminfo/stats");
                }
            });
        }

        View v = view.findViewById(R.id.behindTabBarDummyView);
        // Sizes the spacer to mTabHeight; with the no-argument constructor and no saved state this
        // is 0 and the spacer collapses.
        v.getLayoutParams().height = mTabHeight;

        // Starts loading TeamInfo; the result arrives in updateUI.
        initLoader(LoaderID.TeamSummary.getValue(), StatsRequestType.TeamInfo, null, Boolean.valueOf(true));

        // Lets the scroll helper find its own widgets in the inflated view.
        mTeamStatsScrollerHelper.bindView(view);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every item opens the same leaders screen regardless of position.
        launchActivity("://teaminfo/leaders");
    }

    @Override
    protected void updateUI(TeamInfo ti) {
        if (ti == null) {
            if (mLeaderList != null) {
                mLeaderAdapter.dataChanged(null,true);
            }
        } else {
            // An empty image URL leaves the current team image untouched.
            if (!TextUtils.isEmpty(ti.teamImage)) {
                setTeamImage(ti.teamImage);
            }

            setWinLossRecord(ti);
            setCurrentStreak(ti);
            setDivisionRecord(ti);
            setSeason(ti);

            if (mLeaderList != null) {
                mLeaderAdapter.dataChanged(ti,true);
                // Re-setting the adapter makes LeadersView call populateList, the only path that
                // adds leader rows; rows are built only while the layout has no children, so a
                // later TeamInfo updates the adapter but not rows already shown.
                mLeaderList.setAdapter(mLeaderAdapter);
                if(teamLeaderDevision!=null && mLeaderAdapter.getLeaderList()!=null 
                		&& mLeaderAdapter.getLeaderList().size()>0){
                	teamLeaderDevision.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs for null as well, so the helper also sees cleared data.
        mTeamStatsScrollerHelper.updateUI(ti);
    }

    /**
     * Looks the image up in the activity rather than in this fragment's view, and loads only when
     * it is VISIBLE, so a hidden image starts no request.
     */
    private void setTeamImage(String url) {
        Activity act = getActivity();
        if(act != null) {
            NetworkImageView netView = (NetworkImageView)act.findViewById(R.id.ivTeam);
            if (netView != null && netView.getVisibility() == View.VISIBLE) {
                ImageManager.Instance.setNetworkViewImage(url, (NetworkImageView) act.findViewById(R.id.ivTeam));
            }
        }
    }

    /**
     * TeamInfo fields map by position: teamRank to the record line, teamStreakLine to the streak
     * line, teamStatLine to the division line.
     */
    private void setWinLossRecord(TeamInfo ti) {
        if (ti != null) 
            WidgetHelper.setSafeText(mRecordTextView, ti.teamRank);
    }

    private void setCurrentStreak(TeamInfo ti) {
        if (ti != null) 
            WidgetHelper.setSafeText(mStreakTextView, ti.teamStreakLine);
    }

    private void setDivisionRecord(TeamInfo ti) {
        if (ti != null) 
            WidgetHelper.setSafeText(mDivisionTextView, ti.teamStatLine);
    }

    private void setSeason(TeamInfo ti) {
        // getString needs an attached fragment, hence isAdded; for example seasonId "X" gives "X "
        // followed by the Season string resource.
        if (isAdded() && ti.seasonId != null) 
            setSeasonName(ti.seasonId + " " + getString(R.string.Season));
    }

    private void setSeasonName(String seasonId) {
        WidgetHelper.setSafeText(mHeader2TextView, seasonId);
    }

    /**
     * Builds a view intent from the string Config returns for index 5 plus the segment, e.g. that
     * prefix followed by "://teaminfo/roster". CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance of the target and drops activities above it instead of stacking a new copy; the
     * slide transition follows startActivity.
     */
    private void launchActivity(String segment) {
        Intent clickIntent = new Intent(Intent.ACTION_VIEW);
        String target = Config.Instance.getConfigStrVal(5) + segment;
        clickIntent.setData(Uri.parse(target));
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(clickIntent);

        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    /**
     * The team image, when present in the layout, also opens the stats screen.
     */
    private void bindWidgets(View view) {
        // headline info
        mNetImageView = (NetworkImageView)view.findViewById(R.id.ivTeam);
        if(mNetImageView != null) {
            mNetImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    launchActivity("://teaminfo/stats");
                }
            });
        }
        mRecordTextView     = (TextView) view.findViewById(R.id.tvRecord);
        mStreakTextView     = (TextView) view.findViewById(R.id.tvStreak);
        mDivisionTextView   = (TextView) view.findViewById(R.id.tvDivision);

        mHeader2TextView    = (TextView) view.findViewById(R.id.tvHeader2);
        teamLeaderDevision  = (TextView) view.findViewById(R.id.tvListHeaderText);
    }

    /**
     * Holds a leader row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    private class ViewHolderLeaders {
        TextView statType;
        TextView playerName;
        NetworkImageView playerThumb;
        TextView playerStats;
        TextView playerScore;
    }

    /**
     * Supplies leaders from the current TeamInfo; getView builds recyclable rows for an
     * AdapterView, while LeadersView uses only getCount and getLeaderList and binds its own rows.
     */
    public class GameLeaderAdapter extends BaseAdapter {
        private Context ctx;
        private TeamInfo mTeamInfo;
        private StatsSource mStatsSrc;


        public GameLeaderAdapter(Context context, StatsSource statsSrc, TeamInfo data) {
            ctx = context;
            mStatsSrc = statsSrc;
            mTeamInfo = data;

            mMetaData = StatsManager.Instance.GetStatMetaData();
        }

        /**
         * isHome is not read; the stat metadata is fetched again on every change.
         */
        public void dataChanged(TeamInfo data, Boolean isHome) {
            mTeamInfo = data;

            mMetaData = StatsManager.Instance.GetStatMetaData();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_team_leaders_2, null);
            }

            Leader leader = (Leader) getItem(position);
            if (leader != null) {
                ViewHolderLeaders vh = (ViewHolderLeaders) v.getTag();
                if (vh == null) {
                    vh = new ViewHolderLeaders();
                    vh.statType = (TextView) v.findViewById(R.id.statName);
                    vh.playerName = (TextView) v.findViewById(R.id.playerName);
                    vh.playerThumb = (NetworkImageView) v.findViewById(R.id.playerThumb);
                    vh.playerScore = (TextView) v.findViewById(R.id.statVal);
                }

                // Outside baseball the category is cut at the first space, e.g. "Points Per Game"
                // gives "Points"; a category with no space (index -1) or starting with one (index
                // 0) is kept whole.
                String statText = leader.cat;

                if (vh.statType != null) {
                    // Do not shorten stat values in Baseball
                    if (!TextUtils.isEmpty(leader.cat) && !isBaseballApp()) {
                        int pos = leader.cat.indexOf(" ");
                        if (pos < 1) {
                            statText = leader.cat;
                        } else {
                            statText = leader.cat.substring(0, pos);
                        }
                    }
                    vh.statType.setText(statText);
                }

                if (vh.playerName != null) {
                    // Joins number, first and last name, each only if present: num "7", fname "A",
                    // lname "B" gives "#7 A B"; without a number the text starts with a space.
                    vh.playerName.setText(String.format("%s%s%s",
                                    (TextUtils.isEmpty(leader.num)) ? "" : "#" + leader.num,
                                    (TextUtils.isEmpty(leader.fname)) ? "" : " " + leader.fname,
                                    (TextUtils.isEmpty(leader.lname)) ? "" : " " + leader.lname));

                }

                if (vh.playerThumb != null && vh.playerThumb.getVisibility() == View.VISIBLE) {
                                        
                    // Placeholder choice: the map entry for the lower-cased stat text, else the
                    // "default" entry, else the bundled default drawable; the same id serves as
                    // both default and error image.
                    int resId = R.drawable.player_stat_default_128;
                    
                    if (mImageMap != null) {
                        String val = (statText == null) ? null : mImageMap.get(statText.toLowerCase());
                        if(TextUtils.isEmpty(val)) {
                            val = mImageMap.get("default");
                        }

                        if(!TextUtils.isEmpty(val)) {
                            Activity act = getActivity();
                            if(act != null)
                                resId = WidgetHelper.getResourceIdentifierFromStr(act, val);
                        }
                    }
                    
                    ImageManager.Instance.setNetworkViewImage(leader.thumb, vh.playerThumb, resId, resId);
                }

                if (vh.playerStats != null) {
                    vh.playerStats.setText((TextUtils.isEmpty(leader.rankStr)) ? "" : leader.rankStr);
                }

                if (vh.playerScore != null) {
                    vh.playerScore.setText((TextUtils.isEmpty(leader.valStr)) ? "" : leader.valStr);
                }
                // The tag is stored only when a leader was bound.
                v.setTag(vh);
            }
            return v;
        }

        @Override
        public int getCount() {
            List<Leader> leaders = getLeaderList();
            return (leaders == null) ? 0 : leaders.size();
        }

        @Override
        public Object getItem(int position) {
            List<Leader> leaders = getLeaderList();
            // A position past the end gives null, and getView then returns the row unbound.
            if (leaders == null || leaders.size() <= position) return null;
            else return leaders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The NBA source reads leaders and every other source reads topLeaders; the result is null
         * while no TeamInfo is set.
         */
        private List<Leader> getLeaderList() {
            List<Leader> leaders = null;
            if (mTeamInfo != null) {
                if (mStatsSrc == StatsSource.NBA) {
                    leaders = mTeamInfo.leaders;
                } else {
                    leaders = mTeamInfo.topLeaders;
                }
            }
            return leaders;
        }
    }

    /**
     * Draws leaders as plain, non-recycled rows inside the LinearLayout it is given, each fading
     * in as it is added.
     */
    public class LeadersView extends HorizontalScrollView {
        private GameLeaderAdapter mLeaderAdapter;
        private LayoutInflater mLayoutInflater;
        private LinearLayout mLeaderListLayout = null;

        public LeadersView(Context context, LinearLayout leaderListLayout) {
            super(context);
            mLeaderListLayout = leaderListLayout;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.leaderScrollView);
            
        }

        /**
         * A null adapter keeps the previous one but still triggers a repopulate.
         */
        public void setAdapter(GameLeaderAdapter adapter) {
            if (adapter != null) {
                mLeaderAdapter = adapter;
            }

            populateList();
        }

        public void populateList() {
            // Rows are added only while the layout is empty, so once filled it is not rebuilt on
            // later calls.
            if(mLeaderListLayout.getChildCount() <= 0) {
                if (mLeaderAdapter != null && mLeaderAdapter.getCount()> 0) {
                    List<Leader> leaders = mLeaderAdapter.getLeaderList();
                    int count = 0;
                    for (Leader leader : leaders) {
                        View layoutItem = buildView(leader);
                        // Each row gets a click listener that does nothing.
                        layoutItem.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // nothing
                            }
                        });
                        mLeaderListLayout.addView(layoutItem);
                        // Each row fades from alpha 0 to 1 over 500 ms, all rows starting
                        // together.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(layoutItem, "alpha", 0f, 1f);
                        anim.setDuration(500);
                        anim.start();
                        count++;
                    }
                }
            }
        }

        /**
         * Same binding as GameLeaderAdapter.getView, but on a freshly inflated row each time, so a
         * new holder is built on every call.
         */
        public View buildView(Leader leader) {
            View v = mLayoutInflater.inflate(R.layout.row_team_leaders_2, null);

            if (leader != null) {
                ViewHolderLeaders vh = (ViewHolderLeaders) v.getTag();
                if (vh == null) {
                    vh = new ViewHolderLeaders();
                    vh.statType = (TextView) v.findViewById(R.id.statName);
                    vh.playerName = (TextView) v.findViewById(R.id.playerName);
                    vh.playerThumb = (NetworkImageView) v.findViewById(R.id.playerThumb);
                    vh.playerScore = (TextView) v.findViewById(R.id.statVal);
                }

                String statText = leader.cat;

                if (vh.statType != null) {
                    // Do not shorten stat values in Baseball
                    if (!TextUtils.isEmpty(leader.cat) && !isBaseballApp()) {
                        int pos = leader.cat.indexOf(" ");
                        if (pos < 1) {
                            statText = leader.cat;
                        } else {
                            statText = leader.cat.substring(0, pos);
                        }
                    }
                    vh.statType.setText(statText);
                }

                if (vh.playerName != null) {
                    vh.playerName.setText(String.format("%s%s%s",
                            (TextUtils.isEmpty(leader.num)) ? "" : "#" + leader.num,
                            (TextUtils.isEmpty(leader.fname)) ? "" : " " + leader.fname,
                            (TextUtils.isEmpty(leader.lname)) ? "" : " " + leader.lname));
                }

                if (vh.playerThumb != null && vh.playerThumb.getVisibility() == View.VISIBLE) {
                                
                    int resId = R.drawable.player_stat_default_128;
                                        
                    if (mImageMap != null) {
                        String val = (statText == null) ? null : mImageMap.get(statText.toLowerCase());
                        if(TextUtils.isEmpty(val)) {
                            val = mImageMap.get("default");
                        }

                        if(!TextUtils.isEmpty(val)) {
                            Activity act = getActivity();
                            if(act != null)
                                resId = WidgetHelper.getResourceIdentifierFromStr(act, val);
                        }
                    }
                                    
                    ImageManager.Instance.setNetworkViewImage(leader.thumb, vh.playerThumb, resId, resId);
                }

                if (vh.playerStats != null) {
                    vh.playerStats.setText((TextUtils.isEmpty(leader.rankStr)) ? "" : leader.rankStr);
                }

                if (vh.playerScore != null) {
                    vh.playerScore.setText((TextUtils.isEmpty(leader.valStr)) ? "" : leader.valStr);
                }
                v.setTag(vh);
            }
            return v;
        }
    }

    /**
     * Each array entry is JSON parsed into a ConfigObj whose key and value go into mImageMap, a
     * later duplicate key replacing an earlier one; getResources needs an attached fragment, which
     * holds in onCreate.
     */
    private void loadImagesConfig() {
        int index;
        String[] configArr = getResources().getStringArray(R.array.team_fragment_list_item_images);
        if (configArr != null && configArr.length > 0) {
                        
            mImageMap = new HashMap<String, String>();
                        
            for(index = 0; index < configArr.length; index++) {
                ConfigObj obj = new Gson().fromJson(configArr[index], ConfigObj.class);
                mImageMap.put(obj.key, obj.value);
            }
                        
        }
    }
}
