/*
 * Shows the user's point totals above a list of rewards and opens the redeem screen for a tapped
 * row. A CursorLoader on the activity's loader manager reads reward rows from TeamAppProvider and
 * feeds them to RewardsCursorAdapter. The adapter turns each row back into a Reward and keeps it
 * in the row's ViewHolder tag. On every resume the account is refreshed through RewardsManager,
 * and once that returns the full reward listing is requested; the totals are redrawn after the
 * refresh and after each load. Tapping a row starts RewardRedeemActivity with that row's Reward
 * under "parceldata".
 */
package com.symenix.android.myrewards.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.activity.RewardRedeemActivity;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RewardsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class RewardsFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private TextView mTvAvail;
    private TextView mTvEarned;
    private ListView mList;
    private TextView mTvHeader;
    private View mHeaderView;

    /**
     * Created in onCreate so it exists before onCreateView hands it to the list; it starts with no
     * cursor and uses the fragment as the row click listener.
     */
    private CursorAdapter mCursorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCursorAdapter = new RewardsCursorAdapter(getActivity(), null, this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the cached totals at once, then loadData refreshes them.
        updateSummary();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        mTvAvail = (TextView)view.findViewById(R.id.availablePoints);
        mTvEarned = (TextView)view.findViewById(R.id.totalPoints);
        mList = (ListView)view.findViewById(R.id.listRewards);

        if (mList != null) {
            // The header holds the empty-list message; it starts hidden, and updateListHeader
            // later decides whether to show it or remove it.
            mHeaderView = inflater.inflate(R.layout.row_rewards_header, null);
            mTvHeader = (TextView) mHeaderView.findViewById(R.id.header);

            mTvHeader.setText(getResources().getString(R.string.reward_empty));

            if (mTvHeader != null) {
                mTvHeader.setVisibility(View.GONE);
            }

            // Added as non-selectable and before setAdapter, which older Android versions require
            // for header views.
            mList.addHeaderView(mHeaderView, null, false);
            mList.setHeaderDividersEnabled(false);
            mList.setAdapter(mCursorAdapter);
        }

        // The loader id comes from the same LoaderID.MyRewardsList value that picks the content
        // URI in onCreateLoader; initLoader reuses an existing loader with that id.
        getActivity().getSupportLoaderManager().initLoader(StatsBaseFragment.LoaderID.MyRewardsList.getValue(), null, this);
        return view;
    }

    /**
     * A null or empty cursor shows the empty message; any rows remove the header from the list
     * altogether.
     */
    private void updateListHeader(Cursor cursor){
        if (mList != null && isAdded()) {
            if ((cursor == null || cursor.getCount() == 0) && mTvHeader != null) {
                mTvHeader.setVisibility(View.VISIBLE);
                mTvHeader.setText(getResources().getString(R.string.reward_empty));
            } else if (mHeaderView != null) {
                mList.removeHeaderView(mHeaderView);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // bindView reads these columns by name; a column left out here would make its
        // getColumnIndex return -1.
        String[] projection = {
               BaseColumns._ID,
                "reward_id",
                "points",
                "title",
                "subtitle",
                "sponsor",
                "image_file",
                "thumb_file",
                "end_date" };
      // There is no filter, and the sort order stays null on both branches below, so every row
      // comes back in the provider's default order.
      String selection = null;
      String[] selectionArgs = null;
        // How to sort the results
      String sortOrder = null;
        if (isAdded()){
            sortOrder = null;
        }

        return new CursorLoader(getActivity(),
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyRewardsList),
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        updateListHeader(data);
        updateSummary();

        // changeCursor also closes the previous cursor.
        mCursorAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the cursor so the adapter stops using one that the loader is about to close.
        mCursorAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View view) {
        // The tag is the ViewHolder set in bindView; its Reward is parcelled into the intent.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh != null && vh.reward != null) {
            Intent activityIntent = new Intent(getActivity(), RewardRedeemActivity.class);
            activityIntent.putExtra("parceldata", vh.reward);
            startActivityForResult(activityIntent, 1);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    private void loadData() {
        // The listing load runs after the refresh completes, whatever its error number, so the
        // list reloads even when the refresh fails.
        RewardsManager.Instance.refreshAccountInfo(new OperationListener() {
            @Override
            public void onOperationComplete(int errorNo, String errorMessage) {
                updateSummary();

                RewardsManager.Instance.loadRewardListing("all");
            }
        });
    }

    private void updateSummary() {
        Account acct = RewardsManager.Instance.getAccount();

        if (acct != null && isAdded()) {
              // Groups digits in thousands, e.g. 1234567 becomes "1,234,567" with the default
              // locale's separator; isAdded guards the getString call.
              DecimalFormat formatter = new DecimalFormat("#,###,###");

                WidgetHelper.setSafeText(mTvAvail,formatter.format(acct.getTotalPointsAvailable()));
                WidgetHelper.setSafeText(mTvEarned, String.format("%s %s", formatter.format(acct.getTotalPointsEarned()), getString(R.string.Total_Points_Earned)));

        }
    }

    public class RewardsCursorAdapter extends CursorAdapter {

        private View.OnClickListener mClickListener;
        private boolean isRoundedCorner;

        public RewardsCursorAdapter(Context context, Cursor c, View.OnClickListener listItemClickListener,int flags) {
            super(context, c, flags);
            mClickListener = listItemClickListener ;
            // Read once per adapter from a bool resource; it picks which of the row's two image
            // views receives the picture.
            isRoundedCorner = getResources().getBoolean(R.bool.reward_rounded_corner_image);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return  inflater.inflate(R.layout.row_rewards, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Recycled rows keep their ViewHolder in the tag, so views are looked up only on the
            // first bind of each row view.
            ViewHolder vh = (ViewHolder)view.getTag();
            if (vh == null) {
                vh = new ViewHolder();
                // vh.title is bound to the points view and shows the point count, while vh.desc
                // shows the reward title.
                vh.title = (TextView)view.findViewById(R.id.points);
                vh.desc = (TextView)view.findViewById(R.id.description);
                vh.date = (TextView)view.findViewById(R.id.expiry);
                if(isRoundedCorner){
                    vh.img = (NetworkImageView) view.findViewById(R.id.imgImageRoundedCorner);
                }else{
                    vh.img = (NetworkImageView) view.findViewById(R.id.imgImage);
                }
            }

            // A fresh Reward is built from the cursor row on every bind; an end date that fails to
            // parse stays unset, and the row then shows no expiry.
            final Reward reward = new Reward();
            reward.setRewardId(cursor.getInt(cursor.getColumnIndex("reward_id")));
            reward.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
            reward.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            reward.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
            reward.setSponsor(cursor.getString(cursor.getColumnIndex("sponsor")));
            try {
                reward.setEndDate(DateTimeHelper.parseCloudDate(cursor.getString(cursor.getColumnIndex("end_date"))));
            } catch (Exception ex) {
            }
            reward.setImageFilename(cursor.getString(cursor.getColumnIndex("image_file")));
            reward.setThumbFilename(cursor.getString(cursor.getColumnIndex("thumb_file")));

            String expires = "";

            String title = "";
            // Points are formatted with the nPts plurals resource, e.g. 1 selects the singular
            // form; non-numeric text leaves the line empty.
            if (!TextUtils.isEmpty(reward.getPoints())) {
                try {
                    title = getResources().getQuantityString(R.plurals.nPts, Integer.valueOf(reward.getPoints()), Integer.valueOf(reward.getPoints()));
                } catch (NumberFormatException e) {
                    //leave points as empty
                }
            }
            WidgetHelper.setSafeText(vh.title, title);

            String desc = "";
            desc = (reward.getTitle() == null) ? "" : reward.getTitle();
            WidgetHelper.setSafeText(vh.desc, desc);

            if (reward.getEndDate() != null) {
                try {
                    expires = DateTimeHelper.formatCloudDate(reward.getEndDate());
                } catch (Exception ex) {

                }
                // The expiry line is the label, a space, then the date; isAdded guards the
                // getString call.
                if (!TextUtils.isEmpty(expires) && isAdded()) {
                    expires = String.format("%s%s", getString(R.string.Rewards_Expires) + " ", expires);
                }
            }

            if (vh.date != null) {
                // The line is hidden when there is no expiry text and shown otherwise, because a
                // recycled row may arrive in either state.
                vh.date.setVisibility(TextUtils.isEmpty(expires) ? View.GONE : View.VISIBLE);
            }

            WidgetHelper.setSafeText(vh.date, expires);

            // The Reward stored here is what onClick passes to the redeem screen.
            vh.reward = reward;
            view.setClickable(true);
            view.setOnClickListener(mClickListener);
            view.setTag(vh);

            // A thumbnail URL that fails to parse is replaced by the same fixed fallback string
            // the redeem screen uses.
            String containerString = reward.getThumbUrl();
            try {
                new URL(containerString);
            } catch (MalformedURLException e) {
                containerString = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
            }

            if (vh.img != null && containerString != null) {
                ImageManager.Instance.setNetworkViewImage(containerString, vh.img, R.drawable.reward_icon, R.drawable.reward_icon);
            } else {
                ImageManager.Instance.setNetworkViewImage(containerString, vh.img, R.drawable.reward_icon, R.drawable.reward_icon);
            }
        }
    }

    /**
     * Cached per row view through its tag; reward is replaced on every bind.
     */
    private class ViewHolder {
        NetworkImageView img;
        TextView title;
        TextView desc;
        TextView date;
        Reward reward;
    }
}
