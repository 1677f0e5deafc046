/*
 * Keeps per-user one-time flags as bits of an integer stored in a preferences file named after the
 * signed-in user's id, so each user has a separate set. Each read compares the current user id
 * with the cached one and reloads on a change. With no user id, nothing is read or written and
 * every flag reads as not run.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.db.PreferencesManager;

public enum RunOnceUser {

//	Add run once user flows here (and define the bit flag)
	DefineSomething(1);

	private static final String PREF_KEY_RUN_ONCE = "run_once";
	/**
	 * This cache is tied to mUserId and is reloaded when the signed-in user changes.
	 */
	private static int mValue = -1;
	private static String mUserId = null;

	private final int id;

	RunOnceUser(int id) {
		this.id = id;
	}

	public boolean hasRun() {
		return (this.getId() & getValue()) == this.getId();
	}

	public void setHasRun() {
		this.saveValue(this.getId() | this.getValue());
	}

	public void resetHasRun() { this.saveValue( ~this.getId() & this.getValue()); }

	private int getId() {
		return this.id;
	}

	private static synchronized int getValue() {
		String prefName = AuthManager.Instance.getUserId();
		if (!TextUtils.equals(prefName, mUserId)) {
			mUserId = prefName;
			mValue = -1;
		}
		if (mValue == -1) {

			// With an empty id, mValue stays -1, so this branch runs again on the next call and
			// the method returns 0.
			if (TextUtils.isEmpty(prefName)) {
				Logger.e("Error: user id is empty. Cannot retrieve user's preferences.");
			} else {
				mValue = PreferencesManager.Instance.retrieveValue(Integer.class,
						"user_" + prefName, PREF_KEY_RUN_ONCE, 0);
			}
		}

		return (mValue == -1) ? 0 : mValue;
	}

	private static synchronized void saveValue(int value) {
		mValue = value;

		String prefName = AuthManager.Instance.getUserId();
		// Recording the id here means the next getValue call keeps the value just saved instead of
		// reloading it as if the user had changed.
		mUserId = prefName;

		if (TextUtils.isEmpty(prefName)) {
			Logger.e("Error: user id is empty. Cannot save user's preferences.");
		} else {
			PreferencesManager.Instance.storeKeyValue(Integer.class,
					"user_" + prefName, PREF_KEY_RUN_ONCE, mValue);
		}
	}

}
