/*
 * Enum singleton that serves the college stats endpoints and flags from a CollegeStatsConfig
 * parsed from R.raw.college_stats_config. Every getter goes through getConfig, which calls init
 * first. The config is therefore loaded on first use even when init was never called, and later
 * calls reuse it. Each getter returns the config's value unchanged.
 */
package com.melvoto.android.core.bll;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.bll.CollegeStatsConfig;

/**
 * Supplies the college stats endpoints from the raw college_stats_config resource.
 */
public enum CollegeStatsManager implements CollegeStatsHelper {

    /**
     * The only instance; callers reach it through the CollegeStatsHelper interface.
     */
    INSTANCE;

    private CollegeStatsConfig mConfig;

    @Override
    public void init() {
        // Loads only while no config is held, so a load that returned null is tried again on the
        // next call.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                                                   R.raw.college_stats_config,
                                                   CollegeStatsConfig.class);
        }
    }

    /**
     * Lazy access path used by every getter, which makes an explicit init call optional.
     */
    private CollegeStatsConfig getConfig() {
        init();
        return mConfig;
    }

    @Override
    public String getCategoryJsonUrl() {
        return getConfig().getCategoriesUrl();
    }

    @Override
    public String getScheduleUrlV2() {
        return getConfig().getScheduleUrlv2();
    }

    @Override
    public String getCurrentGameV2Url() {
        return getConfig().getCurrent_game_url_v2();
    }

    @Override
    public String getCurrentGameV2UrlRelative() {
        return getConfig().getCurrent_game_url_v2_Relative();
    }

    @Override
    public String getScoreCardV2Url() {
        return getConfig().getScorecardUrlV2();
    }

    @Override
    public String getCurrentGameV3Url() {
        return getConfig().getCurrent_game_url_v3();
    }

    @Override
    public String getCurrentGameV3UrlRelative() {
        return getConfig().getCurrent_game_url_v3_Relative();
    }

    @Override
    public String getScheduleUrlV3() {
        return getConfig().getScheduleUrlv3();
    }

    /**
     * Standings come from the config's v3 standings URL.
     */
    @Override
    public String getStandingsUrl() {
        return getConfig().getStandingsUrlv3();
    }

    @Override
    public String getEndPointKey() {
        return getConfig().getEndPointKey();
    }

    /**
     * The config's "type": STATS_TYPE.STATIC (0) or REMOTE (1).
     */
    @Override
    public int getType() {
        return getConfig().getType();
    }

    @Override
    public boolean isV2ScoreSupported() {
        return getConfig().isV2ScoreSupproted();
    }

    @Override
    public boolean isV3ScoreSupported() {
        return getConfig().isV3ScoreSupported();
    }
}
