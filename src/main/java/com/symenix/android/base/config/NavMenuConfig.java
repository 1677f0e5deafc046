/*
 * Adds a menu item array to BaseConfig; nothing here assigns it, so it starts null.
 */
package com.symenix.android.base.config;

import com.symenix.android.base.helper.NavMenuItem;

@SuppressWarnings("unused")
public class NavMenuConfig extends BaseConfig {

    private NavMenuItem[] MenuItems;

    public NavMenuItem[] getMenuItems(){
        return MenuItems;
    }
}
