/*
 * Per-game team figures: ids for both teams, two scores, integer counts such as fga, fgm, reb and
 * ast, double fields fgp, tpp and ftp, and the game id, description and date.
 */
package com.melvoto.android.core.sal.stats;

import java.util.Date;

public class TeamScore {
	
	public String hteamId;
	public String ateamId;
	public int score;
	public int scorea;
	public int fga;
	public int fgm;
	public double fgp;
	public int tpa;
	public int tpm;
	public double tpp;
	public int fta;
	public int ftm;
	public double ftp;
	public int pip;
	public int bpts;
	public int pipa;
	public int fbpts;
	public int pipm;
	public int fbptsm;
	public int oreb;
	public int dreb;
	public int reb;
	public int ast;
	public int stl;
	public int blk;
	public int tov;
	public int pf;
	public int ble;
	public int fbptsa;
	public String gameId;
	public String desc;
	public Date gameDate;

}
