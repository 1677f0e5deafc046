/*
 * Shows feeds as swipeable pages linked to a TabLayout. The pages come from
 * R.array.feed_tabs_pages, and the adapter matches each entry, ignoring case, to a news or a
 * social feed fragment and its title. On a fresh start it also adds the application's optional
 * dynamic fragment to the R.id.fragTabLiveScore container through the child fragment manager.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.app.BaseApplication;
import com.melvoto.android.core.R;

/**
 * Feeds as tabs, one page per entry of R.array.feed_tabs_pages (names matched ignoring case), below
 * an optional dynamic fragment such as a live scorecard in R.id.fragTabLiveScore.
 */
public class FeedTabsStripFragment extends Fragment {

    /**
     * Compared with each array entry using compareToIgnoreCase, so "news" or "NEWS" in the array
     * also selects the news page.
     */
    private final String NEWS_PAGE = "News";
    private final String SOCIAL_PAGE = "Social";

    /**
     * Read in onActivityCreated and used by every adapter method; page order and count follow the
     * array.
     */
    private String[] mPagesArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_tabs_strip, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded before the adapter is attached, since the adapter's count, titles and items all
        // index into this array.
        mPagesArr = getResources().getStringArray(R.array.feed_tabs_pages);
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pager.setAdapter(new FeedPagerAdapter(getChildFragmentManager()));
        ((TabLayout) getView().findViewById(R.id.tabLayout)).setupWithViewPager(pager);

        // A restored fragment manager brings the dynamic fragment back itself.
        if (savedInstanceState == null) {
            setUpDynamicFragment();
        }
    }

    /**
     * Adds the application's dynamic fragment (BaseApplication.getDynamicFragment), if it has one.
     */
    protected void setUpDynamicFragment() {
        // The application decides whether there is a dynamic fragment; with none, the container
        // stays empty.
        Fragment fragment = BaseApplication.theInstance().getDynamicFragment();
        if (fragment != null) {
            // The fragment is added under the application's tag, which lets it be looked up later
            // with findFragmentByTag.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragTabLiveScore, fragment, BaseApplication.theInstance().getDynamicFragmentTag())
                    .commit();
        }
    }

    private class FeedPagerAdapter extends FragmentPagerAdapter {
        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An entry that matches neither name gets an empty tab title.
            String page = mPagesArr[position];
            if (page.compareToIgnoreCase(NEWS_PAGE) == 0) {
                return getString(R.string.title_feed_tab_news);
            } else if (page.compareToIgnoreCase(SOCIAL_PAGE) == 0) {
                return getString(R.string.Social);
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
            // entries other than News and Social return null.
            String page = mPagesArr[position];
            if (page.compareToIgnoreCase(NEWS_PAGE) == 0) {
                return new NewsFeedFragment();
            } else if (page.compareToIgnoreCase(SOCIAL_PAGE) == 0) {
                return new SocialFeedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // One page per array entry, including entries that match neither name.
            return mPagesArr.length;
        }
    }
}
