// Stand-in for Google Play services Maps: a latitude/longitude pair in degrees; not the vendor's code.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given in this stub, unlike the Maps LatLng, which clamps latitude to -90..90
        // and wraps longitude into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
