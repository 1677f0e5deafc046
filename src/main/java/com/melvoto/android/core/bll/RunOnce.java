/*
 * Tracks one-time app flows as bits of one integer stored under a single key in the "Settings"
 * preferences file. The integer is cached in a static field after the first read. Each constant
 * owns a distinct bit, so one flag can be set, cleared or tested without touching the others.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.db.PreferencesManager;

public enum RunOnce {
	NotificationsPrompt(1),
	GeoLocationsPrompt(1 << 1),
	MyShowLoginPrompt(1 << 2),
	InterStitialAdShown(1 << 3),
	PushWooshUpgradeFlag(1 << 4);

	private static final String PREF_KEY_RUN_ONCE = "run_once";
	private static final String mPrefFile = "Settings";
	private static int mValue = -1;

	private final int id;

	RunOnce(int id) {
		this.id = id;
	}

	public boolean hasRun() {
		// For a stored value of 5, NotificationsPrompt (1) reads true and GeoLocationsPrompt (2)
		// reads false, since 2 & 5 is 0.
		return (this.getId() & getValue()) == this.getId();
	}

	public void setHasRun() {
		this.saveValue(this.getId() | this.getValue());
	}

	/**
	 * Clearing ANDs the value with the inverted bit, so resetting MyShowLoginPrompt (4) on 5
	 * stores 1.
	 */
	public void resetHasRun() { this.saveValue( ~this.getId() & this.getValue()); }

	private int getId() {
		return this.id;
	}

	private static synchronized int getValue() {
		if (mValue == -1) {
			mValue = PreferencesManager.Instance.retrieveValue(Integer.class, mPrefFile, PREF_KEY_RUN_ONCE, 0);
		}

		return (mValue == -1) ? 0 : mValue;
	}

	private static synchronized void saveValue(int value) {
		mValue = value;
		PreferencesManager.Instance.storeKeyValue(Integer.class, mPrefFile, PREF_KEY_RUN_ONCE, mValue);
	}
}
