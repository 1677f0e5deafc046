/*
 * Base Android service that makes sure the shared application object is initialized before any
 * subclass code runs.
 */
package com.symenix.android.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symenix.android.base.app.BaseApplication;

public class ServiceBase extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		if (!BaseApplication.theInstance().isInitialized()) {
			BaseApplication.theInstance().initialize();
		}
	}

	@Override
	public IBinder onBind(Intent i) {
		// A null binder means clients can't bind; subclasses that support binding must override
		// this.
		return null;
	}
}
