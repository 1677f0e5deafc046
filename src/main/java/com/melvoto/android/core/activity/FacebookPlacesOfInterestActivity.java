/*
 * Acts as the listener for FacebookPlacesOfInterestFragment and drives the map fragment with id
 * fragment_map. New locations recentre the map, loaded places become markers, and a selected place
 * opens FacebookStatusActivity with its name, id and coordinates as extras. Each map update looks
 * the map fragment up again and only logs an error when it is absent.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.maps.fragment.GoogleMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.FacebookPlacesOfInterestFragment;

import java.util.List;

public class FacebookPlacesOfInterestActivity extends BaseActivity implements FacebookPlacesOfInterestFragment.FacebookPlacesOfInterestListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithUp(R.layout.activity_facebook_places_of_interest);
    }

    /********************************************************
     * FacebookPlacesOfInterestFragment.FacebookPlacesOfInterestListener
     *******************************************************/

    @Override
    public void onNewLocation(double latitude, double longitude) {
        setMapLocation(new LatLng(latitude, longitude));
    }

    @Override
    public void onPlacesLoaded(List<FacebookPlacesOfInterestFragment.SynergyPlace> synergyPlaces) {
        GoogleMapFragment mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);

        if (mapFragment == null) {
            Logger.e("Error - cannot instantiate the fragment hosting the map.");
        } else {
			// Every marker is added before a single updateMap call, so the map refreshes once per
			// batch rather than once per place.
			for (FacebookPlacesOfInterestFragment.SynergyPlace synergyPlace : synergyPlaces) {
                addMapMarker(mapFragment, synergyPlace);
            }
            mapFragment.updateMap();
        }
    }

    @Override
    public String getSearchText() {
        // Returning null means this activity supplies no search text to the fragment.
        return null;
    }

    @Override
    public void onPlaceSelected(String name, String placeId, double latitude, double longitude) {
        Intent intent = new Intent(FacebookPlacesOfInterestActivity.this, FacebookStatusActivity.class);
        Bundle extras = new Bundle();
        // These keys match the ones FacebookStatusActivity reads with getStringExtra and
        // getDoubleExtra.
        extras.putString("name", name);
        extras.putString("placeid", placeId);
        extras.putDouble("latitude", latitude);
        extras.putDouble("longitude", longitude);
        intent.putExtras(extras);
        startActivity(intent);
        // The slide transition is applied right after startActivity so it animates the switch to
        // the status screen.
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    /*******************************************************
     * Utility methods
     ******************************************************/

    private void setMapLocation(LatLng latLng) {
        GoogleMapFragment mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        if (mapFragment == null) {
            Logger.e("Error - cannot instantiate the fragment hosting the map.");
        } else {
            mapFragment.setMapLocation(latLng);
            // Config value 22 sets the zoom only when positive; zero or less keeps the map
            // fragment's current zoom.
            int zoomLevel = Config.Instance.getConfigIntVal(22);
            if (zoomLevel > 0) {
                mapFragment.setZoom(zoomLevel);
            }
            mapFragment.updateMap();
        }
    }

    private void addMapMarker(GoogleMapFragment mapFragment, FacebookPlacesOfInterestFragment.SynergyPlace synergyPlace){
        // Only the latitude and longitude of the place are used for the marker.
        LatLng latLng = new LatLng(synergyPlace.getLocation().latitude, synergyPlace.getLocation().longitude);
        mapFragment.addMapMaker((latLng));
    }
}
