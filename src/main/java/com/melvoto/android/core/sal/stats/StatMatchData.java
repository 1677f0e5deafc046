/*
 * One matchup row: a key, a description, the away and home values as strings, and an int winSide.
 */
package com.melvoto.android.core.sal.stats;

public class StatMatchData {
	public String key;
	public String desc;
	public String awayVal;
	public String homeVal;
	public int winSide;
}
