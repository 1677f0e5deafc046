package com.symenix.android.base.interfaces;

/**
 * Any host that has a navigation menu helper implemented.
 *
 */

public interface NavigationMenuHost {
    /**
     * Exposes the host's navigation menu helper.
     */
    public NavigationMenuHelper getHelper();
}
