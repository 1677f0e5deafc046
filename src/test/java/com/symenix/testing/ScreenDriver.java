package com.symenix.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens under Robolectric: opens an activity the way the manifest resolves an intent, runs the
 * main looper while background work and backend answers arrive, and reads what the screen and its dialogs show.
 */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    public static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Creates, starts and resumes the activity the intent names or the manifest resolves it to, then lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // An explicit component wins. Otherwise, when the manifest resolves nothing,
        // resolveActivity gives null and this line throws NullPointerException; use resolve to
        // check first.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() creates, starts, posts create, resumes and makes visible. The cast to T is
        // unchecked, so a wrong type fails only where the caller assigns it.
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
        settle();
        return activity;
    }

    /** The manifest's activity for the intent, or null. */
    public static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 150 passes of 100 ms: 15 s real and 15 s of looper time. Timing out is not
        // reported, so the caller has to check the condition again.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Five passes: 250 ms real and 500 ms of looper time. Unlike waitUntil, there is no final
     * idle.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The next activity intent started from the app or the activity, or null. */
    public static Intent nextStarted(Activity activity) {
        // The application's queue is checked before the activity's. Each call takes the intent it
        // returns off that queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of each row the list's adapter builds, headers included. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time. A row's texts are
            // joined with single spaces.
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    public static void clickRow(ListView list, int position) throws InterruptedException {
        // Throws NullPointerException when the list has no adapter. The clicked view is a freshly
        // built row, not the one on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped along with all its children, so nothing under a hidden
        // parent is read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are trimmed and blank ones are dropped; order is depth-first as laid out in the
        // tree.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog showing now, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts. Once it is dismissed, this returns an empty list, even if
        // an earlier dialog is still showing.
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** Presses the showing dialog's view with this id (its positive button, say). */
    public static void pressInDialog(int id) throws InterruptedException {
        // Nothing checks that a dialog is showing. With no dialog, or no view with this id, this
        // throws NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }
}
