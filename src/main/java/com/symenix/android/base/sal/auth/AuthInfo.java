/*
 * Holds a user's account and session data in public fields, with constructors that copy it from
 * another AuthInfo, from an EditUser profile or from an ExternalAccount.
 */
package com.symenix.android.base.sal.auth;

public class AuthInfo {
	public int authSource;
	public int userType;
	public boolean isVerified;
	public String id;
	public String facebookId;
	public String ticketmasterId;
	public String firstName;
	public String lastName;
	public String token;
	public String email;
	public String phone;
	public String zipCode;
	public String dateOfBirth;
	public String gender;
	public String streetAddress;

	public AuthInfo() {}

	/**
	 * Copies every field one by one; the strings are shared, which is harmless because they are
	 * immutable.
	 */
	public AuthInfo(AuthInfo another) {
		this.authSource = another.authSource;
		this.userType = another.userType;
		this.isVerified = another.isVerified;
		this.id = another.id;
		this.facebookId = another.facebookId;
		this.ticketmasterId = another.ticketmasterId;
		this.email = another.email;
		this.firstName = another.firstName;
		this.lastName = another.lastName;
		this.zipCode = another.zipCode;
		this.dateOfBirth = another.dateOfBirth;
		this.token = another.token;
		this.phone = another.phone;
		this.gender = another.gender;
		this.streetAddress = another.streetAddress;
	}

	/**
	 * userType, isVerified, facebookId, ticketmasterId and token keep their defaults (0, false,
	 * null), and the user's password is not carried over.
	 */
	public AuthInfo(EditUser user) {
		this.authSource = user.authSrc;
		this.id = user.id;
		this.email = user.email;
		this.firstName = user.firstName;
		this.lastName = user.lastName;
		this.zipCode = user.zipCode;
		this.dateOfBirth = user.dateOfBirth;
		this.phone = user.phone;
		this.gender = user.gender;
		this.streetAddress = user.StreetAddress;
	}

	/**
	 * The account's external id is stored in email and its external token in token; all other
	 * fields keep their defaults.
	 */
	public AuthInfo(ExternalAccount acct) {
		this.authSource = acct.getAuthSource();
		this.id = acct.getId();
		this.email = acct.getExternalId();
		this.token = acct.getExternalToken();
	}
}
