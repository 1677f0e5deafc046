/*
 * Holds the metadata sections as MetaEntry lists: team, players, team and player stat columns,
 * team matchup, player grid and leaders.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class StatsMetaData {


	public List<MetaEntry> team;
	public List<MetaEntry> players;
	public List<MetaEntry> teamstatscolumns;
	public List<MetaEntry> playerstatscolumns;
	public List<MetaEntry> teamMatchup;
	public List<MetaEntry> playersgrid;
	public List<MetaEntry> leaders;
}
