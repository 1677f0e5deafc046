/*
 * Wraps a Volley request that sends an optional UTF-8 JSON body and turns the response body into
 * an object of a given class. The three constructors fill the same final fields and differ only in
 * how the body bytes are made: from an object through Gson, from a ready string, or none at all.
 * While sending, Volley calls getHeaders and getBody. It then calls parseNetworkResponse on its
 * worker thread and passes a successful result to deliverResponse. A parse failure becomes a
 * ParseError, which Volley routes to the error listener given to the superclass.
 */
package com.symenix.android.base.sal;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

/**
 * R is the type serialized into the body, used only by the first constructor; T is the class the
 * response JSON is parsed into.
 */
public class GsonRequest<R, T> extends Request<T> {
	/**
	 * Already-encoded body bytes; null makes getBody report that there is no body.
	 */
	private final byte[] mRequestBody;
	private final ResponseHeaderListener responseHeaderListener;
	private final Response.Listener<T> responseListener;
	/**
	 * Sent exactly as given; null makes getHeaders fall back to Volley's own headers.
	 */
	private final Map<String, String> requestHeaders;
	private final Class<T> responseObjectClass;
	/**
	 * Used only for parsing responses, so Date fields in response objects are read by
	 * JsonDateSerializer.
	 */
	private final Gson gson;

	/**
	 * Make a request with a JSON body serialized from the given object and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param requestObject
	 *            Class of the request object, for Gson's serialization
	 * @param headers
	 *            Map of request headers
	 * @param request
	 *            Request object to send as the body, or null for no body
	 * @param responseObject
	 *            Relevant class object, for Gson's reflection
	 */
	public GsonRequest(int method, String url, Class<R> requestObject, Map<String, String> headers, R request, Class<T> responseObject, ResponseHeaderListener headerHandler, Response.Listener<T> listener,
			Response.ErrorListener errorListener) throws UnsupportedEncodingException, InvalidObjectException {
		super(method, url, errorListener);

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Joda mode accepts both the "/Date(ms)/" form and ISO strings for Date fields.
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
		this.gson = gsonBuilder.create();
		this.requestHeaders = headers;
		this.responseObjectClass = responseObject;
		this.responseHeaderListener = headerHandler;
		this.responseListener = listener;

		// A null request object means no body is sent, rather than a serialized value.
		if (request == null) {
			mRequestBody = null;
		}
		else {
			// requestObject tells Gson which declared type to serialize the request as.
			String requestBody = new Gson().toJson(request, requestObject);

			if (requestBody == null) {
				throw new InvalidObjectException("Invalid request data object");
			}
			else {
				Logger.d("GSON_REQUEST", String.format("Request:%s", requestBody));
				mRequestBody = requestBody.getBytes("utf-8");
			}
		}
	}

	/**
	 * Sends the given string verbatim as the UTF-8 body, with no Gson step; request must be
	 * non-null because getBytes is called on it directly.
	 */
	public GsonRequest(int method, String url, Map<String, String> headers, String request, Class<T> responseObject, ResponseHeaderListener headerHandler, Response.Listener<T> listener, Response.ErrorListener errorListener) throws UnsupportedEncodingException, InvalidObjectException {
		super(method, url, errorListener);

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
		this.gson = gsonBuilder.create();
		this.requestHeaders = headers;
		this.responseObjectClass = responseObject;
		this.responseHeaderListener = headerHandler;
		this.responseListener = listener;

		String requestBody = request;

		mRequestBody = requestBody.getBytes(Charset.forName("UTF-8"));
		Logger.d("GSON_REQUEST", String.format("Request:%s", requestBody));
	}

	/**
	 * For requests with no body; getBody returns null.
	 */
	public GsonRequest(int method, String url, Map<String, String> headers, Class<T> responseObject, ResponseHeaderListener headerHandler, Response.Listener<T> listener, Response.ErrorListener errorListener)
			throws UnsupportedEncodingException, InvalidObjectException {
		super(method, url, errorListener);

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
		this.gson = gsonBuilder.create();
		this.requestHeaders = headers;
		this.responseObjectClass = responseObject;
		this.responseHeaderListener = headerHandler;
		this.responseListener = listener;
		mRequestBody = null;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// When no headers were supplied, Volley's default (an empty map) is used.
		return requestHeaders != null ? requestHeaders : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		// Called by Volley only for successful results, with whatever parseNetworkResponse
		// produced (possibly null); the listener is not null-checked, so it must be supplied.
		responseListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;

		try {
			// Decodes the bytes with the charset named in Content-Type, or Volley's default
			// charset when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			Logger.d("GSON_REQUEST", String.format("Response:%s", json));

			// Runs before JSON parsing, so the listener sees the headers even when the body then
			// fails to parse. It runs on the same worker thread, and an exception it throws ends
			// in the generic catch below.
			if (responseHeaderListener != null) {
				responseHeaderListener.onResponseHeaders(response.headers);
			}

			// An empty body makes Gson return null, which is still delivered as a success.
			T t = gson.fromJson(json, responseObjectClass);
			// The cache entry built from the response headers controls how Volley caches this
			// response.
			result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}
		catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}
		catch (Exception e) {
			Logger.logException("GSON_REQUEST", e);
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	public byte[] getBody() {
		// Null tells Volley to write no request body.
		return mRequestBody;
	}

	/**
	 * Optional callback for the raw response headers, invoked on the network thread before
	 * parsing.
	 */
	public interface ResponseHeaderListener {
		void onResponseHeaders(Map<String, String> responseHeaders);
	}
}
