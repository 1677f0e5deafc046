/*
 * One side of a box score: team identity, timeout counts, one score per period, players as
 * string-to-string maps and a list of Leader entries.
 */
package com.melvoto.android.core.sal.stats;

import java.util.HashMap;
import java.util.List;

public class BoxScoreTeam {
	public String teamId;
	public String teamName;
	public String teamCity;
	public String teamLogo;
	public String teamAbbr;
	
	public HashMap<String, String> team;
	public int ftimeouts;
	public int stimeouts;
	public List<Integer> periodScore;
	public List<HashMap<String, String>> players;
	public List<Leader> leaders;
	
}
