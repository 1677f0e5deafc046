/*
 * Box score for one game: game info, status and metadata, a BoxScoreTeam for each side, and the
 * period and clock state. It also holds period names and the plays twice, as one flat list and as
 * lists keyed by string in events.
 */
package com.melvoto.android.core.sal.stats;

import java.util.HashMap;
import java.util.List;

public class BoxScore
{
	public String gameId;
	public GameBase gameInfo;
	public String status;
	public StatsMetaData metadata;
	public String gameNotes;
	public String gameNotesImg;
	
	public BoxScoreTeam awayTeam;
	public BoxScoreTeam homeTeam;
	public String gameCode;
	public String gameDate;
	public Boolean isFinal;
	public String gameStatus;
	public int period;
	public String clock;
	public int lastEvt;
	public int lasteType;
	public List<String> periodNames;
	// These are to have the list of plays
	public List<PlayEvent> allEvents;
	public HashMap<String, List<PlayEvent>> events;
}
