/*
 * Shows social pages in a ViewPager with a tab strip, taking the page names from the social_pages
 * string array. The inner adapter turns each name into a fragment and a title through
 * getFragmentForPage and getTitleForPage, comparing names without regard to case. When launched
 * from a URI whose path contains social or polls, the pager opens on the page with that name. Back
 * moves one page left before it leaves the activity.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.IntentUri;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.TwitterCallback;

public class SocialTabStripActivity extends BaseActivity implements TwitterCallback, InstagramCallback {

    //region member variables and contants
    private final String SOCIAL_PAGE = "Social";
    /**
     * Page names are compared case-insensitively with the social_pages entries, and their
     * lower-case forms are matched against URI segments.
     */
    private final String POLLS_PAGE = "Polls";

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page names in tab order; loaded before the adapter is set, because the adapter's count,
     * items and titles all read this array.
     */
    private String[] mPagesArr;
    private PagerTabStrip mTabStrip;
    //endregion member variables and contants

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate because window features cannot be added once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //add the circular progress spinner to the action bar

        super.onCreate(savedInstanceState);

        this.setContentViewWithNavigationMenu(R.layout.activity_social_tab_strip);

        mPagesArr = this.getResources().getStringArray(R.array.social_pages);

        //get the viewpager and set its pageadapter
        mPager = (ViewPager) this.findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        mTabStrip.setTabIndicatorColor(this.getResources().getColor(R.color.view_pager_active_tab_strip_font_color));
        mTabStrip.setTextSpacing(this.getResources().getDimensionPixelSize(R.dimen.view_pager_tab_strip_spacing));
        //set any listeners for the page changes
        mPager.setOnPageChangeListener(this.getPageChangeListener());


        IntentUri intentUri = this.getIntentUri();
        if (intentUri != null && intentUri.launchedByUri()) {
            String segment = null;

            // Social is tested first, so a URI holding both segments opens the Social page.
            if (intentUri.containsSegment(SOCIAL_PAGE.toLowerCase())) {
                segment = SOCIAL_PAGE;
            } else if (intentUri.containsSegment(POLLS_PAGE.toLowerCase())) {
                segment = POLLS_PAGE;
            }

            if (segment != null) {
                // getPagePosition falls back to 0 when the name is not in the array.
                int pagePos = getPagePosition(segment);
                mPager.setCurrentItem(pagePos);
            }
        }
    }

    //region action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // Without config flag 201 no options menu is shown.
        if (Config.Instance.getConfigBoolVal(201)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            this.getMenuInflater().inflate(R.menu.main, menu);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //endregion action bar

    //region view pager
    @Override
    public void onBackPressed() {
        // On any page after the first, Back moves one page left instead of closing the activity.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public String getTwitterCallbackUrl() { return String.format("%s://socialfeedtwittercallback", Config.Instance.getConfigStrVal(5));}

    @Override
    public String getInstagramCallbackUrl() {
        return String.format("%s://socialfeedinstagramcallback", Config.Instance.getConfigStrVal(5));
    }

    /**
     * Returns the index of the first case-insensitive match; for names {Social, Polls}, asking for
     * polls gives 1, and a name not in the array gives 0.
     */
    private int getPagePosition(String page) {
        int position = 0;

        for (int x = 0; x < mPagesArr.length; ++x) {
            if (mPagesArr[x].compareToIgnoreCase(page) == 0) {
                position = x;
                break;
            }
        }
        return position;
    }

    /**
     * Only a name equal to Social, ignoring case, yields a SocialFeedFragment; any other name
     * returns null.
     */
    private Fragment getFragmentForPage(String page) {
        Fragment frag = null;

        if (page.compareToIgnoreCase(SOCIAL_PAGE) == 0) {
            frag = new SocialFeedFragment();
        }

        return frag;
    }

    /**
     * Returns a string resource id, or 0 when the name has no title; getPageTitle turns 0 into an
     * empty title.
     */
    private int getTitleForPage(String page) {
        int titleId = 0;

        if (page.compareToIgnoreCase(SOCIAL_PAGE) == 0) {
            titleId = R.string.Social;
        }

        return titleId;
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ;//ignore
            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ;//ignore
            }
        };
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * the first time a position is needed.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            int titleId = SocialTabStripActivity.this.getTitleForPage(mPagesArr[position]);
            if (titleId != 0) {
                title = SocialTabStripActivity.this.getString(titleId);
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            return SocialTabStripActivity.this.getFragmentForPage(mPagesArr[position]);
        }

        @Override
        public int getCount() {
            return mPagesArr.length;
        }
    }

    //endregion view pager
}
