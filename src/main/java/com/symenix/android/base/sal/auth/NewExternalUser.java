/*
 * Wraps FacebookUser data with an auth source and exposes its token as a password and its id as an
 * external id.
 */
package com.symenix.android.base.sal.auth;

public class NewExternalUser {
	private int authSource;
	private FacebookUser facebook;

	public NewExternalUser() {
		this.authSource = 0;
	}

	public NewExternalUser(FacebookUser facebook) {
		this.authSource = 1;
		this.facebook = facebook;
	}

	public int getAuthSrc() {
		return authSource;
	}

	/**
	 * Only source 1 with a non-null FacebookUser yields a value (its token); any other source,
	 * including the default 0, gives null.
	 */
	public String getPassword() {
		String password = null;

		switch (authSource) {
		case 1:
			if (facebook != null)
				password = facebook.token;
			break;
		default:
			break;
		}

		return password;
	}

	/**
	 * Follows the same source rule as getPassword, returning the FacebookUser id.
	 */
	public String getExternalId() {
		String externalId = null;

		switch (authSource) {
		case 1:
			if (facebook != null)
				externalId = facebook.id;
			break;
		default:
			break;
		}

		return externalId;
	}
}
