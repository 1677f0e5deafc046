package com.symenix.android.venueinfo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;

/**
 * Body of VenueActivity: the venue's name and address, and directions to it in a maps app.
 * The activity hands the venue over by calling onActivityCreated with a bundle of its keys; the
 * fragment keeps those keys in its saved state, so recreation binds the same venue.
 */
public class VenueActivityFragment extends BaseFragment {

    /**
     * Only these keys are copied in and saved; any other key in the incoming bundle is dropped.
     */
    private static final String[] VENUE_KEYS = {"venue_name", "latitude", "longitude", "venue_address1", "venue_address2"};
    private Bundle mVenue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_venue_activity, container, false);
    }

    /**
     * The framework also calls this, with a null bundle on first creation; only a bundle binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a first creation with nothing handed over, nothing binds and mVenue stays null.
        if (savedInstanceState != null) {
            mVenue = new Bundle();
            for (String key : VENUE_KEYS) {
                // A missing key is stored as null, so mVenue always holds all five keys.
                mVenue.putString(key, savedInstanceState.getString(key));
            }
            // The view from onCreateView already exists by the time onActivityCreated runs.
            bindVenue(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVenue != null) {
            // The keys go at the top level of the state, which is where onActivityCreated reads
            // them after recreation.
            outState.putAll(mVenue);
        }
    }

    private void bindVenue(View v) {
        ((TextView) v.findViewById(R.id.tvVenueName)).setText(mVenue.getString("venue_name"));
        ((TextView) v.findViewById(R.id.tvVenueAddress1)).setText(mVenue.getString("venue_address1"));
        ((TextView) v.findViewById(R.id.tvVenueAddress2)).setText(mVenue.getString("venue_address2"));
        v.findViewById(R.id.btnVenueDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click, for example "33.9,-84.0". That gives
                // "geo:33.9,-84.0?q=33.9,-84.0(name)", a labelled pin; the name is encoded so
                // spaces and parentheses keep the URI intact.
                String position = mVenue.getString("latitude") + "," + mVenue.getString("longitude");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(mVenue.getString("venue_name")) + ")")));
                } catch (ActivityNotFoundException e) {
                    // Without a maps app, the tap only logs.
                    Logger.e("Exception - no activity handled the uri");
                }
            }
        });
    }
}
