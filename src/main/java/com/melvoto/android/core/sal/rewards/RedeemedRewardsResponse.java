/*
 * Paged redemption-history reply carrying the redeemed records plus the earned and available point
 * totals, which AccountResponse reads.
 */
package com.melvoto.android.core.sal.rewards;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

public class RedeemedRewardsResponse extends PaginatedServiceResponse {
	private RedeemedReward[] data;
	/**
	 * Both totals default to 0 when the reply omits them.
	 */
	private int totalPointsEarned = 0;
	private int totalPointsAvailable = 0;
	
	public RedeemedRewardsResponse(){super();}
	
	public int getTotalPointsEarned(){return totalPointsEarned;}
	
	public int getTotalPointsAvailable(){return totalPointsAvailable;}
	
	public RedeemedReward[] getRedeemedRewards()
	{
		return data;
	}
}
