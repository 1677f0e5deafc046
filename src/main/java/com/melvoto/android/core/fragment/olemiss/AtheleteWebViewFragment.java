/*
 * Shows a web page inside the profile webview layout, taking its URL from the "url" fragment
 * argument. It overrides showProgressAnimation with an empty body, so this class shows no progress
 * indicator.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.WebViewFragment;

public class AtheleteWebViewFragment extends WebViewFragment{
	
	public static final String WEB_URL = "url";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_webview, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	protected String getRequestUrl() {
		// Returns null when there are no arguments or the "url" key is absent.
		return (getArguments() != null && getArguments().containsKey(WEB_URL)) ? getArguments().getString(WEB_URL) : null;
	}

	/**
	 * The empty body makes progress calls from the base class do nothing here.
	 */
	@Override
	protected void showProgressAnimation(boolean show) {
		
	}

}
