/*
 * Paged reward-listing reply whose data array holds the Reward entries; getRewards returns that
 * array itself, not a copy.
 */
package com.melvoto.android.core.sal.rewards;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

public class RewardListingResponse extends PaginatedServiceResponse {
    private Reward[] data;
    
    public RewardListingResponse(){super();}
    
    public Reward[] getRewards()
    {
        return data;
    }
}
