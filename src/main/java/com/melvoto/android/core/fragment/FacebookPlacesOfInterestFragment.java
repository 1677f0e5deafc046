/*
 * Finds the Facebook places around the device's last known location and shows each as a two-line
 * row of name and address. onResume starts loadPlaces whenever no result is stored and no Facebook
 * operation is running. loadPlaces sends the location to the host, then either starts a Facebook
 * login or runs the Graph search through SocialManager. The search callback turns the JSON into
 * SynergyPlace objects, and showPlaces stores them, fills the adapter and passes them to the host.
 * mOperation and mPendingOperation hold the login and search state and are shared with
 * FacebookBaseFragment through the overridden getters and setters.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.maps.model.LatLng;
import com.symenix.android.base.helper.LocationHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Facebook places around the device's last known location (logging in to Facebook
 * first when needed) and reports the location, the places and the chosen place to the host.
 */
public class FacebookPlacesOfInterestFragment extends FacebookBaseFragment {

    /**
     * Passed to SocialManager.getPlacesOfInterest as the search radius; the name gives the unit as
     * meters, so the search covers 1 km around the device.
     */
    private static final int SEARCH_RADIUS_METERS = 1000;
    /**
     * Passed to the same call as the upper bound on the number of places returned by one search.
     */
    private static final int MAX_PLACES = 50;

    /**
     * Set in onAttach and called from the click handler, loadPlaces and showPlaces.
     */
    private FacebookPlacesOfInterestListener mListener;
    /**
     * Created in onCreateView; showPlaces uses it only while the fragment is added.
     */
    private ArrayAdapter<SynergyPlace> mAdapter;
    /** Null until a search has finished (or has been given up), so onResume searches again. */
    private List<SynergyPlace> mPlaces;

    /**
     * POI while the Graph search is in flight and None otherwise; onResume reads it so that
     * resuming mid-search does not start a second request.
     */
    private SocialManager.FacebookOperation mOperation = SocialManager.FacebookOperation.None;
    /**
     * Holds the operation to run after a login; onFacebookLoginSuccess runs the search only when
     * this is POI.
     */
    private SocialManager.FacebookOperation mPendingOperation = SocialManager.FacebookOperation.None;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FacebookPlacesOfInterestListener, or this cast throws
        // ClassCastException as soon as the fragment attaches.
        mListener = (FacebookPlacesOfInterestListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The adapter is built on simple_list_item_2 with text1 as its text field, so
        // super.getView would fill only text1 from toString(); getView overwrites both lines with
        // the place's name and address.
        mAdapter = new ArrayAdapter<SynergyPlace>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates a new row or reuses convertView; only the two texts are
                // changed afterwards.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getAddress());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        // Tapping a row hands that place's id, name and coordinates to the host.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SynergyPlace place = mAdapter.getItem(position);
                // getLocation is not null for places built by parsePlaces, because it always
                // creates a LatLng.
                mListener.onPlaceSelected(place.getName(), place.getId(), place.getLocation().latitude, place.getLocation().longitude);
            }
        });
        return listView;
    }

    /**
     * Also retries after the location permission dialog, which LocationHelper opens on the
     * activity, has closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A null mPlaces means there is no result yet. None means no login or search is running.
        // For example, when loadPlaces returned early because the location was unknown, mPlaces is
        // still null, so every later resume tries again.
        if (mPlaces == null && mOperation == SocialManager.FacebookOperation.None) {
            loadPlaces();
        }
    }

    private void loadPlaces() {
        Location location = LocationHelper.getLastKnownLocation(getActivity());
        // Without a location there is nothing to search around. The method returns with mPlaces
        // still null and the host not notified, which leaves the next onResume free to retry.
        if (location == null) {
            Logger.e("No location known to search Facebook places around.");
            return;
        }
        // The host gets the coordinates before any login or search, so it has them even when the
        // search later fails or the login is cancelled.
        mListener.onNewLocation(location.getLatitude(), location.getLongitude());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no access token, the fragment logs in first; onFacebookLoginSuccess then calls
        // loadPlaces again, which reads the location a second time.
        if (accessToken == null) {
            loginToFacebook(SocialManager.FacebookOperation.POI);
            return;
        }

        // Marked in flight before the request goes out, so an onResume during the request sees POI
        // and does not search again.
        setFacebookOperation(SocialManager.FacebookOperation.POI);
        SocialManager.Instance.getPlacesOfInterest(accessToken, location, SEARCH_RADIUS_METERS, MAX_PLACES,
                mListener.getSearchText(), new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        // Cleared before showPlaces. showPlaces sets mPlaces even on failure, so a
                        // failed search is not retried automatically on resume.
                        setFacebookOperation(SocialManager.FacebookOperation.None);
                        // A Graph error or a missing array are both treated as a failure: the list
                        // becomes empty and an error toast is shown.
                        if (response.getError() != null || objects == null) {
                            Logger.e("Facebook places search failed: " + response.getError());
                            showPlaces(new ArrayList<SynergyPlace>(), R.string.facebook_places_error);
                        } else {
                            // An errorResId of 0 tells showPlaces to show no toast.
                            showPlaces(parsePlaces(objects), 0);
                        }
                    }
                });
    }

    /** Graph place objects: {id, name, location: {latitude, longitude, street, city}}. */
    private List<SynergyPlace> parsePlaces(JSONArray objects) {
        // Entries that are not objects or have no location object are skipped, so the result can
        // be shorter than the JSON array.
        List<SynergyPlace> places = new ArrayList<SynergyPlace>();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.optJSONObject(i);
            JSONObject location = object == null ? null : object.optJSONObject("location");
            if (location != null) {
                // optString gives an empty string when the street is missing, which the city step
                // below relies on.
                String address = location.optString("street");
                if (location.has("city")) {
                    // The street "1 Main St" with the city "Springfield" gives "1 Main St,
                    // Springfield"; no street gives "Springfield"; with neither field the address
                    // is "".
                    address = address.isEmpty() ? location.optString("city") : address + ", " + location.optString("city");
                }
                // optDouble returns NaN for a missing latitude or longitude; id and name become ""
                // when absent.
                places.add(new SynergyPlace(object.optString("id"), object.optString("name"), address,
                        new LatLng(location.optDouble("latitude"), location.optDouble("longitude"))));
            }
        }
        return places;
    }

    private void showPlaces(List<SynergyPlace> places, int errorResId) {
        // Stored before the isAdded check, so a search that completes after the fragment is
        // detached still counts as done.
        mPlaces = places;
        if (!isAdded()) {
            return;
        }
        // A non-zero resource id is the error message to show; 0 means success or a silent empty
        // result.
        if (errorResId != 0) {
            Toast.makeText(getActivity(), errorResId, Toast.LENGTH_LONG).show();
        }
        // clear followed by addAll replaces the rows in full rather than appending to an older
        // result.
        mAdapter.clear();
        mAdapter.addAll(places);
        // The host is told on every outcome, with an empty list after a failure, a cancelled login
        // or a login error.
        mListener.onPlacesLoaded(places);
    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject object, GraphResponse response) {
        // The login itself is finished, so the operation is cleared whatever happens next.
        setFacebookOperation(SocialManager.FacebookOperation.None);
        // The search runs again only when POI was pending; the pending mark is cleared first so a
        // later login does not repeat it.
        if (getFacebookPendingOperation() == SocialManager.FacebookOperation.POI) {
            setFacebookPendingOperation(SocialManager.FacebookOperation.None);
            loadPlaces();
        }
    }

    @Override
    protected void onFacebookLoginCancelled() {
        setFacebookOperation(SocialManager.FacebookOperation.None);
        setFacebookPendingOperation(SocialManager.FacebookOperation.None);
        // A cancelled login ends with an empty list and no toast; mPlaces is now set, so onResume
        // does not ask for a login again.
        showPlaces(new ArrayList<SynergyPlace>(), 0);
    }

    @Override
    protected void onFacebookLoginError(FacebookException exception) {
        Logger.logException(exception);
        setFacebookOperation(SocialManager.FacebookOperation.None);
        setFacebookPendingOperation(SocialManager.FacebookOperation.None);
        // Same ending as a cancellation, but with the generic Facebook login error shown.
        showPlaces(new ArrayList<SynergyPlace>(), R.string.error_generic_fb_login);
    }

    @Override
    public SocialManager.FacebookOperation getFacebookOperation() {
        return mOperation;
    }

    @Override
    public void setFacebookOperation(SocialManager.FacebookOperation socialFacebookOperation) {
        mOperation = socialFacebookOperation;
    }

    @Override
    public SocialManager.FacebookOperation getFacebookPendingOperation() {
        return mPendingOperation;
    }

    @Override
    public void setFacebookPendingOperation(SocialManager.FacebookOperation socialFacebookOperation) {
        mPendingOperation = socialFacebookOperation;
    }

    /**
     * Implemented by the host activity.
     */
    public interface FacebookPlacesOfInterestListener {
        /** Text to narrow the place search with; null for all places. */
        String getSearchText();

        void onNewLocation(double latitude, double longitude);

        void onPlaceSelected(String name, String placeId, double latitude, double longitude);

        void onPlacesLoaded(List<SynergyPlace> synergyPlaces);
    }

    /**
     * A Facebook place.
     */
    public static class SynergyPlace {
        private final String mId;
        private final String mName;
        private final String mAddress;
        private final LatLng mLocation;

        public SynergyPlace(String id, String name, String address, LatLng location) {
            mId = id;
            mName = name;
            mAddress = address;
            mLocation = location;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getAddress() {
            return mAddress;
        }

        public LatLng getLocation() {
            return mLocation;
        }
    }
}
