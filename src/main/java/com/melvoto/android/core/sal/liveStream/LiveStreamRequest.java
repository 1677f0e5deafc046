/*
 * Builds a JSON-RPC request envelope from id, version string, method name and nested params. The
 * fields can only be set, and toString prints them all, rendering params through its own toString.
 */
package com.melvoto.android.core.sal.liveStream;

/**
 * JSON-RPC request body for the live stream publisher token.
 */
public class LiveStreamRequest {
	private String id;
	private String jsonrpc;
	private String method;
	/**
	 * Nested params object; toString renders it as "null" when it is unset.
	 */
	private Params params;

	public void setId(String id) {
		this.id = id;
	}

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return "ClassPojo [id = " + id + ", jsonrpc = " + jsonrpc + ", method = " + method + ", params = " + params + "]";
	}
}
