package com.symenix.android.base.util;

import android.content.Context;

import java.security.KeyStore;

/**
 * Loads the platform AndroidKeyStore at start-up; the keys in it are managed by their users.
 */
public enum KeyStoreUtils {
    INSTANCE;

    /**
     * Failures (e.g. no AndroidKeyStore provider) are only logged.
     */
    public void loadKeyStore(Context context) {
        try {
            // AndroidKeyStore is loaded with no stream; the KeyStore object is not kept.
            KeyStore.getInstance("AndroidKeyStore").load(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
