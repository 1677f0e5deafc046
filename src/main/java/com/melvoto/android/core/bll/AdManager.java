/*
 * Keeps a local cache of ads in the app's content provider, hands matching ads to one page
 * registration and one ad-type registration, and queues ad activity reports for upload. A
 * registration starts a RetrieveAdsTask that reads cached rows on a background thread and delivers
 * them on the main thread. That task may start a RefreshAdsTask, which pages the full ad listing
 * from the server into the cache and then runs a further, non-refreshing read so the callbacks see
 * the new rows. Geo and Wi-Fi broadcasts re-run the read when the target list changes. Reports and
 * show-time updates are posted to a looper thread, which writes them to the database and uploads
 * stored reports in batches. init must run before any report, save or refresh, because those use
 * the thread it creates.
 */
package com.melvoto.android.core.bll;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.sal.ads.AdListingResponse;
import com.melvoto.android.core.sal.ads.AdReport;
import com.melvoto.android.core.sal.ads.AdService;
import com.melvoto.android.core.utils.DBHelper;
import com.melvoto.android.core.utils.TargetHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Single shared instance, so every caller and task works on the same registrations, refresh time
 * and report thread held below.
 */
public enum AdManager {
	Instance;
	
	//LOCALS
	private static final String PREF_KEY_LAST_AD_REFRESH = "last_ad_refresh";
	
	public static final String mAdsLogTag = "ADS";
	
	private static final String mPrefFile = "Settings";
	private static String mLogTag = "AD_MGR";
	
	/**
	 * Only the latest page registration and type registration are held; registering again replaces
	 * the earlier one, and tasks compare their callbacks with these fields to tell whether their
	 * result is still wanted.
	 */
	private AdDestination mAdDest;
	private AdType[] mAdTypes;
	private Callback mAdDestCallback;
	private Callback mAdTypesCallback;
	
	/**
	 * Null until init runs; report, saveAd and the refresh task's first successful page all
	 * dereference it.
	 */
	private AdReportThread mReportThread;
	
	/**
	 * Targets CSV seen at the last geo or Wi-Fi broadcast; starting empty means the first
	 * non-empty list counts as a change.
	 */
	private String mLastTargetStr = "";
	
	/**
	 * Time in ms of the last server refresh; starting at 1 rather than the current time puts the
	 * first interval check far past the last refresh.
	 */
	private long mLastRefresh = 1;
	
	/**
	 * Broadcast action names are prefixed with the app's package name and computed when the enum
	 * class loads, so CoreApplication must already have an instance by then.
	 */
	public static final String ROTATE_IN_FEED_AD = CoreApplication.getInstance().getAppPackageName() + ".ROTATE_IN_FEED_AD";
	public static final String ADS_UPDATED = CoreApplication.getInstance().getAppPackageName() + ".ADS_UPDATED";
	
	/**
	 * Called on the main thread from RetrieveAdsTask.onPostExecute; the list is null when no
	 * cached row matched or the query threw inside executeQuery.
	 */
	public static interface Callback {
		void availableAds(List<Ad> ads);
	}
	
	/**
	 * Clears the ad cache first, so reads after start find no rows until a server listing is
	 * stored, then listens for target changes and starts the report thread.
	 */
	public synchronized void init() {
		deleteAllAds();
		
		registerReceivers();
		
		mReportThread = new AdReportThread();
		mReportThread.start();
		// Reports and saves go through the thread's handler, so init returns only once it exists.
		try {
			mReportThread.mHandlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Stops the target broadcasts only; the report thread and its looper keep running.
	 */
	public void uninit() {
		unregisterReceivers();
	}
	
	/**
	 * Replaces the page registration and reads the cache at once; true lets the read start a
	 * server refresh once a current client got its ads. The task also carries the current type
	 * registration, so both callbacks may fire.
	 */
	public void registerForAds(AdDestination adDest, Callback callback) {
		mAdDest = adDest;
		mAdDestCallback = callback;
		RetrieveAdsTask task = new RetrieveAdsTask(mAdDest, mAdDestCallback, this.mAdTypes, this.mAdTypesCallback, true);
		task.execute();
	}
	
	/**
	 * Clears only when the same destination is passed; the callback argument is not compared.
	 */
	public void unregisterFromAds(AdDestination adDest, Callback callback) {
		if (adDest == mAdDest) {
			mAdDest = null;
			mAdDestCallback = null;
		}
	}
	
	/**
	 * Replaces the type registration; as in the page variant, the current page registration rides
	 * along in the same task.
	 */
	public void registerForAds(AdType[] adTypes, Callback callback) {
		mAdTypes = adTypes;
		mAdTypesCallback = callback;
		RetrieveAdsTask task = new RetrieveAdsTask(mAdDest, mAdDestCallback, this.mAdTypes, this.mAdTypesCallback, true);
		task.execute();
	}

	/**
	 * Clears the type registration whatever arrays or callback are passed.
	 */
	public void unregisterFromAds(AdType[] adTypes, Callback callback) {
		mAdTypes = null;
		mAdTypesCallback = null;
	}
	
	/**
	 * Passes a null timestamp, so report stamps the event with the current time on the calling
	 * thread, before it is queued.
	 */
	public void reportAdActivity(int adID, AdAction action, String eventsType, 
			String displayedPage, String displayedPosition) {
		mReportThread.report(adID, action, eventsType, displayedPage, displayedPosition, null);
	}
	
	/**
	 * The long is boxed here, so the given time is kept instead of the current one.
	 */
	public void reportAdActivity(int adID, AdAction action, String eventsType, 
			String displayedPage, String displayedPosition, long actionTimestamp) {
		mReportThread.report(adID, action, eventsType, displayedPage, displayedPosition, actionTimestamp);
	}
	
	public void checkForAdUpdates() {
		// refresh the ads from the server
		RefreshAdsTask task = new RefreshAdsTask(mAdDest, mAdDestCallback, mAdTypes, mAdTypesCallback, true);
		// Forced, so onPreExecute skips the interval check and records now as the refresh time.
		task.execute();
	}
	
	/**
	 * Ids below 1 are rejected; the new show times are written later on the report thread, not
	 * here.
	 */
	public void saveAd(Ad ad) {
		if (ad != null && ad.getId() >= 1) {
			mReportThread.updateAd(ad.getId(), ad.getLastShowTimestamp(), ad.getNextShowTimestamp());
		} else {
			Logger.e(mLogTag, "Error - Cannot update invalid AD in DB");
		}
	}
	
	/**
	 * Held so unregisterReceivers can remove the same instance; null when not registered.
	 */
	BroadcastReceiver mGeoReceiver;
	private void registerReceivers()
	{
		mGeoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String targetStr = TargetHelper.getTargetsCSV();
				boolean needToUpdate = false;
				
				if (GeoManager.GEO_UPDATE.equals(action)) {
					Logger.d(mAdsLogTag, String.format("Received Geo update. Current targets:%s", targetStr));
				} else {
					Logger.d(mAdsLogTag, String.format("Received WIFI update. Current targets:%s", targetStr));
				}

				// A changed list triggers a read only when it is not empty; an empty list is still
				// stored, so returning to the earlier list later counts as a change.
				if (!mLastTargetStr.equals(targetStr)) {
					needToUpdate = !TextUtils.isEmpty(targetStr);
					mLastTargetStr = targetStr;
				}
				
								
				// Passes false, so a target change refreshes callbacks from the cache without
				// calling the server.
				if (needToUpdate && (mAdDestCallback != null || mAdTypesCallback != null)) {
					RetrieveAdsTask task = new RetrieveAdsTask(mAdDest, mAdDestCallback, mAdTypes, mAdTypesCallback, false);
					task.execute();
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GeoManager.GEO_UPDATE);
		intentFilter.addAction(NetworkManager.WIFI_UPDATE);
		
		// Registered with LocalBroadcastManager, so only broadcasts sent in-process through it
		// arrive.
		LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).registerReceiver(mGeoReceiver, intentFilter);
	}
	
	private void unregisterReceivers() {
		if (mGeoReceiver != null) {
			LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).unregisterReceiver(mGeoReceiver);
			mGeoReceiver = null;
		}
	}
	
	/**
	 * Returns the previous refresh time when the interval has passed and 0 otherwise, so the
	 * caller can both test it and later restore it. With an interval of 600000 ms and a last
	 * refresh 700000 ms ago it returns that last time; at 500000 ms ago it returns 0 and logs the
	 * next check time.
	 */
	private long needsRefresh()
	{
		long result = 0;
		
		// The configured value is multiplied by 1000 to compare against millisecond times.
		long interval = Config.Instance.getConfigIntVal(507) * 1000;
		
		if (System.currentTimeMillis() - mLastRefresh > interval) {
			result = mLastRefresh;
		} else {
			try {
				// Wrapped so a timestamp formatting failure cannot stop the check.
				Logger.d(mLogTag, String.format("Not time to refresh ad info from server yet. Last check[%s] Next Check:[%s]", DateTimeHelper.getLocalTimestamp(mLastRefresh), DateTimeHelper.getLocalTimestamp(mLastRefresh + interval)));
			}catch(Exception ex) { }
		}
		
		return result;
	}
	
	/**
	 * Keeps the field and the stored Long in the Settings preferences file in step.
	 */
	private void updatedAt(long timestamp) {
		mLastRefresh = timestamp;
		PreferencesManager.Instance.storeKeyValue(Long.class, mPrefFile, PREF_KEY_LAST_AD_REFRESH, mLastRefresh);
	}
	
	/**
	 * A stored 0 is mapped to 1 so the value keeps the same starting meaning as the field's
	 * default.
	 */
	private void loadLastRefreshDate() {
		mLastRefresh = PreferencesManager.Instance.retrieveValue(Long.class, mPrefFile, PREF_KEY_LAST_AD_REFRESH, (long)1);
		if(mLastRefresh == 0)
			mLastRefresh = 1;
	}
	
	/**
	 * Compares as sets by identity: both null is equal, one null or differing lengths is not,
	 * otherwise each element of x must appear in y, so [A, B] and [B, A] are equal.
	 */
	private boolean equalAdTypes(AdType[] x, AdType[] y) {
		boolean areEqual = true;
		
		if (x == null) {
			areEqual = (y == null);
		} else if (y == null || x.length != y.length) {
			areEqual = false;
		} else {
			for (AdType a : x) {
				boolean elementFound = false;
				for (AdType b : y) {
					if (a == b) {
						elementFound = true;
						break;
					}	
				}
				
				if (!elementFound) {
					areEqual = false;
					break;
				}
			}
		}
		
		return areEqual;
	}
	
	/**
	 * The where clause "1" is true for every row, so the whole ads table is cleared; report rows
	 * are kept.
	 */
	private void deleteAllAds() {
		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads);
		int deleted = CoreApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, "1", null);
		Logger.d(mLogTag, String.format("Deleted all ad records[%d].", deleted));
	}
	
	/**
	 * Owns a looper, so report saves, uploads and show-time updates run one at a time, in the
	 * order posted, off the caller's thread.
	 */
	class AdReportThread extends Thread {

		private Handler mHandler;
		/**
		 * Released once mHandler is set, so init can wait until messages can be posted.
		 */
		private final CountDownLatch mHandlerReady = new CountDownLatch(1);
		/**
		 * Starting at 1 makes the first saved report upload at once, since now minus 1 exceeds the
		 * 60000 ms interval.
		 */
		private long mLastReportTransmission = 1;
		
		@Override
		public void run()
		{
			Logger.d(mLogTag, "Starting AD report thread...");
			this.setName("AdReport");

			// Organize the incoming Ad events
			Looper.prepare();
			
			// Created after Looper.prepare on this thread, so its messages are handled here.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					// Code 2 updates an ad's show times; every other code, including the 1 sent by
					// report, saves a report and may upload.
					switch (msg.what) {
						default: 
							saveReport(msg);
							
							// check the time and flush reports if time has elapsed
							if (isTimeToTransmit() && transmitReports()) {
								// The time moves only when the queue fully drains; a failed upload
								// leaves it, so the next report retries at once.
								mLastReportTransmission = System.currentTimeMillis();
							}
							break;
						
						case 2:
							updateAd(msg);
							break;
					}
				}
			};
			// Counted down before Looper.loop, which blocks for the life of the thread.
			mHandlerReady.countDown();
			
			Looper.loop();
			
			Logger.d(mLogTag, "Stopping AD report thread.");
		}
		
		/**
		 * Ids of 0 or below are logged and dropped; action must not be null, since its text and
		 * value are read.
		 */
		public void report(int adID, AdAction action, String eventsType, 
				String displayedPage, String displayedPosition, Long timestamp) {
			
			if (adID > 0) {
				Logger.d(mLogTag, String.format("Received AD[ID:%d] action:[%s] event[%s] page[%s] position[%s]", adID, action.toString(), eventsType, displayedPage, displayedPosition));
				
				Message msg = new Message();
				msg.what = 1;
				
				Bundle bundle = new Bundle();
				bundle.putInt("id", adID);
				bundle.putInt("action", action.getValue());
				bundle.putLong("date", timestamp == null ? System.currentTimeMillis() : timestamp);
				bundle.putString("eventtype", eventsType);
				bundle.putString("page", displayedPage);
				bundle.putString("position", displayedPosition);
			
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				Logger.e(mLogTag, "Error - cannot report AD - invalid id.");
			}
		}
		
		/**
		 * Runs on the caller's thread and only posts a message; mHandler is set once init has
		 * returned.
		 */
		public void updateAd(int adID, long lastShow, long nextShow) {
			Message msg = new Message();
			msg.what = 2;
			
			Bundle bundle = new Bundle();
			bundle.putInt("id", adID);
			bundle.putLong("lastshow", lastShow);
			bundle.putLong("nextshow", nextShow);
			
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Drops show-time updates still queued; the refresh task calls it just before wiping the
		 * cache, so none are applied to rows about to be replaced.
		 */
		public void cancelAdUpdates() {
			mHandler.removeMessages(2);
		}
		
		/**
		 * Updates every row with the ad id, and stored ads may hold one row per target; any count
		 * other than exactly one is logged as an error.
		 */
		private void updateAd(Message msg) {
			Bundle bundle = msg.getData();

			ContentValues updatedValues = new ContentValues();
			updatedValues.put("last_show_date_ms", bundle.getLong("lastshow"));
			updatedValues.put("next_show_date_ms", bundle.getLong("nextshow"));
			updatedValues.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());
			
			ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
	        int ret = cr.update(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads), updatedValues, "ad_id = ?", new String[] { String.valueOf(bundle.getInt("id")) });

	        if (ret == 1) {
				Logger.d(mLogTag, String.format("Updated Ad[%d]", bundle.getInt("id")));
			} else {
				Logger.e(mLogTag, String.format("Error updating Ad[%d]", bundle.getInt("id")));
			}
		}
		
		/**
		 * Each report gets a random UUID and is stored as JSON in the report table with status
		 * ready; any failure is logged and that report is not stored.
		 */
		private void saveReport(Message msg) {
			try {
				// create the new AdReport
				Bundle bundle = msg.getData();
				
				String dateString = DateTimeHelper.getAdReportTimestamp(bundle.getLong("date"));
				AdReport report = new AdReport(UUID.randomUUID().toString(), bundle.getInt("id"), bundle.getInt("action"), dateString, bundle.getString("eventtype"), bundle.getString("page"), bundle.getString("position"));
				
				// Convert to JSON
				GsonBuilder gsonBuilder = new GsonBuilder(); 
				gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(false)); 
				Gson g = gsonBuilder.create(); 
				
				String json = g.toJson(report, AdReport.class);

				// Put json into Content values
				ContentValues values = new ContentValues();
				values.put("report_data", json);
				values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
				
				// Insert into db
				ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
				Uri u = (TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.AdReports));
				cr.insert(u, values);
									
			} catch (Exception e) {
				Logger.logException(mLogTag, e);
			}
		}
		
		/**
		 * True once more than the interval has passed since the last full upload, e.g. after 60001
		 * ms.
		 */
		private boolean isTimeToTransmit() {
			boolean result = false;
			
			long interval = getReportTransmitInterval();
			
			if (System.currentTimeMillis() - mLastReportTransmission > interval) {
				result = true;
			}
			
			return result;
		}
		
		private int getReportTransmitInterval() {
			int interval = 60000; // in ms (1 minute)
			
			return interval;
		}
		
		/**
		 * Uploads in batches of up to 25 until nothing is left, deleting each batch only after the
		 * server accepts it. It returns true only on reaching an empty or null read; a failed
		 * upload, or a delete that removed nothing, ends the loop with false. For example, 30
		 * stored reports go as 25, then 5, then an empty read returns true.
		 */
		private boolean transmitReports() {
			boolean result = false;
			
			int recCount;
			do {
				List<Integer> retrievedRecIDs = new ArrayList<Integer>();
				List<AdReport> reports = getAdReports(retrievedRecIDs);
				
				if (reports == null || reports.size() == 0) {
					Logger.d(mLogTag, "0 ad event records found to report to server.");
					result = true;
					break;
				}
				
				// send the reports to the server
				if (transmitAdReportsToServer(reports)) {
					Logger.d(mLogTag, String.format("Reported %d ad event records to the server.", reports.size()));
				} else {
					result = false;
					break;
				}
				
				// delete the reports from the local DB
				recCount = deleteAdReports(retrievedRecIDs);
				Logger.d(mLogTag, String.format("Deleted %d reported ad events from the DB.", recCount));
			} while (recCount >= 1);
	
			return result;
		}
		
		/**
		 * Fills retrievedRecIDs with the row ids of the reports it returns, so only parsed rows
		 * are deleted after upload. Returns null when there are no rows or the read throws.
		 */
		private List<AdReport> getAdReports(List<Integer> retrievedRecIDs) {
			// Retrieve from DB
			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.AdReports);
			String[] projection = { "_id", "report_data" };
	        String selection = null;
	        String[] selectionArgs = null;
	        // LIMIT is appended to the ORDER BY text, since the resolver query has no separate
	        // limit argument; oldest rows by creation date go first.
	        String sortOrder = String.format("%s LIMIT %d", "rec_created_date", 25);
	        
			ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			
			try {
				if (cursor.moveToFirst()) {
					List<AdReport> reports = new ArrayList<AdReport>();
					retrievedRecIDs.clear();
					
					// Setup Gson converter
					GsonBuilder gsonBuilder = new GsonBuilder(); 
					gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(false)); 
					Gson g = gsonBuilder.create();
					
					do {
						// Convert from JSON
						String raw = cursor.getString(cursor.getColumnIndex("report_data"));
						int recID = cursor.getInt(cursor.getColumnIndex("_id"));
						
						try {
							AdReport report = g.fromJson(raw, AdReport.class);
							if (report != null) {
								reports.add(report);
								retrievedRecIDs.add(recID);
							}
						} catch (JsonSyntaxException e) {
							// A malformed report is logged and skipped
							Logger.logException(mLogTag, e);
						} 
					} while (cursor.moveToNext());
					
					return reports;
				}
			} catch (Exception e) {
				Logger.logException(mLogTag, e);
				return null;
			} finally {
				if (cursor != null) { 
	        		cursor.close();
				}
			}
			
			return null;
		}
		
		/**
		 * A response whose isSuccess is false counts as a failed upload, as does any exception.
		 */
		private boolean transmitAdReportsToServer(List<AdReport> reports) {
			try {
				ServiceResponse response = AdService.Instance.reportAds(reports.toArray(new AdReport[reports.size()]));
				
				return response.isSuccess;
			} catch (AppException error) {
				Logger.e(mLogTag, "Error reporting ads to the server.");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(mLogTag, "Error reporting ads to the server.");
			}
			
			return false;
		}
		
		/**
		 * The where clause is an IN list of the ids that getAdReports collected for the batch just
		 * sent.
		 */
		private int deleteAdReports(List<Integer> retrievedRecIDs) {
			// Delete from DB
			String whereClause = String.format("%s IN (%s)", "_id", StringHelper.getCSV(retrievedRecIDs.toArray(new Integer[retrievedRecIDs.size()])));
			
			ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
	        Uri u = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.AdReports);
			int recCount = cr.delete(u, whereClause, null);
			
			return recCount;
		}
	}
	
	
	/**
	 * Reads cached ads for the page and type registrations captured at construction and hands them
	 * to the callbacks on the main thread.
	 */
	public class RetrieveAdsTask extends AsyncTask<Void, Void, Boolean>
	{
		List<Ad> destAdList;
		List<Ad> typesAdList;
		AdDestination adDest;
		AdType[] adTypes;
		Callback adDestCB;
		Callback adTypesCB;
		String targetsStr;
		boolean refreshFromServer;
		
		public RetrieveAdsTask(AdDestination dest, AdManager.Callback destCallback, AdType[] adTypes, AdManager.Callback adTypesCallback, boolean serverAdUpdate)
		{
			this.adDest = dest;
			this.adDestCB = destCallback;
			this.adTypes = adTypes;
			this.adTypesCB = adTypesCallback;
			this.refreshFromServer = serverAdUpdate;
			
			// The targets are read when the task is built, on the constructing thread, not when it
			// runs.
			this.targetsStr = TargetHelper.getTargetsCSV();
			
			// The default target is always added to the query. For example, "4,9" with default 1
			// becomes "4,9,1". Whole ids are compared, so "11" does not hold a default of 1.
			String defaultID = String.valueOf(TargetHelper.getDefaultTargetID());
			if (!Arrays.asList(targetsStr.split(",")).contains(defaultID)) {
				targetsStr += "," + defaultID;
			}
		}
		
		/**
		 * Returns true when both queries finished without throwing, even if they found nothing;
		 * only then does onPostExecute deliver.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Thread.currentThread().setName("RetrieveAdsTask");
			
			boolean result = false;
			
			try
			{
				String selection;
				
				if (adDest != null) {
					// Pages are matched as a substring of the stored CSV, e.g. pages LIKE
					// '%NewsFeed%'.
					selection = String.format("%s IN (%s) AND %s LIKE '%s%s%s'", "targets", targetsStr, "pages", "%", adDest, "%");
					// Null when no row matched, and the page callback then receives null.
					destAdList = executeQuery(selection);
				}
				
				if (adTypes != null) {
					// The type is kept in each ad's JSON, so the targeted ads are read and then
					// kept when they are of any of the registered types.
					List<Ad> targetedAds = executeQuery(String.format("%s IN (%s)", "targets", targetsStr));
					// Each ad is added once, at its first matching type; when the query returns
					// null the type list stays null.
					if (targetedAds != null) {
						typesAdList = new ArrayList<Ad>();
						for (Ad ad : targetedAds) {
							for (AdType adType : adTypes) {
								if (ad.isAdType(adType)) {
									typesAdList.add(ad);
									break;
								}
							}
						}
					}
				}
				
				result = true;
			}
			catch (SQLiteException e)
			{
				Logger.e(mLogTag, "Error retrieving ads from content provider.");
				Logger.logException(mLogTag, e);
			}
			catch (Exception e)
			{
				Logger.e(mLogTag, "Unknown Error while retrieving ads from content provider.");
				Logger.logException(mLogTag, e);
			}
			
			return result;
		}
		
		
		/**
		 * Each row's stored JSON is rebuilt into an Ad and given the show times from its own
		 * columns, so times saved after insertion override those in the JSON. Rows that fail to
		 * parse are skipped; null comes back when nothing matched or the read threw.
		 */
		private List<Ad> executeQuery(String selection)
		{
			String[] projection = { "_id", "json", "last_show_date_ms", "next_show_date_ms" };
	        String sortOrder = null;
	        
			ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			Cursor cursor = cr.query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads), projection, selection, null, sortOrder);
			
			try {
				List<Ad> result = null;
				if (cursor.moveToFirst()) {
					List<Ad> ads = new ArrayList<Ad>();
							
					// Setup Gson converter
					GsonBuilder gsonBuilder = new GsonBuilder(); 
					gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(false)); 
					Gson g = gsonBuilder.create();
					
					do {
						// Convert from JSON
						String json = cursor.getString(cursor.getColumnIndex("json"));
						
						try {
							Ad ad = g.fromJson(json, Ad.class);
							long timestamp = cursor.getLong(cursor.getColumnIndex("last_show_date_ms"));
							ad.setLastShowTimestamp(timestamp);
							timestamp = cursor.getLong(cursor.getColumnIndex("next_show_date_ms"));
							ad.setNextShowTimestamp(timestamp);
							ads.add(ad);
						}
						catch (JsonSyntaxException jse)
						{
							Logger.e(mLogTag, "Error in JSON syntax");
							Logger.logException(mLogTag, jse);
						}
						catch (IllegalArgumentException ille)
						{
							Logger.e(mLogTag, "Error converting JSON");
							Logger.logException(mLogTag, ille);
						}
					} while (cursor.moveToNext());
					
					result = ads;
				}
				
				return result;
			} catch (Exception e) {
				Logger.logException(mLogTag, e);
				return null;
			} finally {
				if (cursor != null) { 
	        		cursor.close();
				}
			}
		}
	
		/**
		 * Each callback is called only if it is still the registered one; the type callback also
		 * needs the same set of types, so a result built for a replaced registration is dropped.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result) {
				boolean isClientAlive = false;
				
				// Make sure callbacks are exist
				if (adTypesCB != null && adTypesCB == mAdTypesCallback && AdManager.this.equalAdTypes(this.adTypes, AdManager.this.mAdTypes)) {
					isClientAlive = true;
					adTypesCB.availableAds(typesAdList);
				}
				
				if (adDestCB != null && adDestCB == mAdDestCallback) {
					isClientAlive = true;
					adDestCB.availableAds(destAdList);
				}
				
				// refresh ads from server only if we have at least one client interested in receiving 
				// the results of those refreshed ads
				if (isClientAlive && refreshFromServer) {
					// Not forced, so onPreExecute checks the interval first; the read the refresh
					// starts afterwards passes false, which ends the chain.
					RefreshAdsTask task = new RefreshAdsTask(adDest, adDestCB, this.adTypes, this.adTypesCB, false);
					task.execute();
				}
			}
		}
	}
	
	/**
	 * Fetches the full ad listing from the server page by page, stores it in the cache, and then
	 * starts a cache read for the current registrations.
	 */
	public class RefreshAdsTask extends AsyncTask<Void, Void, List<Ad>>
	{
		AdDestination adDest;
		AdType[] adTypes;
		Callback adDestCB;
		Callback adTypesCB;
        /**
         * Any value other than 0 blocks the follow-up read in onPostExecute; each listing page
         * sets it, so the last page decides.
         */
        int error = 702;
		boolean forceRefresh = false;
		/**
		 * Previous refresh time from needsRefresh, restored on failure so the failed attempt does
		 * not count; it stays 0 on forced runs.
		 */
		long oldTimestamp;
		
		public RefreshAdsTask(AdDestination dest, AdManager.Callback destCallback, AdType[] adTypes, AdManager.Callback adTypesCallback, boolean isForced) {
			this.adDest = dest;
            this.adDestCB = destCallback;
            this.adTypes = adTypes;
            this.adTypesCB = adTypesCallback;
            this.forceRefresh = isForced;
		}
		
		@Override
		protected void onPreExecute() {
			// Forced runs skip the check, leaving oldTimestamp at 0.
			if (!forceRefresh) {
				oldTimestamp = needsRefresh();
			}
			
			// The refresh time is recorded before the request, on the main thread.
			if (oldTimestamp != 0 || forceRefresh) {
				updatedAt(System.currentTimeMillis());
			}
		}
		
		@Override
		protected List<Ad> doInBackground(Void... params) {
			Thread.currentThread().setName("RefreshAdsTask");

			try {
				
				List<Ad> refreshedAds = null;
				boolean changeAdListing = false;
				
				// get the last modify date for all ads we have 
				String lastModDate = DBHelper.getLastModifiedTimestamp(Uri.withAppendedPath(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads), "lastmodified"));
				
				// if there are no previously retrieved ads, get ads listing from server
				if (TextUtils.isEmpty(lastModDate)) {
					changeAdListing = true;
					Logger.d(mLogTag, "Last modified Ad timestamp is null.");
				} else {
					// The change count only sets changeAdListing, which the next step forces to
					// true anyway, so the listing is requested on every path that does not throw.
					try {
						String timestamp = DateTimeHelper.getServerChangecountTimestamp(lastModDate);
						
						PaginatedServiceResponse response = AdService.Instance.getAdChangeCount(timestamp, "all");
					
						if (response != null && response.errorCode == 0) {
							Logger.d(mLogTag, String.format("Ad getChangeCount returned %d changed items.", response.totalCount));
							changeAdListing = response.totalCount > 0 ? true : false;
						} else {
							Logger.e(mLogTag, "Error returned from Ad getChangeCount.");
						}
					} catch (ParseException e) {
						Logger.e(mLogTag, "Error parsing last modified Ad timestamp. So getting AdListing as a safety measure.");
						changeAdListing = true;
					} catch (AppException error) {
						Logger.e(mLogTag, "Exception getting Ad change count.");
						Logger.logException(mLogTag, error);
						// A failed count call restores the previous refresh time but does not stop
						// the listing request.
						updatedAt(oldTimestamp);
					}
				}
				
				if (!changeAdListing) {
					// the listing is always fetched from the server
					changeAdListing = true;
				}
				
				boolean hasMorePages = false;
				
				if (changeAdListing) {
					Logger.d(mLogTag, "Calling server to get Ads...");
					// startValue is incremented before each request, so pages are numbered from 1,
					// and 20 ads are asked for per page.
					int startValue = 0; 
					int pageRequestCount = 20; 
	
					do {							
						hasMorePages = false;
						startValue++;
						
						AdListingResponse adResponse = AdService.Instance.getAdListing("all", startValue, pageRequestCount);
				
						if (adResponse.isSuccess) {
							// The cache is wiped only after the first page succeeds, so a failed
							// first request leaves the old ads in place; queued show-time updates
							// are dropped first, since their rows go with it.
							if (startValue == 1) {
								mReportThread.cancelAdUpdates();
								deleteAllAds();
							}
							
							Ad[] ads = adResponse.getAds();
							
							if (ads != null && ads.length != 0) {								
								// refreshedAds holds only the latest page's ads.
								refreshedAds = processServerAds(ads);
								
								// A full page means more may follow: 45 ads come as 20, 20 and 5,
								// stopping after the third; 40 ads need a fourth, empty request.
								if (ads.length == pageRequestCount) {
									hasMorePages = true;
								}
							} else {
								Logger.d(mLogTag, "0 Ads in server response.");
					        }

			            	error = 0;
						} else {
							Logger.d(mLogTag, "Ad response error from the server.");
							// A failed page ends the loop, since hasMorePages stays false, and
							// blocks the follow-up read.
							error = 12;
						}
					} while (hasMorePages);
				}
				
				return refreshedAds;
			} 
			catch (AppException error)
			{
				// The catch variable shadows the field, hence this.error; the code from the
				// exception replaces the field when present.
				if (error != null && error.getError() != null)
				{
					this.error = error.getError().getError();
				}
				
				Logger.e(mLogTag, "Error getting ads from the server.");
				error.printStackTrace();
				updatedAt(oldTimestamp);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Ad> updatedAds) {
			// Uses the manager's current registrations, not those captured at construction, and
			// passes false so this read does not refresh again.
			if (error == 0 && (mAdDestCallback != null || mAdTypesCallback != null)) {
				// refresh feed call back with the ads from server
				RetrieveAdsTask task = new RetrieveAdsTask(mAdDest, mAdDestCallback, mAdTypes, mAdTypesCallback, false);
				task.execute();
			}
		}

		/**
		 * Builds one row per target for each ad, or a single row with a null target when it has
		 * none: an ad with targets [4, 9] yields two rows. Every ad's show times are reset to now,
		 * and its id is recorded once for insertOrUpdate. Returns the ads in server order.
		 */
		private List<Ad> processServerAds(Ad[] serverAds) 
		{
			List<Ad> serverAdList = new ArrayList<Ad>();
			Integer[] serverAdIDs = new Integer[serverAds.length];
			ArrayList<ContentValues> newAdValueList = new ArrayList<ContentValues>();
			
			// Setup Gson converter
			GsonBuilder gsonBuilder = new GsonBuilder(); 
			gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(false)); 
			Gson g = gsonBuilder.create();
			
			for (int k=0; k < serverAds.length; k++) {
				Ad mobileAd = serverAds[k];
				
				long timestamp = System.currentTimeMillis();
				mobileAd.setLastShowTimestamp(timestamp);
				mobileAd.setNextShowTimestamp(timestamp);
				
				serverAdIDs[k] = mobileAd.getId();
				
				int[] targets = mobileAd.getTargets();
				int insertionCount = (targets == null || targets.length == 0) ? 1 : targets.length; 
				
				for (int i = 0; i < insertionCount; i++) 
				{
					ContentValues values = new ContentValues();
					values.put("ad_id", mobileAd.getId());
					values.put("targets", (targets != null && targets.length != 0) ? targets[i] : null);
					values.put("segments", mobileAd.getSegmentsCSV());
					
					String pageCSV = mobileAd.getPagesCSV();
					// Feed ads also list both feed destinations, so the pages LIKE match in
					// RetrieveAdsTask finds them for either feed.
					if (mobileAd.isFeedAd()) {
						if (TextUtils.isEmpty(pageCSV)) {
							pageCSV = String.format("%s,%s", AdDestination.NewsFeed, AdDestination.SocialFeed);
						} else {
							pageCSV = String.format("%s,%s,%s", pageCSV, AdDestination.NewsFeed, AdDestination.SocialFeed);
						}
					}
					values.put("pages", pageCSV);
					
					values.put("events", mobileAd.getEventsCSV());
					values.put("last_show_date_ms", mobileAd.getLastShowTimestamp());
					values.put("next_show_date_ms", mobileAd.getNextShowTimestamp());
					values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
					
					// A date that fails to parse leaves its column unset for this row.
					try {
						values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(mobileAd.getModifiedDate()));
					} catch (ParseException e) {
					}
					
					try {
						values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(mobileAd.getStartDate()));
					} catch (Exception e) {
					}
					
					try {
						values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(mobileAd.getEndDate()));
					} catch (Exception e) {
					}
					
					// Serialized after the show times are set, so the stored JSON carries them
					// too.
					String json = g.toJson(mobileAd, Ad.class);
					values.put("json", json);

					newAdValueList.add(values);
				}
				
				serverAdList.add(mobileAd);
			}
			
			if (!newAdValueList.isEmpty()) {
				insertOrUpdate(serverAdIDs, newAdValueList);
			}
			
			return serverAdList;
		}

		/**
		 * Splits the rows into inserts and updates by ad_id. Each cached row with a matching id
		 * removes the first matching server row from serverAds, so what is left is bulk-inserted;
		 * a removed row whose modified_date text differs, ignoring case, is queued for update.
		 * serverAds is changed in place.
		 */
		private void insertOrUpdate(Integer[] serverAdIDs, List<ContentValues> serverAds) {
			ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads);
			String[] projection = { "_id", "ad_id", "modified_date" };
			String selection = String.format("%s IN (%s)", "ad_id", StringHelper.getCSV(serverAdIDs));
	        String[] selectionArgs = null;
	        String sortOrder = null;
	        
	        List<ContentValues> updatedAdValueList = new ArrayList<ContentValues>();
	        
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			
			try {
				// A read error is logged and the split stops where it failed; the rows still in
				// serverAds are inserted anyway.
				if (cursor.moveToFirst()) {
					ContentValues elementToRemove = null;
					
					do {
						int colAdID = cursor.getInt(cursor.getColumnIndex("ad_id"));
						
						elementToRemove = null;
						for (ContentValues serverAdValue : serverAds) {
							int entity_id = (Integer) serverAdValue.get("ad_id");
							
							if (entity_id == colAdID) {
								elementToRemove = serverAdValue;
								break;
							}
						}
						
						if (elementToRemove != null) {
							serverAds.remove(elementToRemove);
							
							// Check for modified date differences
							String cursorModDate = cursor.getString(cursor.getColumnIndex("modified_date"));
							String serverModDate = elementToRemove.getAsString("modified_date");

							if (serverModDate.compareToIgnoreCase(cursorModDate) != 0) {
								updatedAdValueList.add(elementToRemove);
							}
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Logger.logException(mLogTag, e);
			} finally {
				if (cursor != null) { 
	        		cursor.close();
				}
			}

			// Insert new ads if any
			if (serverAds.isEmpty()) {
				Logger.d(mLogTag, "No new ads to insert into the database.");
			} else {
				Logger.d(mLogTag, String.format("[%d] new ads to insert into the database.", serverAds.size()));
				ContentValues[] newAdsToInsert = new ContentValues[serverAds.size()]; 
		        serverAds.toArray(newAdsToInsert);
		        cr.bulkInsert(uri, newAdsToInsert);
			}
			
			// Update modified ads if any
			if (updatedAdValueList.isEmpty()) {
				Logger.d(mLogTag, "No modified ads to update in the database.");
			} else {
				Logger.d(mLogTag, String.format("[%d] modified ads to update in the database", updatedAdValueList.size()));
				
		        for (ContentValues updatedValues : updatedAdValueList) {
		        	String entityID = String.valueOf((Integer) updatedValues.get("ad_id"));
		        	
		        	updatedValues.remove("ad_id");
		        	updatedValues.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());
		        	
		        	Logger.d(mLogTag, String.format("Updating ad[%s] in the database.", entityID));
		        	
					// Updates every cached row with that ad_id; ad_id was taken out of the values
					// and is used as the where argument instead.
					cr.update(uri, updatedValues, "ad_id" + " = ?", new String[] { entityID });
		        }
			}
		}
	}
}
