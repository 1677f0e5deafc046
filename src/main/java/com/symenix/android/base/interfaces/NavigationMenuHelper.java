/*
 * Contract for the navigation drawer: it takes the DrawerLayout, loads menu config and returns
 * NavMenuItems, handles item clicks and drawer closing, maps targets to titles, and tracks whether
 * the dynamic category is expanded.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.symenix.android.base.helper.NavMenuItem;

import java.util.List;

public interface NavigationMenuHelper {
    public void setDrawerLayout(DrawerLayout dl);
    public List<NavMenuItem> getMenuItems(Context context);
    public void loadMenuConfig(Context context);
    public void handleItemClick(Context context, NavMenuItem navItem);
    public List<String> getDynamicDisplayTitles();
    public String getTitleFromTarget(String fullTarget);
    public void navigateToRewardLanding(Context context, Intent intent);
    public void drawerClosed(Context context, NavMenuItem activeMenuItem);
    public void setDynamicCategoryExpanded(boolean expanded);
    public boolean isDynamicCategoryExpanded();
}
