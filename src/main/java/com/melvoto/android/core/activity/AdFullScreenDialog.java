/*
 * Shows a full-screen ad image in a title-less dialog and closes it when the user taps the close
 * view or when a delayed handler message fires after a configured number of seconds. Both paths
 * end in onAdClosed, which cancels any pending timeout message, dismisses the dialog and reports a
 * Close action for the ad to AdManager. When config flag 1010 is on, the show, close-button and
 * timeout events are each recorded with the ad id.
 */
package com.melvoto.android.core.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdAction;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.ImageManager;

import java.util.HashMap;
import java.util.Map;

public class AdFullScreenDialog extends Dialog {
	private int mAdId;
	private String mImageUrl;
	private DialogHandler mHandler;
	private String mEventName;
	
	public AdFullScreenDialog(Context context, String imageUrl, int adId, String eventName) {
		super(context, R.style.AppDialog_AdFullScreen);
		
		mImageUrl = imageUrl;
		mAdId = adId;
		mEventName = eventName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_ad_full_screen);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        bindWidgets();
        
        mHandler = new DialogHandler();
		// Config value 506 is read as seconds and scaled to milliseconds, so 5 gives a 5000 ms
		// delay; zero or a negative value schedules nothing, leaving the close view as the only
		// path to onAdClosed.
		if (getAdDisplayPeriod() > 0) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessageDelayed(msg, getAdDisplayPeriod() * 1000);
		}

		if (Config.Instance.getConfigBoolVal(1010)) {
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			map.put(AnalyticsEventProperty.adid, String.valueOf(mAdId));
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_FS_SHOW, map);
		}
        
	}
	
    /**
     * Bind any user configurable views.
     */
    private void bindWidgets() {
        NetworkImageView mainImageView = (NetworkImageView) findViewById(R.id.mainImage);
        ImageManager.Instance.setNetworkViewImage(mImageUrl, mainImageView);
        
        View closeButton = findViewById(R.id.ivClose);
        // The close view is optional in the layout; without it only the timeout message reaches
        // onAdClosed.
        if (closeButton != null) {
        	closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    if (Config.Instance
                            .getConfigBoolVal(1010)) {
                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                        map.put(AnalyticsEventProperty.adid, String.valueOf(mAdId));
                        AnalyticsManager.Instance.recordFlurryAnalytics(
                                AnalyticsEvent.AD_FS_CLOSE.toString(), map);
                    }
                    onAdClosed();
				}
        	});
        }
    }
    
    /**
     * Get the number of seconds to display the full-screen ad.
     * @return Number of seconds
     */
    private int getAdDisplayPeriod() {
    	return Config.Instance.getConfigIntVal(506);
    }
    
    private void onAdClosed() {
    	// Removing message 1 stops a pending timeout from closing and reporting the ad a second
    	// time after the user has already tapped close.
    	mHandler.removeMessages(1);
    	dismiss();
    	
    	AdManager.Instance.reportAdActivity(mAdId, AdAction.Close, mEventName, null, null);
    }
    
	/**
	 * Created in onCreate with no looper argument, so it runs on that thread's looper; every
	 * message it receives is handled as the display timeout.
	 */
	private class DialogHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			if (Config.Instance.getConfigBoolVal(1010)) {
				Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
				map.put(AnalyticsEventProperty.adid, String.valueOf(mAdId));
				AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.AD_FS_HIDE.toString(), map);
			}
			
			onAdClosed();
			
			super.handleMessage(msg);
		}
	}
}
