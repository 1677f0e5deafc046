/*
 * Plain holder for an external user id and token, read by ExternalAccount and NewExternalUser.
 */
package com.symenix.android.base.sal.auth;

public class FacebookUser {
	public String id;
	public String token;

	public FacebookUser() {}

	public FacebookUser(String id, String token) {
		this.id = id;
		this.token = token;
	}
}
