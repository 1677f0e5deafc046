/*
 * Receives push events from the Urban Airship intent receiver and logs them; for received and
 * opened notifications it records an analytics event when config flag 1010 is on and a Google
 * Analytics event every time. Received and background pushes both go through handlePushMessage,
 * which cancels the notification remembered in the static mLastNotificationID and logs the
 * payload's id, model definition and silent flag. Only onPushReceived stores a new ID, and it does
 * so after handlePushMessage, so each received push cancels the one before it.
 */
package com.symenix.android.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationReceiver extends BaseIntentReceiver {

    private static String mLogTag = "PUSH_NOTIFICATION_RECEIVER";
    /**
     * Static, so shared by every receiver instance; -1 means no notification is remembered.
     */
    static int mLastNotificationID = -1;

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Logger.d(mLogTag, "Channel registration updated. Channel Id:" + channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Logger.d(mLogTag, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Logger.d(mLogTag, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);

        if(Config.Instance.getConfigBoolVal(1010)){
            Map<AnalyticsEventProperty, String> props = new HashMap<AnalyticsEventProperty, String>();
            props.put(AnalyticsEventProperty.action,"RECEIVE");
            props.put(AnalyticsEventProperty.msg, message.getAlert());
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_RECEIVED, props);
        }
        //Google Analytics
        AnalyticsManager.Instance.trackGoogleEventWithValue("Push Notifications", " Notification Recieved", message.getAlert(), notificationId, 0, "", true);

        // Must run before the assignment below: it cancels the previously stored ID, and assigning
        // first would make it cancel the notification just posted.
        handlePushMessage(context, message, false);
        //Keep track of last notification displayed
	    mLastNotificationID = notificationId;
    }
    
    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        Logger.d(mLogTag, "Received background push message: " + message);
	    // Background pushes also clear the remembered notification but store none of their own,
	    // since no notification ID is passed here.
	    handlePushMessage(context, message, true);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Logger.d(mLogTag, "User clicked notification. Alert: " + message.getAlert());

        if(Config.Instance.getConfigBoolVal(1010)){
            Map<AnalyticsEventProperty, String> props = new HashMap<AnalyticsEventProperty, String>();
            props.put(AnalyticsEventProperty.action,"OPEN");
            props.put(AnalyticsEventProperty.msg, message.getAlert());
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_OPENED, props);
        }
        //Google Analytics
        AnalyticsManager.Instance.trackGoogleEventWithValue("Push Notifications", "Notification Opened", message.getAlert(), notificationId, 0, "", false);

        // Returns false here and in onNotificationActionOpened; neither handler starts anything
        // itself.
        return false;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message,
                                                 int notificationId, String buttonId, boolean isForeground) {
        Logger.d(mLogTag, "User clicked notification button. Button ID: " + buttonId  + " Alert: " + message.getAlert());
        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
        Logger.d(mLogTag, "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
    }

	/**
	 * Cancels the last displayed notification and logs the push message details.
	 *
	 * @param context Application Context
	 * @param message Push Message
	 * @param background Whether the push was received in the background
	 */
	private void handlePushMessage(Context context, PushMessage message, boolean background){


		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// -1 skips the cancel, so the first push after the process starts, or after a clear,
		// cancels nothing.
		if (mLastNotificationID != -1)
		{
			try
			{
				nm.cancel(mLastNotificationID);
				mLastNotificationID = -1;
			}
			catch(Exception e)
			{
				// The ID is still set when logged, so the message shows which cancel failed; it is
				// reset afterwards so a failing ID is not retried on the next push.
				Logger.d(mLogTag, String.format("Error deleting last push message: id:%d", mLastNotificationID));
				Logger.logException(mLogTag, e);
				mLastNotificationID = -1;
			}
		}

			// Bundle.getString returns null for missing keys and getBoolean returns false, so a
			// payload without these extras logs NULL, NULL and false.
			Bundle extras = message.getPushBundle(); 
			String id = null;
			String modelId = null;
			id = extras.getString("id");
			modelId = extras.getString("modelDefinitionID");
			boolean isSilent = extras.getBoolean("isSilent");
			Logger.d(mLogTag, String.format("Received push message: id:%s, modelDefId:%s, isSilent:%s, isBackgroundPush:%s",
				id == null? "NULL" : id, modelId == null? "NULL" : modelId, isSilent, background));

	}

}
