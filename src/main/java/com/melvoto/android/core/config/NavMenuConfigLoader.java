/*
 * Loads the navigation menu config, preferring a JSON copy saved in preferences and falling back
 * to a bundled raw resource. getSideMenuTargets builds a static list of lowercased item targets
 * once, and isTargetFoundInSideMenu uses that list for case-insensitive lookups, both only while
 * config flag 2011 is on.
 */
package com.melvoto.android.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

import java.util.ArrayList;

public class NavMenuConfigLoader {
    /**
     * Any exception from the preference read is swallowed, so the resource fallback still runs.
     */
    public static NavMenuConfig loadNavMenuConfig(Context appCtx) {
        NavMenuConfig navMenuConfig = null;
        try {
            navMenuConfig = readFromPref();
        }
        catch (Exception eignore) {}

        // A saved config with no items counts as missing, so an empty saved menu never replaces
        // the bundled one.
        if (navMenuConfig == null || navMenuConfig.getMenuItems() == null || navMenuConfig.getMenuItems().length == 0)
            navMenuConfig = ConfigLoader.getConfigObject(appCtx, R.raw.left_nav_config, NavMenuConfig.class);

        return navMenuConfig;
    }

    private static NavMenuConfig readFromPref() {
        String strNavMenuConfig = null;
        String preKey = "NavMenuConfig";
        strNavMenuConfig = PreferencesManager.Instance.retrieveValue(String.class, preKey, preKey, null);
        // Gson returns null for a null string, so an absent preference reaches the fallback
        // without an exception.
        return new Gson().fromJson(strNavMenuConfig, NavMenuConfig.class);
    }

    /**
     * Shared static cache; it stays null when the loaded menu has no items, so a later call tries
     * again, and nothing here resets it once filled.
     */
    public static ArrayList<String> targets = null;
    public static ArrayList<String> getSideMenuTargets(Context appCtx) {
        // targets are collected once, and only while config flag 2011 is on
        if (Config.Instance.getConfigBoolVal(2011) && targets == null) {
            NavMenuConfig navMenuConfig = loadNavMenuConfig(appCtx);

            NavMenuItem[] items = navMenuConfig.getMenuItems();
            if (items != null && items.length > 0) {
                targets = new ArrayList<String>();
                for (int i = 0; i < items.length; i++) {
                    String target = items[i].target;
                    if (!TextUtils.isEmpty(target))
                        targets.add(target.toLowerCase());
                }
            }
        }
        return targets;
    }

    public static boolean isTargetFoundInSideMenu(String target, Context appCtx) {
        boolean found = false;

        if (Config.Instance.getConfigBoolVal(2011) && !TextUtils.isEmpty(target)) {
            if (targets == null)
                getSideMenuTargets(appCtx);
            if (targets != null) {
                found = targets.contains(target.toLowerCase());
            }
        }

        return found;
    }
}
