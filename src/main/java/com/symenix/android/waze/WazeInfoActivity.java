package com.symenix.android.waze;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * Directions to the venue (the arena map position): hands over to the Waze app, or to Waze's web
 * page when the app is missing, and closes.
 */
public class WazeInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a latitude of 33.9 and a longitude of -84.0 this gives
        // "?ll=33.9,-84.0&navigate=yes", which starts navigation at once.
        String query = String.format("?ll=%s,%s&navigate=yes", Config.Instance.getConfigStrVal(ConfigValue.ArenaMapLatitude),
                Config.Instance.getConfigStrVal(ConfigValue.ArenaMapLongitude));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://" + query)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.waze.com/ul" + query)));
        }
        // This screen only hands over, so it closes whichever target was opened.
        finish();
    }
}
