/*
 * Joins a player id and its PlayerInfo with two StatEntry lists, stats and topStats.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class PlayerStats 
{
	public String playerId;
	public PlayerInfo player;
	public List<StatEntry> stats;
	public List<StatEntry> topStats;
}
