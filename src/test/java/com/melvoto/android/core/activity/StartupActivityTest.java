package com.melvoto.android.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.symenix.android.base.config.Config;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: StartupActivity's queue against the backend replacement, then the next screen by its rules. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Every screen a test opens is kept here so tearDown can stop it.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Stops the screens a test opened, as Android does when they leave, so no poll of theirs outlives the test. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void startSignsInAnonymouslyAndOpensTheHomeFeed() throws Exception {
        Intent next = start(new SparseArray<String>());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AuthManager.Instance.getLoginState());
        assertEquals(4, SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size());

        Activity main = open(MainActivity.class, next);
        final AbsListView feed = (AbsListView) main.findViewById(android.R.id.list);
        // The feed fills asynchronously. This waits up to 15 s for at least one row.
        assertTrue(MainLooper.runUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0, 15000));
    }

    @Test
    public void categoriesChangedAndSignedInOpensSportsSelection() throws Exception {
        // Saved before the start runs, so the start finds a stored sort string.
        SportSelectionManager.Instance.saveSortedIdString("football");
        SparseArray<String> favouriteSports = new SparseArray<>();
        favouriteSports.put(2000, "true");

        assertEquals(SportsSelectionActivity.class.getName(), start(favouriteSports).getComponent().getClassName());
    }

    @Test
    public void signedOutWithoutLoginOnDemandOpensSignInLanding() throws Exception {
        SparseArray<String> noLoginOnDemand = new SparseArray<>();
        noLoginOnDemand.put(1000, "false");
        // Signed out: the app's singletons outlive a test, so an earlier test's sign-in is undone first.
        AuthManager.Instance.logoutUser((code, message) -> { });
        assertTrue(MainLooper.runUntil(() -> AuthManager.Instance.getLoginState() == 0, 5000));

        assertEquals(SignInLandingActivity.class.getName(), start(noLoginOnDemand).getComponent().getClassName());
        assertEquals(0, AuthManager.Instance.getLoginState());
    }

    @Test
    public void failingConfigServiceShowsTheErrorDialog() throws Exception {
        // With the rule's server stopped, the start's requests fail.
        backend.server().stop();
        Activity startup = open(StartupActivity.class, null);

        // Waits up to 30 s for the error dialog to appear.
        assertTrue(MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(startup.getString(R.string.startup_network_error_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(startup.getString(R.string.startup_network_error),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // While the error shows, no next screen may open.
        assertEquals(null, shadowOf(startup).peekNextStartedActivity());
    }

    /**
     * Runs the start with config values set the way the app sets its own at run time (after StartupActivity's
     * initialize reloaded the raw config) and returns the intent of the screen it opens.
     */
    private Intent start(SparseArray<String> config) throws Exception {
        final Activity startup = open(StartupActivity.class, null);
        // Posted for the same moment as the start's delayed initialize (1 s after onStart), so it runs right after
        // it, and before the answer of the update check that goes on to read the config.
        new Handler(Looper.getMainLooper()).postAtTime(() -> Config.Instance.loadAppConfig(config), SystemClock.uptimeMillis() + 1000);
        // The start runs through its queue against the backend, so the wait is up to 20 s.
        assertTrue(MainLooper.runUntil(() -> shadowOf(startup).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

}
