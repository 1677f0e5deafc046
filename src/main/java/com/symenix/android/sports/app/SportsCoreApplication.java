package com.symenix.android.sports.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.sports.bll.SportsDeepLinkManager;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.StatsRequestType;

/**
 * Application of the sports apps: CoreApplication with the sports deep-link manager and the live
 * scorecard. While a screen is in front the game state is polled, and each game state StatsManager
 * receives is handed to GameStateManager and announced with GAME_STATE_UPDATE.
 */
public class SportsCoreApplication extends CoreApplication implements Application.ActivityLifecycleCallbacks {

    /** The live box score's rate. */
    private static final long GAME_STATE_INTERVAL = 10 * 1000;

    /** The screen in front whose resume started the poll; its pause stops it. */
    private Activity mPollingScreen;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered once for the whole process. The receiver lives as long as the application and
        // answers every finished network stats update.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null result means nothing to hand on, so GAME_STATE_UPDATE is only sent after
                // a state has been set.
                GameBase game = StatsManager.Instance.Get(StatsRequestType.GameState, "", false, true);
                if (game != null) {
                    GameStateManager.Instance.setCurrentGameState(game);
                    localBroadcast(new Intent(GameStateManager.GAME_STATE_UPDATE));
                }
            }
        }, new IntentFilter(StatsManager.TEAMSTATS_ACTION_UPDATE_FINISHED_NET));
        // These callbacks start and stop the game-state poll, so it runs only while a screen is in
        // front.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public DeepLinkHandler getDeepLinkManager() {
        return new SportsDeepLinkManager();
    }

    /**
     * True unless the server config turns the live scorecard off (513: DisableLiveScorecard).
     */
    public boolean supportsLiveScorecard() {
        return !Config.Instance.getConfigBoolVal(513);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Whichever screen is resumed last owns the poll; normally the previous one has already
     * paused.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Only once signed in: signed out, the stats call's 401 would sign in anonymously before the
        // start decides between the sign-in landing and home.
        if (AuthManager.Instance.getLoginState() != 0) {
            // GAME_STATE_INTERVAL is 10 * 1000 ms, so the poll refreshes every 10 s.
            StatsManager.Instance.startLooper(StatsRequestType.GameState, null, GAME_STATE_INTERVAL);
            mPollingScreen = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compares by identity. A pause from a screen that never started the poll, for example one
        // resumed while signed out, leaves a running poll alone.
        if (mPollingScreen == activity) {
            StatsManager.Instance.stopLooper(StatsRequestType.GameState, null);
            mPollingScreen = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
