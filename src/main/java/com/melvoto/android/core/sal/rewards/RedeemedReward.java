/*
 * One past redemption record whose getters rename its fields: getRewardID returns modelID,
 * getRedemptionDate returns createdDate and getRewardJSON returns rewardInfo.
 */
package com.melvoto.android.core.sal.rewards;

import java.util.Date;

public class RedeemedReward {
	private int id;
	private int modelID;
	private String promoCode;
	private int point;
	private Date createdDate;
	private Date modifiedDate;
	private String rewardInfo;
	
	public RedeemedReward(){}
	
	/**
	 * Shallow copy: both objects share the same Date instances, so changing one of those dates
	 * through either object shows in the other.
	 */
	public RedeemedReward(RedeemedReward thatReward)
	{
	   id = thatReward.id;
	   modelID = thatReward.modelID;
	   promoCode = thatReward.promoCode;
	   point = thatReward.point;
	   createdDate = thatReward.createdDate;
	   modifiedDate = thatReward.modifiedDate;
	   rewardInfo = thatReward.rewardInfo;
	}
	
	public int getRedemptionID() {return id;}
	
	public int getRewardID() {return modelID;}
	
	public Date getRedemptionDate() {return createdDate;}
	
	public Date getModifiedDate() {return modifiedDate;}
	
	public String getPromoCode() {return promoCode;}
	
	public int getPoints() {return point;}
	
	public String getRewardJSON() {return rewardInfo;}
}
