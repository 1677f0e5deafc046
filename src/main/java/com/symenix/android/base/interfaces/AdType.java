package com.symenix.android.base.interfaces;

/**
 * Ad types for different ad placements.
 *
 */
public enum AdType {
    /**
     * Placement kinds used when registering without a position.
     */
    Banner,
    InFeed,
    FullScreen
}
