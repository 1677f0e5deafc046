/*
 * Contract for supplying college stats endpoints: URL getters for categories, schedules, current
 * game, scorecard and standings in V2 and V3 forms, flags for which score version is supported,
 * and an int type; nested STATS_TYPE pairs STATIC with 0 and REMOTE with 1.
 */
package com.symenix.android.base.interfaces;

public interface CollegeStatsHelper {
    void init();
    String getCategoryJsonUrl();
    String getScheduleUrlV2();
    String getCurrentGameV2Url();
    String getCurrentGameV2UrlRelative();

    String getScoreCardV2Url();
    String getCurrentGameV3Url();
    String getCurrentGameV3UrlRelative();
    String getScheduleUrlV3();

    String getStandingsUrl();

    String getEndPointKey();
    int getType();

    boolean isV2ScoreSupported();
    boolean isV3ScoreSupported();

    public enum STATS_TYPE {
        STATIC(0),
        REMOTE(1);

        private final int type;

        private STATS_TYPE(int value) {
            this.type = value;
        }

        public int getValue() {
            return this.type;
        }
    }

}
