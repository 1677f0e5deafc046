package com.symenix.android.base.interfaces;

/**
 * Tells a subscriber what to do when an app event arrives.
 */
public enum AppEventAction {
    /** Have the default or subscriber take no action. */
    None,
    /** Default behavior for AppDataEventData: launch full screen ad into app stack. */
    LaunchFullScreenAd
}
