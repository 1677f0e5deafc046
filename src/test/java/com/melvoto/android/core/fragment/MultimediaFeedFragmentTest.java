/*
 * Opens the multimedia feed in GenericFeedActivity, waits for at least two rows, and clicks them
 * to see which media activity is started. Row 0 is marked FREE and starts an audio view at once.
 * Row 1 is PREMIUM and first shows an alert dialog with an input view; signIn types an e-mail into
 * it and presses the positive button. served() then fetches the started link from the backend and
 * returns its content type, which ties the played item to the file the server serves.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GenericFeedActivity;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;
import com.symenix.testing.ScreenDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The multimedia feed (georgiaswarm://multimedia): free items play at once, premium ones after the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaFeedFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Kept as a controller so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<GenericFeedActivity> screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(GenericFeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://multimedia"))).setup();
        list = (ListView) screen.get().findViewById(android.R.id.list);
        // Waits up to 10 seconds for the two rows that the tests click.
        MainLooper.runUntil(() -> list.getAdapter().getCount() >= 2, 10000);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void freeAudioPlaysTheServedFile() throws Exception {
        // The access label is read from a freshly built row view, not from whatever the ListView
        // has laid out.
        assertEquals("FREE", text(row(0), R.id.accessType));
        click(0);

        Intent played = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("audio/*", played.getType());
        assertEquals("audio/mpeg", served(played.getData()));
    }

    @Test
    public void premiumVideoPlaysAfterSignInAndAnInvalidAddressIsRefused() throws Exception {
        assertEquals("PREMIUM", text(row(1), R.id.accessType));

        click(1);
        signIn("not an address");
        // An invalid address starts nothing; the refusal message is shown in a dialog instead.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertTrue(ScreenDriver.dialogTexts().contains("You are not allowed to watch this video."));

        // A second click opens a new prompt, which signIn picks up as the latest alert dialog.
        click(1);
        signIn("fan@example.com");
        Intent played = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("video/*", played.getType());
        assertEquals("video/mp4", served(played.getData()));
    }

    private View row(int position) {
        // Building the view without a convertView gives the adapter's binding for that position,
        // whatever the scroll state.
        return list.getAdapter().getView(position, null, list);
    }

    private void click(int position) throws InterruptedException {
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        // The condition never holds, so this just runs the main looper for the full 200 ms.
        MainLooper.runUntil(() -> false, 200);
    }

    private static void signIn(String email) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.runUntil(() -> false, 200);
    }

    /** The content type the backend serves the played link with (its port as the test runs it). */
    private String served(Uri link) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link.toString()).openConnection();
        assertEquals(200, c.getResponseCode());
        // The link must point at the test backend's port, so the content type comes from that
        // server.
        assertTrue(link.getPort() == backend.server().port());
        return c.getContentType();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


}
