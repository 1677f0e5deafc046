/*
 * One key/value setting from the server; only key and value are read.
 */
package com.melvoto.android.core.sal.config;

public class ConfigItem {
	private int id;
	private String key;
	private String value;
	private int channelId;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
