/*
 * One player's line in a game, made up of starter and court values, minutes, shooting, rebound and
 * other counts, and points. Only fgp, tpp and ftp are doubles; every other field after the name
 * and number strings is an int.
 */
package com.melvoto.android.core.sal.stats;

public class PlayerScore
{
	public String playerId;
	public String fname;
	public String lname;
	public String pos;
	public String num;
	public int starter;
	public int court;
	public int min;
	public int fgm;
	public int fga;
	public double fgp;
	public int tpm;
	public int tpa;
	public double tpp;
	public int ftm;
	public int fta;
	public double ftp;
	public int oreb;
	public int dreb;
	public int reb;
	public int ast;
	public int stl;
	public int blk;
	public int blka;
	public int tov;
	public int pf;
	public int pts;
	public int pm;
	public int pipm;
	public int pipa;
	public int pip;
	public int fbpts;
	public int fbptsa;
	public int fbptsm;

}
