/*
 * Login credentials; building a NewUser from one carries over source, email and password but not
 * userId.
 */
package com.symenix.android.base.sal.auth;

public class LoginInfo {
	public int authSource;
	public String userId;
	public String email;
	public String password;

	public LoginInfo(int authSource, String userId, String email, String password) {
		this.authSource = authSource;
		this.userId = userId;
		this.email = email;
		this.password = password;
	}
}
