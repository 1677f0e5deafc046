/*
 * Roster entry for one player: id, number, position, names, height, weight and thumbnail, with the
 * remaining per-player values held as strings.
 */
package com.melvoto.android.core.sal.stats;

public class TeamPlayer  {

	public String playerId;
	public String num;
	public String pos;
	public String fname;
	public String lname;
	public String height;
	public String weight;
	public String playerStats;
	public String player_hs;
	public String player_tl;
	public String player_ps;
	public String thumb;
	public String reb;
	public String blk;
	public String stl;
	public String ast;
	public String pts;

}
