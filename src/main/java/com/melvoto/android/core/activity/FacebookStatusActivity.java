/*
 * Collects a place's name, id and coordinates either from the launching URI's parameters or from
 * intent extras, then hosts a FacebookStatusFragment built from them in the content view. Activity
 * results delivered here are passed on to that fragment.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.FacebookStatusFragment;

public class FacebookStatusActivity extends BaseActivity {

    private FacebookStatusFragment mStatusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        double latitude = 0;
        double longitude = 0;
        String name = null;
        String placeId = null;

        IntentUri intentUri = getIntentUri();
        // URI parameters take priority over extras; if parsing fails, values parsed before the
        // failure keep theirs and the rest stay 0 or null, so a bad longitude keeps the latitude
        // but leaves name and placeId null.
        if (intentUri != null && intentUri.launchedByUri()) {
            try {
                latitude = Double.parseDouble(intentUri.getParameter("latitude"));
                longitude = Double.parseDouble(intentUri.getParameter("longitude"));
                name = intentUri.getParameter("name");
                placeId = intentUri.getParameter("placeid");
            } catch (NumberFormatException e) {
                // No logging required here because we handle the 0 condition later on.
            }

        } else {
            Intent intent = getIntent();
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            name = intent.getStringExtra("name");
            placeId = intent.getStringExtra("placeid");
        }

        //If we still dont have proper values, make sure to log
        if (Double.compare(latitude, 0) == 0 || Double.compare(longitude, 0) == 0) {
            Logger.e("Map Activity requires valid latitude and longitude values in the Intent Extras or data");
        }

        if (savedInstanceState == null) {
            mStatusFragment = FacebookStatusFragment.newInstance(name, placeId, latitude, longitude);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mStatusFragment).commit();
        } else {
            // On restore the recreated fragment is fetched rather than adding a second one on top
            // of it.
            mStatusFragment = (FacebookStatusFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mStatusFragment != null) {
            // Every result this activity receives is handed to the hosted fragment.
            mStatusFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
