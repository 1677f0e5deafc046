/*
 * A game's GameBase with its PlayEvent list and a list of period numbers.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class PlayByPlay {

	public GameBase gameInfo;
	public List<PlayEvent> events;
	public List<Integer> periods;
}
