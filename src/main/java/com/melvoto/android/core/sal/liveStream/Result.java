/*
 * Holds the url from a live stream response result.
 */
package com.melvoto.android.core.sal.liveStream;

/**
 * Result block of LiveStreamResponse.
 */
public class Result {
	private String url;

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "ClassPojo [url = " + url + "]";
	}
}
