/*
 * Tracks which geofences the device is inside as a most-recent-first stack of fence ids. It
 * persists that stack, the user's proximity permission and the location-services state in
 * preferences, and sends a delayed local broadcast when they change. Fence visits, permission
 * toggles and location toggles each update and save state, then call scheduleGeoEvent. That
 * restarts a single pending handler message, so a burst of changes yields one broadcast. Proximity
 * runs through either a Lemon helper or a Gimbal manager, as the application chooses. start must
 * run before the stack and handler exist, and several entry points call it first.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.LemonHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.gimbal.helper.GimbalManager;
import com.symenix.android.lemon.helper.ZDAHelper;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.PreferencesManager;

import java.util.Stack;

public enum GeoManager implements GeoHelper
{
	Instance;
	//
	// Initialization methods
	//
	public void initialize(Context context)
	{
		// Persisted flags are read first so the SDK is only brought up when the user has permitted
		// proximity services; on the Gimbal path that check happens inside initGimbalSDK.
		mAppContext = context;
		loadGeoInfo();
		if (CoreApplication.getInstance().usingLemonSDK())
		{
			if (doesUserWantProximityServices())
				initLemonSDK();
		}
		else
		{
				initGimbalSDK(context);
		}
	}

	/**
	 * Runs once: creates the broadcast handler, bound to the calling thread's Looper, and an empty
	 * stack, then restores saved state into it.
	 */
	@Override
	public synchronized void start()
	{
		if (!isStarted())
		{
			Logger.d(mLogTag, "Geo Manager Starting...");

			mBroadcastHandler = new BroadcastHandler();
			mGeoStack = new GeoStack();
			load();
			setStarted();
		}
	}

	public GeoManager.GeoStack createGeoStack()
	{
		return new GeoStack();
	}

	//
	//	GeoHelper Interface Implementation
	//

	@Override
	public synchronized boolean doesUserWantProximityServices()
	{
		return mGeoPermitted;
	}

	@Override
	public void enableGeo(Context context)
	{
		// Permission is saved before the SDK is touched; a broadcast is scheduled only when fences
		// are already held.
		saveGeoPermission(true);

		if (CoreApplication.getInstance().usingLemonSDK())
		{
			initLemonSDK();
		}
		else
		{

			mGimbalHelper.enable(context);

			if (haveFences())
			{
				scheduleGeoEvent();
			}

		}
	}

	@Override
	public void disableGeo(Context context)
	{
		saveGeoPermission(false);
		if (CoreApplication.getInstance().usingLemonSDK())
		{
			uninitLemonSDK();
		}
		else
		{
			mGimbalHelper.disable(context);

			if (haveFences())
			{
				scheduleGeoEvent();
			}
		}
	}

	@Override
	public boolean insideGeoFence()
	{
		start(); // just in case
		return haveFences();
	}

	@Override
	public LemonHelper getLemonHelper()
	{
		return new ZDAHelper();
	}

	@Override
	public String getLemonSDKAPIKey()
	{
		return Config.Instance.getConfigStrVal(40);
	}
	@Override
	public String getLemonSDKPassword()
	{
		return Config.Instance.getConfigStrVal(41);
	}

	/**
	 * Returns null unless started, permitted and location services are on; otherwise a clone, so
	 * later pushes and pops do not alter the caller's copy.
	 */
	public GeoStack getGeoTargets()
	{
		// clone the geo stack so callers get a snapshot of the targets available at this moment.

		return (!isStarted() || !doesUserWantProximityServices() || !areGeoLocationServicesEnabled()) ? null : (GeoStack) getGeoIDs().clone();
	}

	/**
	 * With stack "9,5", entering 5 gives "5,9" and leaving 9 gives "5".
	 */
	@Override
	public void handleVisit(long fenceId, boolean inside)
	{
		start();

		// if we're entering the fence the retrieve the stack with the new entry.
		// if we're leaving the fence then retrieve the stack with this entry removed.
		String newGeoStr = inside ? addGeoID(fenceId) : removeGeoID(fenceId);

		// if the stack's changed then save the new stack and schedule a geo broadcast.
		evaluateGeo(newGeoStr);
	}

	@Override
	public void onLocationServicesAvailablity(boolean enabled)
	{
		start();

		// Nothing is saved or broadcast when the reported state matches the stored one.
		boolean changed = areGeoLocationServicesEnabled() != enabled;

		if (changed)
		{
			Logger.e(mLogTag, String.format("Location services are %s available...", enabled ? "now" : "NOT"));

			saveGeoLocationsEnabled(enabled);

			if (haveFences())
			{
				scheduleGeoEvent();
			}
		}
	}

	private synchronized boolean haveFences()
	{
		return mGeoStack != null && !mGeoStack.isEmpty();
	}


	private void initLemonSDK() {
		if (mLemonHelper == null) {
			GeoHelper geoHelper = CoreApplication.theInstance().getGeoHelper();
			mLemonHelper = geoHelper.getLemonHelper();
		}
		mLemonHelper.initialize(mAppContext);
	}
	private void uninitLemonSDK() {
		if (mLemonHelper != null) {
			mLemonHelper.unInitialize();
		}
	}

	private void initGimbalSDK(Context context)
	{

		if (mGimbalHelper == null)
		{
			mGimbalHelper = new GimbalManager();
		}

		if (doesUserWantProximityServices())
			enableGeo(context);
	}

	/**
	 * Comparing serialised strings skips saving and broadcasting when a visit leaves the stack
	 * unchanged, e.g. re-entering the fence already on top.
	 */
	private void evaluateGeo(String newGeoStr)
	{
		if (!newGeoStr.equals(mGeoStr))
		{
			saveGeo(newGeoStr);

			scheduleGeoEvent();
		}
	}

	private void scheduleGeoEvent()
	{
		// Restarts the single pending broadcast with the configured delay, so several changes
		// within that window produce one GEO_UPDATE broadcast.
		int delay = Config.Instance.getConfigIntVal(206);

		Logger.d(mLogTag, String.format("Broadcasting Geo Event in %d ms...", delay));

		mBroadcastHandler.scheduleGeoBroadcast(delay);
	}

	//
	// persistence and init methods
	//

	private synchronized void load()
	{
		Logger.d(mLogTag, "Initializing Geo Manager...");

		loadGeoInfo();

		// if they're not permitted then reset geo ids

		if (!mGeoPermitted && !TextUtils.isEmpty(mGeoStr))
		{
			// Clearing yields "", which differs from the non-empty stored string, so the empty
			// stack is saved and a broadcast scheduled.
			evaluateGeo(clearGeoIDs());
		}
	}

	private void loadGeoInfo()
	{
		try
		{
			mGeoPermitted = PreferencesManager.Instance.retrieveValue(Boolean.class, prefFile, GEO_PERMITTED, false);
			if (!CoreApplication.getInstance().usingLemonSDK())
			{
				mGeoLocationsEnabled = PreferencesManager.Instance.retrieveValue(Boolean.class, prefFile, GEO_LOCATION_SERVICES_ENABLED, true);
				mGeoStr = PreferencesManager.Instance.retrieveValue(String.class, prefFile, GEO_IDS, "");
				if (!TextUtils.isEmpty(mGeoStr))
				{
					// The saved string is top first, so ids are pushed from last to first to
					// rebuild the same order: "9,5" pushes 5 then 9, leaving 9 on top. Ids that
					// fail to parse are logged and skipped.
					String[] geoIds = mGeoStr.split(",");

					String cur;

					for (int i = geoIds.length; i > 0; i--)
					{
						cur = geoIds[i - 1];

						try
						{
							addGeoID(Long.valueOf(cur));
						}
						catch (NumberFormatException nfe)
						{
							Logger.e(mLogTag, "Error - Invalid Geo ID found");
						}
					}

				}

			}
		}
		catch (Exception e)
		{
			// Any other failure is only logged; fields keep whatever was read before it.
			Logger.e(mLogTag, "Exception while loading Geo IDs.");

		}


	}

	private void saveGeo(String geoStr)
	{
		mGeoStr = geoStr;

		PreferencesManager.Instance.storeKeyValue(String.class, prefFile, GEO_IDS, mGeoStr);
	}

	private synchronized void saveGeoPermission(boolean do_or_dont)
	{
		mGeoPermitted = do_or_dont;

		PreferencesManager.Instance.storeKeyValue(Boolean.class, prefFile, GEO_PERMITTED, mGeoPermitted);
	}

	private synchronized void saveGeoLocationsEnabled(boolean do_or_dont)
	{
		mGeoLocationsEnabled = do_or_dont;

		PreferencesManager.Instance.storeKeyValue(Boolean.class, prefFile, GEO_LOCATION_SERVICES_ENABLED, mGeoLocationsEnabled);
	}


	private synchronized boolean areGeoLocationServicesEnabled()
	{
		return mGeoLocationsEnabled;
	}


	//
	//	simple getters
	//

	private synchronized boolean isStarted()
	{
		return mStarted;
	}

	//
	// simple setters
	//

	private synchronized void setStarted()
	{
		mStarted = true;
	}

	
	//
	// geo stack interface
	//

	private synchronized GeoStack getGeoIDs()
	{
		return mGeoStack;
	}

	/**
	 * Moving an existing id to the top instead of pushing a second copy keeps each id in the stack
	 * at most once.
	 */
	private synchronized String addGeoID(long id)
	{
		// if this id is on the geo id stack then if exists already remove it....

		if (mGeoStack.contains(id))
		{
			mGeoStack.remove(id);
		}

		// add this geo id as the top level stack entry...

		mGeoStack.push(id);

		// return the string equivalen of the stack to the caller...

		return mGeoStack.toString();
	}

	/**
	 * The long is boxed, so Stack.remove(Object) removes by value rather than by index.
	 */
	private synchronized String removeGeoID(long id)
	{
		// remove it if it's in there. if not, nothing happens.

		mGeoStack.remove(id);

		// return the string equivalent of the stack to the caller...

		return mGeoStack.toString();
	}

	/**
	 * "" matches what GeoStack.toString returns for an empty stack.
	 */
	private synchronized String clearGeoIDs()
	{
		mGeoStack.removeAllElements();

		return "";
	}


	//
	// private variables
	//

	private static String mLogTag = "GEO_MGR";

	/**
	 * Computed when the enum is initialised, so the application instance must already exist the
	 * first time GeoManager is touched.
	 */
	public static final String GEO_UPDATE = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".GEO_ACTION_UPDATE";

	private boolean mStarted = false;

	private Context mAppContext;

	private final String GEO_IDS = "geoids";
	private final String GEO_PERMITTED = "geopermitted";

	private final String GEO_LOCATION_SERVICES_ENABLED = "locationenabled";

	private String mGeoStr;

	private boolean mGeoPermitted = false;
	private boolean mGeoLocationsEnabled = true;

	private GeoStack mGeoStack;

	private BroadcastHandler mBroadcastHandler;

	private LemonHelper mLemonHelper = null;
	private GimbalManager mGimbalHelper = null;

	/**
	 * Preferences file holding the three keys above.
	 */
	final String prefFile = "GeoConfig";
	
	/**
	 * Message 1 carries no data; handling it only sends the GEO_UPDATE local broadcast.
	 */
	class BroadcastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Intent i = new Intent(GEO_UPDATE);
			CoreApplication.getInstance().localBroadcast(i);
			
			super.handleMessage(msg);
		}

		public void scheduleGeoBroadcast(int schedule)
		{
			Message m = new Message();
			m.what = 1;

			// Removing any queued message 1 first turns a repeat call into a restart of the timer
			// rather than a second broadcast.
			cancelPendingGeoBroadcasts();

			mBroadcastHandler.sendMessageDelayed(m, schedule);
		}

		public void cancelPendingGeoBroadcasts()
		{
			if (mBroadcastHandler.hasMessages(1))
			{
				mBroadcastHandler.removeMessages(1);
			}
		}

	}

	public class GeoStack extends Stack<Long>
	{
		@Override
		public String toString()
		{
			// Popping a clone leaves the live stack untouched; output is top first and
			// comma-separated, e.g. pushing 5 then 9 gives "9,5".
			GeoStack stack = (GeoStack) clone();

			StringBuilder sb = new StringBuilder();

			while (!stack.isEmpty())
				sb.append(stack.pop()).append(',');

			// The empty check is needed because trimming the trailing comma of an empty builder
			// would call substring(0, -1) and throw.
			return size() == 0 ? "" : sb.substring(0, sb.length() - 1).toString();
		}
	}

}
