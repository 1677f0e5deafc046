/*
 * Reaches the development screen as a user does, through the social screen's menu, then presses
 * its buttons by calling their click handlers with a null view. One test signs in anonymously and
 * opens a section link typed into the value field, another walks the database copy through each
 * permission and storage state, and the last checks that a notification is posted. Each test opens
 * its own social and development screens.
 */
package com.melvoto.android.core.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SocialActivity;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The development screen, shown from the social screen's menu while developer mode (config 201) is on. */
@RunWith(RobolectricTestRunner.class)
public class DevelopmentActivityTest {
    private Application app;

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the social screen from its link, clicks the development menu item and builds the
     * development screen from the intent it started, so the screen gets the same extras as in the
     * app.
     */
    private DevelopmentActivity openFromSocialMenu() {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://social"))).setup().get();
        shadowOf(social).clickMenuItem(R.id.action_development);
        Intent dev = shadowOf(social).getNextStartedActivity();
        assertEquals(DevelopmentActivity.class.getName(), dev.getComponent().getClassName());
        return Robolectric.buildActivity(DevelopmentActivity.class, dev).setup().get();
    }

    @Test
    public void skipSignsInAnonymouslyAndALinkTypedByHandOpensItsSection() throws Exception {
        DevelopmentActivity dev = openFromSocialMenu();
        TextView status = (TextView) dev.findViewById(R.id.tv_development_LoginInfo);

        // The sign-in reports through a toast, so the loop pumps the looper for up to 50 rounds
        // until one shows.
        dev.onSkipClicked(null);
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals("Anonymous Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals("User is logged into the sports app with an anonymous account.", status.getText().toString());

        ((EditText) dev.findViewById(R.id.et_val)).setText("settings");
        // With settings in the value field, the stats test button opens that section's link.
        dev.onStatsTestClicked(null);
        assertEquals("georgiaswarm://settings", shadowOf(dev).getNextStartedActivity().getDataString());
    }

    @Test
    public void databaseIsCopiedOnlyWithTheWritePermissionToMountedStorage() {
        DevelopmentActivity dev = openFromSocialMenu();

        // No write permission yet, so the copy stops with the denial toast.
        dev.onCopyDBClicked(null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is now granted but storage is not mounted, which gives the second error.
        dev.onCopyDBClicked(null);
        assertEquals("Error: SD card is not mounted", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creating and closing the database first ensures there is a file on disk to copy.
        app.openOrCreateDatabase("core.db", Context.MODE_PRIVATE, null).close(); // the DB helper is shared by all tests of the run
        dev.onCopyDBClicked(null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Copied DB to: "));
        // The toast ends with the copy's path, read back to check that the file was written.
        File copy = new File(ShadowToast.getTextOfLatestToast().substring("Copied DB to: ".length()));
        assertTrue(copy.exists());
    }

    @Test
    public void notifyPostsTheTestNotification() {
        DevelopmentActivity dev = openFromSocialMenu();

        dev.onPostNotificationClicked(null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null for an id never posted, so this proves the handler posted
        // id 1234.
        assertNotNull(shadowOf(nm).getNotification(1234));
    }
}
