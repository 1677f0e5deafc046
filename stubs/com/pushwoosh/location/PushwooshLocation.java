// Stand-in for Pushwoosh SDK: geo-zone tracking switch; tracks nothing on this machine; not the vendor's code.
package com.pushwoosh.location;

public class PushwooshLocation {

    private static boolean sTracking;

    public static void startLocationTracking() {
        sTracking = true;
    }

    public static void stopLocationTracking() {
        sTracking = false;
    }
}
