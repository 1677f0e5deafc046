/*
 * Team record extending StatBase, with identity, image, city, rank and summary-line strings plus a
 * roster and lists of stat entries, leaders and standings; TeamInfoResponse carries one as its
 * data.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class TeamInfo extends StatBase {

	public String teamId;
	public String seasonId;
	public String teamName;
	public String teamAbbr;
	public String teamLogo;
	public String teamImage;
	public String dancersImage;
	public String backImaage;
	public String teamCity;
	public String teamRank;
	public String teamStatLine;
	public String teamStreakLine;
	public List<TeamPlayer> roster;
	public List<StatEntry> teamStats;
	public List<StatEntry> extStats;
	public List<Leader> topLeaders;
	public List<Standing> standings;
	public List<Leader> leaders;
}
