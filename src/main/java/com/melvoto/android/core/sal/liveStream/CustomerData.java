/*
 * Holds the customer block of a publisher token request; the four fields are write-only through
 * their setters, and toString is the only read, printing each value, with unset ones as "null".
 */
package com.melvoto.android.core.sal.liveStream;

/**
 * Publisher Token Generation - customer block of Params
 */
public class CustomerData {
	/**
	 * Set through setEmail; toString is the only reader of this and the other three fields.
	 */
	private String email;
	private String country;
	private String currency;
	private String locale;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public String toString() {
		return "ClassPojo [email = " + email + ", country = " + country + ", currency = " + currency + ", locale = " + locale + "]";
	}
}
