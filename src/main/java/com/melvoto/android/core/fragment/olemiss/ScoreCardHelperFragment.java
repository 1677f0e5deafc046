/*
 * Keeps a fragment's live scoreboard refreshed while the fragment is started. A Timer fires
 * periodically, switches to the UI thread, and fetches current games from the V2 feed, the V3
 * feed, or V2 followed by V3 with the results merged. Each successful response sets the next
 * polling interval, TIME_LIMIT_HAVING_GAME when games exist and TIME_LIMIT_NOGAME when none do,
 * and restarts the timer only if that interval changed. The games are then handed to
 * ScoreBoardManager.updateScoreToDb on a separate thread and to the subclass through
 * manageScoreBoardData. Subclasses set the required-feed flags and isScoreboardLoaded, and gate
 * polling through canStartUpdatingScores.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.olemiss.Data;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScoreCardHelperFragment extends Fragment {


    private Timer mCurrentGameUpdateTimer;
    protected int TIME_LIMIT_NOGAME = 60;
    protected int TIME_LIMIT_HAVING_GAME = 5;
    /**
     * Interval in seconds. It starts at the having-game value, so the first schedule polls every 5
     * seconds until a response says otherwise.
     */
    protected int CURRENT_GAME_REFRESH_INTERVAL = TIME_LIMIT_HAVING_GAME;
    protected boolean isCurrentGameRequiredV2 = false;
    protected boolean isCurrentGameRequiredV3 = false;
    protected boolean isScoreboardLoaded = false;
    protected void getCurrentGames()
    {
        // V2 wins when both flags are set; its response handler then chains into V3 itself, so V3
        // is not requested separately here.
        if (isCurrentGameRequiredV2) {
            getCurrentScoreBoardV2();
        }
        else if (isCurrentGameRequiredV3)
        {
            getCurrentScoreBoardV3(null);
        }
    }
    protected void updateCurrentGameTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
               // Runs on the Timer thread. Ticks are skipped until the subclass marks the
               // scoreboard loaded, and whenever the fragment has no activity.
               if (!isScoreboardLoaded || getActivity() == null)
                    return;
                   getActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           getCurrentGames();
                       }
                   });
            }
        };

        // Any existing timer is cancelled and discarded first, so a reschedule never leaves two
        // timers polling. A cancelled Timer cannot schedule again, which is why a new one is
        // created.
        stopCurrentGameTimer();
        if (canStartUpdatingScores()) {
            if (mCurrentGameUpdateTimer == null)
                mCurrentGameUpdateTimer = new Timer();
            // The first fetch comes after 1 second, then one every interval, for example 60
            // seconds becomes 60000 ms.
            mCurrentGameUpdateTimer.schedule(timerTask, 1 * 1000, CURRENT_GAME_REFRESH_INTERVAL * 1000);
        }
    }

    public abstract boolean canStartUpdatingScores();
    protected void stopCurrentGameTimer()
    {
        if (mCurrentGameUpdateTimer != null) {
            mCurrentGameUpdateTimer.cancel();
            mCurrentGameUpdateTimer = null;
        }
    }
    private void getCurrentScoreBoardV2()
    {
        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {

            }
        };
        Response.Listener<GameScoreList> respListener = new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(GameScoreList response) {

                if (response == null || !response.getIsSuccess())
                {
                    // The listener body is empty, so a failure changes neither the interval nor
                    // the shown data, and polling continues at the current rate.
                    opListener.onOperationComplete(12, "Failed to get current scoreboard data");
                }
                else
                {
                    // With both feeds required, the V2 data is carried into the V3 request so both
                    // lists end up in one result.
                    if (ScoreCardHelperFragment.this.isCurrentGameRequiredV3)
                    {
                        getCurrentScoreBoardV3(response.getData());
                    }
                    else
                        manageTimerAndData(response.getData() == null ? null: response.getData().getGames());

                }
            }
        };
        ScoreBoardManager.Instance.getCurrentSportsScoreboard(opListener, respListener);

    }
    private void getCurrentScoreBoardV3(final Data v2_response)
    {

        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {

            }
        };
        Response.Listener<GameDataBaseV3> respListener = new Response.Listener<GameDataBaseV3>() {
            @Override
            public void onResponse(GameDataBaseV3 res) {

                // A detached fragment is treated like a failed response, so no data reaches the
                // subclass after detach.
                if (res == null || !res.isSuccess() || getActivity() == null)
                {
                    opListener.onOperationComplete(12, "Failed to get current scoreboard data");
                }
                else
                {
                    ArrayList<Games> games = new ArrayList<>();
                    if (v2_response != null && v2_response.getGames() != null)
                        games.addAll(v2_response.getGames());

                    if (res != null && res.getData() != null)
                    {
                        if (res.getData().getGames() != null && res.getData().getGames().size() > 0)
                            games.addAll(res.getData().getGames());
                        else {
                            // When V3 returns data without a games list, that data is converted
                            // into one Games entry and appended after any V2 games.
                            Games gObj = ScoreBoardManager.Instance.convertScheduleCurrentGameToGameObj(res.getData());
                            games.add(gObj);
                        }
                    }
                    manageTimerAndData(games);
                }
            }
        };
        ScoreBoardManager.Instance.getCurrentSportsScoreboardV3(opListener, respListener);
    }
    private void manageTimerAndData(final ArrayList<Games> games)
    {
        int new_interval = CURRENT_GAME_REFRESH_INTERVAL;
        // A null list counts the same as an empty one and selects the no-game interval.
        if (games == null || games.size() <= 0)
            new_interval = TIME_LIMIT_NOGAME;
        else
            new_interval = TIME_LIMIT_HAVING_GAME;

        // The timer is restarted only on a change. For example, going from 5 to 60 seconds when
        // games end cancels the timer and schedules a new one that polls every 60 seconds.
        if (new_interval != CURRENT_GAME_REFRESH_INTERVAL)
        {
            CURRENT_GAME_REFRESH_INTERVAL = new_interval;
            updateCurrentGameTimer();
        }
        // Keeps the database update off the UI thread this handler runs on.
        new Thread(){
            @Override
            public void run() {
                ScoreBoardManager.Instance.updateScoreToDb(games);
            }
        }.start();

        manageScoreBoardData(games);
    }

    public abstract void manageScoreBoardData(ArrayList<Games> games);

    @Override
    public void onStart() {
        super.onStart();
        updateCurrentGameTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling whenever the fragment is not started; onStart schedules it again.
        stopCurrentGameTimer();
    }
}
