/*
 * Adds an account id to NewUser's profile fields, built from another EditUser, from a NewUser with
 * or without an id, or from an AuthInfo.
 */
package com.symenix.android.base.sal.auth;

public class EditUser extends NewUser {
	public String id;

	public EditUser() {
	}

	public EditUser(EditUser another) {
		super(another);
		this.id = another.id;
	}

	/**
	 * id stays null.
	 */
	public EditUser(NewUser user) {
		super(user);
	}

	public EditUser(NewUser user, String id) {
		super(user);
		this.id = id;
	}

	/**
	 * password stays null because AuthInfo has no password field.
	 */
	public EditUser(AuthInfo authInfo) {
		this.id = authInfo.id;
		this.authSrc = authInfo.authSource;
		this.email = authInfo.email;
		this.dateOfBirth = authInfo.dateOfBirth;
		this.zipCode = authInfo.zipCode;
		this.firstName = authInfo.firstName;
		this.lastName = authInfo.lastName;
		this.phone = authInfo.phone;
		this.gender = authInfo.gender;
		this.StreetAddress = authInfo.streetAddress;
	}
}
