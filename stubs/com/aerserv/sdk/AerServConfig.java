// Stand-in for AerServ SDK: the placement an ad is requested for; not the vendor's code.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

    private final Context mContext;
    private final String mPlacementId;

    public AerServConfig(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }
}
