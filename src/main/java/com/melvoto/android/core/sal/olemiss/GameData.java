/*
 * Carries one game's schedule, teams, venue, status and box score details on top of the id, start
 * time, logo and score held by GameDataBase, and is Serializable along with that base. Beyond
 * plain accessors it does two things: equals matches a game against a String, another GameData, a
 * Games record or an Integer by id, and convertToGameObject copies a chosen subset of fields into
 * a new Games. The id is a long here but a String in Games, so both methods turn the long into its
 * decimal text to bridge them.
 */
package com.melvoto.android.core.sal.olemiss;

import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.sal.stats.GameStatusType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GameData extends GameDataBase implements Serializable {
    private String UtcStartTime;

    private String Period;

    private String Time;

    private String Day;

    private String DayNum;

    private String Month;

    private String Year;

    private String OpponentName;

    private String OpponentMascot;

    private String Venue;

    private String TicketUrl;

    private String SportType;

    private String SportName;

    private String IsOvertime;

    private String headerText;

    /**
     * May be null; convertToGameObject then uses the PAST value instead.
     */
    private ScoreBoardManager.GameStatus gameStatus;

    private ArrayList<Games> Games;

    private Team HomeTeam;

    private Team VisTeam;

    private boolean IsHomeGame;

    private GameStatusType gameStatusType;

    private int TotalPeriods;

    private String PeriodTime;

    /**
     * Setter and getter share the same map instance, and convertToGameObject passes that instance
     * on, so a Games built from this object sees later changes to the map.
     */
    private HashMap<String, String> BoxScoreRows;

    public ArrayList<Games> getGames() {
        return Games;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String Period) {
        this.Period = Period;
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

    /**
     * Returns a String despite the is prefix; convertToGameObject passes it to Games unchanged.
     */
    public String isOvertime() {
        return IsOvertime;
    }

    public void setIsOvertime(String pIsOvertime) {
        IsOvertime = pIsOvertime;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String pDay) {
        Day = pDay;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String pMonth) {
        Month = pMonth;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String pYear) {
        Year = pYear;
    }

    public String getDayNum() {
        return DayNum;
    }

    public void setDayNum(String pDayNum) {
        DayNum = pDayNum;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String pTime) {
        Time = pTime;
    }

    public String getOpponentName() {
        return OpponentName;
    }

    public void setOpponentName(String pOpponentName) {
        OpponentName = pOpponentName;
    }

    public String getOpponentMascot() {
        return OpponentMascot;
    }

    public void setOpponentMascot(String pOpponentMascot) {
        OpponentMascot = pOpponentMascot;
    }

    public String getVenue() {
        return Venue;
    }

    public void setVenue(String pVenue) {
        Venue = pVenue;
    }

    public String getTicketUrl() {
        return TicketUrl;
    }

    public void setTicketUrl(String pTicketUrl) {
        TicketUrl = pTicketUrl;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String pHeaderText) {
        headerText = pHeaderText;
    }

    public GameStatusType getGameStatusType() {
        return gameStatusType;
    }

    public void setGameStatusType(final GameStatusType gameStatusType) {
        this.gameStatusType = gameStatusType;
    }

    public HashMap<String, String> getBoxScoreRows() {
        return BoxScoreRows;
    }

    public void setBoxScoreRows(final HashMap<String, String> pBoxScoreRows) {
        this.BoxScoreRows = pBoxScoreRows;
    }

    public Team getHomeTeam() {
        return HomeTeam;
    }

    public void setHomeTeam(final Team pHomeTeam) {
        this.HomeTeam = pHomeTeam;
    }

    public Team getVisTeam() {
        return VisTeam;
    }

    public void setVisTeam(final Team pVisTeam) {
        this.VisTeam = pVisTeam;
    }

    public boolean isHomeGame() {
        return IsHomeGame;
    }

    public void setIsHomeGame(final boolean isHomeGame) {
        IsHomeGame = isHomeGame;
    }

    public String getSportName() {
        return SportName;
    }

    public void setSportName(final String sportName) {
        SportName = sportName;
    }

    public String getSportType() {
        return SportType;
    }

    public void setSportType(String pSportType) {
        SportType = pSportType;
    }

    public String getUtcStartTime() {
        return UtcStartTime;
    }

    public void setUtcStartTime(String utcStartTime) {
        UtcStartTime = utcStartTime;
    }

    public ScoreBoardManager.GameStatus getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(ScoreBoardManager.GameStatus gameStatus) {
        this.gameStatus = gameStatus;
    }

    /**
     * Compares by id according to the argument's runtime type: with an id of 42, the String 42, a
     * GameData or Games with id 42, and the Integer 42 are all equal, while a Long 42 falls to
     * Object identity and is not. A null argument matches no instanceof test and reaches
     * super.equals, which returns false.
     */
    public boolean equals(Object o)
    {
        boolean isEqual = true;
        // Compares the long id's decimal text ignoring case, so 42 matches but 042 does not.
        if(o instanceof String)
        {
            isEqual = String.valueOf(getId()).equalsIgnoreCase((String)o);
        }

        else if(o instanceof GameData)
        {
            // Primitive long comparison; isEqual starts true, so only a differing id clears it.
            if(this.getId() != ((GameData) o).getId())
            {
                isEqual = false;
            }

        }

        else if(o instanceof Games)
        {
            // A Games id that is null makes equalsIgnoreCase return false rather than throw.
            isEqual = String.valueOf(getId()).equalsIgnoreCase(((Games) o).getId());
        }

        else if(o instanceof Integer)
        {
            // The Integer is unboxed and widened to long before comparing.
            if(this.getId() != ((Integer) o))
            {
                isEqual = false;
            }
        }

        else
        {
            isEqual = super.equals(o);
        }

        return isEqual;
    }

    /**
     * Builds a fresh Games on each call, turning the long id into decimal text and the home flag
     * into true or false text. Team objects and the box score map are shared, not duplicated.
     * Opponent name and mascot, ticket, date parts, header text, status type, score and logo are
     * not carried over.
     */
    public Games convertToGameObject(){
        Games game = new Games();
        game.setId(String.valueOf(getId()));
        game.setIsHomeField(String.valueOf(isHomeGame()));
        game.setSportType(getSportType());
        game.setSportName(getSportName());
        game.setVisTeam(getVisTeam());
        game.setHomeTeam(getHomeTeam());
        game.setBoxScoreRows(getBoxScoreRows());
        game.setVenue(getVenue());
        game.setTotalPeriods(getTotalPeriods());
        game.setIsOvertime(isOvertime());
        game.setStartTime(getStartTime());
        game.setUtcStartTime(getUtcStartTime());
        game.setPeriod(getPeriod());
        game.setPeriodTime(getPeriodTime());
        // End time and playoff flag have no counterpart here, so they are set to null explicitly.
        game.setEndTime(null);
        game.setIsPlayoff(null);

        // A missing status falls back to the PAST value rather than leaving the state unset.
        if(getGameStatus() == null){
            game.setGameState(ScoreBoardManager.GameStatus.PAST.getValue());
        } else {
            game.setGameState(getGameStatus().getValue());
        }

        return game;
    }

}
