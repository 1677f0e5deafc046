// Stand-in for AerServ SDK: banner ad view; no ad is fetched, so it stays empty; not the vendor's code.
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {

    private AerServConfig mConfig;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        mConfig = config;
        return this;
    }

    public void show() {
    }
}
