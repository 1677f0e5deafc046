/*
 * Stats response whose data holds one GameMatchup.
 */
package com.melvoto.android.core.sal.stats;

public class GameMatchupResponse extends StatsBaseResponse
{
	public GameMatchup data;
}
