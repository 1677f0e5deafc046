/*
 * Lists the kinds of stats requests; StatsDataService sends a constant's name as the request's req
 * field.
 */
package com.melvoto.android.core.sal.stats;

public enum StatsRequestType {
	None,
	TeamInfo,
	Schedule,
	Player,
	Boxscore,
	BoxscoreLive,
	MetaData,
	GameState,
	Standings,
	StandingsSports,
	Stats,
	CollegePlayer,
	GameMatchUp,
	PlayByPlay,
	PlayByPlayLive,
	ScheduleOlemiss,
	TeamRoster


}
