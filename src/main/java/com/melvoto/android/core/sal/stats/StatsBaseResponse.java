/*
 * ServiceResponse with added nextGameIn, refresh and teamId fields, which the stats response
 * classes inherit.
 */
package com.melvoto.android.core.sal.stats;

import com.melvoto.android.core.sal.ServiceResponse;

public class StatsBaseResponse extends ServiceResponse {

	public long nextGameIn;
	public int refresh;
	public String teamId;
}
