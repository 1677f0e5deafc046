/*
 * Represents one game with string id, teams, venue, period, box score, sport, timing and state
 * fields, plus a seen flag and a json string. Two methods do more than store values: getGameState
 * upper-cases the stored state in place, and getSortOrder turns that state and the sport's sort id
 * from SportSelectionManager into a numeric rank. equals matches by id against Strings, GameData,
 * other Games and Integers, falling back to identity when this game has no id.
 */
package com.melvoto.android.core.sal.olemiss;

import android.text.TextUtils;

import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;

import java.util.HashMap;

public class Games {


    //region Variables
    private String Id;
    private String IsHomeField;
    private Team HomeTeam;
    private Team VisTeam;
    private String Venue;

    private String Period;
    private String PeriodTime;
    private int TotalPeriods;
    private HashMap<String, String> BoxScoreRows;

    private String SportType;
    private String SportName;

    private String IsOvertime;
    private String IsPlayoff;

    private String StartTime;
    private String UtcStartTime;
    private String EndTime;

    private String GameState;

    /**
     * Has no counterpart in GameData, so convertToGameObject leaves it false.
     */
    private boolean isSeen;

    private String json;
    //endregion

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String Period) {
        this.Period = Period;
    }

    public String getIsHomeField() {
        return IsHomeField;
    }

    public void setIsHomeField(String IsHomeField) {
        this.IsHomeField = IsHomeField;
    }

    public String getPeriodTime() {
        return PeriodTime;
    }

    public void setPeriodTime(String PeriodTime) {
        this.PeriodTime = PeriodTime;
    }

    public int getTotalPeriods() {
        return TotalPeriods;
    }

    public void setTotalPeriods(int totalPeriods) {
        TotalPeriods = totalPeriods;
    }

    public HashMap<String, String> getBoxScoreRows() {
        return BoxScoreRows;
    }

    public void setBoxScoreRows(final HashMap<String, String> pBoxScoreRows) {
        this.BoxScoreRows = pBoxScoreRows;
    }

    public Team getVisTeam() {
        return VisTeam;
    }

    public void setVisTeam(Team Team) {
        this.VisTeam = Team;
    }

    public Team getHomeTeam() {
        return HomeTeam;
    }

    public void setHomeTeam(Team HomeTeam) {
        this.HomeTeam = HomeTeam;
    }

    public String getSportType() {
        return SportType;
    }

    public void setSportType(String SportType) {
        this.SportType = SportType;
    }

    public String getSportName() {
        return SportName;
    }

    public void setSportName(final String sportName) {
        SportName = sportName;
    }

    public String getIsOvertime() {
        return IsOvertime;
    }

    public void setIsOvertime(String IsOvertime) {
        this.IsOvertime = IsOvertime;
    }

    public String getIsPlayoff() {
        return IsPlayoff;
    }

    public void setIsPlayoff(String IsPlayoff) {
        this.IsPlayoff = IsPlayoff;
    }

    public String getVenue() {
        return Venue;
    }

    public void setVenue(String Venue) {
        this.Venue = Venue;
    }

    /**
     * Upper-cases the stored value itself on each read, so after the first call the field holds
     * the upper-case form; setGameState stores whatever casing it gets until the next read.
     */
    public String getGameState() {

        if (GameState != null) {
            GameState = GameState.toUpperCase();
        }

        return GameState;
    }

    public void setGameState(String GameState) {
        this.GameState = GameState;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }


    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getUtcStartTime() {
        return UtcStartTime;
    }

    public void setUtcStartTime(final String pUtcStartTime) {
        UtcStartTime = pUtcStartTime;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Three bands a hundredfold apart keep states ordered past, then current, then future whenever
     * the sport multiplier is the same.
     */
    private final int sortValPast = 10;
    private final int sortValCurrent = 1000;
    private final int sortValFuture = 100000;

    /**
     * Starts from the band for the state; a state matching none, including null, gives 0. A
     * positive sport sort id multiplies the band, so a CURRENT game with sort id 3 scores 3000 and
     * a PAST game with sort id 50 scores 500; a sort id of zero or less leaves the band unchanged.
     */
    public int getSortOrder() {

        int sortVal = 0;

        // The comparison ignores case, and getGameState has already upper-cased the field.
        if (ScoreBoardManager.GameStatus.PAST.getValue().equalsIgnoreCase(this.getGameState())) {
            sortVal = sortValPast;
        } else if (ScoreBoardManager.GameStatus.CURRENT.getValue().equalsIgnoreCase(this.getGameState())) {
            sortVal = sortValCurrent;
        } else if (ScoreBoardManager.GameStatus.FUTURE.getValue().equalsIgnoreCase(this.getGameState())) {
            sortVal = sortValFuture;
        }

        int sortOrder = SportSelectionManager.Instance.getSortIdFromStringID(getSportType());
        if(sortOrder > 0){
            sortVal = sortVal * sortOrder;
        }
        return sortVal;
    }

    /**
     * Checks this game's id first: when it is null or empty, every argument falls to Object
     * identity. Otherwise matching is by case-insensitive id text per argument type.
     */
    public boolean equals(Object o) {

        boolean isEqual = false;
        if(!TextUtils.isEmpty(getId())) {

            if (o instanceof String) {
                isEqual = getId().equalsIgnoreCase((String) o);
            } else if (o instanceof GameData) {
                // The GameData long id becomes decimal text, so an id of 007 here does not match a
                // GameData whose id is 7.
                isEqual = getId().equalsIgnoreCase(String.valueOf(((GameData) o).getId()));
            } else if (o instanceof Games) {

                // A Games with a null or empty id leaves isEqual false.
                if (!TextUtils.isEmpty(((Games) o).getId())) {
                    isEqual = getId().equalsIgnoreCase(((Games) o).getId());
                }
            } else if (o instanceof Integer) {
                // Parses this game's id as an int, so 007 equals Integer 7, while a non-numeric id
                // makes Integer.valueOf throw NumberFormatException.
                isEqual = Integer.valueOf(getId()).equals(o);
            } else {
                isEqual = super.equals(o);
            }

        } else {
            isEqual = super.equals(o);
        }
        return isEqual;
    }

}
