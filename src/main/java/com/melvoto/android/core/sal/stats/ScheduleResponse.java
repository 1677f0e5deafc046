/*
 * Stats response whose data is a GamesList, the same shape as GameBaseResponse.
 */
package com.melvoto.android.core.sal.stats;

public class ScheduleResponse extends StatsBaseResponse
{
	public GamesList data;
}
