/*
 * Stats response whose data is a list of PlayerStats.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class PlayerStatsResponse extends StatsBaseResponse 
{
	public List<PlayerStats> data;
}
