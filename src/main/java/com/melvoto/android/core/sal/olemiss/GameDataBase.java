/*
 * Holds the id, start time, opponent logo and score shared by game records, and is Serializable so
 * subclasses such as GameData serialize whole. Id has a getter but no setter, so it keeps its zero
 * default unless written by reflection.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

public class GameDataBase implements Serializable {
    private String StartTime;
    private long Id;
    private String OpponentLogoUrl;
    private String Score;


    public long getId() {
        return Id;
    }


    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String pStartTime) {
        StartTime = pStartTime;
    }

    public String getOpponentLogoUrl() {
        return OpponentLogoUrl;
    }

    public void setOpponentLogoUrl(String pOpponentLogoUrl) {
        OpponentLogoUrl = pOpponentLogoUrl;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String pScore) {
        Score = pScore;
    }

}
