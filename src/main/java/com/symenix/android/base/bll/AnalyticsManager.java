/*
 * Sends the app's analytics to one of two event services, chosen by config flag 1011: Segment when
 * it is true, Flurry when it is false. It can also report to Branch when flag 1019 is set, and it
 * holds one Google Analytics tracker for the trackGoogle* methods. init must run first. It sets up
 * the services in a fixed order and only then marks the manager ready; the user, lifecycle and
 * recordEvent methods silently do nothing until then. The Google methods skip that flag check and
 * use mTracker directly, so they need init or getDefaultTracker to have already set it.
 */
package com.symenix.android.base.bll;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.segment.android.Analytics;
import com.segment.android.models.Options;
import com.segment.android.models.Props;
import com.segment.android.models.Traits;

import io.branch.referral.Branch;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A single-constant enum gives one process-wide instance, so the tracker, the ready flag and the
 * school code are shared by every caller.
 */
public enum AnalyticsManager {
    Instance;

    /**
     * Google Analytics tracker
     */
    public Tracker mTracker;
    /**
     * Set true only as the last step of init and never reset here, so a failure earlier in init
     * leaves every gated method a no-op.
     */
    private boolean mInitialized = false;
    // LogTag
    private final String mLogTag = "ANALYTICS_MGR";

	public String cbsSchoolCode = "";
	/**
	 * Captured on the first call to getDefaultTracker; later calls reuse mTracker and leave this
	 * field unchanged.
	 */
	GoogleAnalytics analytics;

    /**
     * Synchronized on the same monitor as getDefaultTracker, so concurrent calls cannot create two
     * trackers. Segment and Flurry are exclusive, chosen by the same flag the record methods check
     * later.
     */
    synchronized public void init(Context context) {

        // First begin with setting up segment.io if enabled
        if (Config.Instance.getConfigBoolVal(1011)) {
            // Runs before Analytics.getOptions() so the debug log below shows the options just
            // applied.
            configureSegmentIO(context);

            com.segment.android.Config segmentConfig = Analytics.getOptions();
            Logger.d(mLogTag,  String.format("Segment.io initialized. Write Key[%s], Debug[%s], FlushAt[%d], FlushAfter[%d], MaxQueueSize[%d], SettingsCacheExpiry[%d]",
                    Analytics.getWriteKey(), String.valueOf(segmentConfig.isDebug()), segmentConfig.getFlushAt(), segmentConfig.getFlushAfter(), segmentConfig.getMaxQueueSize(), segmentConfig.getSettingsCacheExpiry()));
        } else {
            // Init Flurry analytics if we are not using segment.io
            FlurryAgent.init(context, Config.Instance.getConfigStrVal(28));
            FlurryAgent.setLogEnabled(false);
            // Flurry events are tagged with the application's version name.
            FlurryAgent.setVersionName(BaseApplication.theInstance().getAppVersionName());
            Logger.d(mLogTag, "Initialized Flurry analytics.");
        }

        // If Branch.io is enabled, initialize and setup
        if (Config.Instance.getConfigBoolVal(1019)) {
            try {
                // Creates the Branch instance from the application object, not the passed context.
                // The catch lets init still create the Google tracker and set mInitialized if
                // Branch fails.
                Branch.getAutoInstance(BaseApplication.theInstance());
                // Read only for the log line; an empty key is logged with a warning text instead
                // of failing.
                String branchIOKey = BaseApplication.theInstance().getAppMetadata("io.branch.sdk.BranchKey");
                Logger.d(mLogTag, String.format("Initialized Branch.io SDK. Branch Key:[%s]", (TextUtils.isEmpty(branchIOKey) ? "Branch Key is EMPTY !!!" : branchIOKey)));
            } catch (Exception e) {
                Logger.e(mLogTag, "Exception Initializing Branch.io SDK.");
                Logger.logException(mLogTag, e);
            }
        }
        
		// When mTracker is already set, getDefaultTracker returns it unchanged, so repeated init
		// calls keep the same tracker.
		mTracker = getDefaultTracker(context);

        mInitialized = true;
    }
	
  /**
   * Stores the code as given; null is accepted.
   */
  public void setCBSSchoolCode(String code){
	  cbsSchoolCode=code;
  }

    /**
     * Creates the tracker lazily on first call, using the property id from config 65, and returns
     * the same instance afterwards. Exception reporting and advertising-id collection are enabled
     * only at creation.
     */
    public synchronized Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
        	
            analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(Config.Instance.getConfigStrVal(65));
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    /**
     * authInfo must be non-null once initialized, since its fields are read on every path. On the
     * Segment path the user is identified even with an empty id; on the Flurry path an empty or
     * null id is skipped.
     */
    public void registerUser(AuthInfo authInfo, boolean isAnonymousUser) {
        if (mInitialized) {
            // Identify the user with the active analytics service.
            if (Config.Instance.getConfigBoolVal(1011)) {
                Traits user = new Traits();
                // Add the user ID.
                user.put("teamappuserid", authInfo.id);
                user.put("authSrc", authInfo.authSource);

                // The same id serves as the Segment user id and as the teamappuserid trait, with
                // authSrc as a second trait.
                Analytics.identify(authInfo.id, user);
            } else {
                if (!TextUtils.isEmpty(authInfo.id)) {
                    FlurryAgent.setUserId(authInfo.id);
                }
            }

            // Anonymous users are never given a Branch identity, though they are still identified
            // with Segment or Flurry above.
            if (Config.Instance.getConfigBoolVal(1019) && !isAnonymousUser) {
                try {
                    Branch.getInstance().setIdentity(authInfo.id);
                    Logger.d(mLogTag, "Set user identity for Branch.io: " + authInfo.id);
                } catch (Exception e) {
                    Logger.e(mLogTag, "Exception setting user identity for Branch.io");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Only takes effect on the Flurry path; with Segment enabled the age is dropped.
     */
    public void setUserAge(int userAge) {
        if (mInitialized) {
            if (!Config.Instance.getConfigBoolVal(1011)) {
                try {
                    FlurryAgent.setAge(userAge);
                    Logger.d(mLogTag, String.format("Set user's age to %d in Flurry.", userAge));
                } catch (Exception e) {
                    Logger.e(mLogTag, "Exception setting age in Flurry.");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Clears only the Branch identity; nothing is reset in Segment or Flurry here.
     */
    public void logoutUser() {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(1019)) {
                try {
                    Branch.getInstance().logout();
                    Logger.d(mLogTag, "Logged user out from Branch.io.");
                } catch (Exception e) {
                    Logger.e(mLogTag, "Exception logging user out from Branch.io");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Re-applies the Segment configuration with each created activity as the context; on the
     * Flurry path nothing happens.
     */
    public void activityCreated(Activity activity) {
        if (mInitialized) {
            // if Segment IO is enabled, call configureSegmentIO to initialize
            if (Config.Instance.getConfigBoolVal(1011)) {
                configureSegmentIO(activity);
            }
        }
    }

    public void activityStarted(Activity activity) {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(1011)) {
                Analytics.activityStart(activity);
            } else {
                // If Flurry Analytics is to be used for older android versions and we are not using Segment.io
                if (Build.VERSION.SDK_INT < 14) {
                    FlurryAgent.onStartSession(activity);
                }
            }
        }
    }

    public void activityStopped(Activity activity) {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(1011)) {
                Analytics.activityStop(activity);
            } else {
                // If Flurry Analytics is to be used for older android versions and we are not using Segment.io
                if (Build.VERSION.SDK_INT < 14) {
                    FlurryAgent.onEndSession(activity);
                }
            }
        }
    }

    /**
     * The cast picks recordEvent(event, String); a bare null would match both the String and the
     * Map overloads and fail to compile.
     */
    public void recordEvent(AnalyticsEvent event) {
        if (mInitialized) {
            recordEvent(event, (String) null); // Cast as String so it can get delegated to the proper method
        }
    }

    public void recordEvent(AnalyticsEvent event, String eventLabel) {
        if (mInitialized) {
            recordEvent(event, eventLabel, null);
        }
    }

    /**
     * Has no ready check of its own; the three-argument overload it calls does it.
     */
    public void recordEvent(AnalyticsEvent event, Map<AnalyticsEventProperty, String> properties) {
        recordEvent(event, null, properties);
    }

    public void recordEvent(AnalyticsEvent event, String eventLabel, Map<AnalyticsEventProperty, String> properties) {
        if (mInitialized) {
            // The label is appended with no separator. If event.toString() returns "Play" and the
            // label is "Home", the name is "PlayHome"; a null label leaves just "Play".
            String eventMetricString = event.toString() + (eventLabel == null ? "" : eventLabel);

            // Branch actions are only reported on the Flurry path; Segment events never reach
            // Branch.
            if (Config.Instance.getConfigBoolVal(1011)) {
                recordSegmentIOAnalytics(eventMetricString, properties);
            } else {
                recordFlurryAnalytics(eventMetricString, properties);

                // branch.io event reporting
                if (Config.Instance.getConfigBoolVal(1019)) {
                    try {
                        // Flurry has already recorded the event, so a Branch failure only loses
                        // the Branch action; the stack trace is not logged.
                        Branch.getInstance(BaseApplication.theInstance()).userCompletedAction(eventMetricString);
                    } catch (Exception e) {
                        Logger.e(mLogTag, "Exception reporting Branch.io event");
                    }
                }
            }
        }
    }

    /**
     * Same routing as the enum overload, but the caller supplies the raw event name.
     */
    public void recordEvent(String event, String eventLabel, Map<AnalyticsEventProperty, String> properties) {
        if (mInitialized) {
            String eventMetricString = event + (eventLabel == null ? "" : eventLabel);

            if (Config.Instance.getConfigBoolVal(1011)) {
                recordSegmentIOAnalytics(eventMetricString, properties);
            } else {
                recordFlurryAnalytics(eventMetricString, properties);

                if (Config.Instance.getConfigBoolVal(1019)) {
                    try {
                        Branch.getInstance(BaseApplication.theInstance()).userCompletedAction(eventMetricString);
                    } catch (Exception e) {
                        Logger.e(mLogTag, "Exception reporting Branch.io event");
                    }
                }
            }
        }
    }

    /**
     * Public and unguarded, so calling it directly skips the ready check. Keys become their
     * toString() form and entries with null or empty values are dropped.
     */
    public void recordFlurryAnalytics(String eventName, Map<AnalyticsEventProperty, String> propertyMap) {
        Map<String, String> properties = null;
        if (propertyMap != null && !propertyMap.isEmpty()) {
            // Init our eventParams map.
            properties = new HashMap<String, String>();

            // Convert our map of params for an event to string based.
            for (AnalyticsEventProperty key : propertyMap.keySet()) {
                String val = propertyMap.get(key);
                if (!TextUtils.isEmpty(val)) {
                    properties.put(key.toString(), val);
                }
            }
        }

        // Assume it was recorded
        FlurryEventRecordStatus retVal = FlurryEventRecordStatus.kFlurryEventRecorded;

        // Post the event with params only if there are any
        if (properties != null && properties.size() != 0) {
            // Record the event in flurry
            retVal = FlurryAgent.logEvent(eventName, properties);
            // Logs the converted map, so dropped empty values do not appear.
            Logger.d(mLogTag, String.format("FlurryAgent LogEvent[%s] - %s", eventName, properties.toString()));

            // Only the parameterised call's status is checked.
            if (retVal != FlurryEventRecordStatus.kFlurryEventRecorded) {
                Logger.e(mLogTag, String.format("Error in FlurryAgent LogEvent[%s] - %s", eventName, retVal.toString()));
            }
        } else {
            // Reached when no map was given or every value was empty; this call's status is
            // ignored.
            FlurryAgent.logEvent(eventName);
        }
    }

    /**
     * With no map or an empty map the event is tracked with null properties. If every value is
     * empty, an empty Props object is sent instead.
     */
    private void recordSegmentIOAnalytics(String eventName, Map<AnalyticsEventProperty, String> propertyMap) {
        Props properties = null;
        if (propertyMap != null && !propertyMap.isEmpty()) {
            // Init our eventParams map.
            properties = new Props();

            // Convert our map of params for an event to string based.
            for (AnalyticsEventProperty key : propertyMap.keySet()) {
                String val = propertyMap.get(key);
                if (!TextUtils.isEmpty(val)) {
                    properties.put(key.toString(), val);
                }
            }
        }

        // The timestamp is the current time when this runs, not when Segment flushes its queue.
        Analytics.track(eventName, properties, new Options().setTimestamp(Calendar.getInstance()));
    }

    /**
     * Debug mode comes from config 203, the flush threshold from config 204, and the write key
     * from config 4. It runs from init and from activityCreated.
     */
    private void configureSegmentIO(Context context) {
        com.segment.android.Config segmentConfigOptions = new com.segment.android.Config();

        //Setup whether we are in debug mode or not
        segmentConfigOptions.setDebug(Config.Instance.getConfigBoolVal(203));

        // Number of queued events that triggers a flush.
        segmentConfigOptions.setFlushAt(Config.Instance.getConfigIntVal(204));

        // Setup segment.io initialization.
        Analytics.onCreate(context, Config.Instance.getConfigStrVal(4), segmentConfigOptions);
    }
    
    /* Google Analytics event tracking*/
	
	public void trackGoogleEvent(String category, String action, String label, int dimensionIdx, String dimensionValue, boolean nInteraction){
	 // Build and send an Event.
		mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory(category)
		    .setAction(action)
		    .setLabel(label)
		    .setCustomDimension(dimensionIdx, dimensionValue)
		    .setNonInteraction(nInteraction)
		    .build());
		
		// %s prints nInteraction as true or false.
		Logger.d(mLogTag,  String.format("Google Analytics Category[%s] Action[%s] Label[%s] DimensionInt[%d] DimensionStr[%s] nonInteraction[%s]", category, action,label, dimensionIdx, dimensionValue,nInteraction));
	}
	
	/**
	 * Same hit as above without setting non-interaction, so the builder's default applies.
	 */
	public void trackGoogleEvent(String category, String action, String label, int dimensionIdx, String dimensionValue){
			// Build and send an Event.
			mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(category)
			    .setAction(action)
			    .setLabel(label)
			    .setCustomDimension(dimensionIdx, dimensionValue)
			    .build());
			Logger.d(mLogTag,  String.format("Google Analytics Category[%s] Action[%s] Label[%s] DimensionInt[%d] DimensionStr[%s]", category, action,label, dimensionIdx, dimensionValue));
	}
	
	/**
	 * Sends no custom dimension, only category, action, label and the non-interaction flag.
	 */
	public void trackGoogleEvent(String category, String action, String label, boolean nInteraction){
		// Build and send an Event.
			mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(category)
			    .setAction(action)
			    .setLabel(label)
			    .setNonInteraction(nInteraction)
			    .build());
			Logger.d(mLogTag,  String.format("Google Analytics Category[%s] Action[%s] Label[%s] nonInteraction[%s]", category, action,label,nInteraction));
	}
	
	/**
	 * Fills custom dimensions 1 to 9 in a fixed order, so callers must match the index each value
	 * is sent under.
	 */
	public void trackGoogleEvent(String event_category, String event_action, String event_label, String city, String video_sponsor, String content_genre, 
			                      String network_affiliate, String video_type, int loginState,
			                      boolean pref_status, String mediaId, String eventTag){
		// loginState 1, 2 and 3 map to three user-state labels; any other value sends an empty
		// string as dimension 6.
		String userState="";
    	if(loginState==1)
    		userState="Registered User";
    	else if(loginState==2)
    		userState="Anonymous User";
    	else if(loginState==3)
    		userState="College Sports Live User";
		// Build and send an Event.
			mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(event_category)
			    .setAction(event_action)
			    .setLabel(event_label)
			    .setCustomDimension(1, city)
			    .setCustomDimension(2, video_sponsor)
			    .setCustomDimension(3, content_genre)
			    .setCustomDimension(4, network_affiliate)
			    .setCustomDimension(5, video_type)
			    .setCustomDimension(6, userState)
			    .setCustomDimension(7, String.valueOf(pref_status))
			    .setCustomDimension(8, mediaId)
			    .setCustomDimension(9, eventTag)
			    .build());
			// Only category, action and label are logged, not the nine dimensions.
			Logger.d(mLogTag,  String.format("Google Analytics Category[%s] Action[%s] Label[%s]", event_category, event_action,event_label));
	}
	
	/**
	 * Adds a numeric event value to the single-dimension hit; %d formats the long directly.
	 */
	public void trackGoogleEventWithValue(String category, String action, String label, long value, int dimensionIdx, String dimensionValue, boolean nInteraction){
		 // Build and send an Event.
			mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(category)
			    .setAction(action)
			    .setLabel(label)
			    .setValue(value)
			    .setCustomDimension(dimensionIdx, dimensionValue)
			    .setNonInteraction(nInteraction)
			    .build());
			
			Logger.d(mLogTag,  String.format("Google Analytics Category[%s] Action[%s] Label[%s] Value[%d] DimensionInt[%d] DimensionStr[%s] nonInteraction[%s]", category, action,label, value, dimensionIdx, dimensionValue,nInteraction));
	}

    /**
     * Does nothing unless config 1018 is true. setScreenName stays on the tracker, so later hits
     * from it carry this screen name too.
     */
    public void trackAnalyticsScreenView(String screenname, Context ctx) {
        if (Config.Instance.getConfigBoolVal(1018)) {
            // Send a screen view.
            mTracker.setScreenName(screenname);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Logger.d(mLogTag, String.format("Google Analytics Setting Screen Name[%s]", screenname));
        }
    }

    /**
     * A null exception is ignored. The description comes from the current thread's name and the
     * exception, and the hit is always marked non-fatal.
     */
    public void trackException(Exception e, Context ctx) {
        if (e != null) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(ctx, null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }
}
