/*
 * Keeps the venue target id current by comparing the connected Wi-Fi SSID with the configured
 * venue SSID, first at initialize and again on each connectivity change. getVenueTargetID returns
 * that cached value, which is 0 off the venue network. initialize has to run before any other
 * call, because mAppContext is set there and getWifiInfo uses it.
 */
package com.melvoto.android.core.bll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;

/**
 * Tracks the Wi-Fi connection. While the device is on the venue network (config 21, VenueSSID) the
 * venue target is the default target (config 20); a change is broadcast locally as WIFI_UPDATE.
 */
public enum NetworkManager {
    Instance;

    private static final String mLogTag = "NETWORK_MGR";

    /**
     * Built when the enum class initializes, so CoreApplication.getInstance must already return
     * the application at that point.
     */
    public static final String WIFI_UPDATE = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".WIFI_ACTION_UPDATE";

    private Context mAppContext;
    /**
     * 0 means no venue target, and readVenueTargetID returns 0 in each non-venue case.
     */
    private long mVenueTargetID = 0;

    public void initialize(CoreApplication application) {
        mAppContext = application.getApplicationContext();
        mVenueTargetID = readVenueTargetID();

        mAppContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long targetID = readVenueTargetID();
                // Only a change of id is broadcast, so a connectivity event that leaves the id as
                // it was, e.g. 42 to 42, sends nothing.
                if (targetID != mVenueTargetID) {
                    mVenueTargetID = targetID;
                    Logger.d(mLogTag, String.format("Venue target changed to %d", targetID));
                    LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(new Intent(WIFI_UPDATE));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public String getMACAddress() {
        return getWifiInfo().getMacAddress();
    }

    public long getVenueTargetID() {
        return mVenueTargetID;
    }

    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    private long readVenueTargetID() {
        String venueSSID = Config.Instance.getConfigStrVal(21);
        WifiInfo info = getWifiInfo();
        String ssid = info == null ? null : info.getSSID();

        // With no configured venue SSID or no Wi-Fi info, the device is treated as off the venue
        // network and the result is 0.
        if (TextUtils.isEmpty(venueSSID) || ssid == null) {
            return 0;
        }
        // getSSID wraps a UTF-8 name in double quotes.
        return venueSSID.equals(ssid.replace("\"", "")) ? Config.Instance.getConfigLongVal(20) : 0;
    }
}
