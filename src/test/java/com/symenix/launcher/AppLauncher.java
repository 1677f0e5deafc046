/*
 * Runs the app outside a test suite. main starts the local backend and passes the launch URI and
 * the backend port to a JUnit run of the nested Robolectric host. It stops the backend afterwards
 * and exits with 0 or 1. Host builds the first intent, either the manifest's launcher intent or a
 * VIEW intent for the URI. It then resolves the intent to an activity class, sets that activity
 * up, runs the looper and follows the next activity started, for at most six hops. The last
 * activity built is reported with its visible texts and drawn to a PNG.
 */
package com.symenix.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host here: starts the backend replacement, then lets Robolectric create the
 * Application and the launcher activity that the manifest names (or the activity a URI argument opens),
 * runs the main looper until the app settles, follows the activities it starts, prints the activity that
 * shows with the texts on screen and writes a PNG of the screen. Not a test.
 *
 * Run: mvn -q test-compile exec:exec [-Dlaunch.uri=georgiaswarm://settings]
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // The host runs in Robolectric's own class loader: hand it the URI and the port as properties.
        System.setProperty("launch.uri", args.length > 0 ? args[0] : "");
        // The backend is started before the host so its port can be handed over; finally stops it
        // even when the run throws.
        BackendServer started = LocalBackend.start();
        System.setProperty("backend.port", String.valueOf(started.port()));
        Result result;
        try {
            // JUnitCore runs Host's single test and collects failures in the Result instead of
            // throwing them.
            result = new JUnitCore().run(Host.class);
        } finally {
            started.stop();
        }
        // Each failure's stack trace is printed, and the exit code is 0 only when the run
        // succeeded.
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            // The port arrives as a system property because main set it outside Robolectric's
            // class loader.
            LocalBackend.pointConfigAt(Integer.getInteger("backend.port"));
            String uri = System.getProperty("launch.uri", "");
            Intent intent;
            // An empty property means no URI was given, so the app starts as the home screen would
            // start it.
            if (uri.isEmpty()) {
                intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            Activity shown = null;
            List<ActivityController<? extends Activity>> stack = new ArrayList<>();
            // The hop limit stops a chain of activities that keep starting one another; the loop
            // also ends when no further activity is started.
            for (int hops = 0; intent != null && hops < 6; hops++) {
                Class<? extends Activity> cls = resolve(intent);
                if (cls == null) {
                    System.out.println("No activity handles " + intent);
                    break;
                }
                System.out.println("Starting " + cls.getName() + " " + intent);
                // setup brings the activity up to a visible, resumed state; the controllers are
                // kept in stack, so earlier activities stay referenced while later ones run.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                stack.add(controller);
                shown = controller.get();
                settle();
                // Starts made with the application context are checked first, then those made by
                // the activity itself; either one becomes the next hop.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(shown).getNextStartedActivity();
                }
            }
            // Nothing is shown when the first intent was null or matched no activity.
            if (shown == null) {
                return;
            }
            // The last activity built is reported even when it is finishing, and it is marked as
            // finishing.
            System.out.println("Showing: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
            View root = shown.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String t : texts) {
                System.out.println("  | " + t);
            }
            writePng(root, new File("target/screen.png"));
            System.out.println("Screen written to target/screen.png");
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
            if (intent.getComponent() != null) {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return null;
            }
            return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        }

        /** Runs the main looper while the app's background work (network, AsyncTasks) finishes. */
        private static void settle() throws InterruptedException {
            // Sixty rounds of 100 ms looper time and 100 ms of real sleep give about 6 s for work
            // on other threads to post results, which the looper then runs.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // A final idle runs whatever was posted during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void collectTexts(View view, List<String> out) {
            // A view that is not visible is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Texts that are empty or only whitespace are dropped, and kept texts are trimmed.
                if (text != null && text.toString().trim().length() > 0) {
                    out.add(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), out);
                }
            }
        }

        private static void writePng(View root, File file) throws Exception {
            // A root that has no measured size yet is drawn at 480 by 800.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the file even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
