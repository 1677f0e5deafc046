/*
 * Reads the game id from the arguments and starts the schedule loader when the view is built. When
 * updateUI gets a loaded schedule, it scans the entries in order for the first one whose gameId
 * equals that id and passes it to bindGame, which fills the four text views. bindGame builds each
 * text only from the parts of the entry that are present, and hands null to
 * WidgetHelper.setSafeText for the date when there is no start time and for the broadcasters when
 * none are listed.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.sports.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameBroadcast;
import com.melvoto.android.core.sal.stats.GameTeam;
import com.melvoto.android.core.sal.stats.GamesList;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Game info page: the matchup, start time, arena and broadcasters of the game in the "gameId"
 * argument, taken from the team schedule.
 */
public class GameInfoFragment extends StatsBaseFragment<GamesList> {

    /**
     * Compared with each entry's gameId. It stays null when there are no arguments, and
     * TextUtils.equals then matches only an entry whose gameId is also null.
     */
    private String mGameId;

    private TextView mTvMatchup;
    private TextView mTvDate;
    private TextView mTvArena;
    private TextView mTvBroadcasters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_info, container, false);

        mTvMatchup = (TextView) view.findViewById(R.id.tvGameMatchup);
        mTvDate = (TextView) view.findViewById(R.id.tvGameDate);
        mTvArena = (TextView) view.findViewById(R.id.tvGameArena);
        mTvBroadcasters = (TextView) view.findViewById(R.id.tvGameBroadcasters);

        Bundle args = getArguments();
        if (args != null) {
            mGameId = args.getString("gameId");
        }

        // The schedule comes back through the team schedule loader id and reaches updateUI as a
        // GamesList.
        initLoader(LoaderID.TeamSchedule.getValue(), StatsRequestType.Schedule);

        return view;
    }

    /**
     * Shows the schedule entry of this game; a schedule without it leaves the page as it was.
     */
    @Override
    protected void updateUI(GamesList games) {
        if (games != null) {
            for (GameBase game : games) {
                // TextUtils.equals accepts null on either side. The break keeps the first matching
                // entry, so a later duplicate of the same id is never bound.
                if (TextUtils.equals(game.gameId, mGameId)) {
                    bindGame(game);
                    break;
                }
            }
        }
    }

    private void bindGame(GameBase game) {
        // The away team fills the first slot of the matchup format and the home team the second.
        WidgetHelper.setSafeText(mTvMatchup, getString(R.string.game_info_matchup, getTeamName(game.awayTeam), getTeamName(game.homeTeam)));

        String date = null;
        if (game.gameTimeUtc != null) {
            // The pattern comes from resources. The zone is set to DateTimeHelper.timeZone, so the
            // start time is shown in that zone rather than in the device's default zone.
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.game_info_date_format));
            format.setTimeZone(DateTimeHelper.timeZone);
            date = format.format(game.gameTimeUtc);
        }
        WidgetHelper.setSafeText(mTvDate, date);

        // Empty parts are skipped so no stray separators appear. For example, name "Arena", city
        // "" and state "GA" give "Arena, GA", and all three empty give "".
        List<String> place = new ArrayList<String>();
        for (String part : new String[] {game.arenaName, game.arenaCity, game.arenaState}) {
            if (!TextUtils.isEmpty(part)) {
                place.add(part);
            }
        }
        WidgetHelper.setSafeText(mTvArena, TextUtils.join(", ", place));

        List<String> broadcasters = new ArrayList<String>();
        if (game.broadcasters != null) {
            for (GameBroadcast broadcast : game.broadcasters) {
                if (!TextUtils.isEmpty(broadcast.disp)) {
                    broadcasters.add(broadcast.disp);
                }
            }
        }
        // If no broadcaster has a display name, null is passed instead of the labelled string.
        WidgetHelper.setSafeText(mTvBroadcasters, broadcasters.isEmpty() ? null : getString(R.string.game_info_broadcasters, TextUtils.join(", ", broadcasters)));
    }

    private String getTeamName(GameTeam team) {
        // The trim drops the joining space when the city is empty, so ("", "Swarm") gives "Swarm".
        // A null team gives "".
        return team == null ? "" : String.format("%s %s", team.teamCity, team.teamName).trim();
    }
}
