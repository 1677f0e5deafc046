/*
 * Describes one game and is shared by the schedule, box score, play-by-play and matchup data. It
 * holds the game's identity, its status both as strings and as a GameStatusType, its start time,
 * its broadcasters, a GameTeam for each side and the arena. Event id and name are protected and
 * can be read only through their getters.
 */
package com.melvoto.android.core.sal.stats;

import java.util.Date;
import java.util.List;

public class GameBase 
{
	public String gameId;
	public String gameCode;
	public int period;
	public String clock;
	public String series;
	public String gameType;
	public String gameTimeEst;
	public String gameStatus;
	public String gameTimeModifier;
	public String gameStatusStr;	
	public GameStatusType gameStatusType;
	public Date gameTimeUtc;
	public long evtId;
	protected String eventId;
	protected String eventName;
	
	public String scoreStr;
	public String ticketMasterId;
	public List<GameBroadcast> broadcasters;

	public GameTeam homeTeam;
	public GameTeam awayTeam;

	public String arenaName;
	public String arenaCity;
	public String arenaState;
	
	/**
	 * Get event name
	 * @return EventName
	 */
	public String getEventName()
	{
		return eventName;
	}
	
	/**
	 * Get event id
	 * @return EventId
	 */
	public String getEventId()
	{
		return eventId;
	}
}
