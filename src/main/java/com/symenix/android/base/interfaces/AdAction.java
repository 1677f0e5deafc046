package com.symenix.android.base.interfaces;

/**
 * This is for the tracking analytic system to know what action was being taken on an ad.
 *
 */
public enum AdAction {
    /** User Clicked on the Ad. */
    Click(1),
    /** An Ad view was viewed, scrolled on screen */
    View(2),
    /** Ad was closed, only applies to full screen and pop-up ads. */
    Close(3);

    /**
     * Numeric code reported to analytics, so existing values must not be renumbered.
     */
    private final int id;

    AdAction(int value){
        id = value;
    }

    public int getValue(){
        return id;
    }
}
