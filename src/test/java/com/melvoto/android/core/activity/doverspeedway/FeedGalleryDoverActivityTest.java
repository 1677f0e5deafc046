/*
 * Follows a gallery from the home feed into FeedGalleryDoverActivity and checks that sharing
 * writes the shown image to Downloads. The test opens MainActivity by deep link and uses
 * waitForGalleryRow to bring the gallery row into view. It then clicks the first photo and builds
 * the gallery activity from the intent that click started. Storage is made mounted and writable
 * before that activity is built, and the test waits for the first page's image to load before
 * clicking share. Both helpers advance the main looper and also sleep, so main-thread tasks and
 * background loading both make progress.
 */
package com.melvoto.android.core.activity.doverspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.symenix.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** A photo of a feed gallery opens full screen, where its share button saves it to Downloads. */
@RunWith(RobolectricTestRunner.class)
public class FeedGalleryDoverActivityTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void feedGalleryPhotoOpensAndIsSavedForSharing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home"))).setup().get();
        // The home feed is the ListView with Android's list id, and the first child of the
        // returned pager is a photo of the gallery.
        ViewPager photos = waitForGalleryRow((ListView) main.findViewById(android.R.id.list));
        photos.getChildAt(0).performClick();
        // Under Robolectric the click only records the intent and nothing is launched, so the test
        // builds the next activity from that intent itself.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedGalleryDoverActivity.class.getName(), opened.getComponent().getClassName());

        // Both are set before the gallery activity is built, so it sees mounted storage and the
        // write permission when it saves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedGalleryDoverActivity gallery = Robolectric.buildActivity(FeedGalleryDoverActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The asset without a path is left out.
        assertEquals(3, pager.getAdapter().getCount());
        View page = null;
        // The pager holds only the pages it has built, and their child order need not match their
        // positions, so the first page is found by its counter text instead.
        for (int c = 0; c < pager.getChildCount(); c++) {
            TextView count = (TextView) pager.getChildAt(c).findViewById(R.id.tvNumberOfPictures);
            if ("1 of 3 photos".equals(count.getText().toString())) {
                page = pager.getChildAt(c);
            }
        }
        assertNotNull(page);

        NetworkImageView photo = (NetworkImageView) page.findViewById(R.id.ivFullPic);
        // Waits up to 100 rounds of 100 ms until the view shows a bitmap 64 pixels wide, which is
        // the width later checked on the saved file; a placeholder drawable fails this test.
        for (int i = 0; i < 100 && !(photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() == 64); i++) {
            idle(100);
        }
        page.findViewById(R.id.ivShare).performClick();
        // Downloads is read right after the click with no idling, so the file must exist by the
        // time performClick returns.
        File[] shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, shared.length);
        // A successful decode proves the file holds an image, and the width ties it to the
        // drawable that was shown.
        Bitmap saved = BitmapFactory.decodeFile(shared[0].getPath());
        assertNotNull(saved);
        assertEquals(64, saved.getWidth());
    }

    /**
     * Tries for up to 150 rounds of about 100 ms each. Each round returns the first visible row
     * whose galleryPager already has pages. Otherwise it scans the adapter's cursor rows for the
     * JSON of item 1101 and selects that position, so the ListView lays the row out. Throws
     * AssertionError if the row never appears.
     */
    private static ViewPager waitForGalleryRow(ListView feed) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (int c = 0; c < feed.getChildCount(); c++) {
                ViewPager pager = (ViewPager) feed.getChildAt(c).findViewById(R.id.galleryPager);
                if (pager != null && pager.getChildCount() > 0) {
                    return pager;
                }
            }
            for (int p = 0; feed.getAdapter() != null && p < feed.getAdapter().getCount(); p++) {
                Cursor row = (Cursor) feed.getAdapter().getItem(p);
                // The trailing comma in the match keeps longer ids such as 11012 from matching.
                if (row != null && row.getString(row.getColumnIndex("json")).contains("\"id\":1101,")) {
                    feed.setSelection(p);
                }
            }
            idle(100);
        }
        throw new AssertionError("The gallery row never showed");
    }

    private static void idle(long ms) throws InterruptedException {
        // Advances the main looper's clock by ms and runs what became due, then sleeps as long on
        // the real clock for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
