package com.melvoto.android.core.sal.liveStream;

/**
 * Publisher Token Generation - Params
 */
public class Params {
	/**
	 * Request payload for publisher token generation, made of a flow description, customer data
	 * and the token.
	 */
	private FlowDescription flowDescription;
	private CustomerData customerData;
	private String publisherToken;

	/**
	 * @return the flowDescription
	 */
	public FlowDescription getFlowDescription() {
		return flowDescription;
	}

	/**
	 * @param flowDescription the flowDescription to set
	 */
	public void setFlowDescription(FlowDescription flowDescription) {
		this.flowDescription = flowDescription;
	}

	/**
	 * @return the customerData
	 */
	public CustomerData getCustomerData() {
		return customerData;
	}

	/**
	 * @param customerData the customerData to set
	 */
	public void setCustomerData(CustomerData customerData) {
		this.customerData = customerData;
	}

	/**
	 * @return the publisherToken
	 */
	public String getPublisherToken() {
		return publisherToken;
	}

	/**
	 * @param publisherToken the publisherToken to set
	 */
	public void setPublisherToken(String publisherToken) {
		this.publisherToken = publisherToken;
	}

	@Override
	public String toString() {
		// Prints every field, including publisherToken, so output from this method exposes the
		// token.
		return "ClassPojo [flowDescription = " + flowDescription + ", customerData = " + customerData
				+ ", publisherToken = " + publisherToken + "]";
	}
}
