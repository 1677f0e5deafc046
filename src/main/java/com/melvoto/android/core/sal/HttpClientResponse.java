/*
 * Holds one HTTP response as given to the constructor: its status code, its header map (header
 * name to list of values) and its raw body bytes. No copies are made. getResponseDate returns the
 * body bytes.
 */
package com.melvoto.android.core.sal;

import java.util.List;
import java.util.Map;

public class HttpClientResponse {
    private byte[] mBody;
    private int mRespCode;
    private Map<String, List<String>> mHeaders;

    public HttpClientResponse(int respCode, Map<String, List<String>> headers,
                              byte[] body) {
        mRespCode = respCode;
        mHeaders = headers;
        mBody = body;
    }

    public int getResponseCode() {
        return mRespCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mHeaders;
    }

    public byte[] getResponseDate() {
        return mBody;
    }

}
