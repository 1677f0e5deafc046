/*
 * Checks which ad view bindAd puts into a layout slot as the network flags in the app config
 * change. The single test works on one slot in three steps: the starting config gives a publisher
 * ad view, then supported switches the flags so the next bindings give the other banners. Each
 * step depends on the config the previous one left, so the order matters.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.widget.LinearLayout;

import com.aerserv.sdk.AerServBanner;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.melvoto.android.core.activity.appetize.MyWalletActivity;
import com.symenix.android.base.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Network ads: bindAd uses the first supported network (DFP, then AerServ, then AdMob) with its own config. */
@RunWith(RobolectricTestRunner.class)
public class GlobalAdManagerTest {

    /**
     * Writes the first network's flag to config key 5001 and the second's to 5000, as the strings
     * true or false.
     */
    private static void supported(String dfp, String aerServ) {
        SparseArray<String> values = new SparseArray<>();
        values.put(5001, dfp);
        values.put(5000, aerServ);
        Config.Instance.loadAppConfig(values);
    }

    @Test
    public void bindAdTakesTheFirstSupportedNetwork() {
        MyWalletActivity screen = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        LinearLayout slot = new LinearLayout(screen);

        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.PAGE_HEADER, screen, slot, "wallet", null, null);
        PublisherAdView dfp = (PublisherAdView) slot.getChildAt(0);
        assertEquals("/local/georgiaswarm/header", dfp.getAdUnitId());
        // The header placement gets a 320-wide ad size.
        assertEquals(320, dfp.getAdSize().getWidth());

        supported("false", "true");
        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.VENUE_ACTIVITY, screen, slot, null, null, null);
        assertTrue(slot.getChildAt(0) instanceof AerServBanner);

        supported("false", "false");
        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.VENUE_ACTIVITY, screen, slot, null, null, null);
        // A single child after the third binding shows that the slot's earlier banner was
        // replaced, not added to.
        assertEquals(1, slot.getChildCount());
        assertEquals("local", ((AdView) slot.getChildAt(0)).getAdUnitId());
    }
}
