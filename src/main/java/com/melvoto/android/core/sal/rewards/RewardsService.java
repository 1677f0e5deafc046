package com.melvoto.android.core.sal.rewards;

import android.text.TextUtils;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.sal.ServiceHelper;

import java.net.MalformedURLException;

/**
 * Holds the rewards endpoints. Each request reports its result only through the listeners. A
 * malformed URL is printed and never reaches errListener.
 */
public enum RewardsService {
	Instance;
	
	/**************************************** 
	 * Service API's
	 ***************************************/		    
    /// <summary>
    /// API to get all the rewards for the given targets ("all" when none are given)
    /// </summary>
    ///<Param>
    ///<name>targets</name><description>Targets for which rewards are needed</description>
    ///</Param>
    ///<Param>
    ///<name>pageNumber</name><description>Page number of the data to be retrieved</description>
    ///</Param>
    ///<Param>
    ///<name>pageSize</name><description>Page size for the data to be retrieved</description>
    ///</Param>
	public void getRewardListing(String targets, int pageNumber, int pageSize, 
			                     Response.Listener<RewardListingResponse> respListener, Response.ErrorListener errListener)
	{
		String url;
		try
		{
		    // A pageSize of zero or less falls back to config value 208.
		    pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(208);
			// An empty or null targets becomes "all", giving a path like /feed/rewards/all/1/20.
			url = String.format("%s/feed/rewards/%s/%d/%d", Config.Instance.getConfigStrVal(107), 
					            (TextUtils.isEmpty(targets)) ? "all" : targets, pageNumber, pageSize);
			ServiceHelper.invokeGetAPI(url, true, RewardListingResponse.class, respListener, errListener);
		}
		catch (MalformedURLException malEx)
		{
			malEx.printStackTrace();
		}
	}
	
    /// <summary>
    /// API to get the history for all the rewards that a user has redeemed.
    /// </summary>
    ///<Param>
    ///<name>pageNumber</name><description>Page number of the data to be retrieved</description>
    ///</Param>
    ///<Param>
    ///<name>pageSize</name><description>Page size for the data to be retrieved</description>
    ///</Param>
	public void getRedemptionHistory(int pageNumber, int pageSize, Response.Listener<RedeemedRewardsResponse> respListener, 
			Response.ErrorListener errLisnter)
	{
		String url;
		try
		{
            pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(208);
			// The trailing "true" is part of the request path; only the history request adds it.
			url = String.format("%s/redeemedrewards/%d/%d/true", Config.Instance.getConfigStrVal(108),
					             pageNumber, pageSize);
			ServiceHelper.invokeGetAPI(url, true, RedeemedRewardsResponse.class, respListener, errLisnter);
		}
		catch (MalformedURLException malEx)
		{
			malEx.printStackTrace();
		}	
	}
   	
    /// <summary>
    /// API to get the total available points and total earned points for a user.
    /// </summary>
	public void getAccountInfo(Response.Listener<AccountResponse> respListener, Response.ErrorListener errListener)
	{
		String url;
		try
		{
			// Requests a single history row just to get the totals that come with the page, then
			// adapts the result through getAccountRefreshHandler.
			url = String.format("%s/redeemedrewards/1/1", Config.Instance.getConfigStrVal(108));
			ServiceHelper.invokeGetAPI(url, true, RedeemedRewardsResponse.class, 
					                  getAccountRefreshHandler(respListener), errListener);
		}
		catch (MalformedURLException malEx)
		{
			malEx.printStackTrace();
		}		
	}

    /// <summary>
    /// API to apply a promo, on successful redemption, the point information is returned.
    /// </summary>
    ///<param name="promoCode"></param>
	public void redeemPromo(String promoCode, Response.Listener<AccountResponse> respListener, 
			                Response.ErrorListener errListener)
	{
		// The URL is built outside the try block, so a config error here is not caught by the
		// MalformedURLException handler.
		String url = String.format("%s/redeempromo", Config.Instance.getConfigStrVal(108));
		try
		{
			Promotion promo = new Promotion(promoCode);
			ServiceHelper.invokePostAPI(url, true, Promotion.class, promo, AccountResponse.class, 
					                    respListener, errListener);
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

    /// <summary>
    /// API will be used for redeeming the rewards.
    /// </summary>
    ///<param name="rewardId"></param>
    ///<param name="vendorCode"></param>
	public void redeemReward(int rewardId, String vendorCode, Response.Listener<AccountResponse> respListener, 
			                 Response.ErrorListener errListener)
	{
		// The format string ends right after redeemreward, so the URL carries no trailing
		// characters.
		String url = String.format("%s/redeemreward", Config.Instance.getConfigStrVal(108));
		try
		{
			RedeemRewardRequest request = new RedeemRewardRequest(rewardId, vendorCode);
			ServiceHelper.invokePostAPI(url, true, RedeemRewardRequest.class, request, AccountResponse.class,
					                    respListener, errListener);
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the caller's listener so that a history response comes back as an AccountResponse.
	 * respListener must not be null.
	 */
	private Response.Listener<RedeemedRewardsResponse> getAccountRefreshHandler(final Response.Listener<AccountResponse> respListener)
	{
		return new Response.Listener<RedeemedRewardsResponse>(){
			@Override
			public void onResponse(RedeemedRewardsResponse response) {
				respListener.onResponse(new AccountResponse(response));
			}
		};
	}
}
