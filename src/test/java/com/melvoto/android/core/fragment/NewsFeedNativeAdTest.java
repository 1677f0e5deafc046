package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.ui.ModelType;
import com.symenix.android.base.config.Config;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The news feed's native ad rows, placed by the server config's slots, get the in-feed house ad of the feed's destination. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedNativeAdTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // setUp fails here, before any test runs, if the anonymous sign-in reports a nonzero
        // error.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        // Only the side effect is wanted here; the returned string is never used.
        ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
        // As on a later start, when the stored server config has native ads on: first slot after one item, then every third.
        SparseArray<String> ads = new SparseArray<>();
        ads.put(501, "true");
        ads.put(502, "1");
        ads.put(503, "3");
        // Home shows the news feed when favourite sports are off.
        ads.put(2000, "false");
        Config.Instance.loadAppConfig(ads);
    }

    /**
     * Polls up to 100 rounds. Each round advances the main looper 100 ms and sleeps 100 ms for
     * background threads, so about 10 s at most.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Asserts once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The ad shown in list row pos, 0 for a row that is not an ad row. */
    private static int adAt(ListView list, int pos) {
        // A ListView only has child views for rows on screen. The row is scrolled into view and
        // laid out first, then found by its offset from the first visible position.
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        ListGridFragmentFragment.ViewHolder vh = row == null ? null : (ListGridFragmentFragment.ViewHolder) row.getTag();
        return vh == null || vh.modelType != ModelType.NativeAd || vh.model == null ? 0 : vh.model.getId();
    }

    @Test
    public void adRowsAtTheConfiguredSlotsShowTheFeedAd() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home"))).setup();
        final ListView list = (ListView) main.get().findViewById(android.R.id.list);

        // With the first slot after one item and then every third, ad rows are 1, 4, 7 and so on
        // (1, then 1 + 3). Row 0 is the first feed item.
        waitFor(() -> adAt(list, 1) == 8002);
        assertEquals(0, adAt(list, 0));
        assertEquals(8002, adAt(list, 4));
    }
}
