package com.symenix.android.base.interfaces;

/**
 * Position of ads.
 *
 */
public enum AdPosition {
    /**
     * Where an ad sits relative to screen content.
     */
    Top,
    Bottom,
    InFeed,
    FullScreen
}
