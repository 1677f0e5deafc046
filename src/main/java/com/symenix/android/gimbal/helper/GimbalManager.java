package com.symenix.android.gimbal.helper;

import android.content.Context;
import android.content.Intent;

import com.symenix.android.base.interfaces.GimbalHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.gimbal.service.GeoService;

/**
 * Turns geo fencing on and off by starting or stopping GeoService.
 */
public class GimbalManager implements GimbalHelper {

    private String mLogTag = "GIMBAL_MGR";

    /* non-javadoc
     * Description - Enable Gimbal.
     *
     * This mostly involves starting Gimbal Geo service.
     *
     * @param context The context of activity requesting the enabling.
     */
    @Override
    public void enable(Context context) {
        Logger.d(mLogTag, "Enabling Gimbal. Attempting to start Geo service...");
        Intent gimbalGeoIntent = new Intent(context, GeoService.class);
        // Starting a service that is already running does not create a second instance; its
        // onStartCommand runs again.
        context.startService(gimbalGeoIntent);
    }

    /* non-javadoc
     * Description - Disable Gimbal.
     * 
     * This mostly involves stopping Gimbal Geo service.
     *
     * @param context The context of activity requesting the disabling.
     */
    @Override
    public void disable(Context context) {
        Logger.d(mLogTag, "Disabling Gimbal. Stopping Geo service...");
        Intent gimbalGeoIntent = new Intent(context, GeoService.class);
        // Stopping ends the service whether or not earlier start calls are still pending.
        context.stopService(gimbalGeoIntent);
    }
}
