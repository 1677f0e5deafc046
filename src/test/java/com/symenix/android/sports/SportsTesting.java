package com.symenix.android.sports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.android.core.bll.AuthManager;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the sports screens: the backend, an anonymous sign-in, screens opened by URI or intent. */
public final class SportsTesting {
    private SportsTesting() {
    }

    /** Starts the backend, points the config at it and signs in anonymously, as the app's start does. */
    public static BackendServer startSignedIn() throws Exception {
        BackendServer server = LocalBackend.start();
        LocalBackend.pointConfigAt(server.port());
        // The login runs on its own thread while this thread idles the main looper. The answers
        // the login waits for are delivered on that looper. It is polled in 50 ms steps until the
        // thread ends.
        Thread login = new Thread(AuthManager.Instance::loginAnonymousUser);
        login.start();
        while (login.isAlive()) {
            idle(50);
        }
        return server;
    }

    /** The rule form of startSignedIn and closeAll: the backend and an anonymous sign-in around each test. */
    public static final class SignedIn extends ExternalResource {
        private BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = startSignedIn();
        }

        @Override
        protected void after() {
            closeAll(server);
        }
    }

    /**
     * Every screen opened through open stays here until closeAll tears it down.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /**
     * The screen is fully set up, through resume and visible, and recorded for closeAll.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Closes the screens a test opened, so none of them hears the next test's broadcasts, and stops the backend. */
    public static void closeAll(BackendServer server) {
        for (ActivityController<? extends Activity> controller : OPENED) {
            // Pause, stop, destroy follow the lifecycle order Android requires.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
        server.stop();
    }

    public static Intent uri(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The activity class the manifest gives for an intent. */
    public static String resolve(Intent intent) {
        // resolveActivity gives null when no activity matches, so this throws for an intent the
        // manifest does not handle.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 30 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 100 ms make the 30 s limit. The condition is checked once more after the
        // loop, so a timeout returns false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        return condition.getAsBoolean();
    }

    public static void idle(long ms) throws InterruptedException {
        // This advances the looper clock and also really sleeps, so background threads get the
        // same time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped along with everything under it. Texts are trimmed,
        // and blank ones left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView find(View view, String text) {
        // The search is depth-first in layout order and returns the first match. It looks only at
        // visible views and their children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
