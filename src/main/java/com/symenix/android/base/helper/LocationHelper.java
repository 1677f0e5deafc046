package com.symenix.android.base.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * Location service queries.
 */
public class LocationHelper
{
    /**
     * True when either the GPS or the network location provider is switched on.
     */
    public static boolean areLocationServicesEnabled(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as disabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Returns the most recent fix of all providers, or null. Without the location permission it
     * asks the user for it and returns null.
     */
    public static Location getLastKnownLocation(Activity activity)
    {
        // Only fine location is checked and requested.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // The answer comes to the activity's onRequestPermissionsResult; the caller has to
            // call again once it is granted.
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
            return null;
        }

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked.
        for (String provider : lm.getProviders(true))
        {
            Location location = lm.getLastKnownLocation(provider);
            // The newest fix by getTime wins, whatever its accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
