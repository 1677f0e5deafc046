/*
 * Holds only an email string in a public field.
 */
package com.symenix.android.base.sal.auth;

public class ResetPassword {
	public String email;
}
