/*
 * Shows the rewards screens as tabs: a ViewPager fed by a FragmentPagerAdapter, whose pages, order
 * and count come from the my_rewards_pages string array, with a TabLayout bound to it. Each name
 * in that array is matched, ignoring case, against four known page names to choose its fragment,
 * tab title, ad destination and view event. On a page change the keyboard is hidden, and ad
 * registration moves to the new page when the host is RewardsTabStripActivity and config flag 501
 * is on. Screen views are tracked under flag 1010. A launch by URI can open a given tab, and a
 * successful promo redemption reloads the pager and returns to the rewards tab.
 */
package com.symenix.android.myrewards.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.activity.RewardsTabStripActivity;
import com.melvoto.android.core.fragment.WebViewFragment;
import com.melvoto.android.core.sal.rewards.Account;

/**
 * Implements the listener because the enter-code page is built with this fragment as its listener
 * and reports redemptions here.
 */
public class RewardsTabStripFragment extends BaseFragment implements RewardsRedeemPromoFragment.RedeemPromoListener
{
    /**
     * Page names as they may appear in the pages array and, lowercased, as URI segments; every
     * comparison ignores case.
     */
    private final String REWARDS_PAGE          ="Rewards";
    private final String ENTER_CODE_PAGE       ="EnterCode";
    private final String HISTORY_PAGE          ="History";
    private final String WEB_VIEW_PAGE         ="WebView";

    public static final String TAG = RewardsTabStripFragment.class.getSimpleName();
    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private TabLayout mTabStrip;
    /**
     * Filled in onActivityCreated. Every page lookup indexes it by adapter position, so it must be
     * set before the adapter asks for items.
     */
    private String[] mPagesArr;
    /**
     * The host activity, captured once in onActivityCreated; the lifecycle and menu code check it
     * for null before use.
     */
    private Activity mActivity;
    /**
     * Screen-view names, reloaded on each page selection and indexed by page position.
     */
    private String[] mAnayticsArray;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_rewards_tab_strip,container,false);
        // Makes onCreateOptionsMenu run, so the rewards info item is added.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mActivity=getActivity();
        mPagesArr=getResources().getStringArray(R.array.my_rewards_pages);

        mPager=(ViewPager)getView().findViewById(R.id.pager);

        // Uses the child fragment manager so that the page fragments belong to this fragment.
        mPagerAdapter=new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mTabStrip =(TabLayout)getView().findViewById(R.id.tabLayout);
        mTabStrip.setupWithViewPager(mPager);

        // Ads
        mPager.addOnPageChangeListener(getPageChangeListener());
        // Runs after the adapter is set, so setCurrentItem has pages to move to.
        activateAppropriatePage();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // If we're in the tab strip activity then register for ads on the current page
        if (mActivity != null)
        {
            // Registers ads for the page now showing, without the config flag 501 check that
            // onPageSelected applies.
            if (mActivity instanceof RewardsTabStripActivity)
            {
                ((RewardsTabStripActivity)mActivity).registersForAds(getPageAdDestination(mPager.getCurrentItem()));
            }
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // If we're in the tab strip activity then unregister from ads
        if (mActivity != null)
        {
            if (mActivity instanceof RewardsTabStripActivity)
            {
                ((RewardsTabStripActivity)getActivity()).unregistersForAds();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears items already in the menu first, so only the rewards menu is shown.
        menu.clear();

        if (mActivity != null) { mActivity.getMenuInflater().inflate(R.menu.menu_rewards,menu); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() ==R.id.rewards_info)
        {
            Intent activityIntent=new Intent(Intent.ACTION_VIEW);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds a browser URI whose scheme is config string 5 and whose query names the info
            // page's resource id. The intent starts as a new task, and the host then slides it up
            // from the bottom.
            activityIntent.setData(Uri.parse(String.format("%s://browser?url_resource_id=%s",
                    Config.Instance.getConfigStrVal(5),getString(R.string.reward_info_url_resource_id))));
            activityIntent.putExtra("TITLE",getString(R.string.rewards_info));
            activityIntent.putExtra("data","WebViewBrowser_Close");

            startActivity(activityIntent);

            if (mActivity != null) { mActivity.overridePendingTransition(R.anim.up_from_bottom,R.anim.stay); }
        }
        // Returns true for every item, even ones it did not handle.
        return true;
    }

    public int getpagerCurrentPosition(){
       return mPager.getCurrentItem();
    }

    public void setPagerCurrentPosition(int currentPositon){
       mPager.setCurrentItem(currentPositon);
    }

    public void activateAppropriatePage()
    {
        IntentUri intentUri=getIntentUri();
        String page=null;

        // Only a launch by URI picks a page. The first known name found among the URI's segments
        // decides it, checked in the order rewards, enter code, history, web view. For example, a
        // URI with both history and rewards segments opens the rewards tab.
        if (intentUri != null && intentUri.launchedByUri())
        {
            if (intentUri.containsSegment(REWARDS_PAGE.toLowerCase())) { page=REWARDS_PAGE; }
            else if (intentUri.containsSegment(ENTER_CODE_PAGE.toLowerCase())) { page=ENTER_CODE_PAGE; }
            else if (intentUri.containsSegment(HISTORY_PAGE.toLowerCase())) { page=HISTORY_PAGE; }
            else if (intentUri.containsSegment(WEB_VIEW_PAGE.toLowerCase())) { page=WEB_VIEW_PAGE; }

            // If the name is not in the pages array, getPagePosition falls back to 0, the first
            // tab.
            if (page != null) { mPager.setCurrentItem(getPagePosition(page)); }
        }
    }

    private String getPageName(int position)
    {
        int resId=getTitleForPage(mPagesArr[position]);
        // Names that are not known give an empty tab title.
        return ((resId == 0) ? "" : getString(resId));
    }

    private Fragment getPageFragment(int position)
    {
        return getFragmentForPage(mPagesArr[position]);
    }

    private int getPageCount() { return mPagesArr.length; }

    private int getPagePosition(String page)
    {
        // Returns the first index whose name matches, ignoring case, or 0 when none does, so a
        // missing page maps to the first tab.
        int found=0;

        for (int i=0; i<mPagesArr.length; ++i)
        {
            if (mPagesArr[i].compareToIgnoreCase(page) == 0)
            {
                found=i;
                break;
            }
        }
        return found;
    }

    private AdDestination getPageAdDestination(int position)
    {
        return getAdDestinationForPage(mPagesArr[position]);
    }

    private AnalyticsEvent getPageAnalyticsEvent(int position)
    {
        return getAnalyticsEventForPage(mPagesArr[position]);
    }

    private Fragment getFragmentForPage(String page)
    {
        Fragment fragment=null;

        // Names that are not known yield null. The enter-code page is handed this fragment
        // directly as its listener.
        if (page.compareToIgnoreCase(REWARDS_PAGE) == 0) { fragment=new RewardsFragment(); }
        else if (page.compareToIgnoreCase(ENTER_CODE_PAGE) == 0) { fragment=new RewardsRedeemPromoFragment(this); }
        else if (page.compareToIgnoreCase(HISTORY_PAGE) == 0) { fragment=new RewardHistoryFragment(); }
        else if (page.compareToIgnoreCase(WEB_VIEW_PAGE) == 0)
        {
            WebViewFragment wvFragment=new WebViewFragment();

            String url=getResources().getString(R.string.my_rewards_web_view_url);

            // Without a configured URL, the web view fragment is returned with no URL set.
            if (!TextUtils.isEmpty(url))
            {
                wvFragment.setUrl(url);
                wvFragment.forkOnUrlOverride();
            }

            fragment=wvFragment;
        }
        return fragment;
    }

    private int getTitleForPage(String page)
    {
        int resId=0;

        if (page.compareToIgnoreCase(REWARDS_PAGE) == 0) { resId=R.string.title_fragment_rewards; }
        else if (page.compareToIgnoreCase(ENTER_CODE_PAGE) == 0) { resId=R.string.title_fragment_rewards_redeem_promo; }
        else if (page.compareToIgnoreCase(HISTORY_PAGE) == 0) { resId=R.string.title_fragment_rewards_history; }
        else if (page.compareToIgnoreCase(WEB_VIEW_PAGE) == 0) { resId=R.string.title_my_rewards_web_view; }

        return resId;
    }

    private AdDestination getAdDestinationForPage(String page)
    {
        AdDestination dest=null;

        // The rewards, enter-code and history pages share the MyRewards ad destination; the web
        // view and names that are not known get null.
        if (page.compareToIgnoreCase(REWARDS_PAGE) == 0) { dest=AdDestination.MyRewards; }
        else if (page.compareToIgnoreCase(ENTER_CODE_PAGE) == 0) {  dest=AdDestination.MyRewards; }
        else if (page.compareToIgnoreCase(HISTORY_PAGE) == 0) { dest=AdDestination.MyRewards; }

        return dest;
    }

    private AnalyticsEvent getAnalyticsEventForPage(String page)
    {
        AnalyticsEvent ev=null;

        if (page.compareToIgnoreCase(REWARDS_PAGE) == 0) { ev= AnalyticsEvent.VIEW_REWARDS_ALL; }
        else if (page.compareToIgnoreCase(ENTER_CODE_PAGE) == 0) { ev= AnalyticsEvent.VIEW_REWARDS_CODE_PAGE; }
        else if (page.compareToIgnoreCase(HISTORY_PAGE) == 0) { ev= AnalyticsEvent.VIEW_REWARDS_REDEEMED; }
        else if (page.compareToIgnoreCase(WEB_VIEW_PAGE) == 0) { ev= AnalyticsEvent.VIEW_REWARDS_WEB_VIEW; }

        return ev;
    }

    private ViewPager.OnPageChangeListener getPageChangeListener()
    {
        return new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Once a swipe settles, the keyboard is hidden, so one left open on the enter-code
                // page does not stay up over another tab.
                if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null)
                {
                    InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPager.getWindowToken(),0);
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                if (Config.Instance.getConfigBoolVal(501))
                {
                    // If we're in the tab strip activity, update the ad registration for the selected page
                    if (mActivity != null)
                    {
                        if (mActivity instanceof RewardsTabStripActivity)
                        {
                            ((RewardsTabStripActivity)mActivity).registersForAds(getPageAdDestination(position));
                        }
                    }
                }

                if (Config.Instance.getConfigBoolVal(1010))
                {
                    mAnayticsArray = getResources().getStringArray(R.array.reward_screen_ga_screen_view);
                    // The screen-view names are indexed by position, so the array needs an entry
                    // for each page.
                    if (mAnayticsArray != null && mAnayticsArray.length>0){
                        AnalyticsManager.Instance.trackAnalyticsScreenView(mAnayticsArray[position],getActivity());
                    }

                    AnalyticsEvent ev=getPageAnalyticsEvent(position);

                    if (ev != null) { AnalyticsManager.Instance.recordEvent(ev); }
                }
            }
        };
    }

    @Override
    public void onPromoRedeemed(int appErrorCode, String errorMsg, Account accountInfo)
    {
        // Failures change nothing here, since the redeem page has already shown its dialog.
        if (appErrorCode == 0)
        {
            // Reset the adapter so the pages reload, then show the rewards page
            PagerAdapter adapter=mPager.getAdapter();

            if (adapter != null)
            {
                // Setting the adapter to null and then back to the same one makes the pager query
                // it again. The tab strip is set up again afterwards so its tabs match the
                // reattached adapter.
                mPager.setAdapter(null);
                mPager.setAdapter(adapter);
                mTabStrip.setupWithViewPager(mPager);
            }

            // If Rewards is not in the pages array, this selects position 0.
            mPager.setCurrentItem(getPagePosition(REWARDS_PAGE));
        }
    }



    // Class - ScreenSlidePagerAdapter ----------------------------------------------------

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Pages are created from the pages array when the pager first needs them;
            // FragmentPagerAdapter keeps them in the child fragment manager after that.
            return getPageFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getPageName(position);
        }

        @Override
        public int getCount()
        {
            return getPageCount();
        }
    }

}
