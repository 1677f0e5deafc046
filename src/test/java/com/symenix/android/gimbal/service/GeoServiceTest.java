/*
 * Each test grants fine location to the Robolectric application. Most of them turn on the
 * proximity switch in SettingsActivity and build GeoService from the start intent that the switch
 * produced. Gimbal visits are delivered by reading PlaceManager's private listener set through
 * reflection and calling each listener, as the SDK would. Results are read from
 * TargetHelper.getTargetsCSV and, where a BackendServer runs, from the ad ids that AdManager
 * delivers for the roster destination. The shared GeoManager.Instance is reset by ending visits in
 * tearDown and in finally blocks.
 */
package com.symenix.android.gimbal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.gimbal.android.Attributes;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.utils.TargetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Geofences: the settings switch starts GeoService, and a place entered through Gimbal's listener changes the targets. */
@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {
    private Application app;
    /**
     * This stays null in tests that never turn the switch on, which is why tearDown checks it.
     */
    private ServiceController<GeoService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Ends any 3030 visit a test entered, since GeoManager.Instance is a singleton.
        GeoManager.Instance.handleVisit(3030, false);
        if (service != null) {
            service.destroy();
        }
    }

    /** The proximity switch in settings, as the user turns it on; returns the service it started. */
    private void switchProximityOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://settings"))).setup().get();
        ListView geo = (ListView) settings.findViewById(R.id.lvGeo);
        ((CompoundButton) geo.getChildAt(0).findViewById(R.id.swSetting)).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are skipped until one targets GeoService; intents with no component are
        // passed over.
        while (started.getComponent() == null || !GeoService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is created and then given a start command with flags 0 and start id 1, the
        // order the system uses.
        service = Robolectric.buildService(GeoService.class, started).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private static void visit(Visit visit, boolean entered) throws Exception {
        // The private listener set is read through reflection so that every registered
        // PlaceEventListener can be called directly.
        Field f = PlaceManager.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        for (PlaceEventListener listener : (Set<PlaceEventListener>) f.get(PlaceManager.getInstance())) {
            // true delivers onVisitStart and false delivers onVisitEnd.
            if (entered) listener.onVisitStart(visit); else listener.onVisitEnd(visit);
        }
    }

    private static Visit arena(String idKey) {
        // The place carries one attribute, with value "3030" under the given key, so each test can
        // vary which key names the id.
        return new Visit(new Place("gimbal-17", "Gas South Arena",
                new Attributes(Collections.singletonMap(idKey, "3030"))), System.currentTimeMillis(), 0);
    }

    @Test
    public void enteringTheArenaAddsItsTargetAndItsAds() throws Exception {
        BackendServer server = LocalBackend.start();
        try {
            LocalBackend.pointConfigAt(server.port());
            assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
            final List<Integer> shown = new ArrayList<>();
            // Each delivery replaces shown with the latest ad ids; a null list leaves it empty.
            AdManager.Callback roster = ads -> {
                shown.clear();
                if (ads != null) for (Ad ad : ads) shown.add(ad.getId());
            };
            AdManager.Instance.registerForAds(AdDestination.TeamRoster, roster);
            waitFor(() -> shown.contains(8001));
            // Before any visit, the roster shows only ad 8001.
            assertEquals(Collections.singletonList(8001), shown);

            switchProximityOn();
            // Turning the switch on must have started Gimbal place monitoring.
            assertTrue(PlaceManager.getInstance().isMonitoring());
            visit(arena("SynergyId"), true);

            // Entering the place replaces the target list with its id, "3030".
            assertEquals("3030", TargetHelper.getTargetsCSV());
            // Idling a minute of simulated time runs the delayed work posted in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            waitFor(() -> shown.contains(8003));
            // After the visit, ad 8003 is added and 8001 is kept.
            assertTrue(shown.contains(8001));
            // Unregistering stops later deliveries from reaching the callback.
            AdManager.Instance.unregisterFromAds(AdDestination.TeamRoster, roster);
        } finally {
            server.stop();
        }
    }

    /** A venue target whose digits hold the default id (11 and 1) still gets the default target's ads. */
    @Test
    public void aTargetHoldingTheDefaultsDigitsKeepsTheDefaultAds() throws Exception {
        BackendServer server = LocalBackend.start();
        try {
            LocalBackend.pointConfigAt(server.port());
            assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
            switchProximityOn();
            visit(new Visit(new Place("gimbal-18", "Practice Rink",
                    new Attributes(Collections.singletonMap("SynergyId", "11"))), System.currentTimeMillis(), 0), true);
            // The venue id 11 becomes the only target.
            assertEquals("11", TargetHelper.getTargetsCSV());

            final List<Integer> shown = new ArrayList<>();
            AdManager.Instance.registerForAds(AdDestination.TeamRoster, ads -> {
                shown.clear();
                if (ads != null) for (Ad ad : ads) shown.add(ad.getId());
            });
            waitFor(() -> shown.contains(8001));
            // The roster still shows just ad 8001.
            assertEquals(Collections.singletonList(8001), shown);
        } finally {
            // tearDown only ends the 3030 visit, so the visit to 11 is ended here.
            GeoManager.Instance.handleVisit(11, false);
            server.stop();
        }
    }

    @Test
    public void onlyPlacesWithASynergyIdCountAndLeavingRestoresTheDefault() throws Exception {
        switchProximityOn();

        visit(arena("gimbalid"), true);
        // A place without an id under the expected key leaves the default target "1".
        assertEquals("1", TargetHelper.getTargetsCSV());

        // The key is lower case here and "SynergyId" elsewhere, and both are accepted.
        visit(arena("synergyid"), true);
        assertEquals("3030", TargetHelper.getTargetsCSV());
        visit(arena("synergyid"), false);
        // Leaving the place brings the target back to "1".
        assertEquals("1", TargetHelper.getTargetsCSV());
    }

    @Test
    public void withoutTheUsersConsentFencesAreNotTargets() {
        // Without the switch turned on, a visit handed straight to GeoManager leaves the target at
        // "1".
        GeoManager.Instance.handleVisit(3030, true);
        assertEquals("1", TargetHelper.getTargetsCSV());
    }

    @Test
    public void bootStartsTheGeoService() {
        // The boot broadcast is limited to the app's package, and idling the main looper delivers
        // it to the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GeoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each idling 100 ms of looper time and sleeping 100 ms, so about 10
        // seconds in all before the final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
