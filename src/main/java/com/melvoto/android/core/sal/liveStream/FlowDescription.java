package com.melvoto.android.core.sal.liveStream;

/**
 * Publisher Token Generation - offer block of Params
 */
public class FlowDescription {
	/**
	 * No getter; the value is read through serialization or toString.
	 */
	private String offerId;

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	@Override
	public String toString() {
		return "ClassPojo [offerId = " + offerId + "]";
	}
}
