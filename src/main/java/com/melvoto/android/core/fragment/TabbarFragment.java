/*
 * Hosts four tab views in a bottom quick-return bar and marks the tab matching mActiveTab as
 * selected. onCreateView inflates the layout, binds the tabs, and gives the bar to the
 * quick-return base with the tab bar height and a bottom anchor. A click goes through setActiveTab
 * and then to the activity's onTabClicked.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;

/**
 * Bottom tab bar with four tabs that reports clicks to its host activity.
 */
public class TabbarFragment extends AbsQuickReturnFragment {

    public interface TabbarHost {
        public void onTabClicked(View v, int index);
    }

    protected TabbarHost mTabbarHost;
    protected View mTab1;
    protected View mTab2;
    protected View mTab3;
    protected View mTab4;
    String mLogTag = "TAB_BAR";
    protected int mActiveTab = 0;

    /**
     * If the activity does not implement TabbarHost, the host stays null and tab clicks are
     * ignored entirely, selection included.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mTabbarHost = (TabbarHost) activity;
        } catch (ClassCastException e) {
            mTabbarHost = null;
            Logger.w(mLogTag, "Host Activity must implement TabbarHost to use the TabbarFragment");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabbar, null);
        bindTabViews(view);
        setQuickReturnView(view, this.getActivity().getResources().getDimensionPixelSize(R.dimen.tabbar_height), QuickReturnFragment.ANCHOR.BOTTOM);
        return view;
    }

    @Override
    public void onResume() {
        // mActiveTab lives on the fragment and outlasts view recreation, so reapplying it restores
        // the highlight on fresh views.
        this.show();
        setActiveTab(mActiveTab); //reset active view in resumed state
        super.onResume();
    }

    /**
     * Needs the views bound in onCreateView. A tab is selected only when its index matches, so
     * setActiveTab(2) selects mTab3 alone, and a value outside 0 to 3 clears all four.
     */
    public void setActiveTab(int activeTab) {
        mActiveTab = activeTab;
        mTab1.setSelected(activeTab == 0);
        mTab2.setSelected(activeTab == 1);
        mTab3.setSelected(activeTab == 2);
        mTab4.setSelected(activeTab == 3);
        this.show(); //ensure view is on the screen
    }

    /**
     * Each tab's container, icon and label share one listener, so a tap on any of them counts for
     * that tab.
     */
    private void bindTabViews(View view) {
        mTab1 = view.findViewById(R.id.llTab1);
        View iv = view.findViewById(R.id.ivTabBar1);
        View tv = view.findViewById(R.id.tv1);
        setTabClickListener(mTab1, iv, tv, 0);

        mTab2 = view.findViewById(R.id.llTab2);
        iv = view.findViewById(R.id.ivTabBar2);
        tv = view.findViewById(R.id.tv2);
        setTabClickListener(mTab2, iv, tv, 1);

        mTab3 = view.findViewById(R.id.llTab3);
        iv = view.findViewById(R.id.ivTabBar3);
        tv = view.findViewById(R.id.tv3);
        setTabClickListener(mTab3, iv, tv, 2);

        mTab4 = view.findViewById(R.id.llTab4);
        iv = view.findViewById(R.id.ivTabBar4);
        tv = view.findViewById(R.id.tv4);
        setTabClickListener(mTab4, iv, tv, 3);
    }

    /**
     * Selection is updated before the host is told, and the host receives the tab container rather
     * than the child that was tapped.
     */
    private void setTabClickListener(final View tab, View image, View text, final int tabIndex) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabbarHost != null) {
                    setActiveTab(tabIndex);
                    mTabbarHost.onTabClicked(tab, tabIndex);
                }
            }
        };
        tab.setOnClickListener(listener);
        image.setOnClickListener(listener);
        text.setOnClickListener(listener);
    }
}
