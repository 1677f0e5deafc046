/*
 * Stats response whose data is a GamesList of GameBase entries.
 */
package com.melvoto.android.core.sal.stats;

public class GameBaseResponse extends StatsBaseResponse
{
	public GamesList data;
}
