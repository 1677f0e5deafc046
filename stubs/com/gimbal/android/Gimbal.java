// Stand-in for Gimbal SDK: the beacon client's API key setup; no remote call; not the vendor's code.
package com.gimbal.android;

import android.app.Application;

public class Gimbal {

    private static String sApiKey;

    public static void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }
}
