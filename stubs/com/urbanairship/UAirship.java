// Stand-in for Urban Airship SDK: the push client singleton; takes off locally and makes no remote call; not the vendor's code.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

/**
 * Takes off at once on this machine and calls the ready callback before takeOff returns. The
 * options are accepted but nothing is sent with them.
 */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sShared;

    private final PushManager mPushManager;

    private UAirship(Application app) {
        mPushManager = new PushManager(app);
    }

    public static void takeOff(Application app, AirshipConfigOptions options, OnReadyCallback callback) {
        synchronized (UAirship.class) {
            if (sShared == null) {
                sShared = new UAirship(app);
            }
        }
        // Called at once here; the SDK calls back later, off the caller's thread.
        if (callback != null) {
            callback.onAirshipReady(sShared);
        }
    }

    /**
     * Throws until takeOff has run, as callers must take off first.
     */
    public static UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
