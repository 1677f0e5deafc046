/*
 * One leader entry: a category, the player's identity and display strings for the value and the
 * rank.
 */
package com.melvoto.android.core.sal.stats;

public class Leader {
	public String cat;
	public String playerId;
	public String pos;
	public String num;
	public String fname;
	public String lname;
	public String player_hs;
	public String valStr;
	public String rankStr;
	public String thumb;
}
