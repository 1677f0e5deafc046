/*
 * Loads the server configuration, a set of base URLs plus app settings, and serves the URLs by
 * ServerConfig ordinal. Both load paths first fill mConfig from the JSON cached in preferences and
 * then ask the config service. A valid server reply is written back to preferences and replaces
 * the table, so the cached values stay in place when the fetch fails. loadBackground fetches on
 * the calling thread. getConfigStr, while nothing is marked loaded, fetches through CloudTask on
 * the thread pool and blocks on a latch until it ends. Server error codes land in mErrorCode, and
 * getErrorStringResource turns such codes into string resources.
 */
package com.melvoto.android.core.bll;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.config.ConfigInfo;
import com.melvoto.android.core.sal.config.ConfigService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public enum ServerManager
{
    Instance;

    /**
     * Base URLs keyed by ServerConfig ordinal. loadConfigInfo builds a fresh table and swaps the
     * reference in one write, so a reader gets either the old table or the new one whole.
     */
    private volatile SparseArray<String> mConfig;
    /**
     * Set by loadBackground and getConfigStr; while it is false, getConfigStr runs the synchronous
     * load again on every call.
     */
    boolean mLoaded;
    /**
     * CloudTask sets it from loadFromServer's result. Both load paths and loadRemoteNavMenuConfig
     * set it from an AppException that carries an error. Other failures leave it unchanged.
     */
    int mErrorCode = 0;

    /**
     * Background fetch for loadSync. It runs loadFromServer on a pool thread and records the code.
     * loadSync waits on the latch with no timeout, so the latch must be counted down after success
     * and after every caught exception.
     */
    class CloudTask extends AsyncTask<Void, Void, Boolean> {
        CountDownLatch mLatch = null;

        public CloudTask (CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setName("ServerMgrCloudAsyncTask");
            Boolean ret = false;

            try {
                mErrorCode = loadFromServer();
            }
            catch (AppException e) {
                Logger.e ("App Exception while trying to load server configuration");

                // An AppException without an error object leaves mErrorCode at its earlier value.
                if (e.getError() != null)
                    mErrorCode = e.getError().getError();
            }
            catch (Exception e) {
                Logger.e ("Exception while trying to load server configuration");
            }

            mLatch.countDown();
            // Nothing reads this result; onPostExecute below ignores it.
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Returns defaultResID unchanged for any code not listed. For example, 5 gives
     * error_email_already_registered, while 7 matches no case and returns the caller's default.
     * Some codes share one message: 1, 2 and 9 all give error_incorrect_password, and 99997 to
     * 99999 all give generic_unexpected_error.
     */
    public static int getErrorStringResource(int errorCode, int defaultResID) {
        switch (errorCode) {
            case 1:
            case 2:
            case 9:
                defaultResID = R.string.error_incorrect_password;
                break;
            case 5:
                defaultResID = R.string.error_email_already_registered;
                break;
            case 6:
                defaultResID = R.string.error_email_not_found;
                break;
            case 13:
            case 15:
                defaultResID = R.string.facebook_account_already_linked_error;
                break;
            case 14:
                defaultResID = R.string.facebook_account_incorrectly_linked_error;
                break;
            case 24:
                defaultResID = R.string.promo_not_found_error;
                break;
            case 25:
                defaultResID = R.string.promo_already_redeemed_error;
                break;
            case 26:
                defaultResID = R.string.reward_not_found_error;
                break;
            case 27:
                defaultResID = R.string.reward_already_redeemed_error;
                break;
            case 28:
                defaultResID = R.string.reward_vendor_code_error;
                break;
            case 29:
                defaultResID = R.string.reward_redemption_insufficient_points_error;
                break;
            case 30:
                defaultResID = R.string.invalid_phone_number_error;
                break;
            case 99991:
                defaultResID = R.string.facebook_email_not_known_error;
                break;
            case 99993:
                defaultResID = R.string.user_operation_not_allowed;
                break;
            case 99994:
                defaultResID = R.string.my_profile_update_error;
                break;
            case 99995:
                defaultResID = R.string.facebook_connection_error;
                break;
            case 99997:
                defaultResID = R.string.generic_unexpected_error;
                break;
            case 99998:
                defaultResID = R.string.generic_unexpected_error;
                break;
            case 99999:
                defaultResID = R.string.generic_unexpected_error;
                break;
        }
        return defaultResID;
    }

    /**
     * Synchronous load on the calling thread: cached values, then the server, then a check that
     * every stored URL is non-empty. A failed fetch is only logged, so the result describes
     * whichever table is in place, cached or fresh.
     */
    public boolean loadBackground () {
        loadFromPreferences();

        try {
            // A non-zero code here is only skipped; unlike CloudTask, this path does not copy it
            // into mErrorCode.
            if (loadFromServer() == 0) {
                Logger.d (String.format ("Completed loading server configuration " +
                                         "information [%d entries].", mConfig.size()));
            }
        }
        catch (AppException e) {
            Logger.e ("App Exception while trying to load server configuration");

            if (e.getError() != null)
                mErrorCode = e.getError().getError();
        }
        catch (Exception e) {
            Logger.e ("Exception while trying to load server configuration");
        }

        boolean retVal=true;
        // Any empty entry makes the result false. With no cache and a failed fetch, the five
        // required URLs are stored as null, so this returns false.
        for (int i=0; i < mConfig.size(); i++) {
            if (TextUtils.isEmpty(mConfig.valueAt(i)))
                retVal = false;
            else
                Logger.d (String.format ("Server configuration [%d, %s]",
                        i, mConfig.valueAt(i)));
        }

        setLoaded (retVal);
        return retVal;
    }

    /**
     * Key of the cached ConfigInfo JSON inside the "ServerConfig" preference file.
     */
    private final String PREF_KEY = "ConfigInfo";

    /**
     * Loads synchronously on first use, or after a failed load. Because the method is
     * synchronized, concurrent first callers run one at a time; a later caller finds mLoaded
     * already set if an earlier load succeeded. A key that was never stored, such as an optional
     * URL left empty, returns null instead of throwing.
     */
    public synchronized String getConfigStr (ServerConfig serverConfig) throws IOException {
        boolean loaded = isLoaded();
        if (!loaded) {
            loaded = loadSync();
            setLoaded (loaded);
        }

        if (loaded)
            return mConfig.get(serverConfig.ordinal());
        else
            throw new IOException ("Cannot load server configuration.");
    }

    public int getErrorCode () {
        return mErrorCode;
    }

    /**
     * Fetches a named file parsed as resultClass and caches its JSON in a preference file named
     * configFile, under a key of the same name. Any exception gives null. A null result is not
     * stored, so earlier cached JSON stays as it was. mErrorCode is not touched here.
     */
    public <T> T loadRemoteConfigFile (String configFile,
                                                  Class<T> resultClass) {
        T retVal;
        try {
            retVal = ConfigService.Instance.getRemoteConfigFile(configFile, resultClass);

            if (retVal != null) {
                PreferencesManager.Instance.storeKeyValue (String.class, configFile,
                                                           configFile, new Gson().toJson(retVal, resultClass));
            }
        }
        catch (AppException e) {
            Logger.e (String.format("App Exception while trying to load remote configuration " +
                                    "file[%s]", configFile));
            retVal = null;

        }
        catch (Exception e) {
            Logger.e (String.format("Exception while trying to load remote configuration " +
                                    "file[%s]", configFile));
            retVal = null;
        }

        return retVal;
    }

    private boolean isLoaded () {
        return mLoaded;
    }

    private void setLoaded (boolean loaded) {
        mLoaded = loaded;
    }

    private boolean loadRemoteNavMenuConfig () {
        try {
            // Needs StaticImageBaseUrl already in mConfig; the URL passed is null if no load has
            // stored it.
            NavMenuConfig navMenuConfig = ConfigService.Instance.getLeftNavMenuConfig(mConfig.get(ServerConfig.StaticImageBaseUrl.ordinal()));

            // Returns true only when the menu has at least one item and the store reports success.
            if (navMenuConfig != null && navMenuConfig.getMenuItems() != null &&
                navMenuConfig.getMenuItems().length != 0) {
                return saveNavMenuConfig (navMenuConfig);
            }
        }
        catch (AppException e) {
            Logger.e ("App Exception while trying to load remote Navigation Menu configuration");

            if (e.getError() != null)
                mErrorCode = e.getError().getError();
        }
        catch (Exception e) {
            Logger.e ("Exception while trying to load remote Navigation Menu configuration");
        }

        return false;
    }

    private boolean saveNavMenuConfig (NavMenuConfig navMenuConfig) {
        final String prefFile = "NavMenuConfig";
        // Uses "NavMenuConfig" as both the file and the key, and returns the store's own success
        // flag.
        return PreferencesManager.Instance.storeKeyValue (String.class, prefFile, prefFile,
                                            new Gson().toJson(navMenuConfig, NavMenuConfig.class));
    }

    /**
     * Waits on the latch for CloudTask. If this is called on the main thread, an AsyncTask on the
     * thread pool executor still runs, but the UI blocks until the fetch ends.
     */
    private boolean loadSync () {
        // Cached values come first, so mConfig is non-null and usable even if the fetch below
        // fails.
        loadFromPreferences();

        CountDownLatch latch = new CountDownLatch(1);
        // Runs on the pool rather than the default serial executor, so the fetch is not queued
        // behind other AsyncTasks while this thread waits.
        new CloudTask(latch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            latch.await();
        }
        catch (InterruptedException e) {
            Logger.d ("Interrupted while loading server configuration...");
            // Returns without further waiting; the task can still finish later and replace
            // mConfig.
            return false;
        }

        Logger.d (String.format ("Completed loading server configuration " +
                                 "information [%d entries].", mConfig.size()));

        boolean valid = true;
        for (int i=0; i < mConfig.size(); i++) {
            Logger.d (String.format ("Server configuration [%d, %s]",
                                  i, mConfig.valueAt(i)));

            if (TextUtils.isEmpty(mConfig.valueAt(i))) valid=false;
        }

        return valid;
    }

    private void loadFromPreferences () {
        String json = PreferencesManager.Instance.retrieveValue (String.class, "ServerConfig", PREF_KEY, (String)null);
        // Falls back to an empty ConfigInfo when the cache is missing or malformed. Its required
        // URLs are null, so validation fails unless the server supplies them.
        ConfigInfo configInfo = new ConfigInfo();
        try {
            if (!TextUtils.isEmpty(json))
                configInfo = new Gson().fromJson (json, ConfigInfo.class);
        }
        catch (JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e ("Error - Config info JSON read from the preferences file is Invalid.");
        }

        loadConfigInfo (configInfo);
    }

    private int loadFromServer () throws Exception {
        ConfigInfo data=null;
        // Exceptions from the service pass straight to the callers, which catch them.
        data = ConfigService.Instance.getServerConfig();
        return parseServerData (data);
    }

    private int parseServerData (ConfigInfo data) {
        // Returns 0 when the data was stored and applied, 3 when data is null or any of the five
        // required URLs is empty, and 2 only when Gson throws JsonSyntaxException. With 3, nothing
        // is stored and mConfig keeps the cached table.
        int retVal=2;

        if (data == null || TextUtils.isEmpty(data.contentPagesBaseUrl) || TextUtils.isEmpty(data.imageBaseUrl) || TextUtils.isEmpty(data.staticImageBaseUrl) || TextUtils.isEmpty(data.videoBaseUrl) || TextUtils.isEmpty(data.audioBaseUrl))
        {
            Logger.e("Error - Invalid Server configuration values received. Discarding...");
            retVal = 3;
        }
        else {
            try {
                // Stores before applying, so the next loadFromPreferences starts from the latest
                // accepted reply.
                PreferencesManager.Instance.storeKeyValue (String.class, "ServerConfig", PREF_KEY,
                                            new Gson().toJson(data, ConfigInfo.class));
                loadConfigInfo(data);
                retVal = 0;
            } catch (JsonSyntaxException jse) {
                Logger.logException(jse);
                Logger.e("Error - Invalid Server configuration JSON.");
            }
        }
        return retVal;
    }

    /**
     * Builds two tables: base URLs by ServerConfig ordinal for mConfig, and app settings handed to
     * Config.Instance under integer keys 500 to 513.
     */
    private void loadConfigInfo (ConfigInfo configInfo) {
        SparseArray<String> table = new SparseArray<>();

        table.put (ServerConfig.ContentPagesBaseUrl.ordinal(), configInfo.contentPagesBaseUrl);
        table.put (ServerConfig.ImageBaseUrl.ordinal(), configInfo.imageBaseUrl);
        table.put(ServerConfig.VideoBaseUrl.ordinal(), configInfo.videoBaseUrl);
        table.put(ServerConfig.AudioBaseUrl.ordinal(), configInfo.audioBaseUrl);
        table.put(ServerConfig.StaticImageBaseUrl.ordinal(), configInfo.staticImageBaseUrl);


        // The two optional URLs are stored only when non-empty, so their absence does not fail the
        // empty-entry checks in the load methods.
        if (!TextUtils.isEmpty(configInfo.esBaseUrl))
            table.put (ServerConfig.ESBaseUrl.ordinal(), configInfo.esBaseUrl);

        if (!TextUtils.isEmpty(configInfo.configBaseUrl))
            table.put (ServerConfig.ConfigBaseUrl.ordinal(), configInfo.configBaseUrl);

        mConfig = table;

        SparseArray<String> config = new SparseArray<>();
        // Most settings default to "0" or "false" when empty. 508 and 511 to 513 are passed as
        // they are, possibly null, and 510 falls back only on null, not on an empty string.
        config.put (500,
                                                        (TextUtils.isEmpty(configInfo.version))?"0": configInfo.version);
        // Key 501 is written only when Config already reports it true; otherwise it keeps whatever
        // value it had.
        if (Config.Instance.getConfigBoolVal(501))
            config.put(501,
                                                        (TextUtils.isEmpty(configInfo.NativeAdsSupported))?"false": configInfo.NativeAdsSupported);
        config.put(504,
                TextUtils.isEmpty(configInfo.BannerFreshTime)?"0": configInfo.BannerFreshTime);

        config.put(505,
                TextUtils.isEmpty(configInfo.FeedAdRefreshTime)?"0": configInfo.FeedAdRefreshTime);

        config.put(502,
                TextUtils.isEmpty(configInfo.FeedAdStartPos)?"0": configInfo.FeedAdStartPos);

        config.put(503,
                TextUtils.isEmpty(configInfo.FeedAdIntervel)?"0": configInfo.FeedAdIntervel);

        config.put(506,
                TextUtils.isEmpty(configInfo.FullscreenCloseTime)?"0": configInfo.FullscreenCloseTime);

        config.put(507,
                TextUtils.isEmpty(configInfo.adReloadTime)?"0": configInfo.adReloadTime);

        config.put(508,
                configInfo.LiveVideoFeedUrl);

        config.put(509,
                TextUtils.isEmpty(configInfo.TeamstandingsClientSort)?"false": configInfo.TeamstandingsClientSort);

        config.put(510,
                (configInfo.FeedBlockImageHeight == null) ? "0" : configInfo.FeedBlockImageHeight);

        config.put(511,configInfo.NewsFeedName);

        config.put(512, configInfo.SocialFeedName);
        config.put(513, configInfo.DisableLiveScorecard);

        Config.Instance.loadAppConfig(config);
    }
}
