// Stand-in for Urban Airship SDK: a received push and its extras; not the vendor's code.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    /** Extra holding the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle == null ? new Bundle() : pushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }

    @Override
    public String toString() {
        return mPushBundle.toString();
    }
}
