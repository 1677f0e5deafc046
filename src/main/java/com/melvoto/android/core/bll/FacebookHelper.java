/*
 * Holds the current and pending Facebook operation for a host activity or fragment, with empty
 * lifecycle hooks that subclasses override. Each constructor records one host, leaves the other
 * null and starts both operations at None.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class FacebookHelper {

	private SocialManager.FacebookOperation mOperation;
	/**
	 * Nothing here moves the pending operation into the current one; subclasses decide when that
	 * happens.
	 */
	private SocialManager.FacebookOperation mPendingOperation;

	private Activity mActivity;
	private Fragment mFragment;

	public FacebookHelper(Activity act) {
		mOperation = SocialManager.FacebookOperation.None;
		mPendingOperation = SocialManager.FacebookOperation.None;

		mActivity = act;
	}

	public FacebookHelper(Fragment fragment) {
		mOperation = SocialManager.FacebookOperation.None;
		mPendingOperation = SocialManager.FacebookOperation.None;

		mFragment = fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (mFragment == null)
		{
		}
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onDestroy() {

	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public SocialManager.FacebookOperation getOperation()
	{
		return mOperation;
	}

	public SocialManager.FacebookOperation getPendingOperation()
	{
		return mPendingOperation;
	}

	public void setOperation(SocialManager.FacebookOperation operation)
	{
		mOperation = operation;
	}

	public void setPendingOperation(SocialManager.FacebookOperation operation)
	{
		mPendingOperation = operation;
	}

	public void triggerStateInitialization() {

	}
}
