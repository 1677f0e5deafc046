/*
 * Sends HTTP calls to the backend through two stacks: Volley requests queued through HttpHelper,
 * and Retrofit service proxies. Every request carries a common header set built from the cached
 * device identity, the AuthManager token and release info, and any HWA_CK response header replaces
 * the stored token. On a Volley 401 the wrapping error listener logs in again and replays the same
 * request once. For Retrofit, shouldRetry does the login synchronously and tells the caller
 * whether to repeat the call. Failures are turned into ErrorInfo codes and messages for the
 * listeners.
 */
package com.melvoto.android.core.sal;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.sal.GsonRequest;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ServiceHelper {
	/**
	 * Set by init and read by getCommonRequestHeaders on every request; until init runs they are
	 * null and their headers are left out with a warning.
	 */
	private static String mUserAgent = null;
	private static String mInstallId = null;
	private static String mDeviceId = null;
	private static String mDeviceMac = null;
	private static String mLogTag = "SVC_HELPER";

	public ServiceHelper() { }

	/**
	 * Every value except the user agent comes from the CoreApplication instance, so it must exist
	 * first; getUserAgent falls back to a fixed default if building the string throws.
	 */
	public static void init() {
		ServiceHelper.mUserAgent = getUserAgent();
		ServiceHelper.mInstallId = CoreApplication.getInstance().getAppInstallID();
		ServiceHelper.mDeviceId = CoreApplication.getInstance().getDeviceID();
		ServiceHelper.mDeviceMac = CoreApplication.getInstance().getDeviceMAC();
	}

	/**
	 * Passes a null request class and null data on, which sends the call down the queueJsonRequest
	 * branch of the full invokePostAPI.
	 */
	public static <R,T> void invokeGetAPI(final String url, final boolean authorize, Class<T> responseClass,
	                                      Response.Listener<T> clientResponseListener, Response.ErrorListener clientErrListener)
			throws MalformedURLException {

		ServiceHelper.invokePostAPI(url, authorize, null, null, responseClass, clientResponseListener, clientErrListener);
	}

	/**
	 * A non-empty requestHeaders map is changed in place by finalizeHeaders, which adds the common
	 * headers to it, so the map passed here must be mutable.
	 */
	public static <R,T> void invokeGetAPI(final String url, final boolean authorize,
	                                      final Map<String, String> requestHeaders, Class<T> responseClass,
	                                      Response.Listener<T> clientResponseListener, Response.ErrorListener clientErrListener)
			throws MalformedURLException {

		ServiceHelper.invokePostAPI(url, authorize, null, null, requestHeaders, responseClass,
				clientResponseListener, clientErrListener);
	}

	/**
	 * Posts a typed request object with no extra headers; requestClass travels with the data to
	 * HttpHelper.
	 */
	public static <R,T> void invokePostAPI(final String url, final boolean authorize,
	                                       Class<R> requestClass, R requestData, Class<T> responseClass,
	                                       Response.Listener<T> clientResponseListener, Response.ErrorListener clientErrListener)
			throws MalformedURLException {

		ServiceHelper.invokePostAPI(url, authorize, requestClass, requestData, null, responseClass,
				clientResponseListener, clientErrListener);
	}

	/**
	 * The null requestClass with non-null data selects queueSimplePostRequest in the full
	 * overload; for example "a=1" goes as a simple post, while a null string falls into the JSON
	 * branch instead.
	 */
	public static <T> void invokeSimplePost(final String url, final boolean authorize, String requestData,
	                                        Class<T> responseClass, Response.Listener<T> clientResponseListener,
	                                        Response.ErrorListener clientErrListener)
			throws MalformedURLException {

		ServiceHelper.invokePostAPI(url, authorize, null, requestData, null, responseClass,
				clientResponseListener, clientErrListener);
	}

	// internal
	public static <R,T> void invokePostAPI(final String url, final boolean authorize,
	                                       final Class<R> requestClass, final R requestData, final Map<String, String> requestHeaders,
	                                       final Class<T> responseClass, final Response.Listener<T> clientResponseListener,
	                                       final Response.ErrorListener clientErrListener)
			throws MalformedURLException {

		// Wraps the caller's error listener. A 401-style error triggers a login and a single
		// replay of this request, and any other error goes straight to the caller; with a null
		// caller listener that error is dropped.
		final Response.ErrorListener errListener =
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError ve) {
					if (ServiceHelper.isAuthError(ve)) {
						Logger.d(ServiceHelper.mLogTag, "The server has returned a response error code 401...");

						// State 0 is treated as logged out, so an anonymous login is used; any
						// other value goes through autoLoginUser.
						int loginState = AuthManager.Instance.getLoginState();

						if (loginState == 0) {
							Logger.d(ServiceHelper.mLogTag, "Currently logged out, so trying to login to an anonymous account to retrieve a new auth token...");

							// The replay handler captures all the original arguments so it can
							// rebuild the request with fresh headers once login finishes.
							OperationListener reauthListener = ServiceHelper.getReauthResponseHandler(url,
									authorize, requestClass, requestData,
									requestHeaders, responseClass,
									clientResponseListener, clientErrListener);

							AuthManager.Instance.loginAnonymousUser(reauthListener);
						} else {
							Logger.d(ServiceHelper.mLogTag, "Trying to login to retrieve a new auth token...");

							OperationListener reauthListener = ServiceHelper.getReauthResponseHandler(url,
									authorize, requestClass, requestData,
									requestHeaders, responseClass,
									clientResponseListener, clientErrListener);

							AuthManager.Instance.autoLoginUser(reauthListener);
						}
					} else if (clientErrListener != null) {
						clientErrListener.onErrorResponse(ve);
					}
				}
			};

		// Headers are finalized here, at queue time, so the current auth token is read now. In the
		// simple branch the cast requires requestData to be a String, or it throws
		// ClassCastException.
		if ((requestClass == null) && (requestData != null)) {
			HttpHelper.queueSimplePostRequest(url, ServiceHelper.finalizeHeaders(authorize, requestHeaders),
					(String)requestData, responseClass, ServiceHelper.getHeaderListener(), clientResponseListener, errListener);
		} else {
			HttpHelper.queueJsonRequest(url, requestClass, ServiceHelper.finalizeHeaders(authorize, requestHeaders),
					requestData, responseClass, ServiceHelper.getHeaderListener(), clientResponseListener, errListener);
		}
	}

	/**
	 * handleError turns the Volley error into a code and message for the listener; opListener is
	 * called without a null check, so it must be non-null.
	 */
	public static Response.ErrorListener getErrorListener(final OperationListener opListener) {
		Response.ErrorListener errListener =
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError ve) {
					ErrorInfo errInfo = ServiceHelper.handleError(ve);
					opListener.onOperationComplete(errInfo.getError(), errInfo.getErrorMsg());
				}
			};

		return errListener;
	}

	/**
	 * Same mapping as above, with null passed as the data payload on failure.
	 */
	public static <T> Response.ErrorListener getErrorListener(final OperationDataListener<T> opListener) {
		Response.ErrorListener errListener =
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError ve) {
					ErrorInfo errInfo = ServiceHelper.handleError(ve);
					opListener.onOperationComplete(errInfo.getError(), errInfo.getErrorMsg(), null);
				}
			};

		return errListener;
	}

	/**
	 * Each call builds a new RestAdapter. The interceptor rebuilds the common headers for each
	 * request, so a token change between calls is picked up.
	 */
	public static <R> R getRestServiceObject(final String url,
	                                         final boolean requiresAuth, Class<R> serviceClass) {

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(url)
				.setRequestInterceptor(getRequestInterceptor(requiresAuth)).build();

		return restAdapter.create(serviceClass);
	}

	/**
	 * Stores any HWA_CK token before reading the body, so the token is updated even if parsing
	 * then fails. A null body throws code 12, and decoding or JSON errors throw code 700 with the
	 * cause attached.
	 */
	public static <R> R getResponse(final retrofit.client.Response response, Class<R> responseClass) throws AppException {
		ServiceHelper.handleResponseHeaders(response.getHeaders());

		TypedInput body = response.getBody();

		if (body == null) {
			Logger.d(ServiceHelper.mLogTag, String.format("Cloud URL:%s response is NULL",
					(response.getUrl() == null ? "NULL" : response.getUrl())));

			throw new AppException(new ErrorInfo(12,
					"The server response is invalid."));
		}

		// The body is assumed to be a TypedByteArray; any other TypedInput type throws
		// ClassCastException here.
		byte[] bodyBytes = ((TypedByteArray)body).getBytes();

		try {
			// UTF-8 is used regardless of the response's declared charset; every Java runtime must
			// support it.
			String bodyCharset = "utf-8";
			String json = new String(bodyBytes, bodyCharset);

			Logger.d(ServiceHelper.mLogTag, String.format("Cloud URL:%s response:%s",
					(response.getUrl() == null ? "NULL" : response.getUrl()), json));

			final GsonBuilder gsonBuilder = new GsonBuilder();
			// Date fields go through JsonDateSerializer; all other fields use Gson's default
			// mapping to responseClass.
			gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
			final Gson gson = gsonBuilder.create();

			return gson.fromJson(json, responseClass);
		} catch (final UnsupportedEncodingException e) {
			Logger.d(ServiceHelper.mLogTag, String.format("UnsupportedEncodingException while parsing Cloud URL:%s",
					(response.getUrl() == null ? "NULL" : response.getUrl())));

			throw new AppException(new ErrorInfo(700,
					"An error occurred while processing server data."), e);
		} catch (final JsonSyntaxException jsException) {
			Logger.d(ServiceHelper.mLogTag, String.format("JsonSyntaxException while parsing Cloud URL:%s",
					(response.getUrl() == null ? "NULL" : response.getUrl())));

			throw new AppException(new ErrorInfo(700,
					"An error occurred while processing server data."), jsException);
		}
	}

	/**
	 * Synchronous Retrofit counterpart of the Volley 401 path. Only code 7, which getErrorInfo
	 * assigns to HTTP 401, triggers a login whose ErrorInfo is checked directly. It returns true
	 * when login succeeds, so the caller can repeat the call. A failed anonymous login just
	 * returns false, while a failed auto-login also broadcasts ACTION_FORCE_AUTH.
	 */
	public static boolean shouldRetry(RetrofitError error) {
		ErrorInfo errInfo = getErrorInfo(error);

		if (errInfo.getError() == 7) {
			Logger.d(ServiceHelper.mLogTag, "The server has returned a response error code 401...");

			int loginState = AuthManager.Instance.getLoginState();

			if (loginState == 0) {
				Logger.d(ServiceHelper.mLogTag, "Currently logged out, so trying to login to an anonymous account to retrieve a new auth token...");

				errInfo = AuthManager.Instance.loginAnonymousUser();

				return (errInfo.getError() == 0);
			} else {
				Logger.d(ServiceHelper.mLogTag, "Trying to login to retrieve a new auth token...");

				errInfo = AuthManager.Instance.autoLoginUser();

				if (errInfo.getError() == 0) {
					return true;
				}

				CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
			}
		}

		return false;
	}

	/**
	 * HTTP errors map to 12 by default, 7 for status 401 and 703 for 424; network errors map to 3,
	 * or to 11 when the cause is exactly SecurityException. Any other kind keeps 1. For example,
	 * HTTP status 500 gives 12 with "Server error."
	 */
	public static ErrorInfo getErrorInfo(RetrofitError error) {
		RetrofitError.Kind kind = error.getKind();

		Logger.d(ServiceHelper.mLogTag, String.format("Error kind[%s], URL[%s], Msg[%s]",
				kind,
				(error.getUrl() == null ? "" : error.getUrl()),
				(error.getMessage() == null ? "" : error.getMessage())));

		int err = 1;
		String msg = "An unknown error has occurred.";

		if (RetrofitError.Kind.HTTP == kind) {
			err = 12;
			msg = "Server error.";

			retrofit.client.Response httpResponse = error.getResponse();

			if (httpResponse == null) {
				Logger.e(ServiceHelper.mLogTag, "Cloud call - unknown HTTP error.");
			} else {
				int status = httpResponse.getStatus();

				Logger.e(ServiceHelper.mLogTag, String.format("Cloud call - HTTP status code: %d", status));

				if (status == 401) {
					err = 7;
					msg = "The user is not authenticated.";
				} else if (status == 424) {
					err = 703;
					msg = "Http: Failed Dependency.";
				}
			}
		} else if (RetrofitError.Kind.NETWORK == kind) {
			err = 3;
			Throwable throwable = error.getCause();

			if (throwable instanceof UnknownHostException) {
				msg = "A network error has occurred. Please ensure connectivity to the internet and try again.";
			} else if (throwable.getClass().equals(SecurityException.class)) {
				err = 11;
				msg = "The application does not have permissions to access the internet.";
			}
		}

		return new ErrorInfo(err, msg);
	}

	/**
	 * Runs after a login attempt triggered by a 401. On success it requeues the original request
	 * with freshly finalized headers, which now carry the new token. The replay gets the caller's
	 * own error listener, not the 401-handling wrapper, so a second 401 reaches the caller instead
	 * of starting another login. On failure it broadcasts ACTION_FORCE_AUTH and neither caller
	 * listener is invoked.
	 */
	private static <R,T> OperationListener getReauthResponseHandler(final String url,
	                                                                final boolean authorize, final Class<R> requestClass, final R requestData,
	                                                                final Map<String, String> requestHeaders, final Class<T> responseClass,
	                                                                final Response.Listener<T> clientResponseListener,
	                                                                final Response.ErrorListener clientErrListener) {

		return new OperationListener() {
			@Override
			public void onOperationComplete(int errorCode, String errorMsg) {
				if (errorCode == 0) {
					try {
						if ((requestClass == null) && (requestData != null)) {
							HttpHelper.queueSimplePostRequest(url, finalizeHeaders(authorize, requestHeaders),
									(String)requestData, responseClass, getHeaderListener(), clientResponseListener, clientErrListener);
						} else {
							HttpHelper.queueJsonRequest(url, requestClass, finalizeHeaders(authorize, requestHeaders),
									requestData, responseClass, getHeaderListener(), clientResponseListener, clientErrListener);
						}
					} catch (MalformedURLException e) { }
				} else {
					CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
				}
			}
		};
	}

	/**
	 * Headers are rebuilt and logged on each Retrofit request, then added one by one.
	 */
	private static RequestInterceptor getRequestInterceptor(final boolean authorize) {
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestInterceptor.RequestFacade request) {
				Map<String, String> headers = ServiceHelper.getCommonRequestHeaders(authorize);
				HttpHelper.LogHeaders(headers);

				if (headers != null) {
					for (final String key : headers.keySet()) {
						request.addHeader(key, headers.get(key));
					}
				}
			}
		};

		return requestInterceptor;
	}

	/**
	 * Example: a NoConnectionError with the message "No authentication challenges found"
	 * lower-cases to a match and keeps true. One with no message becomes an empty string and falls
	 * through to the 401 status check.
	 */
	private static boolean isAuthError(VolleyError ve) {
		boolean result = true;

		// A NoConnectionError carrying an authentication-challenge message is treated as an auth error
		if (ve instanceof NoConnectionError) {
			String message = TextUtils.isEmpty(ve.getMessage()) ? "" : ve.getMessage().toLowerCase();
			if (message.contains("received authentication challenge is null")
					|| message.contains("no authentication challenges found")) {
			} else {
				result = (ve.networkResponse != null && ve.networkResponse.statusCode == 401);
			}
		} else {
			result = (ve.networkResponse != null && ve.networkResponse.statusCode == 401);
		}

		return result;
	}

	/**
	 * Without a network response the cause decides the result. No cause gives 3 with a retry
	 * message, UnknownHostException gives 3, a JSON or encoding error gives 700, exactly
	 * SecurityException gives 11, exactly NullPointerException gives 1, and anything else keeps 3.
	 * With a response, the body's own error code and message are used.
	 */
	private static ErrorInfo handleError(VolleyError ve) {
		int err = 3;
		String msg = "An network error has occurred";

		if (ve.networkResponse == null) {
			Throwable throwable = ve.getCause();

			if (throwable == null) {
				msg = "Network connection issue. Please try again.";
			} else {
				if (throwable instanceof UnknownHostException) {
					msg = "A network error has occurred. Please ensure connectivity to the internet and try again.";
				} else if ((throwable instanceof JsonSyntaxException)
						|| (throwable instanceof UnsupportedEncodingException)) {
					msg = "An error occurred while processing server data.";
					err = 700;
				} else if (throwable.getClass().equals(SecurityException.class)) {
					err = 11;
					msg = "The application does not have permissions to access the internet.";
				} else if (throwable.getClass().equals(NullPointerException.class)) {
					err = 1;
					msg = "An  error has been encountered while accessing the server.";
				}

				// Logging sits in its own try so that a failure while formatting cannot replace
				// the code already chosen.
				try {
					Logger.e(ServiceHelper.mLogTag, String.format("Exception of type[%s] was generated.",
							(throwable.getClass() == null ? "Unknown" : throwable.getClass().toString())));

					Logger.e(ServiceHelper.mLogTag, String.format("Error Message[%s]",
							(throwable.getMessage() == null ? "" : throwable.getMessage())));

					Logger.e(ServiceHelper.mLogTag, String.format("Error Detailed Message[%s]",
							(ve.getMessage() == null ? "" : ve.getMessage())));
				} catch (Exception ex) {

				}
			}

			Logger.d(ServiceHelper.mLogTag, msg);
		} else {
			// The body is decoded with the charset from the response headers. Invalid JSON maps to
			// 12, and a decoding failure keeps the defaults of 3 and the network message. An empty
			// body makes fromJson return null, so reading errorCode throws and the generic branch
			// gives code 1.
			try {
				Logger.d(ServiceHelper.mLogTag, String.format("Response code:%d", ve.networkResponse.statusCode));

				String json = new String(ve.networkResponse.data,
						HttpHeaderParser.parseCharset(ve.networkResponse.headers));

				Logger.d(ServiceHelper.mLogTag, String.format("Response data:%s", json));

				Gson gson = new Gson();
				ServiceResponse serviceResp = gson.fromJson(json, ServiceResponse.class);
				err = serviceResp.errorCode;
				msg = serviceResp.errorMsg;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException jsException) {
				Logger.d(ServiceHelper.mLogTag, "Invalid json returned by service. Service appears to be down.");

				err = 12;
				msg = "Service is unavailable." ;
			} catch (Exception ex) {
				err = 1;
				msg = "An unknown error has occurred.";
			}
		}

		return new ErrorInfo(err, msg);
	}

	/**
	 * Builds a new map on each call. Each identity header is added only when its cached value is
	 * non-empty, while DestinationId, ChannelId and the four release and version headers are
	 * always put. The token is read from AuthManager at call time and sent as HWA_CK, the same
	 * name responses use to hand back a new token.
	 */
	public static Map<String, String> getCommonRequestHeaders(boolean includeAuth) {
		Map<String, String> requestHeaders = new HashMap<String, String>();

		if (includeAuth) {
			String authToken = AuthManager.Instance.getAuthToken();

			if (TextUtils.isEmpty(authToken)) {
				Logger.w(ServiceHelper.mLogTag, "Auth information is invalid");
			} else {
				requestHeaders.put("HWA_CK", authToken);
			}
		}

		if (TextUtils.isEmpty(ServiceHelper.mUserAgent)) {
			Logger.w(ServiceHelper.mLogTag, "User Agent information is invalid");
		} else {
			requestHeaders.put("user-agent", ServiceHelper.mUserAgent);
		}

		if (TextUtils.isEmpty(ServiceHelper.mInstallId)) {
			Logger.w(ServiceHelper.mLogTag, "Install ID is invalid");
		} else {
			requestHeaders.put("deviceId", ServiceHelper.mInstallId);
		}

		if (TextUtils.isEmpty(ServiceHelper.mDeviceId)) {
			Logger.w(ServiceHelper.mLogTag, "Device ID is invalid");
		} else {
			requestHeaders.put("userdevice", ServiceHelper.mDeviceId);
		}

		if (!TextUtils.isEmpty(ServiceHelper.mDeviceMac)) {
			requestHeaders.put("devicemac", ServiceHelper.mDeviceMac);
		}

		requestHeaders.put("DestinationId",
				CoreApplication.getInstance().getDestinationID());

		requestHeaders.put("ChannelId", CoreApplication.getInstance().getChannelID());

		requestHeaders.put("releasecode", String.valueOf(BaseApplication.theInstance().getCoreReleaseCode()));
		requestHeaders.put("releasestr", BaseApplication.theInstance().getCoreReleaseStr());
		requestHeaders.put("androidbuildcode", String.valueOf(BaseApplication.theInstance().getCoreVersionCode()));
		requestHeaders.put("androidbuildstr", BaseApplication.theInstance().getCoreVersionStr());

		return requestHeaders;
	}

	/**
	 * Returns the fixed default if anything inside throws. In landscape, width and height are
	 * swapped so the size is reported as portrait: widthPixels 1920 and heightPixels 1080 give
	 * width 1080 and height 1920, printed as 1080X1920.
	 */
	public static String getUserAgent() {
		String USER_AGENT = "AndroidSportApp";

		try {
			PackageManager packageManager;
			String version_number = "";
			String package_name = "";
			Application app = CoreApplication.getInstance();

			DisplayMetrics display = app.getResources().getDisplayMetrics();
			Configuration config = app.getResources().getConfiguration();

			int height;
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = display.widthPixels;
			} else {
				height = display.heightPixels;
			}

			int width;
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = display.heightPixels;
			} else {
				width = display.widthPixels;
			}

			// If the package lookup fails, the name and version stay empty and the agent string is
			// still built.
			try {
				packageManager = app.getPackageManager();

				PackageInfo pinfo = packageManager.getPackageInfo(app.getPackageName(),
						16384);

				package_name = pinfo.packageName;
				version_number = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// nothing to do here.
			}

			// The arguments are positional, and %12$s (the model) appears twice. os.name falls
			// back to Linux when the property is unset.
			USER_AGENT = String
					.format("%1$s/%2$s (%3$s; U; Android %4$s; %5$s-%6$s; %12$s Build/%7$s; %8$s) %9$dX%10$d %11$s %12$s",
							package_name, version_number, System.getProperty("os.name", "Linux"),
							Build.VERSION.RELEASE, config.locale.getLanguage().toLowerCase(),
							config.locale.getCountry().toLowerCase(), Build.ID, Build.BRAND, width, height,
							Build.MANUFACTURER, Build.MODEL);
		} catch (Exception ex) {
			// nothing to do here.
		}

		return USER_AGENT;
	}

	/**
	 * Passes a null tag, so the tagged overload takes its untagged logging branch.
	 */
	public static void logServerRequest(final String url,
	                                    final boolean authorize, final boolean post, final Object postObject, final Class cls) {
		logServerRequest(null, url, authorize, post, postObject, cls);
	}

	/**
	 * A POST logs the body serialized by Gson as cls, and a GET logs none. The headers shown are
	 * common headers rebuilt here, so caller-supplied headers do not appear. Any exception is
	 * logged, not thrown.
	 */
	public static void logServerRequest(final String logTag, final String url,
	                                    final boolean authorize, final boolean post, final Object postObject, final Class cls) {
		try {
			if (TextUtils.isEmpty(logTag)) {
				Logger.d(String.format("[%s] request:[%s]%s%s\n%s",
						(post ? "POST" : "GET"), url, (post ? "\n[BODY] " : ""),
						(post ?
								(postObject == null ? "NULL" : new Gson().toJson(postObject, cls)) : ""),
						HttpHelper.getLogHeaders(ServiceHelper.getCommonRequestHeaders(authorize))));
			} else {
				Logger.d(logTag, String.format("[%s] request:[%s]%s%s\n%s",
						(post ? "POST" : "GET"), url, (post ? "\n[BODY] " : ""),
						(post ?
								(postObject == null ? "NULL" : new Gson().toJson(postObject, cls)) : ""),
						HttpHelper.getLogHeaders(ServiceHelper.getCommonRequestHeaders(authorize))));
			}
		} catch (Exception ex) {
			Logger.logException(logTag, ex);
		}
	}

	/**
	 * Routes each Volley response's headers through the same token update that Retrofit responses
	 * get.
	 */
	private static GsonRequest.ResponseHeaderListener getHeaderListener() {
		GsonRequest.ResponseHeaderListener listener =
				new GsonRequest.ResponseHeaderListener() {
					@Override
					public void onResponseHeaders(Map<String, String> responseHeaders) {
						handleResponseHeaders(responseHeaders);
					}
				};

		return listener;
	}

	/**
	 * Names are compared ignoring case. Each matching non-empty header sets the token, so among
	 * duplicates the last one wins.
	 */
	private static void handleResponseHeaders(List<Header> headers) {
		if (headers != null) {
			for (Header hdr : headers) {
				if (hdr != null) {
					if ("HWA_CK".equalsIgnoreCase(hdr.getName())) {
						String authToken = hdr.getValue();

						if (!TextUtils.isEmpty(authToken)) {
							AuthManager.Instance.setAuthToken(authToken);
						}
					}
				}
			}
		}
	}

	/**
	 * Relies on the map's own key lookup for HWA_CK, whereas the list version compares names
	 * ignoring case; an empty value leaves the stored token unchanged.
	 */
	private static void handleResponseHeaders(Map<String, String> headers) {
		if (headers != null) {
			String authToken = headers.get("HWA_CK");

			if (!TextUtils.isEmpty(authToken)) {
				AuthManager.Instance.setAuthToken(authToken);
			}
		}
	}

	/**
	 * A non-empty caller map is updated in place and returned, and common headers overwrite caller
	 * entries with the same key because they are added last. A null or empty map is replaced by a
	 * fresh common map; for example, {"X":"1"} with authorize true gains HWA_CK, user-agent and
	 * the rest.
	 */
	private static Map<String, String> finalizeHeaders(boolean authorize, Map<String, String> currHeaders) {
		Map<String, String> headers = currHeaders;

		if ((headers != null) && (!headers.isEmpty())) {
			headers.putAll(getCommonRequestHeaders(authorize));
		} else {
			headers = getCommonRequestHeaders(authorize);
		}

		return headers;
	}
}
