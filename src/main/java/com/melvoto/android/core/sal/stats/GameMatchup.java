/*
 * Pairs a GameBase with the list of StatMatchData rows that compare its two teams.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class GameMatchup {
	public List<StatMatchData> matchup;
	public GameBase game;
}
