/*
 * Shows the redemption history in a ListView fed by a CursorLoader on the reward history content
 * URI, newest redemption first. onCreate builds the Gson parser and the adapter, onCreateView
 * attaches the adapter and starts the loader, and the loader callbacks swap cursors into the
 * adapter. onResume asks RewardsManager to reload the history, and the list picks up the new rows
 * through the loader. Each row decodes its reward_json with Gson for the title and thumbnail, and
 * falls back to the promo code text when there is no usable reward.
 */
package com.symenix.android.myrewards.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.myrewards.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RewardsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.rewards.Reward;

import java.util.Date;

/**
 * The user's redemption history, newest first: redeemed rewards (from the stored reward JSON) and
 * redeemed promo codes, loaded through a cursor over the reward history table.
 */
public class RewardHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate, so the same adapter and its cursor are reused when the view is
     * recreated.
     */
    private CursorAdapter mCursorAdapter;
    /**
     * Parses the Date fields of the stored reward JSON with JsonDateSerializer.
     */
    private Gson mGson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer(true)).create();
        // Starts with no cursor; rows appear once onLoadFinished hands one over.
        mCursorAdapter = new RewardHistoryCursorAdapter(getActivity(), null, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new rows reach the list through the loader.
        RewardsManager.Instance.loadRedemptionHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reward_history, container, false);

        ListView list = (ListView) view.findViewById(R.id.listRewardHistory);
        // The empty view shows whenever the adapter has no rows, including before the first load
        // finishes.
        list.setEmptyView(view.findViewById(R.id.emptyHistory));
        list.setAdapter(mCursorAdapter);

        // initLoader reuses a loader that already has this id and redelivers its last cursor
        // instead of querying again.
        getActivity().getSupportLoaderManager().initLoader(StatsBaseFragment.LoaderID.MyRewardsHistory.getValue(), null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs the _id column, so BaseColumns._ID must stay in the projection.
        String[] projection = {
                BaseColumns._ID,
                "points",
                "promo_code",
                "reward_json",
                "redemption_date_ms" };

        return new CursorLoader(getActivity(),
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyRewardsHistory),
                projection,
                null,
                null,
                "redemption_date_ms DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor also closes the cursor it replaces.
        mCursorAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter never reads one the loader has released.
        mCursorAdapter.changeCursor(null);
    }

    /**
     * Rows use the rewards row layout: points, the reward title (or the promo code) and the
     * redemption date.
     */
    public class RewardHistoryCursorAdapter extends CursorAdapter {

        public RewardHistoryCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.row_rewards, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int points = cursor.getInt(cursor.getColumnIndex("points"));
            String rewardJson = cursor.getString(cursor.getColumnIndex("reward_json"));
            long redeemedMs = cursor.getLong(cursor.getColumnIndex("redemption_date_ms"));

            // Promo code redemptions carry no reward.
            Reward reward = null;
            // Null or empty JSON leaves reward null, and a parse failure does the same, so such
            // rows are shown as promo codes.
            if (!TextUtils.isEmpty(rewardJson)) {
                try {
                    reward = mGson.fromJson(rewardJson, Reward.class);
                } catch (Exception ex) {
                }
            }

            // getQuantityString picks the plural form for points and formats points into it, so 1
            // and 5 can use different wording.
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.points),
                    context.getResources().getQuantityString(R.plurals.nPts, points, points));

            String desc;
            // A reward with an empty title is also shown with the promo code text.
            if (reward != null && !TextUtils.isEmpty(reward.getTitle())) {
                desc = reward.getTitle();
            } else {
                desc = context.getString(R.string.reward_history_promo_code, cursor.getString(cursor.getColumnIndex("promo_code")));
            }
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.description), desc);

            String redeemed = "";
            // A date of 0 or less, or one that fails to format, leaves the text empty, and the
            // date view is then hidden.
            if (redeemedMs > 0) {
                try {
                    redeemed = String.format("%s %s", context.getString(R.string.reward_history_redeemed), DateTimeHelper.formatCloudDate(new Date(redeemedMs)));
                } catch (Exception ex) {
                }
            }
            TextView date = (TextView) view.findViewById(R.id.expiry);
            // Visibility is set on every bind because row views are recycled between rows with and
            // without a date.
            date.setVisibility(TextUtils.isEmpty(redeemed) ? View.GONE : View.VISIBLE);
            date.setText(redeemed);

            // A boolean resource chooses which of the two image views in row_rewards gets the
            // picture.
            NetworkImageView img = (NetworkImageView) view.findViewById(context.getResources().getBoolean(R.bool.reward_rounded_corner_image)
                    ? R.id.imgImageRoundedCorner : R.id.imgImage);
            // Rows without a reward pass a null URL; reward_icon is given for both drawable
            // arguments.
            ImageManager.Instance.setNetworkViewImage(reward == null ? null : reward.getThumbUrl(), img, R.drawable.reward_icon, R.drawable.reward_icon);
        }
    }
}
