/*
 * Stats response whose data holds one PlayByPlay.
 */
package com.melvoto.android.core.sal.stats;

public class PlayByPlayResponse extends StatsBaseResponse
{
	public PlayByPlay data;
}
