/*
 * Request body for a promo redemption, carrying only the promo code.
 */
package com.melvoto.android.core.sal.rewards;

public class Promotion {
	private String promocode;
	
	public Promotion() {}
	
	public Promotion(String code) {
		promocode = code;
	}
	
	public String getCode(){return promocode;}
}
