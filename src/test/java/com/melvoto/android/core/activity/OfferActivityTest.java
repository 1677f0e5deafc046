/*
 * Covers saving an offer's coupon image into DCIM/Camera on mounted external storage. The first
 * test follows a feed item to OfferActivity and saves with write permission already granted. The
 * second opens offers directly through launchImageGallery and checks three things: save first asks
 * for the permission, it writes once the permission is granted, and it shows an error toast when
 * the image never loaded. The helpers wait by alternating main-looper idling with real sleeps, so
 * posted main-thread work and work on other threads can both advance.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Offers: a feed offer opens OfferActivity, whose Save puts the coupon image in the camera roll. */
@RunWith(RobolectricTestRunner.class)
public class OfferActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    private File camera;

    @Before
    public void setUp() throws Exception {
        // Makes Environment report external storage as mounted, so the public DCIM directory is
        // usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Assertions count the files in this folder. listFiles returns null while the folder does
        // not exist, and the second test relies on that before its first save.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @Test
    public void feedOfferOpensAndItsCouponIsSaved() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home"))).setup().get();
        ListView feed = (ListView) main.findViewById(android.R.id.list);
        // Finds the adapter position whose row JSON holds id 1103.
        int position = waitForFeedItem(feed, 1103);
        // Scrolls the row into the laid-out range. The click below turns the adapter position into
        // a child index: for example, position 12 with first visible position 10 gives child 2.
        feed.setSelection(position);
        idle(500);
        feed.performItemClick(feed.getChildAt(position - feed.getFirstVisiblePosition()), position, feed.getAdapter().getItemId(position));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), opened.getComponent().getClassName());
        // The offer must open with GALLERY_MODE 4; a missing extra would read as 0.
        assertEquals(4, opened.getIntExtra("GALLERY_MODE", 0));

        // Granted before the screen is built, so Save writes at once without asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, opened).setup().get();
        waitForImage(offer);
        shadowOf(offer).clickMenuItem(R.id.action_save_offer);

        File[] saved = camera.listFiles();
        // Exactly one file is expected, named IMG_ plus the app prefix, digits and .jpg. It must
        // decode 64 px wide and be passed to the media scanner.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_georgiaswarm_\\d+\\.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void saveWaitsForStoragePermissionAndNeedsTheImage() throws Exception {
        OfferActivity offer = openOffer("offers/swarm-shop-coupon.png");
        waitForImage(offer);
        shadowOf(offer).clickMenuItem(R.id.action_save_offer);
        // Without the permission, Save only requests WRITE_EXTERNAL_STORAGE and writes nothing, so
        // the folder is still absent.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(offer).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, camera.listFiles());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // delivers the result with the recorded request code. The held-back save then writes the
        // file.
        offer.onRequestPermissionsResult(shadowOf(offer).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, camera.listFiles().length);

        // An offer whose image the server does not have cannot be saved; the user is told so.
        offer = openOffer("offers/expired.png");
        // waitForImage is not used because this image never appears; 30 steps of 100 ms give the
        // failed load about three seconds.
        for (int i = 0; i < 30; i++) {
            idle(100);
        }
        shadowOf(offer).clickMenuItem(R.id.action_save_offer);
        // The error toast is shown and the folder still holds only the earlier file.
        assertEquals(offer.getString(R.string.offer_save_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, camera.listFiles().length);
    }

    private OfferActivity openOffer(String imagePath) {
        // A plain host activity launches the gallery with mode 4 and an offer JSON for id 1103.
        // The intent it records is then used to build OfferActivity.
        Activity host = Robolectric.setupActivity(Activity.class);
        CoreApplication.getInstance().launchImageGallery(host, 4,
                "{\"id\":1103,\"detailsURLType\":\"offer\",\"displayImage\":{\"path\":\"" + imagePath + "\"}}", null);
        return Robolectric.buildActivity(OfferActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static int waitForFeedItem(ListView feed, int id) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            // Scans every adapter row on each round; the adapter may be null until the feed is set
            // up. The match includes the trailing comma, so id 1103 does not match a row for
            // 11030.
            for (int p = 0; feed.getAdapter() != null && p < feed.getAdapter().getCount(); p++) {
                Cursor row = (Cursor) feed.getAdapter().getItem(p);
                if (row != null && row.getString(row.getColumnIndex("json")).contains("\"id\":" + id + ",")) {
                    return p;
                }
            }
            // Up to 150 rounds of 100 ms idle plus 100 ms sleep before the test fails.
            idle(100);
        }
        throw new AssertionError("Feed item " + id + " never showed");
    }

    private static void waitForImage(OfferActivity offer) throws InterruptedException {
        ImageView image = (ImageView) offer.findViewById(R.id.image);
        // Waits at most 100 rounds and returns quietly if no drawable appears, so the caller's
        // later checks report the failure.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle(100);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // idleFor moves Robolectric's clock and runs main-thread tasks that fall due; the sleep
        // gives real time to other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
