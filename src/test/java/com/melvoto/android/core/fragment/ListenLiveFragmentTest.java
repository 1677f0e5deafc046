/*
 * Opens the listen-live screen from a stream link, waits for the live event feed to fill the
 * title, then plays, pauses and resumes the stream. Each test creates one audio service and
 * registers it as the bind target, so the screen binds to that same instance and the test can call
 * its methods directly to act like the floating icon or a stopped stream. The playing state is
 * read from the application's listen-live data, which the screen and the service share.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.ListenLiveActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.services.AudioStreamService;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Listen live: the "liveevents" feed, and its stream played and paused through AudioStreamService. */
@RunWith(RobolectricTestRunner.class)
public class ListenLiveFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Created in setUp; any bindService call for AudioStreamService connects to this instance.
     */
    private AudioStreamService service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AudioStreamService.class);
        // Registers the service's binder for its component, which is why assertSame later finds
        // this exact instance in the application.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioStreamService.class), service.onBind(null));
        // Reports the draw-over-other-apps permission as granted for every test.
        ShadowSettings.setCanDrawOverlays(true);
        // Every media source gets the same fake info, 600000 ms long with a 50 ms preparation
        // delay, so any stream URL prepares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 50));
    }

    @Test
    public void liveEventPlaysPausesAndResumes() throws Exception {
        ListenLiveActivity activity = open();
        assertEquals("Swarm vs Thunderbirds - Live Radio", text(activity, R.id.tv_teams_name));
        TextView listen = (TextView) activity.findViewById(R.id.txt_Listen_Btn);
        assertEquals(activity.getString(R.string.native_listen_live_text), listen.getText().toString());

        // First tap starts the stream; 500 ms covers the 50 ms preparation and the binding.
        listen.performClick();
        idle(500);
        assertSame(service, CoreApplication.getInstance().getAudioService());
        // The stream URL is built from the backend replacement's base URL, so playback points at
        // the local server.
        assertEquals(backend.server().baseUrl() + "/audio/swarm-live.mp3", CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL());
        assertTrue(CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus());
        assertEquals(activity.getString(R.string.native_listen_live_playing_text), listen.getText().toString());

        // The floating icon's tap pauses the stream; the screen shows it can be listened to again.
        service.playOrPauseAudio();
        // Pausing from the service must reach the screen, whose button text goes back to listen.
        idle(200);
        assertFalse(CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus());
        assertEquals(activity.getString(R.string.native_listen_live_text), listen.getText().toString());

        // Tapping again resumes the same stream in the same service.
        listen.performClick();
        idle(200);
        // Resuming reuses the bound service instead of creating a second one.
        assertSame(service, CoreApplication.getInstance().getAudioService());
        assertTrue(CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus());
        assertEquals(activity.getString(R.string.native_listen_live_playing_text), listen.getText().toString());
    }

    @Test
    public void streamEndingFreesTheServiceAndOfflineTapWarns() throws Exception {
        ListenLiveActivity activity = open();
        TextView listen = (TextView) activity.findViewById(R.id.txt_Listen_Btn);
        listen.performClick();
        idle(500);

        // Stopping the service ends the stream: the screen lets the service go.
        service.stopAudioService();
        idle(200);
        // Once the service stops, the application no longer holds a reference to it.
        assertEquals(null, CoreApplication.getInstance().getAudioService());
        assertEquals(activity.getString(R.string.native_listen_live_text), listen.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the next tap shows an error
        // dialog instead of playing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        listen.performClick();
        // The button stays unselected because nothing started.
        assertFalse(listen.isSelected());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkNamingTheStreamPlaysItOnceLoaded() throws Exception {
        // The extra path segment names the stream, so playback starts without a tap once the feed
        // has loaded.
        ListenLiveActivity activity = open("georgiaswarm://stream/stream");
        idle(500);
        assertSame(service, CoreApplication.getInstance().getAudioService());
        assertTrue(CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus());
        assertEquals(activity.getString(R.string.native_listen_live_playing_text), text(activity, R.id.txt_Listen_Btn));
    }

    private ListenLiveActivity open() throws InterruptedException {
        return open("georgiaswarm://stream");
    }

    /**
     * Builds the screen from a view intent and waits up to 100 rounds of 100 ms for the team
     * title, which shows that the feed arrived; it returns even if the title stays empty.
     */
    private ListenLiveActivity open(String uri) throws InterruptedException {
        ListenLiveActivity activity = Robolectric.buildActivity(ListenLiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        for (int i = 0; i < 100 && text(activity, R.id.tv_teams_name).isEmpty(); i++) {
            idle(100);
        }
        return activity;
    }

    private static String text(ListenLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the looper clock and then sleeps the same real time, so both posted work and work
     * off the looper get the interval.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
