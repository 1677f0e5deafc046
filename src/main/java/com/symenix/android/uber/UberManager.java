package com.symenix.android.uber;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * Ride with Uber from the venue: the Uber app by intent, or Uber's mobile web page without it.
 */
public enum UberManager {
    INSTANCE;

    /**
     * The rider's own location is kept until init finds both venue coordinates.
     */
    private String mPickup = "pickup=my_location";

    /**
     * The pickup becomes the venue (the arena map position) when it is configured; otherwise the
     * rider's own location.
     */
    public void init() {
        String latitude = Config.Instance.getConfigStrVal(ConfigValue.ArenaMapLatitude);
        String longitude = Config.Instance.getConfigStrVal(ConfigValue.ArenaMapLongitude);
        // Both coordinates are needed; one alone keeps the current pickup.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
            mPickup = String.format("pickup[latitude]=%s&pickup[longitude]=%s", latitude, longitude);
    }

    public void rideWithUber(Activity activity) {
        String query = "?action=setPickup&" + mPickup;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("uber://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.uber.com/ul/" + query)));
        }
    }
}
