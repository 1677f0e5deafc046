/*
 * Shows sports statistics in two tabs, team and player, that share one sticky-header list and
 * switch when either tab label in the list header is tapped. onActivityCreated adds the header
 * row, creates both adapters, shows the team adapter and starts the team loader. updateUI takes
 * each loaded response, fills the header summary, and passes TeamData to StatsTeamAdapter or
 * PlayerData to StatsPlayerAdapter. The team adapter flattens reordered nested maps into key/value
 * rows. The player adapter turns each position section into a block of columns inside a horizontal
 * RecyclerView whose name column stays pinned. The two request keys come from string resources in
 * static mode, or else from the setters, which must run before onActivityCreated to reach the
 * first load.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.customviews.CustomFontTextView;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.google.gson.internal.LinkedTreeMap;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.olemiss.stats.Player;
import com.melvoto.android.core.sal.olemiss.stats.PlayerData;
import com.melvoto.android.core.sal.olemiss.stats.StatsData;
import com.melvoto.android.core.sal.olemiss.stats.StatsPlayerRecyclerBean;
import com.melvoto.android.core.sal.olemiss.stats.StatsPlayerValue;
import com.melvoto.android.core.sal.olemiss.stats.StatsValue;
import com.melvoto.android.core.sal.olemiss.stats.TeamData;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * T is bound to StatsData, so updateUI receives a single response type and picks the adapter from
 * its runtime class (TeamData or PlayerData). The fragment is also the click listener for both tab
 * labels.
 */
public class SportsStatsFragment<T extends StatsData> extends StatsBaseFragment<T> implements View.OnClickListener {


    /*
     * -------------------------------------------------
     * Variables
     * -------------------------------------------------
     */

    private StickyListHeadersListView listView;
    /**
     * Summary fields of the list header, all written by bindHeaderInformation on every response
     * and blanked on every tab switch.
     */
    private TextView txtConference;
    private TextView division;
    private TextView passingYards;
    private TextView passingYardPosition;
    private TextView rushingYards;
    private TextView rushingYardPosition;
    private TextView totalYPG;
    private TextView totalYPGPosition;
    /**
     * Both adapters are created once in onActivityCreated and live for the fragment's whole life;
     * onClick swaps them on listView rather than rebuilding them.
     */
    private StatsTeamAdapter teamAdapter;
    private StatsPlayerAdapter playerAdapter;
    /**
     * The selected state of these two labels is the only record of the active tab. onRefresh and
     * onClick both read it, and onClick keeps exactly one of them selected.
     */
    private TextView txtTeam;
    private TextView txtPlayer;
    /**
     * Request keys passed unchanged to initLoader and nudgeRefresh. They stay null unless static
     * mode fills them from resources or a setter assigns them.
     */
    private String teamStatsData;
    private String playerStatsData;
    private View headerView;
    /**
     * Hidden until the first bindHeaderInformation call, which makes it visible whether or not a
     * response arrived.
     */
    private View headerContentLayout;
    /**
     * Looked up with findViewById and may be absent from the layout, so every use is null-checked.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Typeface playerNormalFont = null;         // Value of the players should be in this font
    /**
     * Applied only to the last cell of a column when its block shows totals; every other cell uses
     * playerNormalFont.
     */
    private Typeface playerMediumFont = null;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Font files are read from the assets "fonts/" folder under names taken from string
        // resources; Typeface.createFromAsset throws if the named file is missing.
        playerNormalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.player_stats_row_item_text_font));
        playerMediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.player_stats_total_value_text_font));

        // In static mode the resource keys replace anything the setters stored earlier.
        if (BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.STATIC.getValue()) {
            teamStatsData = getString(R.string.api_key_stats);
            playerStatsData = getString(R.string.api_key_player);
        }
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_stats, null, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        if(mSwipeRefreshLayout != null){
            // Pull-to-refresh reloads only the active tab. txtTeam and txtPlayer are assigned
            // later in onActivityCreated, before the user can pull.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(txtTeam.isSelected()){
                        runTeamLoader();
                    }else if(txtPlayer.isSelected()){
                        runPlayerLoader();
                    }
                }
            });
        }
        return view;
    }


    /**
     * Order matters here: listView must be found before addListHeader calls addHeaderView on it,
     * and the team adapter is attached first because addListHeader marks the team tab as selected.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerView = getView().findViewById(R.id.header_view);
        listView = (StickyListHeadersListView) getView().findViewById(R.id.listView);

        addListHeader();

        teamAdapter = new StatsTeamAdapter(getActivity());
        playerAdapter = new StatsPlayerAdapter(getActivity());

        listView.setAdapter(teamAdapter);

        runTeamLoader();
    }

    /**
     * Stops only the swipe spinner, and only while it is refreshing; no other progress view is
     * touched here.
     */
    @Override
    protected void hideProgress() {
        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Both loader ids are destroyed before the team loader starts. A result still pending for the
     * player tab therefore cannot be delivered once the team tab is shown, and the team loader
     * restarts from scratch.
     */
    private void runTeamLoader() {
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.Stats.getValue());
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.CollegePlayer.getValue());
        initLoader(LoaderID.Stats.getValue(), StatsRequestType.Stats, teamStatsData, false, 0);
        StatsManager.Instance.nudgeRefresh(StatsRequestType.Stats, teamStatsData);
    }

    /**
     * Mirror of runTeamLoader: it clears both loader ids, then starts the player loader with the
     * player key and calls nudgeRefresh with the same request type and key.
     */
    private void runPlayerLoader() {
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.CollegePlayer.getValue());
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.Stats.getValue());
        initLoader(LoaderID.CollegePlayer.getValue(), StatsRequestType.CollegePlayer, playerStatsData, false, 0);
        StatsManager.Instance.nudgeRefresh(StatsRequestType.CollegePlayer, playerStatsData);
    }

    /**
     * The header is bound even when response is null, which shows it with every field blank.
     * TeamData reaches its adapter at once. PlayerData is applied 1000 ms later through a Handler
     * built on the calling thread's looper, so the player list changes only after that delay.
     */
    @Override
    protected void updateUI(final T response) {

        bindHeaderInformation(response);
        if (response != null) {
            if (response instanceof TeamData) {

                teamAdapter.setData((TeamData) response);
            } else if (response instanceof PlayerData) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerAdapter.setData((PlayerData) response);
                    }
                }, 1000);
            }
        }

    }

    /**
     * Builds the header row that holds the summary fields and the two tab labels. It selects the
     * team tab to match the adapter that onActivityCreated attaches first, and adds the row to the
     * list as a header view.
     */
    private void addListHeader() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.item_header_stats_list, null, false);
        headerContentLayout = view.findViewById(R.id.headerContentLayout);

        txtConference = (TextView) view.findViewById(R.id.txt_conference);
        division = (TextView) view.findViewById(R.id.txt_divison);
        passingYards = (TextView) view.findViewById(R.id.txt_py_points);
        passingYardPosition = (TextView) view.findViewById(R.id.txt_py_position);
        rushingYards = (TextView) view.findViewById(R.id.txt_ry_points);
        rushingYardPosition = (TextView) view.findViewById(R.id.txt_rh_position);
        totalYPG = (TextView) view.findViewById(R.id.txt_total_points);
        totalYPGPosition = (TextView) view.findViewById(R.id.txt_totalypg_position);
        txtTeam = (TextView) view.findViewById(R.id.txtTeam);
        txtPlayer = (TextView) view.findViewById(R.id.txtPlayer);
        txtTeam.setSelected(true);
        txtTeam.setOnClickListener(this);
        txtPlayer.setOnClickListener(this);

        listView.addHeaderView(view);

    }

    /**
     * A null response is replaced by an empty StatsData, so the same code path blanks every field.
     * Conference text joins position and name: "2nd" with "West" gives "2nd West", and an empty
     * position with "West" gives " West".
     */
    private void bindHeaderInformation(StatsData response) {
        headerContentLayout.setVisibility(View.VISIBLE);
        if (response == null) {
            response = new StatsData();
        }
        txtConference.setText(String.format("%s%s", TextUtils.isEmpty(response.getConferencePosition()) ? "" : response.getConferencePosition(), TextUtils.isEmpty(response.getConference()) ? "" : " " + response.getConference()));
        division.setText(TextUtils.isEmpty(response.getDivision()) ? "" : response.getDivision());

        // Empty values and the exact string "0" both show as a single space, so a zero stat leaves
        // the row's height unchanged. "245" shows as "245"; "0.0" is not equal to "0" and is shown
        // as it is.
        passingYards.setText(!TextUtils.isEmpty(response.getPassingYards()) && !response.getPassingYards().equals("0") ? response.getPassingYards() : " ");
        passingYardPosition.setText(!TextUtils.isEmpty(response.getPassingYardPosition()) && !response.getPassingYardPosition().equals("0") ? response.getPassingYardPosition() : " ");

        rushingYards.setText(!TextUtils.isEmpty(response.getRushingYards()) && !response.getRushingYards().equals("0") ? response.getRushingYards() : " ");
        rushingYardPosition.setText(!TextUtils.isEmpty(response.getRushingYardPosition()) && !response.getRushingYardPosition().equals("0") ? response.getRushingYardPosition() : " ");

        totalYPG.setText(!TextUtils.isEmpty(response.getTotalYPG()) && !response.getTotalYPG().equals("0") ? response.getTotalYPG() : " ");
        totalYPGPosition.setText(!TextUtils.isEmpty(response.getTotalYPGPosition()) && !response.getTotalYPGPosition().equals("0") ? response.getTotalYPGPosition() : " ");
    }

    /**
     * Tapping the already selected tab does nothing. Otherwise the selection flips, the new tab's
     * loader starts, the header is blanked until that tab's data arrives, and the adapter is
     * swapped and told to redraw with whatever data it still holds.
     */
    @Override
    public void onClick(View view) {
        if (view == txtPlayer) {
            if (!txtPlayer.isSelected()) {
                txtPlayer.setSelected(true);
                txtTeam.setSelected(false);
                runPlayerLoader();
                bindHeaderInformation(null);
                listView.setAdapter(playerAdapter);
                playerAdapter.notifyDataSetChanged();
            }
        } else if (view == txtTeam) {
            if (!txtTeam.isSelected()) {
                txtPlayer.setSelected(false);
                txtTeam.setSelected(true);
                runTeamLoader();
                bindHeaderInformation(null);
                listView.setAdapter(teamAdapter);
                teamAdapter.notifyDataSetChanged();
            }
        }
    }


    /*
 * -------------------------------------------------
 * Data Setter
 * -------------------------------------------------
 */
    public void setStatsUrl(String statsUrl) {
        // Read by runTeamLoader; in static mode onCreateView overwrites it with the resource key.
        teamStatsData = statsUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        // Read by runPlayerLoader; in static mode onCreateView overwrites it with the resource
        // key.
        playerStatsData = playerUrl;
    }

    /*
     * -------------------------------------------------
     * Modals
     * -------------------------------------------------
     */

    /****
     * PlayerBlock List
     */
    public abstract class PlayerBlockHelper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        /**
         * One block: its data list holds one entry per column, each entry a list of cell strings
         * with the column title first. add must be called before any count or item lookup.
         */
        private StatsPlayerRecyclerBean items;

        /**
         * Ids come from getItemId, which hashes a column's contents through ArrayList.hashCode, so
         * a column keeps its id across rebinds, and columns with identical cells share one id.
         */
        public PlayerBlockHelper() {
            // Have stable Ids
            setHasStableIds(true);
        }

        /**
         * Replaces the whole block rather than appending to it.
         */
        public void add(StatsPlayerRecyclerBean data) {
            items = data;
        }

        // returns array of strings related to given position
        public ArrayList<String> getItem(int position) {
            // Position selects a column, not a row: for example, position 0 is the "#" column and
            // position 1 is the "POS" column.
            return (ArrayList<String>) items.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public int getItemCount() {
            // Counts columns, because the RecyclerView lays columns out horizontally.
            return items.getData().size();
        }

        /**
         * The NAME column, kept outside the data list and drawn only as the pinned sticky header.
         */
        public ArrayList<String> getHeader() {
            return items.getHeader();
        }

    }

    /**
     * Adapter for one block: each item is a vertical LinearLayout of cells, and the NAME column is
     * supplied as a sticky header.
     */
    private class PlayerBlockAdapter extends PlayerBlockHelper<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private StickyRecyclerHeadersDecoration headerDecoration;
        private RecyclerView recyclerView;
        private boolean hasTotal;

        /**
         * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
         * column view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_player_column, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * A recycled holder still holds the previous column's cells, so they are removed before
         * the new ones are inflated.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout linearLayout = (LinearLayout) holder.itemView;
            linearLayout.removeAllViews();

            ArrayList<String> column = getItem(position);
            inflateItems(linearLayout, column, position, false);
        }


        @Override
        public long getHeaderId(int position) {
            // A negative header id means no header in the sticky-headers library, so columns 0 and
            // 1 ("#" and "POS") have none. Every later column shares id 2, so one header, the NAME
            // column, starts at column 2 and stays pinned while later columns scroll under it.
            if (position == 0 || position == 1) {
                return -1;
            }
            return 2;
        }

        /**
         * Builds one cell per string. Cell 0 uses the header layout, the last cell uses the total
         * layout when hasTotal is set, and the rest use the plain layout. For example,
         * ["YDS","120","80","200"] with totals gives one title cell, two plain cells and one total
         * cell.
         */
        private void inflateItems(LinearLayout linearLayout, ArrayList<String> column, int position, boolean header) {
            if (column != null && column.size() > 0) {

                for (int i = 0; i < column.size(); i++) {
                    View view;
                    if (i == 0) { // first item of each column is its title
                        view = getActivity().getLayoutInflater().inflate(R.layout.player_stats_header_text_view, null, false);
                    } else if (hasTotal && i == column.size() - 1) { // Player has Total
                        view = getActivity().getLayoutInflater().inflate(R.layout.player_stats_total_text_view, null, false);
                    } else {
                        view = getActivity().getLayoutInflater().inflate(R.layout.player_stats_text_view, null, false);
                    }


                    linearLayout.addView(view);

                    CustomFontTextView txtPlayerItem = (CustomFontTextView) view.findViewById(R.id.txt_player_item);
                    txtPlayerItem.setText(column.get(i));


                    // Fonts are set after the view is inflated, so the chosen layout controls size
                    // and colour while the font is forced here.
                    if (hasTotal && i == column.size() - 1) { // setting the Total data as Medium font
                        txtPlayerItem.setFont(playerMediumFont);
                    } else {
                        txtPlayerItem.setFont(playerNormalFont);
                    }

                    // The "#" column gets position padding on three sides; its right padding is
                    // dropped when a totals row exists.
                    if (position == 0) { // PositionColumn
                        txtPlayerItem.setPadding(getResources().getDimensionPixelSize(R.dimen.player_stats_position_horizontal_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding),
                                hasTotal ? 0 : getResources().getDimensionPixelSize(R.dimen.player_stats_items_hor_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding));
                    } else if (position == 1 && hasTotal) { // second column gets no left padding when a total is shown
                        txtPlayerItem.setPadding(0,
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_items_hor_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding));
                    } else if (position == 2 && !header) { // Name lineLayout last padding set
                        txtPlayerItem.setPadding(getResources().getDimensionPixelSize(R.dimen.player_stats_items_hor_padding_for_name),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_items_hor_padding),
                                getResources().getDimensionPixelSize(R.dimen.player_stats_position_verticle_padding));
                    }
                    // Only the pinned NAME header gets a fixed width, so every stat column scrolls
                    // past a name column of the same size. The post then redraws the decorations
                    // and headers after layout. If setRecyclerView was never called, the resulting
                    // NullPointerException is caught and printed.
                    if (position == 2 && header) { //Name lineLayout first header view as fixed width
                        if (getActivity() != null) {
                            txtPlayerItem.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.player_name_width), ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        try {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.invalidateItemDecorations();
                                    headerDecoration.invalidateHeaders();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Setting headers of player block
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header reuses the column layout, so the pinned NAME column lines up cell for
            // cell with the data columns.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_player_column, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * The position only affects padding and width in inflateItems; the cells always come from
         * getHeader.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

            LinearLayout linearLayout = (LinearLayout) holder.itemView;
            linearLayout.removeAllViews();

            ArrayList<String> column = getHeader();
            inflateItems(linearLayout, column, position, true);

        }

        /**
         * Must be set before the first bind, because inflateItems reads it for every cell.
         */
        public void setHasTotal(boolean hasTotal) {
            this.hasTotal = hasTotal;
        }

        /**
         * Used by inflateItems to post the header redraw after the NAME header is bound.
         */
        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * Used together with the RecyclerView to invalidate sticky headers once the fixed-width
         * header has been laid out.
         */
        public void setHeadersDecoration(StickyRecyclerHeadersDecoration headerDecoration) {
            this.headerDecoration = headerDecoration;
        }

        public StickyRecyclerHeadersDecoration getHeadersDecoration() {
            return headerDecoration;
        }
    }

    /**
     * Measures each child with measure(0, 0), which means UNSPECIFIED in both directions, and sums
     * their natural heights into the RecyclerView's minimum height. Five cells of 40 px each give
     * 200 px. Nothing happens if either argument is null.
     */
    public static void setRecyclerViewHeightBasedOnChildren(LinearLayout listView, RecyclerView recyclerView) {
        if (listView == null || recyclerView == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View listItem = listView.getChildAt(i);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        recyclerView.setMinimumHeight(totalHeight);
    }

    /*****
     * Player Adapter
     */
    private class StatsPlayerAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * Taken from the activity once in the constructor and used to inflate both rows and
         * headers.
         */
        private final LayoutInflater inflater;
        /**
         * Intermediate per-section values built by setData; getPlayerData turns them into
         * blockDataList.
         */
        private ArrayList<StatsPlayerValue> dataList = new ArrayList<>();
        /**
         * What the list actually shows: one entry per position section, each rendered as a whole
         * horizontal block.
         */
        private ArrayList<StatsPlayerRecyclerBean> blockDataList = new ArrayList<>();
        /**
         * Caches each built row view by position and bypasses the convertView the list passes in,
         * so each block is built once per setData. setData resets it to one null slot per section.
         */
        private ArrayList<View> convertViewLsit;

        public StatsPlayerAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            convertViewLsit = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // One list row per section block, not per player.
            return blockDataList == null ? 0 : blockDataList.size();
        }

        @Override
        public StatsPlayerRecyclerBean getItem(int i) {
            return blockDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A cached view for this position is returned unchanged. Otherwise the row is built
         * completely: a measuring column, a RecyclerView with its own PlayerBlockAdapter, a
         * horizontal layout manager and a sticky-header decoration. The result is then stored in
         * the cache.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final PlayerHolder viewHolder;

            if (convertViewLsit.size() > i && convertViewLsit.get(i) != null) {
                convertView = convertViewLsit.get(i);
            } else {

                viewHolder = new PlayerHolder();

                // With a null root, the attachToRoot argument has no effect and the view is
                // returned unattached.
                convertView = inflater.inflate(R.layout.row_player_stats_verticle, null, true);
                viewHolder.recycleView = (RecyclerView) convertView.findViewById(R.id.stats_recyclerView);

                // Off-screen column used only to measure the minimum height of the block
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.adapter_player_column, null, false);
                LinearLayout linearLayout = (LinearLayout) view;

                // The block's first column is measured; every column of a block holds the same
                // number of cells, and the measured height becomes the RecyclerView's minimum
                // height.
                ArrayList<String> column = (ArrayList<String>) getItem(i).getData().get(0);
                // Each cell uses the header text layout, so the measured height matches the
                // tallest cell style.
                if (column != null && column.size() > 0) {

                    for (int j = 0; j < column.size(); j++) {
                        View view1 = getActivity().getLayoutInflater().inflate(R.layout.player_stats_header_text_view, null, false);
                        linearLayout.addView(view1);
                        TextView txtPlayerItem = (TextView) view1.findViewById(R.id.txt_player_item);
                        txtPlayerItem.setText(column.get(j));
                    }
                }

                setRecyclerViewHeightBasedOnChildren(linearLayout, viewHolder.recycleView);
                // A new adapter is made for every block because each block has its own column data
                // and totals flag.
                PlayerBlockAdapter adapter = new PlayerBlockAdapter();
                adapter.setHasTotal(getItem(i).isHasTotal());
                adapter.add(getItem(i));
                viewHolder.recycleView.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                viewHolder.recycleView.setLayoutManager(layoutManager);
                // The decoration and the RecyclerView are passed back to the adapter so that
                // inflateItems can invalidate headers after the NAME column is laid out.
                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                viewHolder.recycleView.addItemDecoration(headersDecor);
                adapter.setHeadersDecoration(headersDecor);
                adapter.setRecyclerView(viewHolder.recycleView);
                // Stores the built row in the slot that setData reserved, so later calls for this
                // position take the cached branch.
                convertViewLsit.set(i, convertView);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup parent) {
            HeaderViewHolder h;
            if (convertView == null) {
                h = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.row_player_stats_position_header, null, false);
                h.txv_player_stats_position = (TextView) convertView.findViewById(R.id.txv_player_stats_position);
                convertView.setTag(h);
            } else {
                h = (HeaderViewHolder) convertView.getTag();
            }
            h.txv_player_stats_position.setText(getItem(i).getHeaderName());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return position;
        }

        /**
         * Builds the player list in stages: reorder sections, reorder row labels, read totals
         * flags, build one StatsPlayerValue per section, then convert the sections into column
         * blocks. A null playerData skips the rebuild but still regenerates blocks from the
         * previous dataList and clears the view cache.
         */
        public void setData(PlayerData playerData) {

            if (playerData != null) {

                dataList.clear();

                // Only the first element of the stats list is read; the section map inside it is
                // keyed by position name.
                if (playerData.getStats() != null && playerData.getStats().size() > 0 && playerData.getStatsRows() != null) {
                    LinkedHashMap<String, Object> playerStats = (LinkedHashMap<String, Object>) playerData.getStats().get(0);
                    LinkedTreeMap<String, Object> playerStatsRows = (LinkedTreeMap<String, Object>) playerData.getStatsRows();
                    LinkedHashMap<String, Object> statsSortOrderMap = playerData.getSortOrder();
                    ArrayList<String> sectionSortOrderList = playerData.getSectionSortOrder();
                    // Keeps only the sections named in the section order, in that order. An order
                    // of ["QB","RB"] over sections {RB, WR} leaves only RB; named sections that
                    // are missing are skipped.
                    if (sectionSortOrderList != null) {
                        //section sort order start
                        LinkedHashMap<String, Object> objects = new LinkedHashMap<>();
                        for (int i = 0; i < sectionSortOrderList.size(); i++) {
                            Object o = playerStats.get(sectionSortOrderList.get(i));
                            if (o != null) {
                                objects.put(sectionSortOrderList.get(i), o);
                            }
                        }
                        playerStats = objects;
                        //section sort order end
                    }

                    // Only the key order of the sort map is used, not its values. Row entries
                    // whose keys are absent from it are dropped from the rows map.
                    if (statsSortOrderMap != null) {
                        LinkedTreeMap playerStatsRowsSortedMap = new LinkedTreeMap();
                        Set<String> statsSortOrderKeys = statsSortOrderMap.keySet();
                        for (String key : statsSortOrderKeys) {
                            Object o = playerStatsRows.get(key);
                            if (o != null) {
                                playerStatsRowsSortedMap.put(key, o);
                            }
                        }
                        playerStatsRows = playerStatsRowsSortedMap;
                    }


                    // Maps a section key to whether its block shows a totals row; a section
                    // missing from the map gets no totals.
                    LinkedTreeMap<String, Boolean> totalMap = null;

                    if (playerData.getHasTotal() != null) {
                        totalMap = playerData.getHasTotal();
                    }

                    if (playerStats != null && playerStats.size() > 0) {
                        Set<String> positions = playerStats.keySet();
                        if (positions != null) {
                            // pos is incremented for every key, including skipped ones, so it
                            // always equals the section's index in playerStats.
                            int pos = 0;
                            for (String s : positions) {
                                if (!TextUtils.isEmpty(s) && playerStats.get(s) != null) {
                                    boolean hasTotal = false;
                                    if (totalMap != null && totalMap.containsKey(s)) {
                                        hasTotal = totalMap.get(s);
                                    }
                                    // Only list-valued sections yield players; any other value
                                    // type is skipped but still advances pos.
                                    if (playerStats.get(s) instanceof ArrayList) {
                                        ArrayList<LinkedTreeMap<String, Object>> playerArrayList = (ArrayList<LinkedTreeMap<String, Object>>) playerStats.get(s);
                                        ArrayList<Double> playerTotal = new ArrayList<>();
                                        ArrayList<String> statsValuesClone = new ArrayList<>();
                                        ArrayList<Player> playerValueList = new ArrayList<>();
                                        LinkedTreeMap<String, String> treeMap = (LinkedTreeMap<String, String>) playerStatsRows.get(s);
                                        String headerName = " ";
                                        // treeMap is the rows entry named by the section key; it
                                        // is null for a section with no rows entry.
                                        if (treeMap == null || !treeMap.containsKey(s)) {
                                            headerName = " ";
                                        } else if (TextUtils.isEmpty(treeMap.get(s))) {
                                            headerName = " ";
                                        } else {
                                            headerName = treeMap.get(s);
                                        }

                                        if (playerArrayList != null && playerArrayList.size() > 0) {
                                            for (int j = 0; j < playerArrayList.size(); j++) {
                                                LinkedTreeMap<String, Object> valuesMap = playerArrayList.get(j);
                                                if (valuesMap != null && valuesMap.size() > 0) {
                                                    Player player = new Player();
                                                    // Gson parses untyped JSON numbers into Double, so
                                                    // ids and uniforms are cast and truncated: a uniform
                                                    // of 7.0 becomes "7". Missing keys fall back to 0 or
                                                    // "".
                                                    player.setPlayerId(!valuesMap.containsKey("playerId") ? 0 : ((Double) valuesMap.get("playerId")).intValue());
                                                    player.setUniform(!valuesMap.containsKey("uniform") ? "" : String.valueOf(((Double) valuesMap.get("uniform")).intValue()));
                                                    player.setPlayerPosition(!valuesMap.containsKey("playerPosition") ? "" : (String) valuesMap.get("playerPosition"));
                                                    player.setPlayerName(!valuesMap.containsKey("playerName") ? "" : String.valueOf(valuesMap.get("playerName")));
                                                    LinkedTreeMap<String, String> statsValuesMap = (LinkedTreeMap<String, String>) valuesMap.get("statsValue");
                                                    // A player whose statsValue map is missing or empty
                                                    // is left out of the section entirely; no blank row
                                                    // is shown for that player.
                                                    if (statsValuesMap != null && statsValuesMap.size() > 0) {
                                                        Set<String> statsValuesList = statsValuesMap.keySet();
                                                        ArrayList<String> statsValues = new ArrayList<>();

                                                        for (String key : statsValuesList) {
                                                            statsValues.add(statsValuesMap.get(key));
                                                            // Column titles come from the first player only.
                                                            // Each key maps to its label in the section's rows
                                                            // entry, or stays as the raw key: "yds" with
                                                            // {"yds":"YDS"} gives "YDS".
                                                            if (j == 0) {
                                                                if (treeMap == null || treeMap.get(key) == null) {
                                                                    statsValuesClone.add(key);
                                                                } else {
                                                                    statsValuesClone.add(treeMap.get(key));
                                                                }
                                                            }
                                                        }

                                                        // Totals add each column by index; a value that does
                                                        // not parse counts as 0 (e.g. "12" and "—" give
                                                        // 12.0).
                                                        if (hasTotal) {
                                                            // If a later player has more values than the first,
                                                            // the extra columns start new totals.
                                                            if (playerTotal != null && playerTotal.size() > 0) {
                                                                for (int k = 0; k < statsValues.size(); k++) {
                                                                    double value = k < playerTotal.size() ? playerTotal.get(k) : 0;
                                                                    try {
                                                                        value += Double.parseDouble(statsValues.get(k));
                                                                    } catch (Exception e) {
                                                                    }
                                                                    // A player with fewer values than the running totals
                                                                    // leaves the remaining totals unchanged.
                                                                    if (k < playerTotal.size()) {
                                                                        playerTotal.set(k, value);
                                                                    } else {
                                                                        playerTotal.add(value);
                                                                    }
                                                                }
                                                            } else {
                                                                // The first contributing player with values starts
                                                                // the totals list. If that player has none, it stays
                                                                // empty and the next player starts it.
                                                                if (statsValues.size() > 0) {
                                                                    for (int k = 0; k < statsValues.size(); k++) {
                                                                        double value = 0;
                                                                        try {
                                                                            value = Double.parseDouble(statsValues.get(k));
                                                                        } catch (Exception e) {
                                                                        }
                                                                        playerTotal.add(value);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        player.setRowData(statsValues);
                                                        playerValueList.add(player);
                                                    }
                                                }
                                            }
                                        }

                                        // A section is added even when it has no players, so it
                                        // still gets a block with only its title columns.
                                        dataList.add(new StatsPlayerValue(playerValueList, statsValuesClone, playerTotal, headerName, pos, StatsPlayerValue.StatsPlayer.Values));
                                    }
                                }
                                pos++;
                            }
                        }
                    }
                }
            }

            // dataList is never null at this point. The cache is resized to exactly one null slot
            // per section so that getView's index lookup finds an empty slot and rebuilds.
            if (dataList != null) {
                blockDataList = getPlayerData(dataList);
                convertViewLsit.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    convertViewLsit.add(null);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Converts each section into columns: "#" (uniforms), "POS" (positions), a separate NAME
         * header, then one column per stat title. A section with players 7 and 12, titles
         * ["YDS","TD"] and totals [150, 2] gives ["#","7","12","Totals"], ["POS",…," "] and
         * ["YDS",…,"150"].
         */
        private ArrayList<StatsPlayerRecyclerBean> getPlayerData(ArrayList<StatsPlayerValue> statsValue) {
            ArrayList<StatsPlayerRecyclerBean> playerBlocks = null;

            if (statsValue != null) {
                playerBlocks = new ArrayList<>(statsValue.size());
                for (int i = 0; i < statsValue.size(); i++) {
                    StatsPlayerRecyclerBean mainList = new StatsPlayerRecyclerBean();

                    ArrayList<ArrayList<String>> blockLists = new ArrayList<>();
                    StatsPlayerValue blockData = statsValue.get(i);

                    if (blockData != null) {
                        ArrayList<Double> playerTotal = blockData.getTotalList();
                        // Totals are filled only for sections flagged in the totals map, so this
                        // follows that flag. A flagged section whose players carried no values
                        // still shows no totals row.
                        if (playerTotal != null && playerTotal.size() > 0) {
                            mainList.setHasTotal(true);
                        } else {
                            mainList.setHasTotal(false);
                        }

                        ArrayList<Player> playerList = (ArrayList<Player>) blockData.getData();
                        ArrayList<String> headersList = (ArrayList<String>) blockData.getHeaderData();
                        ArrayList<String> verticalList1 = new ArrayList<>();
                        verticalList1.add("#");
                        // When either list is null the section produces no block at all.
                        if (playerList != null && headersList != null) {
                            for (int j = 0; j < playerList.size(); j++) {
                                verticalList1.add(playerList.get(j) != null ? playerList.get(j).getUniform() : "");
                            }
                            if (mainList.isHasTotal()) {
                                verticalList1.add("Totals");
                            }
                            blockLists.add(verticalList1);

                            //second line, 1st vertical list
                            ArrayList<String> verticalList2 = new ArrayList<>();
                            verticalList2.add("POS");
                            for (int j = 0; j < playerList.size(); j++) {
                                verticalList2.add(playerList.get(j) != null ? playerList.get(j).getPlayerPosition() : "");
                            }
                            // Filler cells keep every column the same length as the "#" column
                            // when it ends with "Totals".
                            if (mainList.isHasTotal())
                                verticalList2.add(" ");

                            blockLists.add(verticalList2);

                            ArrayList<String> header = new ArrayList<>();
                            header.add("NAME");
                            for (int j = 0; j < playerList.size(); j++) {
                                header.add(playerList.get(j) != null ? playerList.get(j).getPlayerName() : "");
                            }
                            if (mainList.isHasTotal()) header.add(" ");
                            mainList.setHeader(header);

                            //individual list for each item
                            for (int j = 0; j < headersList.size(); j++) {
                                ArrayList<String> verticalListItem = new ArrayList<>();
                                verticalListItem.add(headersList.get(j));
                                for (int k = 0; k < playerList.size(); k++) {
                                    // A player with fewer values than there are titles gets " " in
                                    // the missing cells, which keeps the rows aligned.
                                    if (playerList.get(k) != null && playerList.get(k).getRowData() != null && playerList.get(k).getRowData().size() > j) {
                                        verticalListItem.add(playerList.get(k).getRowData().get(j));
                                    } else {
                                        verticalListItem.add(" ");
                                    }
                                }

                                if (mainList.isHasTotal() && playerTotal != null) {
                                    // "#.##" drops trailing zeros and keeps at most two decimals:
                                    // 12.0 shows as "12" and 3.456 as "3.46". An index past the
                                    // end of the totals list is caught and shows "0".
                                    DecimalFormat format = new DecimalFormat("#.##");
                                    try {
                                        verticalListItem.add(TextUtils.isEmpty(format.format(playerTotal.get(j))) ? "" : format.format(playerTotal.get(j)));
                                    } catch (Exception e) {
                                        verticalListItem.add(String.valueOf(0));
                                    }
                                }
                                blockLists.add(verticalListItem);
                            }

                            mainList.setHeaderName(blockData.headerText);
                            mainList.setData(blockLists);
                            playerBlocks.add(mainList);
                        }
                    }
                }
            }

            return playerBlocks;
        }

        /**
         * Used only while a row is built; it is never stored as a tag because cached rows are
         * found by position.
         */
        private class PlayerHolder {
            RecyclerView recycleView;
        }

        private class HeaderViewHolder {
            TextView txv_player_stats_position;
        }
    }

    /**
     * Flat team list: each row is one stat label and value, grouped under a sticky header per
     * section, with sub-values shown in their own row layout.
     */
    private class StatsTeamAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * These values index the three layouts, so they must stay within 0 to getViewTypeCount() -
         * 1.
         */
        private final int VIEW_TYPE_POSITION = 0;
        private final int VIEW_TYPE_VALUE = 1;
        private final int VIEW_TYPE_YARD = 2;

        private final LayoutInflater inflater;
        private ArrayList<StatsValue> dataList = new ArrayList<StatsValue>();

        public StatsTeamAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        /**
         * Nothing is rebuilt unless stats, rows, the sort order and the section order are all
         * present; a null teamData leaves the old rows in place and only notifies. Row labels come
         * from the first element of the rows list.
         */
        public void setData(TeamData teamData) {
            if (teamData != null) {
                dataList.clear();
                if (teamData.getStats() != null && teamData.getStatsRows() != null && teamData.getStatsRows().size() > 0 && teamData.getSortOrderTeam() != null && teamData.getSectionSortOrderTeam() != null) {
                    LinkedHashMap<String, Object> stats = teamData.getStats();
                    LinkedHashMap<String, Object> statsRows = (LinkedHashMap<String, Object>) teamData.getStatsRows().get(0);
                    LinkedHashMap<String, Object> statstvalueobk = teamData.getSortOrderTeam();
                    ArrayList<String> statstkey = teamData.getSectionSortOrderTeam();
                    LinkedHashMap<String, Object> statstkwyval = teamData.getSubSortOrderTeam();
                    // Rebuilds stats in section order. Within each section only the keys listed
                    // for it in the sort order are kept, in that order. A listed section missing
                    // from stats still gets an empty map.
                    if (statstkey != null) {
                        LinkedHashMap<String, Object> objects = new LinkedHashMap<>();
                        for (int i = 0; i < statstkey.size(); i++) {
                            LinkedTreeMap<String, Object> tree = new LinkedTreeMap<>();
                            if (stats.containsKey(statstkey.get(i)) && stats.get(statstkey.get(i)) != null && stats.get(statstkey.get(i)) instanceof LinkedTreeMap) {
                                LinkedTreeMap<String, Object> insideobj = (LinkedTreeMap<String, Object>) stats.get(statstkey.get(i));
                                if (statstvalueobk.containsKey(statstkey.get(i)) && statstvalueobk.get(statstkey.get(i)) != null && statstvalueobk.get(statstkey.get(i)) instanceof ArrayList) {
                                    ArrayList<String> sortkey = (ArrayList<String>) statstvalueobk.get(statstkey.get(i));
                                    if (sortkey != null & sortkey.size() > 0) {
                                        for (int j = 0; j < sortkey.size(); j++) {
                                            Object o = null;
                                            // String values are copied and map values are
                                            // reordered. Any other type leaves o null, so that key
                                            // is dropped.
                                            if (insideobj.get(sortkey.get(j)) instanceof String) {
                                                o = (String) insideobj.get(sortkey.get(j));
                                            } else if (insideobj.get(sortkey.get(j)) instanceof LinkedTreeMap) {
                                                LinkedTreeMap<String, Object> subObjValue = (LinkedTreeMap<String, Object>) insideobj.get(sortkey.get(j));
                                                ArrayList<String> subOrderValueList = null;
                                                if (statstkwyval != null && statstkwyval.get(sortkey.get(j)) instanceof ArrayList) {
                                                    subOrderValueList = (ArrayList<String>) statstkwyval.get(sortkey.get(j));
                                                }
                                                // A sub-map is reordered only when its size is
                                                // exactly the sub-order length plus one: first the
                                                // entry named after the stat key, then the sub keys.
                                                // For "passing" with sub order ["att","cmp"], {cmp,
                                                // passing, att} becomes {passing, att, cmp}.
                                                // Otherwise the map is kept as it is.
                                                if (subObjValue != null && subOrderValueList != null && subObjValue.size() == (subOrderValueList.size() + 1)) {
                                                    LinkedTreeMap<String, Object> subTree = new LinkedTreeMap<>();
                                                    if (statstkwyval != null && statstkwyval.containsKey(sortkey.get(j)) && subObjValue != null && subObjValue.size() > 0) {

                                                        for (int k = 0; k < subObjValue.size(); k++) {
                                                            if (k == 0) {
                                                                subTree.put(sortkey.get(j), subObjValue.get(sortkey.get(j)));
                                                            } else {
                                                                subTree.put(subOrderValueList.get(k - 1), subObjValue.get(subOrderValueList.get(k - 1)));
                                                            }
                                                        }


                                                    }
                                                    o = subTree;
                                                } else {
                                                    o = subObjValue;
                                                }
                                            }
                                            if (o != null) {
                                                tree.put(sortkey.get(j), o);
                                            }
                                        }
                                    }
                                }
                            }
                            objects.put(statstkey.get(i), tree);
                        }
                        stats = objects;
                    }

                    // Flattens sections into rows. pos is incremented for every section key,
                    // including skipped ones, so rows of the same section share a headerId equal
                    // to the section's index.
                    if (stats != null && statsRows != null) {
                        Set<String> positions = stats.keySet();
                        if (positions != null) {
                            int pos = 0;
                            for (String s : positions) {
                                if (!TextUtils.isEmpty(s) && statsRows.containsKey(s)) {
                                    String headerName = " ";
                                    if (!statsRows.containsKey(s)) {
                                        headerName = " ";
                                    } else if (TextUtils.isEmpty((String) statsRows.get(s))) {
                                        headerName = " ";
                                    } else {
                                        headerName = (String) statsRows.get(s);
                                    }
                                    if (stats.containsKey(s) && stats.get(s) != null && stats.get(s) instanceof LinkedTreeMap) {
                                        LinkedTreeMap<String, Object> statsValues = (LinkedTreeMap<String, Object>) stats.get(s);
                                        if (statsValues != null && statsValues.size() > 0) {
                                            Set<String> values = statsValues.keySet();

                                            for (String value : values) {
                                                if (statsValues.containsKey(value) && statsValues.get(value) != null) {
                                                    if (statsValues.get(value) instanceof String) {
                                                        // A plain value takes its label from the rows map
                                                        // looked up at top level by the stat key.
                                                        dataList.add(new StatsValue((String) statsRows.get(value), (String) statsValues.get(value), headerName, pos, StatsValue.StatsType.Value));
                                                    } else if (statsValues.get(value) instanceof LinkedTreeMap) {
                                                        // A map value yields one row per sub-key, but only
                                                        // when the rows map also holds a map for this stat.
                                                        // The sub-key equal to the stat key (ignoring case)
                                                        // is a Value row; the rest are Yard rows. For
                                                        // example, passing {passing:"250", att:"30"} gives a
                                                        // Value row "250" and a Yard row "30".
                                                        Set<String> yards = ((LinkedTreeMap<String, Object>) statsValues.get(value)).keySet();
                                                        for (String yard : yards) {
                                                            if (statsRows.containsKey(value) && statsRows.get(value) != null && statsRows.get(value) instanceof LinkedTreeMap && ((LinkedTreeMap<String, Object>) statsValues.get(value)).containsKey(yard)) {
                                                                LinkedTreeMap<String, String> key = (LinkedTreeMap<String, String>) statsRows.get(value);
                                                                String str = key.get(yard);
                                                                dataList.add(new StatsValue(str, (String) ((LinkedTreeMap<String, Object>) statsValues.get(value)).get(yard), headerName, pos, yard.equalsIgnoreCase(value) ? StatsValue.StatsType.Value : StatsValue.StatsType.Yard));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                pos++;
                            }
                        }
                    }
                }
            }

            // Notifies even when nothing was rebuilt, so the list redraws with its current
            // contents.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public StatsValue getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the entry's type to one of the three view type constants; Value and Yard
            // entries get different row layouts.
            return getItem(position).getType() == StatsValue.StatsType.Position ? VIEW_TYPE_POSITION : getItem(position).getType() == StatsValue.StatsType.Value ? VIEW_TYPE_VALUE : VIEW_TYPE_YARD;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of constants above, because ListView sizes its recycling pools
            // from this count.
            return 3;
        }

        /**
         * ListView passes back only a convertView of the same view type, so the holder stored in
         * the tag always has the fields of that type filled in.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            TeamHolder h;
            if (convertView == null) {
                h = new TeamHolder();
                switch (type) {
                    case VIEW_TYPE_POSITION:
                        convertView = inflater.inflate(R.layout.row_stats_position_header, null, true);
                        h.txv_stats_position = (TextView) convertView.findViewById(R.id.txv_stats_position);
                        break;
                    case VIEW_TYPE_VALUE:
                        convertView = inflater.inflate(R.layout.row_stats_value, null, false);
                        h.txv_stats_key = (TextView) convertView.findViewById(R.id.txv_stats_key);
                        h.txv_stats_value = (TextView) convertView.findViewById(R.id.txv_stats_value);
                        break;
                    case VIEW_TYPE_YARD:
                        convertView = inflater.inflate(R.layout.row_stats_yards, null, false);
                        h.txv_yard_key = (TextView) convertView.findViewById(R.id.txv_yard_key);
                        h.txv_yard_value = (TextView) convertView.findViewById(R.id.txv_yard_value);
                        break;
                }
                convertView.setTag(h);
            } else {
                h = (TeamHolder) convertView.getTag();
            }

            StatsValue data = getItem(i);
            switch (type) {
                case VIEW_TYPE_POSITION:
                    // Empty or null text shows as "", so a recycled row never keeps the previous
                    // row's text.
                    h.txv_stats_position.setText(TextUtils.isEmpty(data.headerText) ? "" : data.headerText);
                    break;
                case VIEW_TYPE_VALUE:
                    h.txv_stats_key.setText(TextUtils.isEmpty(data.getKey()) ? "" : data.getKey());
                    h.txv_stats_value.setText(TextUtils.isEmpty(data.getValue()) ? "" : data.getValue());
                    break;
                case VIEW_TYPE_YARD:
                    h.txv_yard_key.setText(TextUtils.isEmpty(data.getKey()) ? "" : data.getKey());
                    h.txv_yard_value.setText(TextUtils.isEmpty(data.getValue()) ? "" : data.getValue());
                    break;
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup parent) {
            HeaderViewHolder h;
            if (convertView == null) {
                h = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.row_stats_position_header, null, false);
                h.txv_stats_position = (TextView) convertView.findViewById(R.id.txv_stats_position);
                convertView.setTag(h);
            } else {
                h = (HeaderViewHolder) convertView.getTag();
            }
            h.txv_stats_position.setText(TextUtils.isEmpty(getItem(i).headerText) ? "" : getItem(i).headerText);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).headerId;
        }

        /**
         * One holder type serves all three layouts; only the fields for the holder's own view type
         * are set.
         */
        private class TeamHolder {
            TextView txv_stats_position;
            TextView txv_stats_key;
            TextView txv_stats_value;
            TextView txv_yard_key;
            TextView txv_yard_value;
        }

        private class HeaderViewHolder {
            TextView txv_stats_position;
        }
    }
}
