/*
 * Stats response whose data field carries one BoxScore.
 */
package com.melvoto.android.core.sal.stats;

public class BoxScoreResponse extends StatsBaseResponse
{
	public BoxScore data;
}
