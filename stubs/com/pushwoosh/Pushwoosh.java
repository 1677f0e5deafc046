// Stand-in for Pushwoosh SDK: the push client; registers locally, keeps tags on the device and makes no remote call; not the vendor's code.
package com.pushwoosh;

import com.pushwoosh.exception.GetTagsException;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;

import java.util.UUID;

/**
 * Every call succeeds on this machine and answers its callback before returning: registration
 * with a local push token, getTags with the bundle last sent (an empty one before any send).
 */
public class Pushwoosh {

    private static final Pushwoosh sInstance = new Pushwoosh();

    private String mPushToken;
    private TagsBundle mTags = new TagsBundle.Builder().build();

    public static Pushwoosh getInstance() {
        return sInstance;
    }

    public void registerForPushNotifications(Callback<String, RegisterForPushNotificationsException> callback) {
        String token;
        synchronized (this) {
            if (mPushToken == null) {
                mPushToken = UUID.randomUUID().toString();
            }
            token = mPushToken;
        }
        if (callback != null) {
            callback.process(new Result<String, RegisterForPushNotificationsException>(token, null));
        }
    }

    public synchronized void unregisterForPushNotifications() {
        mPushToken = null;
    }

    public void sendTags(TagsBundle tags, Callback<Void, PushwooshException> callback) {
        synchronized (this) {
            // This stub replaces the whole stored bundle, while the real service updates only the
            // tags sent and keeps the others.
            mTags = tags;
        }
        if (callback != null) {
            callback.process(new Result<Void, PushwooshException>(null, null));
        }
    }

    public void getTags(Callback<TagsBundle, GetTagsException> callback) {
        TagsBundle tags;
        synchronized (this) {
            tags = mTags;
        }
        if (callback != null) {
            callback.process(new Result<TagsBundle, GetTagsException>(tags, null));
        }
    }
}
