package com.symenix.android.sports.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.SportsGenericFeedListFragment;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * Opened from the sports feed list. A team row sends one team id ("data" as an int, "TITLE",
 * "sbBgColor", "abBgColor"), and scheme://players asks for the list's default team: the slider then
 * has one page, that team's players, and loads nothing itself. Any other row sends the list's ids
 * ("data"), the row's position ("data2") and group types ("data3"): the slider pages through those
 * feed blocks. The two colours tint the status bar and the toolbar.
 */
public class SportsGenericFeedActivity extends SliderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own toolbar has the title and the up button; the slider's stays hidden.
        findViewById(R.id.toolbarCustom).setVisibility(View.GONE);

        String sbBgColor = getIntent().getStringExtra("sbBgColor");
        // Status bar colour is set only from Lollipop on; older versions keep the theme's colour.
        // Both colours go through Color.parseColor, which throws on strings it cannot read, such
        // as a name it does not know. A form like "#1976D2" is read.
        if (sbBgColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(sbBgColor));
        }
        String abBgColor = getIntent().getStringExtra("abBgColor");
        if (abBgColor != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(abBgColor)));
        }
    }

    /** No id array (a team row, or scheme://players without a numeric id): one team's players. */
    private boolean showsTeam() {
        // Every override below checks this, so the loader, page count, index, pages and ads all
        // follow the same mode.
        return mObjectIDArr == null || mSelectedIndex < 0;
    }

    @Override
    protected boolean hasNavUpButton() { return true; }

    @Override
    protected boolean hasNavMenu() { return false; }

    /**
     * The team mode and the block mode report different ad destinations.
     */
    @Override
    protected AdDestination getAdDestination() { return showsTeam() ? AdDestination.TeamRoster : AdDestination.RestaurantFeed; }

    @Override
    protected AdPosition getAdPosition() { return AdPosition.Bottom; }

    @Override
    protected StatsBaseFragment.LoaderID getFragmentLoaderID() { return StatsBaseFragment.LoaderID.RestaurantFeed; }

    @Override
    protected Loader<Cursor> getLoader(int id, Bundle args) {
        // In team mode nothing is loaded, because the single page is built in getFragmentAt.
        return showsTeam() ? null : super.getLoader(id, args);
    }

    @Override
    protected int getSelectedFragmentIndex() { return showsTeam() ? 0 : super.getSelectedFragmentIndex(); }

    @Override
    protected int getTotalFragmentCount() { return showsTeam() ? 1 : super.getTotalFragmentCount(); }

    @Override
    protected Fragment getFragmentAt(int index) {
        if (!showsTeam())
            return super.getFragmentAt(index);

        Fragment fragment = new SportsGenericFeedListFragment();
        // All intent extras are handed on, so the team id, title and colours reach the list
        // fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * Page used for each feed block in block mode.
     */
    @Override
    protected Fragment getNewFragment() { return new BlockPageFragment(); }

    /** One feed block of the slider: its image, title and subtitle. */
    public static class BlockPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_generic_feed_page, container, false);
            // Without a block, the page shows the bare layout.
            FeedBlockData block = getArguments().getParcelable("parceldata");
            if (block != null) {
                ((TextView) view.findViewById(R.id.tvTitle)).setText(block.getTitle());
                ((TextView) view.findViewById(R.id.tvSubtitle)).setText(block.getSubtitle());
                ImageManager.Instance.setNetworkViewImage(block.getisplayImageUrl(), (NetworkImageView) view.findViewById(R.id.ivImage));
            }
            return view;
        }
    }
}
