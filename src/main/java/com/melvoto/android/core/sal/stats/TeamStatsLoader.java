/*
 * Loads one stats type and id through StatsManager on a background thread, and reloads when the
 * provider content behind it changes. onStartLoading registers a content observer on the data URI,
 * and on the metadata URI when metadata is needed. It starts the StatsManager looper when a
 * refresh interval is set, redelivers any cached mData, and forces a load when content changed or
 * nothing is cached. The observers call onContentChanged, which reloads while the loader is
 * started and otherwise marks the change for the next start. onStopLoading cancels work and stops
 * the looper; onReset also drops mData and unregisters both observers.
 */
package com.melvoto.android.core.sal.stats;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.provider.StatsProvider;

public class TeamStatsLoader<T>  extends AsyncTaskLoader<T> {
	
	private String mDataId;
	private Uri mContentUri;
	private Uri mMetaContentUri;
	private StatsRequestType mDataType;
	/**
	 * Refresh interval in milliseconds; 0 means no looper, and StatsManager.Get then receives
	 * false as its last argument.
	 */
	private long mRefreshOn;
	/**
	 * Records whether this loader started the looper, so onStopLoading stops it only once per
	 * start.
	 */
	private boolean mLooperOn =  false; 
	private Boolean mNeedMetadata;
	private Boolean mMetaLoaded =  false;
	
	/**
	 * Last result received, redelivered immediately when loading restarts.
	 */
	private T mData;
    private Handler mHandle;
    private Handler mMetaHandler;
    private MyObserver mObserver;
    private MetaObserver mMetaObserver;
	
	/**
	 * Fires on any change at or below the data URI.
	 */
	class MyObserver extends ContentObserver {
        public MyObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
        	Logger.d(getLogTag(), "MyObserver onChange");
            onContentChanged();
        }
    }
	
	/**
	 * A metadata change also reloads the main data, since it calls the same onContentChanged.
	 */
	class MetaObserver extends ContentObserver {
        public MetaObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
        	Logger.d(getLogTag(), "MetaObserver MetaChange.");
            onContentChanged();
        }
    }
	
	public TeamStatsLoader(Context context, int loaderId, StatsRequestType dataType, String dataId) {
		super(context);
			init(loaderId, dataType, dataId, false, 0);
	}
	
	public TeamStatsLoader(Context context, int loaderId, StatsRequestType dataType, String dataId, Boolean needMeta) {
		super(context);
			init(loaderId, dataType, dataId,  needMeta, 0);
	}

	
	/**
	 * refeshOn is in seconds; the other constructors pass 0, and the first also passes false for
	 * needMeta.
	 */
	public TeamStatsLoader(Context context, int loaderId, StatsRequestType dataType, String dataId, Boolean needMeta, int refeshOn) {
		super(context);
			init(loaderId, dataType, dataId, needMeta, refeshOn);
	}
	
	private void init(int loaderId, StatsRequestType dataType, String dataId, Boolean needMeta, int refeshOn) {
		mDataType = dataType;
		mDataId = dataId;
		// Seconds to milliseconds, e.g. 30 becomes 30000; the product is computed as an int before
		// widening to long.
		mRefreshOn = refeshOn * 1000; 
		mNeedMetadata =  needMeta;
		// When metadata is not needed, it counts as already loaded.
		mMetaLoaded = !mNeedMetadata;
		
		mContentUri = StatsProvider.getContentUri( mDataType, mDataId);
		// The metadata URI ignores dataId, so every loader that needs metadata watches the same
		// URI.
		mMetaContentUri = StatsProvider.getContentUri( StatsRequestType.MetaData, null);
	}

	@Override
	public T loadInBackground() {
		
		// Tags the worker thread with the loader id, e.g. "TeamStatsLoader_3".
		Thread.currentThread().setName(String.format("TeamStatsLoader_%d",  getId()));
		Logger.d(getLogTag(), "loadInBackground.");

		if (mNeedMetadata) {
			// Metadata is requested before the data; the result only sets mMetaLoaded and is not
			// passed on.
			final StatsMetaData meta = StatsManager.Instance.Get(StatsRequestType.MetaData, "", true, false);
			if (meta != null) {
				mMetaLoaded = true;
				Logger.d(getLogTag(), "loadInBackground Metadata Loaded Already From Cache");
			}
		} 

		// Unchecked cast, so T must match the object StatsManager returns for mDataType. The last
		// argument is true only when a refresh interval is set.
		final T data = (T) StatsManager.Instance.Get(mDataType, mDataId, true, mRefreshOn > 0);
		Logger.d(getLogTag(), String.format("loadInBackground is %s.", (data == null) ? "NULL" : "NOT NULL"));
		return data;
	}
	
	 @Override
	  public void deliverResult(T data) {
	         
			// After a reset the result is not kept or delivered.
			if (this.isReset()) {
				Logger.d(getLogTag(), String.format("deliverResult has been Reset, Data is [%s].", (data == null) ? "NULL" : "NOT NULL"));
				releaseResources(data);
				return;
			} else {

				// The previous result is held so it can be released after the swap.
				final T oldData = mData;
				mData = data;

				if (this.isStarted()) {
					Logger.d(getLogTag(), String.format("deliverResult Data[%s] sent to client.", (data == null) ? "NULL" : "NOT NULL"));
					// Redelivering the same instance only logs; it is still passed to the client.
					if (oldData != null && oldData == data) {
						Logger.d(getLogTag(), String.format("deliverResult Data[%s] oldData == newData.", (data == null) ? "NULL" : "NOT NULL"));
					}
					super.deliverResult(data);
				} else {
					Logger.d(getLogTag(),  String.format("deliverResult in NOT Started. Data is [%s].", (data == null) ? "NULL" : "NOT NULL"));
				}

				// The old result is released only when it is replaced by a different object;
				// releaseResources only logs.
				if (oldData != null && oldData != data) {
					releaseResources(oldData);
				}
			}
	  }
	 
	 @Override
	    protected void onStartLoading() {
			 Logger.d(getLogTag(),  "onStartLoading");
		 
			// Each observer is registered once and stays registered until onReset, across stop and
			// start cycles.
			if (mObserver == null) {
				
				if (mHandle == null)
					mHandle =  new Handler();
				
				mObserver = new MyObserver(mHandle);
				final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
				cr.registerContentObserver( mContentUri, true, mObserver);
			}
	
			if (mNeedMetadata && mMetaObserver == null) {
				
				if (mMetaHandler == null)
					mMetaHandler =  new Handler();
				
				mMetaObserver = new MetaObserver(mMetaHandler);
				final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
				cr.registerContentObserver( mMetaContentUri, true, mMetaObserver);
			}
			
			// The looper is restarted on every start and stopped on every stop.
			if (mRefreshOn > 0) {
				Logger.d(getLogTag(), "onStartLoading Start Looper.");
				StatsManager.Instance.startLooper(mDataType, mDataId, mRefreshOn);
				mLooperOn = true;
			} 
			
			if (mData != null) {
				deliverResult(mData);
				Logger.d(getLogTag(), "onStartLoading delivered loaded result.");
			}
			
			// takeContentChanged also clears the flag, so a change seen while stopped causes
			// exactly one reload here.
			if (takeContentChanged() || mData == null) {
				Logger.d(getLogTag(), "onStartLoading Force load.");
				forceLoad();
			}
	 }
	 
		@Override
	    protected void onStopLoading() {
			Logger.d(getLogTag(), "onStopLoading.");
			// An in-flight load is cancelled, and its result goes to onCanceled instead of
			// deliverResult.
			cancelLoad();
			if (mLooperOn) {
				StatsManager.Instance.stopLooper(mDataType, mDataId);
				mLooperOn = false;
				Logger.d(getLogTag(), "onStopLoading Stop Looper.");
			}
		}
		
		@Override
	    protected void onReset() {
			Logger.d(getLogTag(), "onReset.");
	        // A reset implies a stop, so the looper and pending load end first.
	        onStopLoading();
	        if (mData != null) {
				releaseResources(mData);
				mData = null;
	        }
	                
	        // The Loader is being reset, so we should stop monitoring for changes.
	        if (mObserver != null) {
	        	final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
				cr.unregisterContentObserver(mObserver);
	            mObserver = null;
	        }
	        
	        if (mMetaObserver != null) {
	        	final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
				cr.unregisterContentObserver(mMetaObserver);
	        	mMetaObserver = null;
	        }
		}
		
		@Override
	    public void onCanceled(T data) {
			Logger.d(getLogTag(), "onCanceled.");
			super.onCanceled(data);
			// A cancelled result is released like a replaced one.
			releaseResources(data);
		}
		private void releaseResources(T data) {
			Logger.d(getLogTag(), "releaseResources.");
		}
		
		private String getLogTag(){
			// Loader id 3 gives "TEAM_STAT_LOADER_3".
			return String.format("TEAM_STAT_LOADER_%d", getId());
		}

}
