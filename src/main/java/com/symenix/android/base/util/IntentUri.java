/*
 * Reads the host, path segments and query parameters from the data URI of an Intent. The URI is
 * taken from the intent once at construction and can be replaced by setUri. Every accessor treats
 * a null URI as not launched by a URI and returns null or false.
 */
package com.symenix.android.base.util;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class IntentUri {
	private Intent mIntent;
	private Uri mUri;
	
	public IntentUri(Intent intent) {
		mIntent = intent;
		mUri = mIntent.getData();
	}
	
	public String getHost() {
		if (mUri == null)
			return null;
		return mUri.getHost();
	}
	
	public List<String> getSegments() {
		if (!launchedByUri())
			return null;
		return mUri.getPathSegments();
	}
	
	public String getLastSegment() {
		if (!launchedByUri())
			return null;
		return mUri.getLastPathSegment();
	}
	
	/**
	 * Exact, case-sensitive comparison against the decoded path segments.
	 */
	public boolean containsSegment(String segmentName) {
		if (!launchedByUri())
			return false;
		
		boolean segmentFound = false;
		List<String> pathSegments = mUri.getPathSegments();
		for (String segment : pathSegments) {
			if (segment.equals(segmentName)) {
				segmentFound = true;
				break;
			}
		}
		
		return segmentFound;
	}
	
	public String getParameter(String name) {
		if (!launchedByUri()) {
			return null;
		}
		
		// The value comes back decoded; for a repeated key, only the first value is returned.
		return mUri.getQueryParameter(name);
	}
	
	public boolean launchedByUri() {
		return mUri != null;
	}
	
	@Override
	public String toString() {
		// Returns null rather than a string when there is no URI.
		if (mUri == null)
			return null;
		return mUri.toString();
	}
	
	/**
	 * Passing null makes launchedByUri and every accessor report no URI.
	 */
	public void setUri(Uri uri) {
		mUri = uri;
	}
}
