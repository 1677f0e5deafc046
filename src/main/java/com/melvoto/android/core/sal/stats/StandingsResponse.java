package com.melvoto.android.core.sal.stats;

/**
 * Standings data deserialised as a GamesList.
 */
public class StandingsResponse extends StatsBaseResponse
{
	public GamesList data;
}
