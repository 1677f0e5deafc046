package com.melvoto.android.core.sal.stats;

/**
 * Starts with "o" then that object is talking about opponent
 */
public class PlayEvent {

	/**
	 * Per the class comment, the o-prefixed field refers to the opponent.
	 */
	public int evt;
	public int etype;
	public int mtype;
	public int period;
	public String clock;
	public String desc;
	public int homeScore;
	public int awayScore;
	public int locX;
	public int locY;
	public String teamId;
	public String playerId;

	/**
	 * Integer defaults of 0 apply when the reply omits these values.
	 */
	public int opt1;
	public int opt2;
	public String oplayerId;
}
