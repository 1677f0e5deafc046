/*
 * One team's standing row. Games, won, lost, otlosses, solosses, points, seed, clinched and
 * eliminated are ints. dgb, dseed and cgb are doubles. The record, streak, rank and team identity
 * fields are strings.
 */
package com.melvoto.android.core.sal.stats;

public class Standing 
{
	public int games;
	public int won;
    public double dgb;
    public double dseed;
	public String L10;
	public String streak;
	public String homeRec;
	public String awayRec;
    public String teamId;
    public String teamLogo;
    public String teamName;
    public String teamAbbr;
    public String teamCity;
    public String confName;
    public String confRank;
    public String divName;
    public String divRank;
    public String per;
	public int lost;
    public int otlosses;
    public int points;
    public double cgb;
    public int solosses;
    public int seed;
    public int clinched;
    public int eliminated;
}
