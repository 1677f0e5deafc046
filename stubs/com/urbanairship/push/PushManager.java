// Stand-in for Urban Airship SDK: push settings and tags kept on the device; registration answers with a local channel id; not the vendor's code.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Enabling push registers a local channel at once and announces it to the app's
 * BaseIntentReceiver with a channel-updated broadcast.
 */
public class PushManager {

    private final Context mContext;
    private boolean mPushEnabled;
    private boolean mUserNotificationsEnabled;
    private String mChannelId;
    private Set<String> mTags = new HashSet<>();
    private DefaultNotificationFactory mNotificationFactory;

    public PushManager(Context context) {
        mContext = context;
    }

    public synchronized boolean isPushAvailable() {
        // Fixed true here; the SDK reports whether a push transport is available on the device.
        return true;
    }

    public synchronized boolean isPushEnabled() {
        return mPushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        boolean registered = false;
        synchronized (this) {
            mPushEnabled = enabled;
            if (enabled && mChannelId == null) {
                mChannelId = UUID.randomUUID().toString();
                registered = true;
            }
        }
        if (registered) {
            Intent intent = new Intent(BaseIntentReceiver.ACTION_CHANNEL_UPDATED)
                    .setPackage(mContext.getPackageName())
                    .putExtra(BaseIntentReceiver.EXTRA_CHANNEL_ID, mChannelId);
            mContext.sendBroadcast(intent);
        }
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    /**
     * Null until push has been enabled.
     */
    public synchronized String getChannelId() {
        return mChannelId;
    }

    /**
     * Returns a copy, so callers may change it and hand it back through setTags.
     */
    public synchronized Set<String> getTags() {
        return new HashSet<>(mTags);
    }

    public synchronized void setTags(Set<String> tags) {
        mTags = tags == null ? new HashSet<String>() : new HashSet<>(tags);
    }

    public synchronized void setNotificationFactory(DefaultNotificationFactory factory) {
        mNotificationFactory = factory;
    }
}
