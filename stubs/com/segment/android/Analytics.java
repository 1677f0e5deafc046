// Stand-in for Segment analytics-android (0.x client): the analytics client; keeps its setup and sends nothing; not the vendor's code.
package com.segment.android;

import android.app.Activity;
import android.content.Context;

import com.segment.android.models.Options;
import com.segment.android.models.Props;
import com.segment.android.models.Traits;

/**
 * onCreate may run again (e.g. once per activity); the last write key and options win.
 */
public class Analytics {

    private static String sWriteKey;
    private static Config sOptions = new Config();

    public static synchronized void onCreate(Context context, String writeKey, Config options) {
        sWriteKey = writeKey;
        sOptions = options;
    }

    public static synchronized String getWriteKey() {
        return sWriteKey;
    }

    public static synchronized Config getOptions() {
        return sOptions;
    }

    public static void activityStart(Activity activity) {
    }

    public static void activityStop(Activity activity) {
    }

    public static void identify(String userId, Traits traits) {
    }

    public static void track(String event, Props properties, Options options) {
    }
}
