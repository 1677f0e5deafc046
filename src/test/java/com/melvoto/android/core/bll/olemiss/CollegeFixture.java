package com.melvoto.android.core.bll.olemiss;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.android.volley.Response;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the start does before the college screens open, with the backend replacement running (BackendRule):
 * the anonymous sign-in, the sport categories in the database (Lacrosse picked) and their push tag groups;
 * then the home hub.
 */
public final class CollegeFixture {
    private CollegeFixture() {
    }

    /** Runs the main looper (network answers, posted work) until the condition holds or 20 s pass. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 100 ms make the 20 s limit.
        return runUntil(condition, 200);
    }

    public static boolean runUntil(Callable<Boolean> condition, int tenths) throws Exception {
        // Each round first advances the looper 100 ms and then checks. The real 100 ms sleep gives
        // background threads, such as network answers, time to post their results.
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        // This returns false on a timeout. Callers that need the condition must assert it.
        return false;
    }

    public static ArrayList<Categories> signInAndLoadSports() throws Exception {
        // One-element arrays let the anonymous listeners write results that this method reads.
        final boolean[] signedIn = {false};
        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String message) {
                // Only success sets the flag. A failed sign-in leaves it false until the 20 s
                // limit.
                signedIn[0] = errorCode == 0;
            }
        });
        assertTrue(runUntil(() -> signedIn[0]));
        final CategoryData[] sports = new CategoryData[1];
        SportSelectionManager.Instance.getAllSportsFromServer(null, new Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData response) {
                sports[0] = response;
            }
        });
        assertTrue(runUntil(() -> sports[0] != null));
        SportSelectionManager.Instance.saveSportsToDb(sports[0].getCategories());
        // "1" is the id of the one picked sport, which the tests read back as Lacrosse.
        SportSelectionManager.Instance.updateUserFavouriteSports("1");
        // This runs after the save and the pick, so the tag groups follow the selection just
        // stored.
        SportSelectionManager.Instance.setPushNotificationTags();
        return sports[0].getCategories();
    }

    /** Picks a sport and one of its sections in the home hub's spinners, as a user does; returns what the hub shows. */
    public static Fragment openSection(MainActivity main, String sport, String section) throws Exception {
        Spinner sports = (Spinner) main.findViewById(R.id.spinner_category);
        for (int i = 0; i < sports.getCount(); i++) {
            if (((Categories) sports.getItemAtPosition(i)).getDisplayTitle().equals(sport)) {
                // The loop does not stop early, so if titles repeat, the last match is selected.
                sports.setSelection(i);
            }
        }
        // A condition that never holds turns runUntil into a fixed 1 s of looper time. That gives
        // the section spinner time to fill for the chosen sport.
        runUntil(() -> false, 10);
        Spinner sections = (Spinner) main.findViewById(R.id.spinner_subcategory);
        for (int i = 0; i < sections.getCount(); i++) {
            if (section.equals(sections.getItemAtPosition(i))) {
                sections.setSelection(i);
            }
        }
        // This allows 4 s for the hub to load the chosen section into feedContainer.
        runUntil(() -> false, 40);
        return main.getSupportFragmentManager().findFragmentById(R.id.feedContainer);
    }

    /** The home hub once its first-run tutorial was seen, settled. */
    public static MainActivity openHome() throws Exception {
        // The tutorial flag is stored before the activity is built, so the first-run overlay is
        // not shown.
        PreferencesManager.Instance.storeKeyValue(Boolean.class, "Settings", "FeedScreenCoachMark", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This settles for 8 s so the hub's start-up loading has run before callers look at it.
        runUntil(() -> false, 80);
        return main;
    }
}
