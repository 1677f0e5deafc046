/*
 * Body posted to redeem a reward: a model id and a vendor code in private fields with no getters.
 */
package com.melvoto.android.core.sal.rewards;

public class RedeemRewardRequest {
	private int modelid;
	private String vendorcode;
	
	public RedeemRewardRequest() {
	}
	
	public RedeemRewardRequest(int id, String code) {
		modelid = id;
		vendorcode = code;
	}
}
