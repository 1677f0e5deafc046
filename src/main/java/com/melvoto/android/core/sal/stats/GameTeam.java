/*
 * One team's side of a game: its score, a Boolean win flag that can be null, its rank, names and
 * logos, plus timeout and penalty counts.
 */
package com.melvoto.android.core.sal.stats;

public class GameTeam {
	public int score;
	public Boolean isWin;
	public String teamRank;
	public String teamId;
	public String teamName;
	public String teamCity;
	public String teamAbbr;
	public String teamLogo;
	public String teamLeftLogo;
	public String teamRightLogo;
	
	public int stimeouts;
	public int ftimeouts;
	public int penalty;
}
