/*
 * Sends Urban Airship broadcasts to the app so that the receiver declared in the manifest handles
 * them. The launch intent that comes out is then played into StartupActivity, and the next started
 * screen is read. setUp signs in anonymously and marks startup as complete before any push
 * arrives. A push carries its target as nested JSON built by payload, and a push without the data
 * node must lead nowhere. A newly received push is expected to remove the notification shown
 * before it.
 */
package com.symenix.android.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.config.Config;
import com.symenix.testing.BackendRule;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push delivered to the manifest's receiver, opened, and turned into a screen by StartupActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {
    private Application app;

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        // Startup is marked complete before each push, and the tests expect StartupActivity to
        // hand off and finish.
        CoreApplication.getInstance().setStartupComplete(true);
    }

    /**
     * Builds doubly quoted JSON: the content object is quoted as a string inside hopscotch_data,
     * and that object is quoted again as a string under "u". So each quote in the inner object
     * ends up escaped twice.
     */
    private static String payload(String type, String path, int modelDefId, int id) {
        String data = String.format("{\"contentType\":\"%s\",\"contentPath\":\"%s\",\"contentParam\":{\"modeldefinitionId\":%d,\"id\":%d}}",
                type, path, modelDefId, id);
        String u = "{\"hopscotch_data\":" + org.json.JSONObject.quote(data) + "}";
        return "{\"u\":" + org.json.JSONObject.quote(u) + "}";
    }

    /** The opened push goes to the receiver, which launches the app; StartupActivity opens what the push names. */
    private Intent openPush(Intent pushIntent) {
        // setPackage makes the broadcast explicit to this app, so the app's own receiver gets it.
        app.sendBroadcast(pushIntent.setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast to the receiver before the launch intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // StartupActivity is expected to finish after starting the target, which leaves that
        // target as the next started activity.
        assertTrue(startup.isFinishing());
        // Gives null when StartupActivity started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedPushOpensTheSectionItNames() {
        Intent push = new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("hopscotch_data", payload("Section", "settings", 0, 0))
                .putExtra(PushMessage.EXTRA_ALERT, "Settings changed")
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 3);

        Intent next = openPush(push);

        // A Section push with the path "settings" opens the settings URI under the app's scheme.
        assertEquals("georgiaswarm://settings", next.getDataString());
    }

    @Test
    public void personPushOpensTheAthleteAndPushwooshIsReadFromItsOwnExtra() {
        // Config id 1014 is set to "false" for this path. Here the payload rides in the
        // PUSH_RECEIVE_EVENT extra of the launch intent and does not pass through the receiver.
        Config.Instance.loadAppConfig(single(1014, "false"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("PUSH_RECEIVE_EVENT", payload("Person", "", 0, 5001));

        Robolectric.buildActivity(StartupActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();

        assertEquals(AtheleteDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id 5001 from the push comes out as data2 on the athlete screen's intent.
        assertEquals(5001, next.getIntExtra("data2", 0));
    }

    @Test
    public void pushWithoutTheDataNodeOpensNothing() {
        Intent push = new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("hopscotch_data", "{\"contentType\":\"Section\",\"contentPath\":\"settings\"}");

        assertNull(openPush(push));
    }

    @Test
    public void newPushRemovesTheNotificationShownBefore() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 41 first; the push below carries the same id.
        nm.notify(41, new Notification());
        app.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_PUSH_RECEIVED).setPackage(app.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 41).putExtra(PushMessage.EXTRA_ALERT, "Faceoff in 10"));
        shadowOf(Looper.getMainLooper()).idle();
        // A push with the same id as the notification already shown leaves that notification in
        // place.
        assertNotNull(shadowOf(nm).getNotification(41));

        nm.notify(42, new Notification());
        app.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_PUSH_RECEIVED).setPackage(app.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 42).putExtra(PushMessage.EXTRA_ALERT, "Swarm score"));
        shadowOf(Looper.getMainLooper()).idle();

        // The second push, with id 42, removes notification 41.
        assertNull(shadowOf(nm).getNotification(41));
        assertNotNull(shadowOf(nm).getNotification(42));
    }

    /**
     * Wraps one id and value into the map form that loadAppConfig takes.
     */
    private static android.util.SparseArray<String> single(int id, String value) {
        android.util.SparseArray<String> values = new android.util.SparseArray<>();
        values.put(id, value);
        return values;
    }
}
