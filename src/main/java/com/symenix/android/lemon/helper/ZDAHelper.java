package com.symenix.android.lemon.helper;

import android.content.Context;
import android.text.TextUtils;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.LemonHelper;
import com.symenix.android.base.util.Logger;

/**
 * LemonHelper for the Lemon (ZDA) proximity service. The Lemon SDK is not part of this app, so a
 * session only checks the account's credentials from the GeoHelper and records that it is open;
 * no zone visits are reported.
 */
public class ZDAHelper implements LemonHelper {

    private final String mLogTag = "ZDA_HELPER";

    private Context mContext;

    @Override
    public void initialize(Context context) {
        GeoHelper geoHelper = BaseApplication.theInstance().getGeoHelper();

        if (TextUtils.isEmpty(geoHelper.getLemonSDKAPIKey()) || TextUtils.isEmpty(geoHelper.getLemonSDKPassword())) {
            Logger.e(mLogTag, "Lemon API key or password is missing; proximity session not started.");
        } else if (mContext == null) {
            // Keeps the application context, so the helper holds no activity once the caller's
            // activity is gone.
            mContext = context.getApplicationContext();
            Logger.d(mLogTag, "Lemon proximity session started.");
        }
    }

    @Override
    public void unInitialize() {
        // Ending when no session is open does nothing and logs nothing.
        if (mContext != null) {
            mContext = null;
            Logger.d(mLogTag, "Lemon proximity session ended.");
        }
    }
}
