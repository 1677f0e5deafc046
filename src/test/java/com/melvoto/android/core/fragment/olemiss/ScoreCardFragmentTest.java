/*
 * Checks the home hub's scoreboard pager after CollegeFixture signs in and loads sports. The test
 * waits for the adapter to hold the season's games, then reads the game on the page the pager
 * opened on and requires it to be live. It locates that page's view by its visible bottom bar. It
 * then follows two links from it: the box score click and the Notify switch's dialog, each
 * observed as the next activity started on the main activity.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.adapter.olemiss.ScoreBoardPagerAdapter;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.sal.olemiss.Games;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home hub's scoreboard: the season's games from the backend, opened on the live one, whose box score link opens
 * its box score and whose Notify switch offers the notification settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreCardFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    @Test
    public void opensOnTheLiveGameWithItsBoxScoreAndSettingsLinks() throws Exception {
        MainActivity main = CollegeFixture.openHome();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Waits until the adapter is set and holds all five games the test backend serves.
        assertTrue(CollegeFixture.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5));

        // getCurrentItem is the page the pager opened on; its game must be in state CURRENT.
        Games live = ((ScoreBoardPagerAdapter) pager.getAdapter()).getItemAtIndex(pager.getCurrentItem());
        assertEquals("CURRENT", live.getGameState());
        View page = null;
        // Pager children are not in adapter order, and neighbouring pages are laid out too. The
        // live page is therefore found by its visible three-button bar, not by index; if no bar is
        // visible, page stays null and the next click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View liveBar = pager.getChildAt(i).findViewById(R.id.ll_bottom_with_threeButtons);
            if (liveBar != null && liveBar.getVisibility() == View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.txtViewBoxScore).performClick();

        Intent boxScore = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewBoxScoreActivity.class.getName(), boxScore.getComponent().getClassName());
        // The box score screen receives the game id as a string extra under the fragment's own
        // key.
        assertEquals(live.getId(), boxScore.getStringExtra(ViewBoxScoreFragment.INTENT_GAME_ID));

        ((CheckBox) page.findViewById(R.id.mSwitch)).setChecked(true);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tvMessage)).getText().toString().contains("Lacrosse"));
        notice.findViewById(R.id.btnNegative).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
