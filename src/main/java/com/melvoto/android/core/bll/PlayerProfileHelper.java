package com.melvoto.android.core.bll;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;

/**
 * Layout of the collapsing player profile header (background, picture, name and detail) and of
 * its page tabs.
 */
public enum PlayerProfileHelper {
    INSTANCE;

    /** The header is two thirds of the screen width high. */
    public void setHeaderDimensions(View header) {
        // The view must already have layout params, as it does once inflated into a parent.
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Multiplies before dividing: a 1080 px wide screen gives a 720 px header.
        params.height = CoreApplication.getInstance().getScreenWidth() * 2 / 3;
        header.setLayoutParams(params);
    }

    /** The profile picture is a square a third of the screen width wide. */
    public void setProfilePicDimensions(NetworkImageView profilePic) {
        // A 1080 px wide screen gives a 360 px square.
        int size = CoreApplication.getInstance().getScreenWidth() / 3;
        ViewGroup.LayoutParams params = profilePic.getLayoutParams();
        params.width = size;
        params.height = size;
        profilePic.setLayoutParams(params);
    }

    /**
     * Fades the header's picture, name and detail out as the app bar collapses, and the toolbar
     * title in.
     */
    public void setOffsetOverlayListenrer(AppBarLayout appBarLayout, final TextView titleText, final TextView name,
                                          final NetworkImageView profilePic, final TextView detail) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to -range when collapsed; at -150 of
                // 300 the title and the header views are all at alpha 0.5.
                int range = appBar.getTotalScrollRange();
                // A bar that cannot scroll has range 0; that case keeps the header fully shown and
                // avoids dividing by zero.
                float collapsed = range == 0 ? 0f : Math.abs(verticalOffset) / (float) range;
                titleText.setAlpha(collapsed);
                name.setAlpha(1f - collapsed);
                profilePic.setAlpha(1f - collapsed);
                detail.setAlpha(1f - collapsed);
            }
        });
    }

    /** The tab bar is shown only when there is more than one page. */
    public void validateTabBarVisiblity(String[] pages, ViewPager viewPager, TabLayout tabLayout) {
        if (pages.length > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            // Tabs are linked to the pager only when shown; a single page gets no tab bar.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * String resource for a page name from the profile tab list; 0 for an unknown page.
     */
    public int getTitleForPage(String page) {
        // 0 is not a valid resource id; callers must check for it before passing the result to
        // getString.
        int resId = 0;
        if ("Profile".equalsIgnoreCase(page)) {
            resId = R.string.player_profile_tab_profile;
        } else if ("Stats".equalsIgnoreCase(page)) {
            resId = R.string.STATS;
        } else if ("Photos".equalsIgnoreCase(page)) {
            resId = R.string.player_profile_tab_photos;
        } else if ("Twitter".equalsIgnoreCase(page)) {
            resId = R.string.player_profile_tab_twitter;
        } else if ("Instagram".equalsIgnoreCase(page)) {
            resId = R.string.player_profile_tab_instagram;
        } else if ("Facebook".equalsIgnoreCase(page)) {
            resId = R.string.player_profile_tab_facebook;
        }
        return resId;
    }

    /**
     * Tabs that fit across the layout share its width; otherwise the tab bar scrolls.
     */
    public void manageWidthOfTabLayout(final TabLayout tabLayout) {
        // Posted so it runs after layout; before that every width is 0 and fixed mode would always
        // be chosen.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first child of a TabLayout is its tab strip, which holds one child per tab.
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                int tabsWidth = 0;
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabsWidth += tabStrip.getChildAt(i).getWidth();
                }
                if (tabsWidth <= tabLayout.getWidth()) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }
}
