/*
 * Keeps the user's rewards state: the points account plus paged local copies of the reward listing
 * and the redemption history. Server calls go through RewardsService with Volley listeners built
 * here, and each result becomes a status code plus data for an OperationListener or
 * OperationDataListener. Account results are also kept in memory and saved in preferences under
 * the user's id. A listing or history load sets its status to Loading and fetches page lastPage +
 * 1. Each non-empty page goes to LoadRewardsPageTask, which writes rows through the content
 * provider on a background thread and asks for the next page while pages come back full. Status,
 * timestamps and page counters for the two loaders are separate fields, reached through
 * synchronized accessors because both network callbacks and background tasks write them.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.AccountResponse;
import com.melvoto.android.core.sal.rewards.RedeemedReward;
import com.melvoto.android.core.sal.rewards.RedeemedRewardsResponse;
import com.melvoto.android.core.sal.rewards.Reward;
import com.melvoto.android.core.sal.rewards.RewardListingResponse;
import com.melvoto.android.core.sal.rewards.RewardsService;
import com.melvoto.android.core.utils.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-instance enum; the state below lives on Instance, and the synchronized methods all lock
 * on that one object.
 */
public enum RewardsManager {
    Instance;

    /**
     * Tag passed to Logger.logException when a provider query fails.
     */
    private final String mLogTag = "REWARDS_MGR";
    /**
     * Preference keys for the available and earned point totals, stored in a per-user group named
     * "user_" plus the user id.
     */
    private final String mPrefAvailKey = "RewardsAvailPoints";
    private final String mPrefEarnedKey = "RewardsEarnedPoints";

    /**
     * In-memory account; null until the first getAccount call fills it from preferences.
     */
    private Account mAccount = null;
    /**
     * Separate load states for the rewards list and the redemption history; both start null, which
     * loadRewardListing treats the same as not loading.
     */
    private LoadStatus mListStatus, mHistoryStatus;
    /**
     * Set to the current time when a load ends on an empty page, marking when that data was last
     * fetched in full.
     */
    private long mListUpdatedTimestamp, mHistoryUpdatedTimestamp;
    /**
     * Page counters for each loader; replaced with a fresh LoadInfo at the start of every new load
     * and rebuilt after each stored page.
     */
    private LoadInfo mListLoadInfo, mHistoryLoadInfo;

    RewardsManager() {
    }

    public void init() {
    }

    /**
     * Resets only the account; load states, page counters and provider tables are left untouched.
     */
    public void clear() {
        clearAccount();
    }

    /**
     * On success the returned account is saved and passed to the listener; a response without
     * success gives status 12 with the server message, and Volley errors reach the listener
     * through ServiceHelper's error listener.
     */
    public void redeemPromo(String promoCode, final OperationDataListener<Account> opDataListener) {
        RewardsService.Instance.redeemPromo(promoCode, getAccountResponseHandler(opDataListener), ServiceHelper.<Account>getErrorListener(opDataListener));
    }

    /**
     * Same flow as redeemPromo, with the reward id and vendor code sent to the service instead of
     * a promo code.
     */
    public void redeemReward(int rewardId, String vendorCode, final OperationDataListener<Account> opDataListener) {
        RewardsService.Instance.redeemReward(rewardId, vendorCode, getAccountResponseHandler(opDataListener), ServiceHelper.<Account>getErrorListener(opDataListener));
    }

    /**
     * Starts an Auto load, so if it proceeds the rewards table is cleared and refilled from page
     * 1.
     */
    public void loadRewardListing(String targets) {
        loadRewardListing(targets, StatsBaseFragment.LoaderID.MyRewardsList, LoadRequest.Auto);
    }

    /**
     * History takes no targets filter, so null is passed.
     */
    public void loadRedemptionHistory() {
        loadRewardListing(null, StatsBaseFragment.LoaderID.MyRewardsHistory, LoadRequest.Auto);
    }

    /**
     * Uses the OperationListener overload of the handler, which saves the account but reports only
     * a status and message, not the account itself.
     */
    public void refreshAccountInfo(final OperationListener opDataListener) {
        RewardsService.Instance.getAccountInfo(getAccountResponseHandler(opDataListener), ServiceHelper.<Account>getErrorListener(opDataListener));
    }

    /**
     * Lazily loads the account from preferences on the first call; later calls return the cached
     * object until saveAccount or clearAccount replaces it.
     */
    public synchronized Account getAccount() {
        if (mAccount == null) {
            loadAccount();
        }
        return mAccount;
    }

    /**
     * Shared entry point for both loaders; the loader id picks which status, page counter and
     * provider table are used.
     */
    private void loadRewardListing(final String targets, final StatsBaseFragment.LoaderID loader, final LoadRequest requestType) {
        LoadStatus loadStatus = null;

        if (loader == StatsBaseFragment.LoaderID.MyRewardsHistory) {
            loadStatus = getHistoryLoadStatus();
        } else {
            loadStatus = getListLoadStatus();
        }

        // A null status (never loaded), Idle or Error falls to the else branch and starts a fresh
        // load.
        if (loadStatus == LoadStatus.Loading) {
            // If we're trying to load one of the pages of the rewards listing, then we'll allow the call
            // to be made if we're already loading.  If it's anything else, then we'll leave it.
            if (requestType == LoadRequest.Page) {
                loadNextRewardsPage(targets, loader, requestType);
            } else {
                Logger.d(String.format("%s is already being loaded...", StatsBaseFragment.LoaderID.MyRewardsList == loader ? "Rewards list" : "Redemption history"));
            }
        } else {
            // Status is set to Loading and the page counter reset before the dirty check, so a
            // second Auto call arriving meanwhile is logged and dropped.
            if (StatsBaseFragment.LoaderID.MyRewardsList == loader) {
                setListLoadStatus(LoadStatus.Loading);
                setListLoadInfo(new LoadInfo());
                // hasCloudContentChanged answers at once with true, so the first page request is
                // issued before this method returns.
                hasCloudContentChanged(targets, loader,new OperationDataListener<Boolean>() {
                    @Override
                    public void onOperationComplete(int status, String statusDetails, Boolean cloudIsDirty) {
                        // A false or null answer ends the load without fetching, leaving the
                        // existing table as it is.
                        if (cloudIsDirty != null && cloudIsDirty) {
                            loadNextRewardsPage(targets, loader, requestType);
                        } else {
                            Logger.d("Rewards list on the cloud is not deemed to be dirty.");
                            setListLoadStatus(LoadStatus.Idle);
                        }
                    }
                });
            } else {
                setHistoryLoadStatus(LoadStatus.Loading);
                setHistoryLoadInfo(new LoadInfo());
                // The history check is given null targets whatever the argument holds.
                hasCloudContentChanged(null, loader,new OperationDataListener<Boolean>() {
                    @Override
                    public void onOperationComplete(int status, String statusDetails, Boolean cloudIsDirty) {
                        if (cloudIsDirty != null && cloudIsDirty) {
                            loadNextRewardsPage(targets, loader, requestType);
                        } else {
                            Logger.d("Rewards list on the cloud is not deemed to be dirty.");
                            setHistoryLoadStatus(LoadStatus.Idle);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches page lastPage + 1 for the loader and judges from its size whether more pages follow.
     * Example with a page size of 20: a fresh load asks for page 1; 20 items make the page task
     * set loadMoreFromCloud and ask for page 2; 7 items there end the chain with LoadInfo at page
     * 2 and 27 items.
     */
    private void loadNextRewardsPage(final String targets, final StatsBaseFragment.LoaderID loader, final LoadRequest requestType) {
        // Page size comes from Config; a page exactly this long is taken to mean another page may
        // exist.
        final int pageSize = Config.Instance.getConfigIntVal(208);
        LoadInfo loadInfo = null;

        if (StatsBaseFragment.LoaderID.MyRewardsList == loader) {
            loadInfo = getListLoadInfo();
        } else {
            loadInfo = getHistoryLoadInfo();
        }
        if (StatsBaseFragment.LoaderID.MyRewardsList == loader) {
            getRewardListing(targets, loadInfo.getLastPage() + 1, pageSize, new OperationDataListener<Reward[]>() {
                @Override
                public void onOperationComplete(int status, String statusDetails, Reward[] data) {
                    // Any nonzero status, including the handler's failure code, marks the list as
                    // Error and stops paging.
                    if (status == 0) {
                        // An empty or missing page ends the load: the list counts as up to date,
                        // so the timestamp is updated and status returns to Idle. On the first
                        // page of a new load the table is also cleared by the page task.
                        if (data == null || data.length <= 0) {
                            updateListTimestamp();
                            // For a fresh load the empty task also advances the page counter and
                            // sets Idle itself, because it is built with loadMoreFromCloud false.
                            if (requestType != LoadRequest.Page) {
                                new LoadRewardsPageTask(targets, loader, requestType, null, null, false).execute();
                            } else {
                                setListLoadStatus(LoadStatus.Idle);
                            }
                        } else {
                            // The history array is null here because the task reads only the
                            // rewards array for this loader.
                            LoadRewardsPageTask loadRewardsPageTask = new LoadRewardsPageTask(targets, loader, requestType, data, null, data.length == pageSize);
                            loadRewardsPageTask.execute();
                        }
                    } else {
                        setListLoadStatus(LoadStatus.Error);
                    }
                }
            });
        } else {
            getRedemptionHistory(loadInfo.getLastPage() + 1, pageSize, new OperationDataListener<RedeemedRewardsResponse>() {
                @Override
                public void onOperationComplete(int status, String statusDetails, RedeemedRewardsResponse response) {
                    if (status == 0) {
                        // A successful history response may still carry no array; that is handled
                        // the same as an empty page.
                        RedeemedReward[] data = null;
                        if (response != null) {
                            data = response.getRedeemedRewards();
                        }
                        // An empty history page ends the load here, setting Idle directly without
                        // starting a task.
                        if (data == null || data.length <= 0) {
                            updateHistoryTimestamp();
                            setHistoryLoadStatus(LoadStatus.Idle);
                        } else {
                            LoadRewardsPageTask loadRewardsPageTask = new LoadRewardsPageTask(targets, loader, requestType, null, data, data.length == pageSize);
                            loadRewardsPageTask.execute();
                        }
                    } else {
                        setHistoryLoadStatus(LoadStatus.Error);
                    }
                }
            });
        }
    }

    /**
     * Wraps the service call so that a successful response delivers just the Reward array to the
     * listener.
     */
    private void getRewardListing(String targets, int pageNumber, int pageSize, final OperationDataListener<Reward[]> opDataListener) {
        RewardsService.Instance.getRewardListing(targets, pageNumber, pageSize, getRewardsResponseHandler(opDataListener), ServiceHelper.<Reward[]>getErrorListener(opDataListener));
    }

    /**
     * The listener receives the whole response; its point totals are saved to the account by the
     * handler before the listener runs.
     */
    private void getRedemptionHistory(int pageNumber, int pageSize, final OperationDataListener<RedeemedRewardsResponse> opDataListener) {
        RewardsService.Instance.getRedemptionHistory(pageNumber, pageSize, getRedemptionHistoryResponseHandler(opDataListener), ServiceHelper.<RedeemedRewardsResponse>getErrorListener(opDataListener));
    }

    /**
     * Stores one fetched page in the provider table on a background thread, advances the page
     * counter, and chains the next page when the page was full. At most one of rewardArr and
     * redeemedArr is non-null, matching the loader; with neither, the page only clears the table.
     */
    public class LoadRewardsPageTask extends AsyncTask<Void, Void, Boolean> {
        private StatsBaseFragment.LoaderID mLoader;
        private LoadRequest mRequestType;
        private Reward[] mRewardArr;
        private RedeemedReward[] mRedeemedArr;
        private String mTargets;
        /**
         * True when the stored page was full; after a successful run onPostExecute then requests
         * the next page.
         */
        private boolean mLoadMoreFromCloud;

        public LoadRewardsPageTask(String targets, StatsBaseFragment.LoaderID loader, LoadRequest requestType, Reward[] rewardArr, RedeemedReward[] redeemedArr, boolean loadMoreFromCloud) {
            mTargets = targets;
            mLoader = loader;
            mRequestType = requestType;
            mRewardArr = rewardArr;
            mRedeemedArr = redeemedArr;
            mLoadMoreFromCloud = loadMoreFromCloud;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Names the worker thread so this task can be told apart in thread dumps and logs.
            Thread.currentThread().setName("RewardsMgrLoadRewardsAsyncTask");

            boolean retVal = true;
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

            try {
                // If we're starting a new load request, then clear out the database first
                if (mRequestType != LoadRequest.Page) {
                    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
                    Uri contentUri = TeamAppProvider.getContentUri(mLoader);
                    Logger.d(String.format("Clearing all records from %s...", StatsBaseFragment.LoaderID.MyRewardsList == mLoader ? "Rewards table" : "Reward history table"));
                    // The selection "1" is true for every row, so the loader's whole table is
                    // deleted.
                    int count = resolver.delete(contentUri, "1", null);
                    Logger.d(String.format("Deleted all records[%d] from %s.", count, StatsBaseFragment.LoaderID.MyRewardsList == mLoader ? "Rewards table" : "Reward history table"));
                }

                // Ids of this page in the same order as valuesList, used by insertOrUpdate to find
                // rows that are already stored.
                Integer[] idArr = null;

                // Now build a list of ContentValues from the response data (handling fields we don't receive in the update of course)
                if (mLoader == StatsBaseFragment.LoaderID.MyRewardsHistory) {
                    if (mRedeemedArr != null) {
                        // Each history row is tagged with the signed-in user's id; without one the
                        // page is not saved and the load ends in Error.
                        String userId = AuthManager.Instance.getUserId();
                        if (TextUtils.isEmpty(userId)) {
                            Logger.e("Error: user id is empty. Cannot save redeemed history");
                            retVal = false;
                        } else {
                            idArr = new Integer[mRedeemedArr.length];
                            for (int i = 0; i < mRedeemedArr.length; i++) {
                                RedeemedReward rewardItem = mRedeemedArr[i];
                                idArr[i] = rewardItem.getRedemptionID();
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", userId);
                                cv.put("redemption_id", rewardItem.getRedemptionID());
                                cv.put("reward_id", rewardItem.getRewardID());
                                cv.put("promo_code", rewardItem.getPromoCode());
                                cv.put("points", rewardItem.getPoints());
                                cv.put("reward_json", rewardItem.getRewardJSON());
                                // Rows from the server are written with the ready record status.
                                cv.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

                                // A new formatter per item; a null date makes format throw, and
                                // the empty catch then leaves that text column unset while the
                                // matching _ms column below stores 0.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                                try {
                                    cv.put("redemption_date", sdf.format(rewardItem.getRedemptionDate()));
                                } catch (Exception e) {
                                }
                                // Millisecond copy of the date, written as 0 when the date is
                                // null.
                                cv.put("redemption_date_ms", rewardItem.getRedemptionDate() == null ? 0 : rewardItem.getRedemptionDate().getTime());
                                try {
                                    cv.put("modified_date", sdf.format(rewardItem.getModifiedDate()));
                                } catch (Exception e) {
                                }
                                cv.put("modified_date_ms", rewardItem.getModifiedDate() == null ? 0 : rewardItem.getModifiedDate().getTime());

                                valuesList.add(cv);
                            }
                        }
                    }
                } else {
                    if (mRewardArr != null) {
                        idArr = new Integer[mRewardArr.length];
                        for (int i = 0; i < mRewardArr.length; i++) {
                            Reward reward = mRewardArr[i];
                            idArr[i] = reward.getRewardId();
                            ContentValues cv = new ContentValues();
                            cv.put("reward_id", reward.getRewardId());
                            cv.put("title", reward.getTitle());
                            cv.put("subtitle", reward.getSubtitle());
                            cv.put("promo_code", reward.getPromocode());
                            cv.put("points", reward.getPoints());
                            cv.put("sponsor", reward.getSponsor());
                            cv.put("image_file", reward.getImageFile());
                            cv.put("thumb_file", reward.getThumbFile());
                            cv.put("validity", "1");
                            cv.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                            try {
                                cv.put("start_date", sdf.format(reward.getStartDate()));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("end_date", sdf.format(reward.getEndDate()));
                            } catch (Exception e) {
                            }
                            // Only end and modified dates get millisecond columns; start_date is
                            // kept as text only.
                            cv.put("end_date_ms", reward.getEndDate() == null ? 0 : reward.getEndDate().getTime());
                            try {
                                cv.put("modified_date", sdf.format(reward.getModifiedDate()));
                            } catch (Exception e) {
                            }
                            cv.put("modified_date_ms", reward.getModifiedDate() == null ? 0 : reward.getModifiedDate().getTime());

                            valuesList.add(cv);
                        }
                    }
                }

                // Now that we have the ContentValues, insert the records into the database
                if (!valuesList.isEmpty()) {
                    // Insert only the items not already found in the DB
                    insertOrUpdate(idArr, valuesList);
                }
            } catch (Exception e) {
                // Any provider or mapping failure lands here, turning the run into an Error result
                // with no further paging.
                Logger.e("Exception while executing LoadRewardsPageTask in the background");
                retVal = false;
            }

            // Update the load info and set the status
            if (retVal) {
                LoadInfo loadInfo;
                if (mLoader == StatsBaseFragment.LoaderID.MyRewardsList) {
                    loadInfo = getListLoadInfo();
                    // The page counter moves up by one and items loaded grows by the rows built
                    // from this page, including those skipped as already stored. Example:
                    // LoadInfo(1, 20) plus a 7-item page gives LoadInfo(2, 27).
                    loadInfo = new LoadInfo(loadInfo.getLastPage() + 1, loadInfo.getItemsLoaded() + valuesList.size(), 0);
                    setListLoadInfo(loadInfo);
                    // While more pages are expected the status stays Loading, so a new Auto
                    // request is still dropped while the chain runs.
                    if (!mLoadMoreFromCloud) {
                        setListLoadStatus(LoadStatus.Idle);
                    }
                } else {
                    loadInfo = getHistoryLoadInfo();
                    loadInfo = new LoadInfo(loadInfo.getLastPage() + 1, loadInfo.getItemsLoaded() + valuesList.size(), 0);
                    setHistoryLoadInfo(loadInfo);
                    if (!mLoadMoreFromCloud) {
                        setHistoryLoadStatus(LoadStatus.Idle);
                    }
                }
            } else {
                if (mLoader == StatsBaseFragment.LoaderID.MyRewardsList) {
                    setListLoadStatus(LoadStatus.Error);
                } else {
                    setHistoryLoadStatus(LoadStatus.Error);
                }
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after doInBackground; the next page is requested only when
            // this page was stored and was full.
            if (success && mLoadMoreFromCloud) {
                // The Page request type keeps the next task from clearing the table again.
                loadNextRewardsPage(mTargets, mLoader, LoadRequest.Page);
            }
        }

        /**
         * Inserts only the rows whose id is not yet in the table; rows already present are left
         * unchanged. Example: page ids 5, 7 and 9 with 7 already stored inserts rows 5 and 9 in
         * one bulkInsert.
         */
        private void insertOrUpdate(Integer[] idArr, List<ContentValues> valuesList) {
            // Query the back-end DB for the records that already exist
            final ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            final Uri contentUri = TeamAppProvider.getContentUri(mLoader);
            // History rows are keyed by redemption id, listing rows by reward id.
            String idField = mLoader == StatsBaseFragment.LoaderID.MyRewardsHistory ? "redemption_id" : "reward_id";
            String[] projection = new String[]{"_id", idField};
            String selection = String.format("%s IN (%s)", idField, StringHelper.getCSV(idArr));
            String[] selectionArgs = null;
            String sortOrder = null;
            List<ContentValues> updateList = new ArrayList<ContentValues>();

            Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
            try {
                if (cursor.moveToFirst()) {
                    // Records already in the database are moved out of the list so that no
                    // duplicates are created.  The rest of the records are inserted as usual.
                    do {
                        // Removing from valuesList inside the loop is followed at once by break,
                        // so the iteration ends before the list is walked again.
                        int refId = cursor.getInt(cursor.getColumnIndex(idField));
                        for (ContentValues cv : valuesList) {
                            if (((Integer) cv.get(idField)) == refId) {
                                valuesList.remove(cv);
                                updateList.add(cv);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failed query is only logged; the rows still in valuesList are then inserted.
                Logger.logException(mLogTag, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (valuesList.isEmpty()) {
                Logger.d(String.format("No new %s items to insert", mLoader.toString()));
            } else {
                Logger.d(String.format("[%d] new %s items to insert", valuesList.size(), mLoader.toString()));
                ContentValues[] cvArr = new ContentValues[valuesList.size()];
                valuesList.toArray(cvArr);
                resolver.bulkInsert(contentUri, cvArr);
            }
        }
    }

    /**
     * Rebuilds the account from the per-user preference group; missing keys, a null map or an
     * empty user id all give 0 points.
     */
    private synchronized void loadAccount() {
        int avail = 0, earned = 0;
        Integer val;
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e("Error: user id is empty. Cannot retrieve my rewards account information.");
        } else {
            Map<String, Integer> kv = PreferencesManager.Instance.retrieveValueList(Integer.class, "user_" + userId, new String[]{mPrefAvailKey, mPrefEarnedKey});
            if (kv != null) {
                val = kv.remove(mPrefAvailKey);
                avail = val != null ? val : 0;
                val = kv.remove(mPrefEarnedKey);
                earned = val != null ? val : 0;
            }
        }

        mAccount = new Account(avail, earned);
    }

    /**
     * Replaces the account with an empty one rather than null, so getAccount returns it instead of
     * reloading from preferences.
     */
    private void clearAccount() {
        synchronized (this) {
            mAccount = new Account();
        }
    }

    /**
     * Updates memory first, then saves both totals under "user_" plus the user id; with no user id
     * the in-memory account still changes but nothing is written.
     */
    private synchronized void saveAccount(Account account) {
        mAccount = account != null ? new Account(account) : new Account();
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e("Error: user id is empty. Cannot save my rewards account information.");
        } else {
            Map<String, Integer> kv = new HashMap<String, Integer>();
            kv.put(mPrefAvailKey, mAccount.getTotalPointsAvailable());
            kv.put(mPrefEarnedKey, mAccount.getTotalPointsEarned());
            PreferencesManager.Instance.storeKeyValueList(Integer.class, "user_" + userId, kv);
        }
    }

    /**********************************************************************************************
     * Response Handlers:
     **********************************************************************************************/

    private Response.Listener<AccountResponse> getAccountResponseHandler(final OperationListener opListener) {
        // Status 0 with "Success" is reported only when the response is present and flagged as
        // successful.
        return new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                if (response != null && response.isSuccess) {
                    Logger.d("Account information retrieval successful.");
                    saveAccount(response.getAccount());
                    opListener.onOperationComplete(0, "Success");
                } else {
                    // The else branch also runs when response is null, so errorMsg is read only
                    // from a non-null response; the same holds for the handlers below.
                    opListener.onOperationComplete(12, response != null ? response.errorMsg : null);
                }
            }
        };
    }

    /**
     * Data-listener variant: the account is also handed to the caller on success, and null on
     * failure.
     */
    private Response.Listener<AccountResponse> getAccountResponseHandler(final OperationDataListener<Account> opListener) {
        return new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                if (response != null && response.isSuccess) {
                    saveAccount(response.getAccount());
                    opListener.onOperationComplete(0, "Success", response.getAccount());
                } else {
                    opListener.onOperationComplete(12, response != null ? response.errorMsg : null, null);
                }
            }
        };
    }

    /**
     * Has no effect on the account; the rewards array may itself be null, which the page loader
     * treats as an empty page.
     */
    private Response.Listener<RewardListingResponse> getRewardsResponseHandler(final OperationDataListener<Reward[]> opListener) {
        return new Response.Listener<RewardListingResponse>() {
            @Override
            public void onResponse(RewardListingResponse response) {
                if (response != null && response.isSuccess) {
                    opListener.onOperationComplete(0, "Success", response.getRewards());
                } else {
                    opListener.onOperationComplete(12, response != null ? response.errorMsg : null, null);
                }
            }
        };
    }

    /**
     * Besides returning the response, a successful history call overwrites the saved account with
     * its available and earned totals.
     */
    private Response.Listener<RedeemedRewardsResponse> getRedemptionHistoryResponseHandler(final OperationDataListener<RedeemedRewardsResponse> opListener) {
        return new Response.Listener<RedeemedRewardsResponse>() {
            @Override
            public void onResponse(RedeemedRewardsResponse response) {
                if (response != null && response.isSuccess) {
                    saveAccount(new Account(response.getTotalPointsAvailable(), response.getTotalPointsEarned()));
                    opListener.onOperationComplete(0, "Success", response);
                } else {
                    opListener.onOperationComplete(12, response != null ? response.errorMsg : null, null);
                }
            }
        };
    }

    /**
     * Callers rely on the listener running before this returns; the targets and loader arguments
     * are not consulted.
     */
    private void hasCloudContentChanged(String targets, StatsBaseFragment.LoaderID loader, final OperationDataListener<Boolean> opListener) {
        // Always reports the cloud content as changed
        opListener.onOperationComplete(0, "success", true);
    }

    /**
     * Decides on a background thread whether the server copy differs from the local table.
     * Different total counts give true; equal counts compare the first cloud item with the newest
     * local row by id and modified date. Example: a cloud total of 10 against 9 local rows gives
     * true without reading any row.
     */
    public class CloudDirtyTask extends AsyncTask<Void, Void, Boolean> {
        StatsBaseFragment.LoaderID mLoaderID;
        RewardListingResponse mRewardListingResponse;
        RedeemedRewardsResponse mRedeemedRewardsResponse;
        OperationDataListener<Boolean> mOpListener;
        String mTargets;

        public CloudDirtyTask(String targets, StatsBaseFragment.LoaderID loader, RewardListingResponse response, RedeemedRewardsResponse rrResponse, OperationDataListener<Boolean> opListener) {
            mTargets = targets;
            mLoaderID = loader;
            mRewardListingResponse = response;
            mRedeemedRewardsResponse = rrResponse;
            mOpListener = opListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setName("RewardsMgrCloudDirtyAsyncTask");

            Boolean retVal = false;
            Reward cloudReward = null;
            int cloudCount = 0;

            if (mRewardListingResponse != null) {
                cloudCount = mRewardListingResponse.totalCount;
                Reward[] rewardArr = mRewardListingResponse.getRewards();
                if (rewardArr == null || rewardArr.length == 0) {
                    cloudReward = null;
                } else {
                    cloudReward = rewardArr[0];
                }
            } else if (mRedeemedRewardsResponse != null) {
                cloudCount = mRedeemedRewardsResponse.totalCount;
                RedeemedReward rr;
                RedeemedReward[] rrArr = mRedeemedRewardsResponse.getRedeemedRewards();
                if (rrArr == null || rrArr.length == 0) {
                    rr = null;
                } else {
                    rr = rrArr[0];
                }
                if (rr != null) {
                    // A history item is mapped into a Reward so both loaders share the comparison
                    // below, with the redemption id placed in the reward id slot.
                    cloudReward = new Reward();
                    cloudReward.setRewardId(rr.getRedemptionID());
                    cloudReward.setModifiedDate(rr.getModifiedDate());
                }
            }

            // With no cloud items the result stays false.
            if (cloudCount <= 0 || cloudReward == null) {
                Logger.d("The cloud listing has no items.");
            } else {
                try {
                    // Compare the cloud count to the table count to determine if an item was deleted
                    if (getTableCount(mLoaderID) != cloudCount) {
                        retVal = true;
                    } else {
                        // Compare the top records to determine if there are changes
                        Reward dbReward = getNewestReward(mLoaderID);
                        if (dbReward == null) {
                            retVal = true;
                            Logger.e("Error getting latest reward from the database.");
                        } else {
                            // Compare the reward id and then the modified date
                            retVal = cloudReward.getRewardId() != dbReward.getRewardId() || cloudReward.getModifiedDate().compareTo(dbReward.getModifiedDate()) != 0;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a null modified date on either side, leaves the result
                    // false.
                    Logger.e("Exception while checking cloud items against the database.");
                }
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Boolean val) {
            if (mOpListener == null) {
                Logger.w("No operation listener to report results to.");
            } else {
                // Reports status 0 in every case; the boolean carries the answer.
                mOpListener.onOperationComplete(0, "", val);
            }
        }
    }

    /**
     * Counts rows by querying the loader's content URI with "count" appended.
     */
    private int getTableCount(StatsBaseFragment.LoaderID loader) {
        CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Uri contentUri = Uri.withAppendedPath(TeamAppProvider.getContentUri(loader), "count");

        return DBHelper.getTableCount(contentUri);
    }

    private Reward getNewestReward(StatsBaseFragment.LoaderID loader) {
        final ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        final Uri contentUri = TeamAppProvider.getContentUri(loader);
        String[] projection;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder;

        if (loader == StatsBaseFragment.LoaderID.MyRewardsHistory) {
            projection = new String[]{"_id", "redemption_id", "modified_date"};
            // The newest row is chosen by modified_date_ms, with LIMIT 1 carried in the sort order
            // string.
            sortOrder = "modified_date_ms DESC LIMIT 1";
        } else {
            projection = new String[]{"_id", "reward_id", "modified_date"};
            sortOrder = "modified_date_ms DESC LIMIT 1";
        }

        // Returned even when no row is found, holding only the defaults of new Reward().
        Reward reward = new Reward();
        Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor.moveToFirst()) {
                String idField = (loader == StatsBaseFragment.LoaderID.MyRewardsHistory) ? "redemption_id" : "reward_id";
                reward.setRewardId(cursor.getInt(cursor.getColumnIndex(idField)));
                // The text date written by the page task is parsed back with
                // DateTimeHelper.parseCloudDate so it can be compared with the cloud item's date.
                reward.setModifiedDate(DateTimeHelper.parseCloudDate(cursor.getString(cursor.getColumnIndex("modified_date"))));
            }
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reward;
    }

    /**********************************************************************************************
     * Helper class methods and definitions
     **********************************************************************************************/

    public enum LoadRequest {
        Manual,
        Auto,
        Background,
        /**
         * Page marks a continuation of a running load: it may pass the Loading check and never
         * clears the table, while any other value starts a fresh load.
         */
        Page,
    }

    /**
     * These accessors lock the enum instance because the fields are written from network
     * callbacks, background task threads and the main thread.
     */
    private synchronized LoadStatus getListLoadStatus() {
        return mListStatus;
    }

    private synchronized void setListLoadStatus(LoadStatus status) {
        mListStatus = status;
    }

    private synchronized long getListUpdatedTimestamp() {
        return mListUpdatedTimestamp;
    }

    private synchronized void updateListTimestamp() {
        mListUpdatedTimestamp = System.currentTimeMillis();
    }

    private synchronized LoadInfo getListLoadInfo() {
        return mListLoadInfo;
    }

    private synchronized void setListLoadInfo(LoadInfo info) {
        mListLoadInfo = info;
    }

    private synchronized LoadStatus getHistoryLoadStatus() {
        return mHistoryStatus;
    }

    private synchronized void setHistoryLoadStatus(LoadStatus status) {
        mHistoryStatus = status;
    }

    private synchronized long getHistoryUpdatedTimestamp() {
        return mHistoryUpdatedTimestamp;
    }

    private synchronized void updateHistoryTimestamp() {
        mHistoryUpdatedTimestamp = System.currentTimeMillis();
    }

    private synchronized LoadInfo getHistoryLoadInfo() {
        return mHistoryLoadInfo;
    }

    private synchronized void setHistoryLoadInfo(LoadInfo info) {
        mHistoryLoadInfo = info;
    }

    /**
     * Progress record with no setters; a new one replaces the old after each stored page.
     */
    private class LoadInfo {
        /**
         * Number of pages stored so far in this load; the next request asks for page lastPage + 1,
         * so pages start at 1.
         */
        private int mLastPage;
        private int mItemsLoaded;
        private int mTotalItems;

        public LoadInfo() {
            this(0, 0, 0);
        }

        public LoadInfo(int lastPage, int loaded, int total) {
            mLastPage = lastPage;
            mItemsLoaded = loaded;
            mTotalItems = total;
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
