/*
 * Schedule list display settings: whether to show a team thumbnail background, and the time
 * patterns for future games in the list and on the scoreboard. The list pattern "h:mm a z" adds a
 * time zone name to the scoreboard's "h:mm a".
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class ScheduleListFragmentConfig extends BaseConfig {
    private boolean showBgTeamThumb = false;
    private String futureGameDateFormat = "h:mm a z";
    private String scoreBoardFutureGameTimeFormate = "h:mm a";

    public boolean shouldShowBgTeamThumb() {
        return showBgTeamThumb;
    }

    public String getFutureGameDateFormat() { return  futureGameDateFormat; }

    public String getScoreBoardFutureGameTimeFormate() {
        return scoreBoardFutureGameTimeFormate;
    }
}
