package com.melvoto.android.core.sal.liveStream;

/**
 * JSON-RPC response to LiveStreamRequest; the result carries the URL to load.
 */
public class LiveStreamResponse {
	private Result result;

	/**
	 * No default is given: null unless the response body fills it.
	 */
	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "ClassPojo [result = " + result + "]";
	}
}
