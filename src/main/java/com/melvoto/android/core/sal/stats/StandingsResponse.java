package com.melvoto.android.core.sal.stats;

import java.util.List;

/**
 * Standings data: one Standing per team.
 */
public class StandingsResponse extends StatsBaseResponse
{
	public List<Standing> data;
}
