/*
 * Holds profile and credential fields for a user account, with copy constructors and a helper that
 * joins the first and last names.
 */
package com.symenix.android.base.sal.auth;

import android.text.TextUtils;

public class NewUser {
	public int authSrc;
	public String email;
	public String password;
	public String firstName;
	public String lastName;
	public String gender;
	public String StreetAddress;
	public String zipCode;
	public String phone;
	public String dateOfBirth;

	public NewUser() {}

	public NewUser(NewUser another) {
		this.authSrc = another.authSrc;
		this.email = another.email;
		this.password = another.password;
		this.firstName = another.firstName;
		this.lastName = another.lastName;
		this.dateOfBirth = another.dateOfBirth;
		this.zipCode = another.zipCode;
		this.phone = another.phone;
		this.gender = another.gender;
		this.StreetAddress = another.StreetAddress;
	}

	/**
	 * Only source, email and password are set; every profile field stays null.
	 */
	public NewUser(LoginInfo info) {
		this.authSrc = info.authSource;
		this.email = info.email;
		this.password = info.password;
	}

	/**
	 * Returns null only when both names are null. Otherwise empty names are dropped, and a space
	 * is added only when both are non-empty.
	 */
	public String getUserFullName() {
		String userName;

		if ((firstName == null) && (lastName == null)) {
			return null;
		}

		// For example, "A" and "B" give "A B"; "A" and null give "A"; "" and null give "" rather
		// than null.
		userName = String.format("%s%s%s", (TextUtils.isEmpty(firstName) ? "" : firstName), (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) ? " " : ""), (TextUtils.isEmpty(lastName) ? "" : lastName));

		return userName;
	}
}
