/*
 * Describes a link to an external login: an auth source number, an optional local account id, and
 * the external id and token. The FacebookUser constructors fix the source at 1, the same value for
 * which NewExternalUser reads FacebookUser data.
 */
package com.symenix.android.base.sal.auth;

public class ExternalAccount {
	private int authSource;
	private String id;
	private String externalId;
	private String externaltoken;

	/**
	 * Source 0 with every string null.
	 */
	public ExternalAccount() {
		this.authSource = 0;
	}

	public ExternalAccount(FacebookUser user) {
		// The local id stays null until setId is called.
		this(1, null, user.id, user.token);
	}

	/**
	 * Like the previous constructor, but also sets the local account id.
	 */
	public ExternalAccount(String hopscotchId, FacebookUser user) {
		this(1, hopscotchId, user.id, user.token);
	}

	public ExternalAccount(int authSource, String externalId, String externalToken) {
		this(authSource, null, externalId, externalToken);
	}

	public ExternalAccount(int authSource, String hopscotchId, String externalId, String externalToken) {
		this.authSource = authSource;
		this.id = hopscotchId;
		this.externalId = externalId;
		this.externaltoken = externalToken;
	}

	public int getAuthSource() {
		return authSource;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getExternalToken() {
		return externaltoken;
	}

	public String getId() {
		return id;
	}

	/**
	 * The only setter; every other field is fixed at construction.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
