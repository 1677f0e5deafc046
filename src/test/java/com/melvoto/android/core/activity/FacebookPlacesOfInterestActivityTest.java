/*
 * Runs under native graphics mode so the map fragment really draws. Before the screen starts, the
 * test grants location permission and fakes a last-known GPS fix. It then opens the check-in deep
 * link and reads the map's centre pixel. It sends back an empty Facebook sign-in result and checks
 * the error toast. Finally it selects a place and follows the started intent into the status
 * screen, whose post button again starts Facebook's activity.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.melvoto.android.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Check in: places around the device on a map, then a status at the chosen place; both go through Facebook, which
 * cannot be reached here, so the screens stop at Facebook's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookPlacesOfInterestActivityTest {

    @Test
    public void checkInCentresTheMapAndSignsInToFacebookForPlacesAndStatus() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last-known fix must be in place before the activity is built,
        // because it reads them while starting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location arena = new Location(LocationManager.GPS_PROVIDER);
        arena.setLatitude(33.9917);
        arena.setLongitude(-84.0846);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, arena);

        FacebookPlacesOfInterestActivity places = Robolectric.buildActivity(FacebookPlacesOfInterestActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://checkin"))).setup().get();
        // Runs the main looper's pending tasks so the map fragment has laid out before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View map = places.getSupportFragmentManager().findFragmentById(R.id.fragment_map).getView();
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        // The map is drawn into a bitmap of its own size, and its centre pixel must have this
        // exact colour.
        assertEquals(Color.rgb(25, 118, 210), drawn.getPixel(map.getWidth() / 2, map.getHeight() / 2));

        Intent facebookLogin = shadowOf(places).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebookLogin.getComponent().getClassName());
        // Facebook gives no answer here: the sign-in fails and the fragment says so.
        shadowOf(places).receiveResult(facebookLogin, Activity.RESULT_OK, null);
        assertEquals(places.getString(R.string.error_generic_fb_login), ShadowToast.getTextOfLatestToast());

        // The place's coordinates are the same as the faked fix.
        places.onPlaceSelected("Gas South Arena", "110", 33.9917, -84.0846);
        // The status screen is built from the intent that onPlaceSelected started, so the place
        // name reaches it the way the app passes it.
        FacebookStatusActivity status = Robolectric.buildActivity(FacebookStatusActivity.class,
                shadowOf(places).getNextStartedActivity()).setup().get();
        assertEquals("Gas South Arena", ((TextView) status.findViewById(R.id.txtPlaceName)).getText().toString());
        status.findViewById(R.id.btnPost).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started after the Facebook activity.
        assertNull(shadowOf(status).getNextStartedActivity());
    }
}
