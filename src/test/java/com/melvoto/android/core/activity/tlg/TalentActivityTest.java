package com.melvoto.android.core.activity.tlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** Talent: the "talent" feed of talent_config as a list, and a detail screen whose favourite FavoriteManager keeps. */
@RunWith(RobolectricTestRunner.class)
public class TalentActivityTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // As at the app's start: favourites belong to the signed-in (here anonymous) user.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
    }

    @Test
    public void talentListOpensADetailThatKeepsAFavourite() throws Exception {
        ActivityController<TalentActivity> list = open();
        ListView rows = (ListView) list.get().findViewById(R.id.teamRoster);
        // The players and the dance team of the "person" feed.
        assertEquals(7, rows.getAdapter().getCount());
        View mason = null;
        // Only laid-out rows are children, so the search covers the rows open() waited for.
        for (int c = 0; c < rows.getChildCount(); c++) {
            if ("Mason Whitfield".equals(((TextView) rows.getChildAt(c).findViewById(R.id.tvPlayerName)).getText().toString())) {
                mason = rows.getChildAt(c);
            }
        }

        // The click only records the detail intent; the test builds the activity from it.
        mason.performClick();
        TalentDetailActivity detail = Robolectric.buildActivity(TalentDetailActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        assertEquals("Mason Whitfield", ((TextView) detail.findViewById(R.id.txtPlayerName)).getText().toString());
        assertEquals("Mason Whitfield wears #21 for the Swarm.", ((TextView) detail.findViewById(R.id.txtDescription)).getText().toString());

        // Starts with 5002 not a favourite; after the click, getMyFavorites must hold that one id
        // and nothing else.
        assertFalse(FavoriteManager.Instance.isFavorite(5002));
        shadowOf(detail).clickMenuItem(R.id.menu_favourite);
        assertTrue(FavoriteManager.Instance.isFavorite(5002));
        assertEquals(Collections.singletonList(5002), FavoriteManager.Instance.getMyFavorites());
    }

    /**
     * Builds and resumes the list, then waits up to 100 rounds of 100 ms until four or more rows
     * are laid out. Returns the controller so the caller can reach the activity and its shadow.
     */
    private static ActivityController<TalentActivity> open() throws InterruptedException {
        ActivityController<TalentActivity> controller = Robolectric.buildActivity(TalentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://talent"))).setup();
        ListView rows = (ListView) controller.get().findViewById(R.id.teamRoster);
        for (int i = 0; i < 100 && rows.getChildCount() < 4; i++) {
            idle(100);
        }
        return controller;
    }

    private static void idle(long ms) throws InterruptedException {
        // Advances the main looper's clock and runs what became due, then sleeps as long on the
        // real clock for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
