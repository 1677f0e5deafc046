/*
 * Hosts a tab strip and a ViewPager of team pages, whose order comes from a string array resource.
 * Each page key maps through matching case-insensitive lookups to a fragment, a tab title, an ad
 * destination and an analytics event. The pager adapter and the page-change listener resolve
 * positions through those lookups. Adapter, tab, deep-link and tab-mode setup is posted to a
 * handler from onActivityCreated and is skipped if the fragment is detached by the time it runs.
 * Bottom ads are registered on resume and on page selection and unregistered on pause, through the
 * host activity when it is a TeamTabStripActivity.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.TeamTabStripActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.WebViewFragment;

public class TeamTabStripFragment extends Fragment {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Page keys from resources; an array index is the pager position. It must be filled before the
     * adapter or any position lookup runs.
     */
    private String[] mPagesArr;
    private TabLayout mTabLayout;

    /**
     * Matched against mPagesArr entries ignoring case; each lookup method below checks the same
     * five keys.
     */
    private final String ROSTER_PAGE = "Roster";
    private final String TEAM_LEADERS_PAGE = "TeamLeaders";
    private final String TEAM_STATS_PAGE = "TeamStats";
    private final String STANDINGS_PAGE = "Standings";
    private final String COACHES_PAGE = "Coaches";

    public TeamTabStripFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View viewRoot = inflater.inflate(R.layout.fragment_team_tab_strip, container, false);
        return viewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPagesArr = getResources().getStringArray(R.array.team_info_pages);
        mPager = (ViewPager) getView().findViewById(R.id.pager);
        mTabLayout = (TabLayout) getView().findViewById(R.id.tabLayoutTeamStats);
        // A limit of the page count minus one keeps every page created and retained, so switching
        // tabs does not recreate fragments; five pages give a limit of four.
        mPager.setOffscreenPageLimit(mPagesArr.length - 1);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        // Deferred to a later message on the handler's looper rather than run inside
        // onActivityCreated.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the posted work runs, and then none
                // of the setup is done.
                if (isAdded()) {
                    mPager.setAdapter(mPagerAdapter);
                    mTabLayout.setupWithViewPager(mPager);
                    mPager.setOnPageChangeListener(getPageChangeListener());
                    setActiveTab();

                    /* we use this to adjust tab layout programatically into a fixed scroll or fixed tab layout depending upon width */

                    if (mTabLayout.getWidth() < CoreApplication.getInstance().getScreenWidth()) {
                        // Example: a 700-pixel strip on a 1080-pixel screen gets fixed tabs
                        // stretched to full width; a strip as wide as the screen or wider scrolls.
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                        ViewGroup.LayoutParams mParams = mTabLayout.getLayoutParams();
                        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mTabLayout.setLayoutParams(mParams);
                    } else   {
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                    mTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Acts only when the activity was launched by a URI. Segments are checked in the order
     * leaders, stats, standings, roster, coaches, and the first match wins, so a URI with both
     * stats and roster opens TeamStats. A key missing from the array lands on position 0.
     */
    public void setActiveTab() {
        // Assumes the host activity is a BaseActivity; the cast throws otherwise.
        IntentUri intentUri = ((BaseActivity) getActivity()).getIntentUri();
        if (intentUri != null && intentUri.launchedByUri()) {
            String page = null;

            if (intentUri.containsSegment("leaders")) {
                page = TEAM_LEADERS_PAGE;
            } else if (intentUri.containsSegment("stats")) {
                page = TEAM_STATS_PAGE;
            } else if (intentUri.containsSegment("standings")) {
                page = STANDINGS_PAGE;
            } else if (intentUri.containsSegment("roster")) {
                page = ROSTER_PAGE;
            } else if (intentUri.containsSegment("coaches")) {
                page = COACHES_PAGE;
            }

            if (page != null) {
                int newPos = getPagePosition(page);

                // Moves only when the target differs from the page already shown.
                if (mPager.getCurrentItem() != newPos) {
                    mPager.setCurrentItem(newPos);
                }
            }
        }
    }

    /**
     * Back handling: on the first page the activity finishes; otherwise the pager steps one page
     * left, for example from page 3 to page 2.
     */
    public void resetSelectedPageOnBack () {
        if (mPager.getCurrentItem() == 0) {
            getActivity().finish();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the bottom ad for whichever page is current each time the fragment resumes,
        // matching the registration done on page selection.
        if ((getActivity() instanceof TeamTabStripActivity)) {
            ((TeamTabStripActivity) getActivity()).registerAdsFromFragment(
                    getAdDestinationForPage(mPagesArr[mPager.getCurrentItem()]),
                    AdPosition.Bottom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((getActivity() instanceof TeamTabStripActivity)) {
            ((TeamTabStripActivity) getActivity()).unregisterAdsFromFragment();
        }
    }

    /**
     * All three methods delegate to the outer fragment, so titles, fragments and the count all
     * come from mPagesArr.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle (int position) {
            return getPageName(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }
    }




    private String getPageName(int position) {
        int resId = getTitleForPage(mPagesArr[position]);
        // A key with no known title maps to 0 and shows an empty tab title.
        return resId == 0 ? "" : getString(resId);
    }

    private Fragment getPageFragment(int position) {
        return getFragmentForPage(mPagesArr[position]);
    }

    private int getPageCount() {
        return mPagesArr.length;
    }

    private int getPagePosition(String page) {
        for (int i = 0; i < mPagesArr.length; i++) {
            if (mPagesArr[i].compareToIgnoreCase(page) == 0) {
                return i;
            }
        }

        // An unknown key falls back to the first page.
        return 0;
    }

    private AdDestination getPageAdDestination(int position) {
        return getAdDestinationForPage(mPagesArr[position]);
    }

    /**
     * Returns null for a key none of the five constants match.
     */
    private Fragment getFragmentForPage(String page) {
        Fragment fragment = null;

        if (page.compareToIgnoreCase(ROSTER_PAGE) == 0) {
            fragment = new TeamRosterFragment();
        } else if (page.compareToIgnoreCase(TEAM_LEADERS_PAGE) == 0) {
            fragment = new TeamLeadersFragment();
        } else if (page.compareToIgnoreCase(TEAM_STATS_PAGE) == 0) {
            fragment = new TeamFragment();
        } else if (page.compareToIgnoreCase(STANDINGS_PAGE) == 0) {
            fragment = new TeamStandingsFragment();
        } else if (page.compareToIgnoreCase(COACHES_PAGE) == 0) {
            WebViewFragment webViewFragment = new WebViewFragment();
            fragment = webViewFragment;
            // The outer getString takes a resource id, so getEnvSpecificUri turns the configured
            // name into the id of the string that holds the URL.
            webViewFragment.setUrl(getString(WebViewActivity.getEnvSpecificUri(getString(R.string.coaches_url_resource_id))));
            webViewFragment.setShouldHideProgress(true);
            webViewFragment.setShouldShowProgressBar(true);
        }

        return fragment;
    }

    private AnalyticsEvent getPageAnalyticsEvent(int position) {
        return getAnalyticsEventForPage(mPagesArr[position]);
    }

    private int getTitleForPage(String page) {
        if (page.compareToIgnoreCase(ROSTER_PAGE) == 0) {
            return R.string.title_fragment_team_roster;
        } else if (page.compareToIgnoreCase(TEAM_LEADERS_PAGE) == 0) {
            return R.string.title_fragment_team_leaders;
        } else if (page.compareToIgnoreCase(TEAM_STATS_PAGE) == 0) {
            return R.string.title_fragment_team_stats;
        } else if (page.compareToIgnoreCase(STANDINGS_PAGE) == 0) {
            return R.string.title_fragment_team_standings;
        } else if (page.compareToIgnoreCase(COACHES_PAGE) == 0) {
            return R.string.title_fragment_team_coaches;
        }

        return 0;
    }

    private AdDestination getAdDestinationForPage(String page) {
        if (page.compareToIgnoreCase(ROSTER_PAGE) == 0) {
            return AdDestination.TeamRoster;
        } else if (page.compareToIgnoreCase(TEAM_LEADERS_PAGE) == 0) {
            return AdDestination.TeamLeaders;
        } else if (page.compareToIgnoreCase(TEAM_STATS_PAGE) == 0) {
            return AdDestination.TeamStats;
        } else if (page.compareToIgnoreCase(STANDINGS_PAGE) == 0) {
            return AdDestination.TeamStandings;
        } else if (page.compareToIgnoreCase(COACHES_PAGE) == 0) {
            return AdDestination.Coaches;
        }
        // Null for an unrecognized key, which is then passed on as the ad destination.
        return null;
    }

    private AnalyticsEvent getAnalyticsEventForPage(String page) {
        if (page.compareToIgnoreCase(ROSTER_PAGE) == 0) {
            return AnalyticsEvent.VIEW_TEAM_ROSTER;
        } else if (page.compareToIgnoreCase(TEAM_LEADERS_PAGE) == 0) {
            return AnalyticsEvent.VIEW_TEAM_LEADERS;
        } else if (page.compareToIgnoreCase(TEAM_STATS_PAGE) == 0) {
            return AnalyticsEvent.VIEW_TEAM_STATS;
        } else if (page.compareToIgnoreCase(STANDINGS_PAGE) == 0) {
            return AnalyticsEvent.VIEW_TEAM_STANDINGS;
        } else if (page.compareToIgnoreCase(COACHES_PAGE) == 0) {
            return AnalyticsEvent.VIEW_TEAM_COACHES;
        }
        return null;
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NO OP
            }

            // Each selection re-registers the bottom ad for the new page when flag 501 is on and
            // the host is a TeamTabStripActivity, and records that page's analytics event when
            // flag 1010 is on.
            @Override
            public void onPageSelected(int position) {
                // 501: ads enabled flag
                if (Config.Instance.getConfigBoolVal(501) &&
                        (getActivity() instanceof TeamTabStripActivity)) {
                    ((TeamTabStripActivity) getActivity()).registerAdsFromFragment(
                            getPageAdDestination(position),
                            AdPosition.Bottom);
                }

                // 1010: analytics enabled flag
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.recordEvent(getPageAnalyticsEvent(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // NO OP
            }
        };

        return pageChangeListener;
    }
}
