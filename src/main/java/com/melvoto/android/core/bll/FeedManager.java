package com.melvoto.android.core.bll;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.FeedServiceBlockResponse;
import com.melvoto.android.core.utils.DBHelper;
import com.melvoto.android.core.utils.TargetHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FeedManager loads a specific type of feed from the server.
 * This manager doesn't do any processing or post processing after the data is received from the server.
 * It just saves it to the database.
 * 1. It inserts any new items into the DB
 * 2. Updates any modified items in the DB
 */
public abstract class FeedManager {
    private final String mLogTag;
    protected final static long MAX_AGE = 3 * 60 * 1000;
    protected final static long THROTTLE_MIN_WAIT = 3 * 1000;

    /**
     * Read once when the class loads, so CoreApplication has to be set up before FeedManager is
     * first used.
     */
    private static String PACKAGE = CoreApplication.getInstance().getAppPackageName();
    public final static String FEED_ACTION_UPDATING = PACKAGE + ".FEED_ACTION_UPDATING";
    public final static String FEED_ACTION_UPDATE_ERROR = PACKAGE + ".FEED_ACTION_UPDATE_ERROR";
    public final static String FEED_ACTION_UPDATE_FINISHED_MANUAL = PACKAGE + ".FEED_ACTION_UPDATE_FINISHED_MANUAL";
    public final static String FEED_ACTION_UPDATE_FINISHED_INVALIDATE = PACKAGE + ".FEED_ACTION_UPDATE_FINISHED_INVALIDATE";
    public final static String FEED_ACTION_UPDATE_FINISHED_BACKGROUND = PACKAGE + ".FEED_ACTION_UPDATE_FINISHED_BACKGROUND";
    public final static String FEED_ACTION_UPDATE_FINISHED_NEXTPAGE = PACKAGE + ".FEED_ACTION_UPDATE_FINISHED_NEXTPAGE";
    public final static String FEED_ACTION_NEWCONTENT = PACKAGE + ".FEED_ACTION_NEWCONTENT";
    public final static String FEED_ACTION_SEGMENT_SUSCRIBED = PACKAGE + ".FEED_ACTION_SEGMENT_SUSCRIBED";
    public final static String FEED_ACTION_SEGMENT_UNSUSCRIBED = PACKAGE + ".FEED_ACTION_SEGMENT_UNSUSCRIBED";
    public final static int AD_ID_IN_FEED_TABLE = -999999;



    private long mListUpdatedTimestamp = 0;
    protected LoadInfo mListLoadInfo;

    private LoadStatus mListStatus = LoadStatus.Idle;

    public enum REQUEST_TYPE { AUTO, NUDGE, MANUAL, INVALIDATE, PAGE }

    private BroadcastReceiver mGeoReceiver;

    private boolean mActive = false;
    protected REQUEST_TYPE mPendingRequest = null;
    private String mLastTargetStr = "";

    public FeedManager() {
        mLogTag = "FEED_MGR";
    }

    /**
     * should be overridden by the derived class of FeedManager
    * */
    public static FeedManager getInstance() {
        throw new RuntimeException("Derived class must override this method.");
    }

    public void initialize() {
        // register to geo manager updates
        if(mGeoReceiver == null){
            // Created only once, on the first initialize(). Later calls leave the receiver that is
            // already registered in place. uninitialize() sets it to null so that a later
            // initialize() can register again.
            mGeoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    boolean updateFeed = false;
                    final String targetStr = getTargetsCSV();

                    if(GeoManager.GEO_UPDATE.equals(action))
                        Logger.d(getLogTag(), String.format("Received Geo update. Current targets:%s", targetStr));
                    else
                        Logger.d(getLogTag(), String.format("Received WIFI update. Current targets:%s", targetStr));

                    // A refresh only happens when the target CSV has really changed and the new
                    // value is not empty. Repeated Geo or Wi-Fi broadcasts with the same targets
                    // do nothing.
                    if(!mLastTargetStr.equals(targetStr)){
                        updateFeed = !TextUtils.isEmpty(targetStr);
                        mLastTargetStr = targetStr;
                    }

                    // While the feed is inactive, the invalidate is only stored. activate() runs
                    // it later, so a feed in the background does not load.
                    if(updateFeed){
                        if(mActive){
                            Logger.d(getLogTag(), "Geo update - Invalidating and refreshing the feed...");
                            invalidateRefresh();
                        }
                        else{
                            mPendingRequest = REQUEST_TYPE.INVALIDATE;
                            Logger.d(getLogTag(), "Geo update - Feed not active. A Invalidate freed refresh is pending...");
                        }
                    }
                    else{
                        Logger.d(getLogTag(), "Geo update - Feed does not need to be refreshed.");
                    }
                }
            };

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GeoManager.GEO_UPDATE);
            intentFilter.addAction(NetworkManager.WIFI_UPDATE);

            Logger.d(getLogTag(), "Registering Geo receiver...");
            LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).registerReceiver(mGeoReceiver, intentFilter);
        }
    }

    /**
     * Needs to be called when the hosting activity or fragment gains focus
     */
    public void activate() {
        mActive = true;

        // Look for any pending request
        if(mPendingRequest != null)
            processPendingRequest();
    }

    /**
     * Needs to be called when the hosting activity or fragment loses focus
     */
    public void deActivate() {
        mActive = false;
    }

    public void uninitialize() {
        Logger.d(getLogTag(), "Unregistering Geo receiver...");
        LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).unregisterReceiver(mGeoReceiver);
        mGeoReceiver = null;
    }

    public synchronized LoadStatus getStatus() {
        return mListStatus;
    }

    public void nudgeRefresh() { requestNewFeed(REQUEST_TYPE.NUDGE); }
    public boolean forceRefresh() { return requestNewFeed(REQUEST_TYPE.MANUAL); }
    public void nextPage() { requestNewFeed(REQUEST_TYPE.PAGE); }
    public void autoRefresh() { requestNewFeed(REQUEST_TYPE.AUTO); }
    public void invalidateRefresh() {
        requestNewFeed(REQUEST_TYPE.INVALIDATE);
    }

    public void refreshFeedInfo(){
        checkForStaleFeed();
    }

    public void setFeedBlockStatus(int blockID, DatabaseManager.DB_REC_STATUS status){
        updateRowsStatus(new Integer[]{Integer.valueOf(blockID)}, status);
    }

    /**
     * The pending field is cleared before the refresh is asked for. If the refresh finds the feed
     * still loading, it can queue itself again without being wiped out straight away.
     */
    protected void processPendingRequest() {
        REQUEST_TYPE temp = mPendingRequest;
        mPendingRequest = null;
        if(temp == REQUEST_TYPE.INVALIDATE){
            Logger.d(getLogTag(), String.format("We have a pending invalidate request. Requesting a feed[%s] refresh...", getFeedName()));
            invalidateRefresh();
        }
        else if(temp == REQUEST_TYPE.MANUAL){
            Logger.d(getLogTag(), String.format("We have a pending manual request. Requesting a feed[%s] refresh...", getFeedName()));
            forceRefresh();
        }
    }

    protected void broadcast(String action) {
        Intent intent = new Intent(action);
        CoreApplication.getInstance().localBroadcast(intent);
    }

    protected synchronized void setStatus(LoadStatus loadStatus) {
        mListStatus = loadStatus;
    }

    protected synchronized long getListUpdatedTimestamp() {
        return mListUpdatedTimestamp;
    }
    protected synchronized void updateListTimestamp() {
        mListUpdatedTimestamp = System.currentTimeMillis();
    }

    protected synchronized LoadInfo getListLoadInfo() { return mListLoadInfo; }

    public int getCurrentPage(){
        // Reads the field without the lock that getListLoadInfo() uses. 0 means no page has been
        // loaded yet.
        return (mListLoadInfo == null ? 0 : mListLoadInfo.getLastPage());
    }

    protected synchronized void setListLoadInfo(LoadInfo loadInfo) {
        mListLoadInfo = loadInfo;
    }

    protected String getLogTag(){
        // Calls the abstract getFeedName(), so the tag depends on a subclass that is fully built.
        return mLogTag + "_" + getFeedName().toUpperCase();
    }

    protected int getServerRequestPageSize() {
        // The page size comes from config key 202.
        return Config.Instance.getConfigIntVal(202);
    }

    /**
     * Gets the Target CSV and returns.
     * Derived class should override this method to filter out the target in specified range
     * */
    protected String getTargetsCSV() {
        return TargetHelper.getTargetsCSV();
    }
    protected void loadFeedFromServer(final REQUEST_TYPE type, final String targets, final int page, final int pageSize) {
        loadFeedFromServerImpl(type, getFeedName(), getFeedGroupType(), getFeedBlockClass(), getFeedResponseClass(), targets, false, page, pageSize);
    }

    /**
     * Derived class should override this function to provide different FeedBlockData class definition to access All or limited properties
     **/
    protected Class getFeedBlockClass(){
        return FeedBlockData.class;
    }

    /**
     * Derived class should override this function to provide different FeedServiceBlockResponse class definition to access All or limited properties
     **/
    protected Class getFeedResponseClass(){
        return FeedServiceBlockResponse.class;
    }

    /**
     * ServiceAgent specific types are passed to this function which are internally used to serialize the entity and to instantiate the derive class of FeedServiceBlockResponse.
     */
    protected <T extends FeedBlockData, R extends GenericPaginatedServiceResponse<T>> void loadFeedFromServerImpl(final REQUEST_TYPE type, final String feedName, final FeedGroupType groupType, final Class<T> dataObjectClassName, final Class<R> responseClassName, final String targets, final boolean keepExistingData, final int page, final int pageSize) {
        FeedService.Instance.getFeedByName(feedName, targets, page, pageSize, responseClassName, new OperationDataListener<R>() {
            @Override
            public void onOperationComplete(int result, String message, R response) {
                // A request that arrived while this load was running wins. The response is thrown
                // away unread, the status is set back to Idle first so the pending request can
                // pass the Loading check in requestNewFeed, and then the pending request runs.
                if(mPendingRequest != null){
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                }
                else if(response == null || !response.isSuccess){
                    setStatus(LoadStatus.Error);
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                }
                else {
                    // get the data blocks from the response
                    T[] data = response.getData();

                    // Check to see if there is any data
                    if (data == null || data.length == 0) {
                        updateListTimestamp();
                        setStatus(LoadStatus.Idle);
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    } else {
                        FeedDataLoadTask<T> task = new FeedDataLoadTask<>(dataObjectClassName, type, feedName, groupType, targets, keepExistingData, response.totalCount);
                        task.execute(data);
                    }
                }

            }
        });
    }

    protected boolean requestNewFeed(final REQUEST_TYPE type) {
        final String feedName = getFeedName();

        // Don't request if we are already pending a request
        if (getStatus() == LoadStatus.Loading) {
            // While loading, only INVALIDATE and MANUAL can be queued. A later INVALIDATE or
            // MANUAL replaces an earlier one, since only one pending slot exists. All other types
            // are dropped.
            if(type == REQUEST_TYPE.INVALIDATE){
                Logger.d(getLogTag(), String.format("Setting Feed[%s] Invalidate request to pending as the feed is currently loading", feedName));
                mPendingRequest = type;
            }
            else if(type == REQUEST_TYPE.MANUAL){
                LoadInfo li = getListLoadInfo();
                // A manual request is only queued when at least one page has already been saved
                // (last page is not 0). During the first page load the running load already gives
                // fresh data, so the request is ignored.
                if(li != null && li.getLastPage() != 0){
                    Logger.d(getLogTag(), String.format("Setting manual Feed[%s] request to pending as the feed is currently loading", feedName));
                    mPendingRequest = type;
                }
                else{
                    Logger.d(getLogTag(), String.format("Ignoring manual request for feed[%s] info as the Feed is currently loading", feedName));
                }
            }
            else{
                Logger.d(getLogTag(), String.format("Ignoring request[%s] for feed[%s] info as the Feed is currently loading", type, feedName));
            }
            return false;
        }

        final long lastRefreshTime = getListUpdatedTimestamp();
        final long elapsedTime = System.currentTimeMillis() - lastRefreshTime;

        //React to nudge, if the update happened an interval back
        if (type == REQUEST_TYPE.NUDGE && elapsedTime < MAX_AGE) {
            Logger.d(getLogTag(), String.format("Ignoring nudge to refresh feed[%s] as the feed was updated recently [%s]", feedName, DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
            return false;
        }

        // Every request type except INVALIDATE is throttled: it needs at least THROTTLE_MIN_WAIT,
        // 3 seconds, since the last update. The timestamp starts at 0, so the first request always
        // passes both checks.
        if(elapsedTime < THROTTLE_MIN_WAIT && type != REQUEST_TYPE.INVALIDATE){
            Logger.d(getLogTag(), String.format("Ignoring request[%s] for feed[%s] info as the threshold period has not been reached. Last feed update at [%s]", type, feedName, DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
            return false;
        }

        Logger.d(getLogTag(), String.format("Attempting to load feed[%s] data...request type[%s]", feedName, type));

        // assume we are good to go
        setStatus(LoadStatus.Loading);
        // Notify we are reloading while we then in the background arrange to load data
        broadcast(FEED_ACTION_UPDATING);

        final String csvTargets = getTargetsCSV();
        if (type == REQUEST_TYPE.NUDGE) {
            hasServerContentChanged(feedName, getFeedGroupType(), csvTargets, new OperationDataListener<Boolean>() {
                @Override
                public void onOperationComplete(int returnCode, String message, Boolean serverIsDirty) {
                    // A null answer counts as unchanged. Even with no changes, the timestamp is
                    // refreshed, so the next nudge waits MAX_AGE again.
                    if (serverIsDirty != null && serverIsDirty.booleanValue()) {
                        setListLoadInfo(new LoadInfo());    // reset the paging information
                        loadNextFeedPage(type, csvTargets);
                    }
                    else{
                        Logger.d(getLogTag(), String.format("Feed[%s] list on the server has not changed.", feedName));
                        updateListTimestamp();
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        setStatus(LoadStatus.Idle);
                    }
                }
            });
        } else if (type == REQUEST_TYPE.MANUAL || type == REQUEST_TYPE.INVALIDATE || type == REQUEST_TYPE.AUTO) {
            // A full reload starts over from page 1. clearExistingData() is true for these types,
            // so the first page saved also wipes the table.
            setListLoadInfo(new LoadInfo());    // reset the paging information
            loadNextFeedPage(type, csvTargets);
        } else {
            // see if we have any load info reference
            if (getListLoadInfo() == null) {
                // Weird state, let's fix it by loading the first page
                Logger.d(getLogTag(), String.format("page load info is null for [%s] REQUEST_TYPE PAGE, so loading first page...", feedName));
                setListLoadInfo(new LoadInfo());
            }

            loadNextFeedPage(type, csvTargets);
        }

        return true;
    }

    protected void hasServerContentChanged(final String feedName, final FeedGroupType feedGroupType, final String targets, final OperationDataListener<Boolean> opListener) {
        final Uri rowUri = Uri.withAppendedPath(ListProvider.getContentUri(), String.format("lastmodified/%d", feedGroupType.getValue()));
        final String dateStamp = DBHelper.getLastModifiedTimestamp(rowUri);

        // With no stored last-modified time, for example on a first run or after the table is
        // cleared, the server is taken to have changed, so the feed loads in full.
        if (TextUtils.isEmpty(dateStamp)) {
            // Could not find the timestamp, assume server has changed
            Logger.d(getLogTag(), String.format("Last modified feed[%s] timestamp is null. Marking server as dirty.", feedName));
            opListener.onOperationComplete(0, "Success", true);
            return;
        }

        // ask server if the content has changed
        try {
            final String timestamp = DateTimeHelper.getServerChangecountTimestamp(dateStamp);
            FeedService.Instance.getFeedChangeCount(feedName, timestamp, targets, new OperationDataListener<PaginatedServiceResponse>() {

                @Override
                public void onOperationComplete(final int errorCode, final String errorMessage, final PaginatedServiceResponse response) {
                    // check to see if there is any new data
                    final boolean newDataAvailable = (errorCode == 0 && response != null && response.totalCount > 0);
                    // Callback to the original caller
                    opListener.onOperationComplete(errorCode, errorMessage, newDataAvailable);
                }
            });

        } catch (ParseException e) {
            Logger.e(getLogTag(), String.format("Error parsing last modified feed[%s] timestamp. So setting server dirty as a safety measure.", feedName));
            opListener.onOperationComplete(0, "Success", true);
        }
    }

    protected void loadNextFeedPage(final REQUEST_TYPE type, final String targets) {
        final int pageCount = getServerRequestPageSize();
        final String feedName = getFeedName();
        final LoadInfo loadInfo = getListLoadInfo();

        // If we have already loaded all the items, don't do anything
        if (loadInfo.getTotalItems() > 0 && loadInfo.getItemsLoaded() >= loadInfo.getTotalItems()) {
            Logger.d(getLogTag(), String.format("Not refreshing feed[%s] info as all data is already loaded. Currently loaded items:%d, Total Items:%d", feedName, loadInfo.getItemsLoaded(), loadInfo.getTotalItems()));

            // Set to idle
            setStatus(LoadStatus.Idle);
            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
            return;
        }

        // Pages are 1-based: a fresh LoadInfo has last page 0, so the first request asks for page
        // 1, and each successful load moves it up by one.
        loadFeedFromServer(type, targets, loadInfo.getLastPage() + 1, pageCount);
    }


    protected void checkForStaleFeed(){
        final String feedName = getFeedName();

        if (getStatus() == LoadStatus.Loading) {
            Logger.d(getLogTag(), String.format("Not checking for stale feed as the Feed[%s] is currently loading", feedName));
            return;
        }

        final int maxAge = Config.Instance.getConfigIntVal(205);

        final long lastRefreshTime = getListUpdatedTimestamp();

        // A timestamp of 0 means the feed was never loaded, so it is always checked. Otherwise it
        // is checked once the age reaches the maxAge value from config key 205.
        if(lastRefreshTime <= 0 || ((System.currentTimeMillis() - lastRefreshTime) >= maxAge)){

            Logger.d(getLogTag(), String.format("Checking if the feed[%s] is stale...", feedName));

            // assume we are good to go - Checking if the feed is stale, hence changing the status to Loading
            setStatus(LoadStatus.Loading);
            // Notify we are reloading while we then in the background arrange to load data
            broadcast(FEED_ACTION_UPDATING);

            final String csvTargets = getTargetsCSV();
            hasServerContentChanged(feedName, getFeedGroupType(), csvTargets, new OperationDataListener<Boolean>() {
                @Override
                public void onOperationComplete(int returnCode, String message, Boolean serverIsDirty) {
                    // This check only fetches change information, never feed data. A dirty result
                    // sends NEWCONTENT so the UI can decide what to do. Any other result sends
                    // UPDATE_ERROR.
                    String broadcastMsg = FEED_ACTION_UPDATE_FINISHED_BACKGROUND;
                    if(serverIsDirty != null && serverIsDirty.booleanValue()){
                        Logger.d(getLogTag(), String.format("Stale feed[%s] check completed. Items on the server have changed.", feedName));
                        broadcastMsg = FEED_ACTION_NEWCONTENT;
                    }
                    else
                        broadcastMsg = FEED_ACTION_UPDATE_ERROR;

                    setStatus(LoadStatus.Idle);
                    broadcast(broadcastMsg);
                }
            });
        }
        else {
            Logger.d(getLogTag(), String.format("Not checking for stale feed as the feed[%s] was updated recently [%s]", feedName, DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
        }
    }

    /***
     * This class loads data to DB and queries the previous data to return so can be consumed by the calling activity
     *
     * @param <T>   This is a FeedServiceBlockResponse generic class supplied by ServiceAgents
     */
    public class FeedDataLoadTask<T extends FeedBlockData> extends AsyncTask<T, Void, LoadStatus> {
        protected Class<T> mClassName;
        protected REQUEST_TYPE mRequestType;
        protected String mFeedName;
        protected FeedGroupType mFeedGroupType;
        protected String mTargets;
        protected boolean mLoadMoreFromServer;
        protected int mTotalCount;

        public FeedDataLoadTask(final Class<T> className, final REQUEST_TYPE type, final String feedName, final FeedGroupType feedGroupType, final String targets, final boolean loadMoreFromServer, final int totalCount) {
            mClassName = className;
            mRequestType = type;
            mFeedName = feedName;
            mFeedGroupType = feedGroupType;
            mTargets = targets;
            mLoadMoreFromServer = loadMoreFromServer;
            mTotalCount = totalCount;
        }

        @Override
        protected LoadStatus doInBackground(final T... results) {
            boolean didSucceed = true;
            Thread.currentThread().setName("FeedMgrLoadAsyncTask");
            final ArrayList<ContentValues> items = new ArrayList<ContentValues>();

            try {
                // Items whose rec_status is not "ready" are saved before the table is cleared.
                // When the same id comes back from the server, it gets the saved status again
                // instead of being reset.
                Map<Integer, String> appHeldStatusMap = null;

                // do we need to delete all rows and re-insert the data?
                if (clearExistingData()) {
                    // Fetch any items with a status other than "ready" and save them for future reference.
                    appHeldStatusMap = getRowsByStatus(DatabaseManager.DB_REC_STATUS.ready, false);
                    deleteFeedTableData();
                }

                // getRowsByStatus returns null when there are no rows or the query fails, so the
                // loop below always has a map to read from.
                if(appHeldStatusMap == null)
                    appHeldStatusMap = new HashMap<Integer, String>();

                // make a list of ids to get the feed items already loaded in the table
                final Integer[] ids = (results == null || results.length == 0)? null: new Integer[results.length];

                // set the data object content values
                for (int i = 0; (results != null && i < results.length); i++) {
                    final T feedData = results[i];
                    ids[i] = Integer.valueOf(feedData.getId());

                    // serialize the feed JSON data
                    final String strData = new Gson().toJson(feedData, mClassName);

                    final ContentValues values = new ContentValues();

                    // populate generic columns
                    values.put("feed_name", mFeedName);
                    values.put("feed_item_id", Integer.valueOf(feedData.getId()));
                    values.put("title", feedData.getTitle());
                    values.put("sub_title", getSubTitleForBlock(feedData));
                    values.put("model_def_id", Integer.valueOf(feedData.modelDefinitionID));
                    values.put("content_type", Integer.valueOf(getContentType(feedData)));
                    values.put("content_id", Integer.valueOf(getContentID(feedData)));
                    values.put("json", strData);
                    values.put("targets", feedData.getTargetsCSV());
                    final SourceType srcType = feedData.getSourceType();

                    // If a feed item belongs to multiple FeedGroup types, it is inserted once per group type and the group type tells them apart.
                    values.put("group_type", Integer.valueOf(mFeedGroupType.getValue()));
                    values.put("source_type", Integer.valueOf(srcType.getValue()));
                    values.put("source", feedData.source);

                    try {
                        // An empty catch leaves the column unset when the date cannot be
                        // formatted. The row is still saved, just without that value.
                        values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(feedData.startDate));
                    } catch (Exception e) {
                    }

                    values.put("start_date_ms", Long.valueOf((feedData.startDate == null ? 0 : feedData.startDate.getTime())));

                    try {
                        values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(feedData.endDate));
                    } catch (Exception e2) {
                    }

                    try {
                        values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(feedData.modifiedDate));
                    } catch (Exception e) {
                    }

                    values.put("modified_date_ms", Long.valueOf((feedData.modifiedDate == null ? 0 : feedData.modifiedDate.getTime())));

                    // Each derived value starts again from 0. If a method throws, the column gets
                    // 0 instead of the value from the last field.
                    long feedDate = 0;

                    // Set some common date fields. Derived class should override each of the following methods if the data needs to be specialized
                    try {
                        feedDate = getDate1ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_item_date_1_ms", Long.valueOf(feedDate));

                    feedDate = 0;
                    try {
                        feedDate = getDate2ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_item_date_2_ms", Long.valueOf(feedDate));

                    feedDate = 0;
                    try {
                        feedDate = getDate3ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_item_date_3_ms", Long.valueOf(feedDate));

                    feedDate = 0;
                    try {
                        feedDate = getDate4ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_item_date_4_ms", Long.valueOf(feedDate));

                    feedDate = 0;
                    try {
                        feedDate = getSortDate1ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_sort_date_1_ms", Long.valueOf(feedDate));

                    feedDate = 0;
                    try {
                        feedDate = getSortDate2ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_sort_date_2_ms", Long.valueOf(feedDate));

                    // Set some common numeric fields
                    long num = 0;
                    try {
                        num = getSortNumber1ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_sort_number_1", Long.valueOf(num));

                    num = 0;
                    try {
                        num = getSortNumber2ForBlock(feedData);
                    } catch (Exception e) {
                    }
                    values.put("feed_sort_number_2", Long.valueOf(num));

                    // Set some common string fields
                    values.put("feed_sort_text_1", getSortText1ForBlock(feedData));
                    values.put("feed_sort_text_2", getSortText2ForBlock(feedData));

                    // Set the record state
                    String recordState = appHeldStatusMap.remove(Integer.valueOf(feedData.getId()));
                    if(TextUtils.isEmpty(recordState))
                        recordState =  DatabaseManager.DB_REC_STATUS.ready.toString();

                    // set current state to item record
                    values.put("rec_status", recordState);

                    // add this object to our collection
                    items.add(values);
                }

                // check to see if there is anything to save
                if (!items.isEmpty()) {

                    // Need to insert Ad blocks so we have a dataset available for them to view
                    if(areFeedAdsSupported())
                        insertAdBlocks(items);

                    // insert the new items into the database
                    insertOrUpdate(ids, items);
                }
            } catch (Exception e) {
                Logger.e(getLogTag(), String.format("Exception while executing feed[%s] data load task in the background", getFeedName()));
                Logger.logException(getLogTag(), e);
                didSucceed = false;
            }

            // set the status
            if (didSucceed) {
                // numItems counts only the server items. Ad rows added in the list are not
                // included, so the count matches the server total.
                onLoadSuccess(results == null ? 0 : results.length);
            } else {
                setStatus(LoadStatus.Error);
            }

            // return the status
            return FeedManager.this.getStatus();
        }

        /**
         * Derived class should override this method to ensure that it only deletes the rows specific to the assigned GroupTYpe
         */
        protected void deleteFeedTableData(){
            // Delete all rows in our local db
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType);
        }

        protected void onPostExecute(final LoadStatus status) {
            if (status == LoadStatus.Idle) {
                switch (mRequestType) {
                    case MANUAL:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_MANUAL);
                        break;
                    case INVALIDATE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
                        break;
                    case PAGE:
                    case NUDGE:
                    case AUTO:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        break;
                }
            } else if (status == LoadStatus.Error) {
                broadcast(FEED_ACTION_UPDATE_ERROR);
            } else {
                // signal the data is still loading
                broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
                // reload next page
                loadNextFeedPage(REQUEST_TYPE.PAGE, mTargets);
            }
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Called whenever data load is successful, which it updates the LoadInfo object that keeps track of paging */
        protected void onLoadSuccess(final int numItems) {
            final LoadInfo loadInfo = getListLoadInfo();
            // Builds a new LoadInfo rather than changing the old one. The total always comes from
            // the latest response, so if the server total changes, the stop check uses the new
            // figure.
            setListLoadInfo(new LoadInfo(loadInfo.getLastPage() + 1, loadInfo.getItemsLoaded() + numItems, mTotalCount));

            // With mLoadMoreFromServer false, the status goes back to Idle here, so onPostExecute
            // broadcasts a finished action. If it is true, the status stays Loading, and
            // onPostExecute takes its last branch and requests the next page.
            if (!mLoadMoreFromServer) {
                updateListTimestamp();
                setStatus(LoadStatus.Idle);
            }
        }

        /***
         * Derived class should override this method if they don't want do clear existing data from the DB
         * The Default implementation is to delete all data which will mean all deletes and inserts as the data changes
         * This can cause poor user interaction as the view will loose all the data.
         * </P>
         * Only override this class if the size of the data set is extremely large and it's easier to do updates/inserts
         */
        protected boolean clearExistingData(){
            // Only PAGE loads add to the table without clearing it. Every other request type
            // replaces this group's rows on its first page.
            return (mRequestType != REQUEST_TYPE.PAGE);
        }

        /**
         * when a feed needs content type and id, they should override this implementation.
         * by default, none are set as specified by {@link com.melvoto.android.core.bll.FeedManager.FeedContentType.Unknown}
         * <p/> the feed block which is received from the server is passed in, so, implementation should inject the corresponding
         * content type and id
         *
         * @param feedData
         * @return value of the corresponding {@link com.melvoto.android.core.bll.FeedManager.FeedContentType}
         */
        protected int getContentType(final T feedData) {
            return (feedData == null || feedData.getSegmentID() == 0) ? FeedContentType.Unknown.getValue() : FeedContentType.Segment.getValue();
        }

        /**
         * when a feed needs content type and id, they should override this implementation.
         * by default, none are set as specified by {@link com.melvoto.android.core.bll.FeedManager.FeedContentType.Unknown}
         * <p/> the feed block which is received from the server is passed in, so, implementation should inject the corresponding
         * content type and id
         *
         * @param feedData
         * @return zero by default. No specific content id is present.
         */
        protected int getContentID(final T feedData) {
            return  (feedData == null ? 0 : feedData.getSegmentID());
        }

        /********** Ad Methods ******************/
        private void insertAdBlocks(final List<ContentValues> valuesList){
            // Get the current list count
            final int currentCount =  DBHelper.getTableCount(Uri.withAppendedPath(ListProvider.getContentUri(), String.format("count/%d", mFeedGroupType.getValue())));

            // How frequent should an ad block be shown?
            int rate = Config.Instance.getConfigIntVal(503);

            // where to place first ad block
            int adPos = Config.Instance.getConfigIntVal(502);

            // just for safety check rate
            if(rate <= 0){
                rate = 5;
                Logger.e("FEED_MGR", String.format("Invalid NativeAdInFeedFrequency returned from config. Defaulting to %d", rate));
            }

            // move add position pass the number of blocks currently loaded
            while(adPos < currentCount)
                adPos += rate;

            // Now we have to insert the item
            while(adPos - currentCount <= valuesList.size()){
                // adPos counts rows across the whole table; this page's list starts after currentCount rows
                final int localPos = adPos - currentCount;
                String startDate = null;
                // At the start of this page's list there is no item before it, so that ad has no
                // start_date to sort by.
                if(localPos != 0){
                    // grab the start date from the sibling feed block so it can sort correctly - no fidelity is needed
                    final ContentValues cv = valuesList.get(localPos - 1); // need to mind the off by one
                    if(cv.containsKey("start_date"))
                    {
                        startDate = cv.getAsString("start_date");
                    }
                }
                valuesList.add(localPos, getAdBlockValues(startDate));

                adPos += rate;
            }
        }

        private ContentValues getAdBlockValues(final String startDate){
            // Create the dummy block
            final FeedBlockData feedData = new FeedBlockData();
            // The ad placeholder is an empty block, apart from the model definition id taken from
            // config key 38. Its feed_item_id is always AD_ID_IN_FEED_TABLE.
            feedData.modelDefinitionID = Config.Instance.getConfigIntVal(38);
            final String strData = new Gson().toJson(feedData, FeedBlockData.class);

            final ContentValues values = new ContentValues();

            // populate columns
            values.put("feed_name", mFeedName);
            values.put("feed_item_id", AD_ID_IN_FEED_TABLE);
            values.put("model_def_id", Integer.valueOf(feedData.modelDefinitionID));
            values.put("content_type", Integer.valueOf(FeedContentType.Unknown.getValue()));
            values.put("group_type", Integer.valueOf(mFeedGroupType.getValue()));
            values.put("json", strData);
            values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

            if(startDate != null)
                values.put("start_date", startDate);

           return values;
        }

        /********** Update Methods ******************/
        private void insertOrUpdate(final Integer[] ids, final List<ContentValues> valuesList) {
            // get the system content resolver
            final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            // get the provider Uri
            final Uri uri = ListProvider.getContentUri();

            final String idColumn = "feed_item_id";
            final String dateColumn = "modified_date";
            final String[] projection = getProjectionForInsertOrUpdateFeed(idColumn, dateColumn);
            final String selection = getSelectionForInsertOrUpdateFeed(ids, idColumn);
            final String[] selectionArgs = null;
            final String sort = null;
            final List<ContentValues> updates = new ArrayList<ContentValues>();

            // go through current table to determine if new items are needed or updates
            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sort);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // extract current feed id and modified date
                        int otherId = cursor.getInt(cursor.getColumnIndex(idColumn));
                        // loop over new items and see if there is a match
                        Iterator<ContentValues> it = valuesList.iterator();
                        ContentValues cv;
                        while(it.hasNext() ) {
                            cv = it.next();
                            if (isFeedItemPresent(idColumn, otherId, cv)) {
                                // match found, remove it from the list of new items
                                valuesList.remove(cv);

                                String status = cursor.getString(cursor.getColumnIndex(dateColumn));
                                String status2 = cv.getAsString(dateColumn);

                                // match found, see if modified date has changed
                                if(isAddToModifiedPermitted(cursor, cv, dateColumn))
                                    updates.add(cv);

                                // break out of this for loop
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.logException("FEED_MGR", e);
            } finally {
                // close the cursor
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }

            if (valuesList.isEmpty())
                Logger.d(getLogTag(), String.format("No new feed[%s] items to insert", getFeedName()));
            else {
                Logger.d(getLogTag(), String.format("[%d] new feed[%s] items to insert", valuesList.size(), getFeedName()));

                // insert the new items into the system provider
                final ContentValues[] valuesAr = new ContentValues[valuesList.size()];
                valuesList.toArray(valuesAr);
                cr.bulkInsert(uri, valuesAr);
            }

            if (updates.isEmpty()) {
                Logger.d(getLogTag(), String.format("No modified feed[%s] items to update in the database.", getFeedName()));
            } else {
                Logger.d(getLogTag(), String.format("[%d] modified feed[%s] items to update in the database", updates.size(), getFeedName()));

                // update the modified objects into the system provider
                for (final ContentValues cv : updates) {
                    // get the id from the content values
                    final String id = String.valueOf(cv.get(idColumn));
                    final String groupType = String.valueOf(mFeedGroupType.getValue());

                    // remove the id from content values
                    cv.remove(idColumn);

                    //Set the rec updated date
                    cv.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());

                    Logger.d(getLogTag(), String.format("Updating feed[%s] item[%s] in the database.", getFeedName(), id));
                    cr.update(uri, cv, String.format("%s = ? AND %s = ?", "group_type", idColumn), new String[] { groupType, id });
                }
            }
        }
        /**
         * Compares the key object and its modified date in the cursor and content value pairs.
         *  Returns true if the pair differs */
        protected boolean isAddToModifiedPermitted(Cursor cursor, ContentValues cv, String dateColumn) {


            // Rows are updated only when the modified_date string differs. A null date on either
            // side throws, and the whole load then fails.
            return cv.getAsString(dateColumn).compareToIgnoreCase(cursor.getString(cursor.getColumnIndex(dateColumn))) != 0;
        }

        /**
         * Derived class should override this method to implement the id comparison of the feed item.
         * In some cases the key field might not be an integer field
         * */
        public boolean isFeedItemPresent(String idColumn, int otherId, ContentValues cv) {
            // Assumes the id column holds an Integer, which is how the load task stores
            // feed_item_id.
            return  ((Integer)cv.get(idColumn)).intValue() == otherId;
        }

        /**
         * Derived class should override this method to provide different set of projection so that the derived class can limit the number of returned
         * columns and the different name of a key field.
         **/
        @NonNull
        public String[] getProjectionForInsertOrUpdateFeed(String idColumn, String dateColumn) {
            return new String[] { "_id", idColumn, dateColumn };
        }

        /**
         * Derived class should override this method to provide a different selection, e.g. for a different name of the key field.
         **/
        protected String getSelectionForInsertOrUpdateFeed(Integer[] ids, String idColumn) {
            // ids are put directly into the SQL text as a CSV and group_type is added as a number.
            // No selection args are used.
            return String.format("%s = %d AND %s IN (%s)", "group_type", mFeedGroupType.getValue(), idColumn, StringHelper.getCSV(ids));
        }
    }

    private Map<Integer, String> getRowsByStatus(final DatabaseManager.DB_REC_STATUS recStatus, final boolean equality){
        final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        final Uri uri = ListProvider.getContentUri();
        final String[] projection = new String[] { "_id", "feed_item_id", "rec_status" };
        // With equality false, this builds "rec_status != ?". Rows whose status is not equal to
        // the given value are returned, keyed by feed_item_id.
        final String selection = String.format("%s %s= ?", "rec_status", equality ? "" : "!" );
        final String[] selectionArgs = new String[]{ recStatus.toString() };
        final String sort = null;

        // go through current table
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sort);
        final Map<Integer, String> items = new HashMap<Integer, String>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // extract the feed item id
                    final int feedItemId = cursor.getInt(cursor.getColumnIndex("feed_item_id"));
                    final String status = cursor.getString(cursor.getColumnIndex("rec_status"));

                    items.put(feedItemId, status);
                } while (cursor.moveToNext());
            }
            else
                return null;
        } catch (Exception e) {
            Logger.logException("FEED_MGR", e);
            return null;
        } finally {
            // close the cursor
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return items;
    }

    private void updateRowsStatus(final Integer[] ids, final DatabaseManager.DB_REC_STATUS recStatus){
        if(ids == null || ids.length <= 0)
            return;

        final String csvIds = StringHelper.getCSV(ids);
        final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        final Uri uri = ListProvider.getContentUri();
        final ContentValues updateEntry = new ContentValues();
        // set the rec updated date as well since we are not updating the content
        updateEntry.put("rec_status", recStatus.toString());
        updateEntry.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());

        Logger.d(getLogTag(), String.format("Updating status for [%s] feed item(s)[%s] to %s in the database.", getFeedName(), csvIds, recStatus.toString()));
        // The whole CSV is bound as one parameter inside IN (?). That means it is compared as a
        // single string, not as a list of separate ids.
        final int count = cr.update(uri, updateEntry, String.format("%s IN (?)", "feed_item_id"), new String[] { csvIds });

        Logger.d(getLogTag(), String.format("Updated status for %d [%s] feed item(s) in the database.", count, getFeedName()));
    }

    protected boolean areFeedAdsSupported(){
       return Config.Instance.getConfigBoolVal(501);
    }

    /**
     * each feed should give out a human readable unique name for that feed
     *
     * @return  Name of the feed
     */
    protected abstract String getFeedName();

    public String getFeedNameString() {
        return getFeedName();
    }

    /**
     * Return the type of Feed this manager is managing data for.
     * */
    public abstract FeedGroupType getFeedGroupType();

    /*Type IDs */
    public enum FeedGroupType {
        None(0),
        Social(1),
        Event(2),
        Exhibitor(3),
        Cuisine(4),
        Restaurant(5),
        Chef(6),
        Recipe(7),
        Designer(8),
        DesignerEvent(9),
        Talent(10),
        Attraction(11),
        Generic_1(12),
        Roster(13),
        ListenLive(14),
        Venues(15),
        Section(16),
        Multimedia(17);

        private final int id;

        FeedGroupType(int id){
            this.id = id;
        }

        public int getValue(){
            return this.id;
        }

        /**
         * Unknown values, including 0, map to None.
         */
        public static FeedGroupType fromInt(int val){
            FeedGroupType type;
            switch(val){
                case 1: type = Social; break;
                case 2: type = Event; break;
                case 3: type = Exhibitor; break;
                case 4: type = Cuisine; break;
                case 5: type = Restaurant; break;
                case 6: type = Chef; break;
                case 7: type = Recipe; break;
                case 8: type = Designer; break;
                case 9: type = DesignerEvent; break;
                case 10: type = Talent; break;
                case 11: type = Attraction; break;
                case 12: type = Generic_1; break;
                case 13: type = Roster; break;
                case 14: type = ListenLive; break;
                case 15: type = Venues; break;
                case 16: type = Section; break;
                case 17: type = Multimedia; break;
                default: type = None; break;
            }

            return type;
        }
    }

    /**
     * used to identify the feed system content type (system level type). this is not mapped to the defined services.
     */
    public enum  FeedContentType {
        Unknown(0),
        Text(1),
        Video(2),
        Gallery(3),
        Html(4),
        Segment(5);

        private final int id;

        FeedContentType(int id){
            this.id = id;
        }

        public int getValue(){
            return this.id;
        }

        /**
         * Unknown values map to Unknown.
         */
        public static FeedContentType fromInt(int val){
            FeedContentType type;

            switch(val){
                case 1: type = Text; break;
                case 2: type = Video; break;
                case 3: type = Gallery; break;
                case 4: type = Html; break;
                case 5: type = Segment; break;
                default: type = Unknown; break;
            }

            return type;
        }
    }


    /**
     * Override this method in the SubClass to map the block to the local feed date 1 column
     */
    protected long getDate1ForBlock(FeedBlockData genericBlock) {
        return genericBlock == null ? 0 : genericBlock.getFeedDate1();
    }

    /**
     * Override this method in the SubClass to map the block to the local feed date 2 column
     */
    protected long getDate2ForBlock(FeedBlockData genericBlock) {
        // Date column 2 is filled from getFeedDate1() by default. Subclasses override this when
        // they need a separate value.
        return genericBlock == null ? 0 : genericBlock.getFeedDate1();
    }

    /**
     * Override this method in the SubClass to map the block to the local feed date 3 column
     */
    protected long getDate3ForBlock(FeedBlockData genericBlock) {
        return genericBlock == null? 0 : genericBlock.getFeedDate3();
    }

    /**
     * Override this method in the SubClass to map the block to the local feed date 4 column
     */
    protected long getDate4ForBlock(FeedBlockData genericBlock) {
        return genericBlock == null ? 0 : genericBlock.getFeedDate4();
    }


    /**
     * Override this method in the SubClass to map the block to the local sort date 1 column
     */
    protected long getSortDate1ForBlock(FeedBlockData genericBlock) {
        return 0;
    }

    /**
     * Override this method in the SubClass to map the block to the local sort number 1 column
     */
    protected long getSortNumber1ForBlock(FeedBlockData genericBlock) {
        return  0;
    }

    /**
     * Override this method in the SubClass to map the block to the local sort text 1 column
     */
    protected String getSortText1ForBlock(FeedBlockData genericBlock) {
        return null;
    }


    /**
     * Override this method in the SubClass to map the block to the local sort date 2 column
     */
    protected long getSortDate2ForBlock(FeedBlockData genericBlock) {
        return 0;
    }

    /**
     * Override this method in the SubClass to map the block to the local sort number 2 column
     */
    protected long getSortNumber2ForBlock(FeedBlockData genericBlock) {
        return  0;
    }

    /**
     * Override this method in the SubClass to map the block to the local sort text 2 column
     */
    protected String getSortText2ForBlock(FeedBlockData genericBlock) {
        return null;
    }

    /**
     * Override this method in the SubClass to map the block to the local sub title column
     */
    protected String getSubTitleForBlock(FeedBlockData genericBlock) {

        return genericBlock == null? null: genericBlock.subtitle;
    }


    /**
     * Paging state that is not changed after it is built. A page load replaces the whole object
     * rather than altering it.
     */
    protected class LoadInfo {
        private int mLastPage;
        private int mItemsLoaded;
        private int mTotalItems;

        public LoadInfo() {
            this(0, 0, 0);
        }

        public LoadInfo(final int lastPage, final int itemsLoaded, final int totalItems) {
            mLastPage = lastPage;
            mItemsLoaded = itemsLoaded;
            mTotalItems = totalItems;
        }

        public int getLastPage() {
            return mLastPage;
        }

        public int getItemsLoaded() {
            return mItemsLoaded;
        }

        public int getTotalItems() {
            return mTotalItems;
        }

    }

}
