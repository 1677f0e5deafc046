/*
 * Draws a centre point and its markers as dots on a plain background, placing each one by
 * projecting latitude and longitude to Web Mercator pixels and offsetting it from the projected
 * centre. The setters only store the centre, markers and zoom in fields that MapView reads in
 * onDraw, so nothing changes on screen until updateMap invalidates the view. updateMap needs the
 * view that onCreateView creates, so it can only be called after that. Markers accumulate in the
 * order they are added and are never removed.
 */
package com.symenix.android.maps.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of a location with markers, drawn in the Web Mercator projection (256dp world at zoom 0)
 * without map tiles. Changes show after updateMap().
 */
public class GoogleMapFragment extends Fragment {

    /**
     * Width and height of the whole world map at zoom 0, in dp; each zoom level doubles it.
     */
    private static final int WORLD_SIZE_DP = 256;

    private LatLng mLocation;
    /**
     * Zoom used until setZoom is called.
     */
    private int mZoom = 15;
    /**
     * A marker added twice is drawn twice, at the same spot.
     */
    private final List<LatLng> mMarkers = new ArrayList<LatLng>();
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is made each time the fragment's view is created; the fields it draws from
        // live in the fragment and survive this.
        mMapView = new MapView(getActivity());
        return mMapView;
    }

    /** Centre of the map. */
    public void setMapLocation(LatLng latLng) {
        mLocation = latLng;
    }

    public void addMapMaker(LatLng latLng) {
        mMarkers.add(latLng);
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public void updateMap() {
        mMapView.invalidate();
    }

    private class MapView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 228, 216));
        }

        /** Position in pixels of a point in the whole world map at the current zoom. */
        private double[] project(LatLng latLng) {
            // Example: density 2 at zoom 15 gives 256 * 2 * 32768 = 16,777,216 pixels across the
            // world.
            double size = WORLD_SIZE_DP * getResources().getDisplayMetrics().density * Math.pow(2, mZoom);
            double sin = Math.sin(Math.toRadians(latLng.latitude));
            // Longitude -180..180 maps linearly to 0..size, so 0° lands at size/2; at the equator
            // sin is 0, the log is 0 and y is size/2, with northern latitudes giving smaller y.
            return new double[] { (latLng.longitude + 180) / 360 * size,
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without a centre only the background colour shows, even if markers were added.
            if (mLocation == null) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            double[] centre = project(mLocation);

            mPaint.setColor(Color.rgb(211, 47, 47));
            for (LatLng marker : mMarkers) {
                double[] point = project(marker);
                // Marker offset from the centre in pixels, moved so the centre sits at the middle
                // of the view; markers beyond the view's edges fall outside the canvas and are not
                // seen.
                canvas.drawCircle((float) (point[0] - centre[0]) + getWidth() / 2f,
                        (float) (point[1] - centre[1]) + getHeight() / 2f, 8 * density, mPaint);
            }

            mPaint.setColor(Color.rgb(25, 118, 210));
            // The centre dot is drawn last, so it stays on top of any marker drawn at the same
            // place.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 6 * density, mPaint);
        }
    }
}
