/*
 * Points reply holding an Account, either deserialized or built from redemption-history totals.
 */
package com.melvoto.android.core.sal.rewards;

import com.melvoto.android.core.sal.ServiceResponse;

public class AccountResponse extends ServiceResponse {
	private Account data;
	public AccountResponse(){}
	
	/**
	 * With a null argument data stays null, so getAccount returns null; otherwise points stay 0
	 * and only the two totals are copied.
	 */
	public AccountResponse(RedeemedRewardsResponse redeemedResponse) {
		super(redeemedResponse);
		if (redeemedResponse != null)
			data = new Account(redeemedResponse.getTotalPointsAvailable(), redeemedResponse.getTotalPointsEarned());
	}
	
	public Account getAccount()
	{
		return data;
	}
}
