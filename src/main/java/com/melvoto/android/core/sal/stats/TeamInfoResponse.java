/*
 * Response type whose data field carries a single TeamInfo.
 */
package com.melvoto.android.core.sal.stats;

public class TeamInfoResponse extends StatsBaseResponse {
	public TeamInfo data;
}
