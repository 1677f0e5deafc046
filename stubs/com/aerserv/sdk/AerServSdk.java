// Stand-in for AerServ SDK: ad client setup; no remote call; not the vendor's code.
package com.aerserv.sdk;

import android.app.Activity;

public class AerServSdk {

    private static String sAppKey;

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey;
    }
}
