/*
 * Hosts the venue fragment declared in its layout. It hands that fragment the venue name, the
 * coordinates and two address lines taken from the launching intent's extras.
 */
package com.symenix.android.venueinfo.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.fragment.VenueActivityFragment;

public class VenueActivity extends BaseActivity
{
    private VenueActivityFragment venueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        Bundle extras = getIntent().getExtras();
        // Only these five string keys are copied, so any other extras stay on the intent and the
        // fragment never sees them.
        Bundle newBundle = new Bundle();
        newBundle.putString("venue_name", extras.getString("venue_name"));
        newBundle.putString("latitude", extras.getString("latitude"));
        newBundle.putString("longitude", extras.getString("longitude"));
        newBundle.putString("venue_address1", extras.getString("venue_address1"));
        newBundle.putString("venue_address2", extras.getString("venue_address2"));
        // The bundle is passed only on first creation. After a restore, the fragment is neither
        // looked up nor called here, so venueFragment stays null.
        if (savedInstanceState == null)
        {
            //Find the venue fragment from the activity.
            venueFragment = (VenueActivityFragment) getSupportFragmentManager().findFragmentById(R.id.venue_container);
            venueFragment.onActivityCreated(newBundle);
        }
    }
}
