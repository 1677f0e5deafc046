/*
 * A plain host Activity starts every gallery, and the started intent is read from its shadow and
 * built into a GalleryActivity. The first test signs in anonymously and handles a gallery deep
 * link. Because the start arrives later, it polls for the intent, then polls again until the first
 * image has a bitmap. The second test calls launchImageGallery directly with one feed-block JSON
 * in modes 1 to 3 and checks each mode's page count and URLs. pageUrl reads each page's URL from
 * its fragment arguments.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.GalleryImageViewFragment;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Photo galleries: a gallery deep link, and the pages each launch mode shows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Used only as the starting context for galleries.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void galleryDeepLinkOpensItsPhotosAndLoadsThem() throws Exception {
        AuthManager.Instance.loginAnonymousUser();
        CoreApplication.getInstance().getDeepLinkManager().handleDeepLink(host, "Gallery", null, 102, 1101);
        // The deep link starts the gallery later rather than during the call, hence the polling.
        Intent shown = waitForStart();
        assertEquals(1, shown.getIntExtra("GALLERY_MODE", 0));
        assertEquals("Gallery", shown.getStringExtra("TITLE"));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shown).setup().get();
        // The asset without a path is left out.
        assertEquals(3, pageCount(gallery));
        // Pages keep the order of the block's assets, so page 1 is the second asset that has a
        // path.
        assertTrue(pageUrl(gallery, 1).endsWith("/images/news/home-opener_mdpi.png"));

        ImageView image = (ImageView) gallery.findViewById(R.id.image);
        // Waits up to 100 rounds of 100 ms, about ten seconds, for the image to load.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle(100);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void eachModeShowsItsOwnPages() throws Exception {
        // Relative paths resolve against the backend's image root: "news/arena.png" becomes base
        // URL + "/images/news/arena.png".
        String images = backend.server().baseUrl() + "/images/";
        // The block has a display image, an image-type details URL and two assets, so each mode's
        // choice of pages can be seen.
        String block = "{\"id\":7,\"displayImage\":{\"path\":\"news/arena.png\"},\"detailsURL\":\"venues/map.png\","
                + "\"detailsURLType\":\"image\",\"assets\":[{\"path\":\"news/draft.png\"},{\"path\":\"news/community.png\"}]}";

        // Mode 2, a feed block's image: its image-type details URL rather than its assets.
        GalleryActivity gallery = open(2, block, -1);
        assertEquals(1, pageCount(gallery));
        assertEquals(images + "venues/map.png", pageUrl(gallery, 0));

        // Mode 2 without an image details URL: the display image.
        gallery = open(2, block.replace("\"image\"", "\"article\""), -1);
        // The replace changes only the detailsURLType value, because no other value in the block
        // is exactly "image".
        assertEquals(images + "news/arena.png", pageUrl(gallery, 0));

        // Mode 3: the one URL given, as it is.
        gallery = open(3, images + "ads/banner-sponsor.png", -1);
        assertEquals(1, pageCount(gallery));
        assertEquals(images + "ads/banner-sponsor.png", pageUrl(gallery, 0));

        // Mode 1 opens on the chosen photo.
        gallery = open(1, block, 1);
        // Mode 1 shows the block's two assets, and the position argument selects the opening page.
        assertEquals(2, pageCount(gallery));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());

        // Text that is not a feed block gives an empty gallery rather than a crash.
        assertEquals(0, pageCount(open(1, "", -1)));
    }

    private GalleryActivity open(int mode, String json, int position) {
        // The fourth argument is null in every call here.
        CoreApplication.getInstance().launchImageGallery(host, mode, json, null, position);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private Intent waitForStart() throws InterruptedException {
        // Up to 100 polls of 100 ms each; the AssertionError is thrown only if no intent ever
        // appears.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(host).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle(100);
        }
        throw new AssertionError("No gallery was opened");
    }

    private static int pageCount(GalleryActivity gallery) {
        return ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount();
    }

    private static String pageUrl(GalleryActivity gallery, int position) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The page fragment comes from the pager adapter's getItem, and its arguments carry the
        // image URL.
        GalleryImageViewFragment page = (GalleryImageViewFragment) ((GalleryActivity.GalleryPagerAdapter) pager.getAdapter()).getItem(position);
        assertNotNull(page.getArguments());
        return page.getArguments().getString(GalleryActivity.EXTRA_IMAGE_URL);
    }

    private static void idle(long ms) throws InterruptedException {
        // idleFor advances the main looper's clock and runs the tasks that fall due. The real
        // sleep then gives work on other threads wall-clock time as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
