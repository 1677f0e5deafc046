// Stand-in for AerServ SDK: full-screen ad; no ad is fetched, so nothing is shown; not the vendor's code.
package com.aerserv.sdk;

public class AerServInterstitial {

    private final AerServConfig mConfig;

    public AerServInterstitial(AerServConfig config) {
        mConfig = config;
    }

    public void show() {
    }
}
