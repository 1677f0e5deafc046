/*
 * Adds a signout-handling flag, true by default, to the shared activity settings.
 */
package com.melvoto.android.core.config.activity;

public class MyProfileActivityConfig extends ActivityBaseConfig {
    private boolean handleSignout = true;
    public boolean isHandleSignout() { return handleSignout; }
}
