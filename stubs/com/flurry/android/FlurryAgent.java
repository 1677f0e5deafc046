// Stand-in for Flurry Analytics SDK: the analytics client; records nothing remotely; not the vendor's code.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Accepts the setup and every event; each event counts as recorded.
 */
public class FlurryAgent {

    private static String sApiKey;
    private static boolean sLogEnabled;
    private static String sVersionName;
    private static String sUserId;
    private static int sAge;

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setAge(int age) {
        sAge = age;
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static FlurryEventRecordStatus logEvent(String eventName) {
        // Always reports recorded in this stub; the real SDK can also return failure statuses.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
