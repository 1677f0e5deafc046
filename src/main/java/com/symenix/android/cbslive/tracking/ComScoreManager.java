package com.symenix.android.cbslive.tracking;

import android.content.Context;

/**
 * comScore measurement. The comScore SDK is not part of this build, so nothing is sent.
 */
public enum ComScoreManager {
    INSTANCE;

    /**
     * Kept so start-up code can call it; it does nothing.
     */
    public void init(Context context) {
    }
}
