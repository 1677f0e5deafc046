package com.symenix.android.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.symenix.android.base.sal.GsonRequest;
import com.symenix.android.base.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Owns the app's Volley request queue and builds request URLs.
 */
public class HttpHelper
{
    private static final String mLogTag = "HTTP_HELPER";

    /**
     * Null until init runs; the queue methods assume init has already been called.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Creates the request queue; must run before any request is queued.
     */
    public static void init(Context context)
    {
        // Only the first call creates the queue; the application context keeps it from holding on
        // to an activity.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Queues a request whose body is the JSON of requestData (no body when null), parsing the
     * response JSON into responseClass. GET when there is no body, POST otherwise.
     */
    public static <R, T> void queueJsonRequest(String url, Class<R> requestClass, Map<String, String> headers, R requestData,
                                               Class<T> responseClass, GsonRequest.ResponseHeaderListener headerListener,
                                               Response.Listener<T> listener, Response.ErrorListener errorListener)
            throws MalformedURLException
    {
        // The URL is built only to throw MalformedURLException before anything is queued, and is
        // then discarded.
        new URL(url);
        try
        {
            // A null requestData means no body, so the request goes out as GET.
            int method = (requestData == null) ? Request.Method.GET : Request.Method.POST;
            mRequestQueue.add(new GsonRequest<R, T>(method, url, requestClass, headers, requestData, responseClass,
                    headerListener, listener, errorListener));
        }
        catch (IOException e)
        {
            // A failure while building the request reaches errorListener as a VolleyError rather
            // than being thrown.
            reportRequestError(e, errorListener);
        }
    }

    /**
     * Queues a POST whose body is the given, already built, string.
     */
    public static <T> void queueSimplePostRequest(String url, Map<String, String> headers, String body, Class<T> responseClass,
                                                  GsonRequest.ResponseHeaderListener headerListener,
                                                  Response.Listener<T> listener, Response.ErrorListener errorListener)
            throws MalformedURLException
    {
        new URL(url);
        try
        {
            mRequestQueue.add(new GsonRequest<Void, T>(Request.Method.POST, url, headers, body, responseClass,
                    headerListener, listener, errorListener));
        }
        catch (IOException e)
        {
            reportRequestError(e, errorListener);
        }
    }

    /**
     * Queues a request whose response is delivered as a plain string.
     */
    public static void queueSimpleRequest(int method, String url, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener)
            throws MalformedURLException
    {
        new URL(url);
        // Apart from the URL check the string goes to Volley as is; the response is not parsed.
        mRequestQueue.add(new StringRequest(method, url, listener, errorListener));
    }

    /**
     * Builds a full URL from a path: an absolute path is returned as is, a relative one is joined
     * to baseUrl with exactly one "/" between them. Returns null when no valid URL results.
     */
    public static String getValidUrl(String path, String baseUrl)
    {
        if (TextUtils.isEmpty(path))
            return null;

        String url = path;
        // "://" marks an absolute URL, which skips baseUrl entirely.
        if (!path.contains("://"))
        {
            if (TextUtils.isEmpty(baseUrl))
                return null;
            url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            url += path.startsWith("/") ? path.substring(1) : path;
        }

        try
        {
            new URL(url);
        }
        catch (MalformedURLException e)
        {
            // A bad URL is logged and turned into null instead of being thrown.
            Logger.e(mLogTag, String.format("Invalid URL [%s]", url));
            url = null;
        }
        return url;
    }

    public static void LogHeaders(Map<String, String> headers)
    {
        Logger.d(mLogTag, getLogHeaders(headers));
    }

    /**
     * Formats the headers one "key: value" per line under a [HEADERS] line.
     */
    public static String getLogHeaders(Map<String, String> headers)
    {
        // Null headers give just "[HEADERS]".
        StringBuilder sb = new StringBuilder("[HEADERS]");
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
                sb.append(String.format("\n%s: %s", header.getKey(), header.getValue()));
        }
        return sb.toString();
    }

    private static void reportRequestError(IOException e, Response.ErrorListener errorListener)
    {
        Logger.logException(mLogTag, e);
        // With no errorListener the error is only logged.
        if (errorListener != null)
            errorListener.onErrorResponse(new VolleyError(e));
    }
}
