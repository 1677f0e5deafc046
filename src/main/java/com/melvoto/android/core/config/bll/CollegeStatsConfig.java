/*
 * Holds the endpoint URLs and score-support flags for college statistics: scorecard, current game,
 * categories, schedule and standings, with v2 and v3 variants and absolute and relative forms of
 * the current-game URL. Each field is exposed through a read-only getter. No code here assigns the
 * fields, so every getter returns null or false until something outside this class fills them.
 */
package com.melvoto.android.core.config.bll;

import com.symenix.android.base.config.BaseConfig;

public class CollegeStatsConfig extends BaseConfig
{
    private String scorecard_url_v2;
    private String current_game_url_v2;
    /**
     * The current-game URL has a full form and a _relative form for each API version, and separate
     * getters read each one.
     */
    private String current_game_url_v2_relative;
    private String current_game_url_v3;
    private String current_game_url_v3_relative;
    private String categories_url;
    private String schedule_url_v2;
    private String schedule_url_v3;
    private String standings_url_v3;

    /**
     * v2ScoreSupported and v3ScoreSupported are independent, so both, either or neither version
     * may be reported as supported.
     */
    private boolean v2ScoreSupported;

    private boolean v3ScoreSupported;

    private String endPointKey;

    public String getScorecardUrlV2() {
        return scorecard_url_v2;
    }
    public String getCurrent_game_url_v2() {
        return current_game_url_v2;
    }
    public String getCurrent_game_url_v2_Relative() {
        return current_game_url_v2_relative;
    }
    public String getCurrent_game_url_v3() {
        return current_game_url_v3;
    }
    public String getCurrent_game_url_v3_Relative() {
        return current_game_url_v3_relative;
    }

    public String getCategoriesUrl() {
        return categories_url;
    }
    public String getScheduleUrlv2() {
        return schedule_url_v2;
    }
    public String getScheduleUrlv3() {
        return schedule_url_v3;
    }
    public String getStandingsUrlv3() {
        return standings_url_v3;
    }

    public boolean isV2ScoreSupproted() {
        return v2ScoreSupported;
    }
    public boolean isV3ScoreSupported() {
        return v3ScoreSupported;
    }

    public String getEndPointKey() {
        return endPointKey;
    }
}
