/*
 * Contract for geofencing: starting and toggling geo, Lemon SDK credentials and helper, location
 * and visit callbacks, opt-in and in-fence queries.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;

public interface GeoHelper {
    LemonHelper getLemonHelper();
    void start();
    String getLemonSDKAPIKey();
    String getLemonSDKPassword();
    void onLocationServicesAvailablity(boolean locationServicesOn);
    void handleVisit(long visitTime, boolean userEntered);
    boolean doesUserWantProximityServices();
    void enableGeo(Context context);
    void disableGeo(Context context);
    boolean insideGeoFence();
}
