package com.melvoto.android.core.bll;

import android.os.Build;
import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.app.AppInfoService;
import com.melvoto.android.core.sal.app.AppUpdateInfo;
import com.melvoto.android.core.sal.app.AppVersionResponse;

/**
 * Enum singleton that holds the result of the last loadUpgradeInfo call.
 */
public enum AppManager {

    Instance;

    private final String PREF_UPGRADE_INFO_KEY = "UpgradeInfo";
    private final String PREF_OPTIONAL_UPGRADE_COUNTER_KEY = "OptionalUpgradeCounter";
    private final int UPGRADE_COUNTER_MAX = 20;

    private final String mLogTag = "APP_MGR";

    private AppUpdateInfo mandatoryUpdate = null;
    private AppUpdateInfo optionalUpdate = null;

    private boolean hasMandatoryUpdate = false;
    private boolean hasOptionalUpdate = false;


    //Init method so it can be called from the application class
    public void init() {}

    /**
     * A fresh server response replaces the cached copy in preferences. Otherwise the cached copy
     * is used, so a failed fetch keeps the last known rules.
     */
    public void loadUpgradeInfo(int currentVersionCode) {

        AppUpdateInfo[] appUpdateInfo = null;

        boolean loadFromInternet = false;

        try {
            AppVersionResponse response = AppInfoService.Instance.getUpgradeInfo();
            if (response != null && response.isSuccess) {
                // A successful response is cached even when its data is null or empty, which then
                // clears the stored JSON.
                loadFromInternet = true;
                appUpdateInfo = response.getData();
            }
        }
        catch (Exception ex) {
            Logger.logException(mLogTag, ex);
        }

        // If an internet failure occurs (can't be found) then load from preferences
        if (loadFromInternet) {
            saveUpgradeInfoToPreferences(appUpdateInfo);
        }
        else {
            appUpdateInfo = loadUpgradeInfoFromPreferences();
        }

        // Reset state to prepare for evaluation
        mandatoryUpdate = null;
        optionalUpdate = null;

        if (appUpdateInfo != null && appUpdateInfo.length > 0) {
            // When several Android entries of the same type pass the checks, the last one in the
            // array wins.
            for (AppUpdateInfo update : appUpdateInfo) {
                if (update != null && update.getUpdatePlatform() == AppUpdateInfo.UpdatePlatform.ANDROID) {
                    int deviceVersion = 0;

                    // A min SDK of zero or less sets deviceVersion equal to it, so the check below
                    // always passes for such entries.
                    if (update.getMinSDKVersion() > 0)
                        deviceVersion = Build.VERSION.SDK_INT;
                    else deviceVersion = update.getMinSDKVersion();

                    if (deviceVersion >= update.getMinSDKVersion() && !isUpdateExcluded(update)) {
                        // Skip applying any  update (optional or mandatory) that contain exclusions
                        AppUpdateInfo.UpdateType updateType = update.getUpdateType();
                        if (updateType == AppUpdateInfo.UpdateType.MANDATORY) {
                            mandatoryUpdate = update;
                        }
                        else if (updateType == AppUpdateInfo.UpdateType.OPTIONAL) {
                            optionalUpdate = update;
                        }
                    }
                }
            }
        }

        // An update counts only if both version codes are positive and the current one is lower.
        // For example, current 41 against update 42 gives true, and current 0 always gives false.
        hasMandatoryUpdate = ((mandatoryUpdate != null && mandatoryUpdate.getVersionCode() > 0)
            && (currentVersionCode > 0 && (currentVersionCode < mandatoryUpdate.getVersionCode())));

        hasOptionalUpdate = ((optionalUpdate != null && optionalUpdate.getVersionCode() > 0)
            && (currentVersionCode > 0 && (currentVersionCode < optionalUpdate.getVersionCode())));

    }

    //Returns true if the upgrade is a mandatory update
    public boolean hasMandatoryUpdate() {

        return hasMandatoryUpdate;
    }

    //Returns true if an optional update is available
    public boolean hasOptionalUpdate() {

        return hasOptionalUpdate;
    }

    public AppUpdateInfo getMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public AppUpdateInfo getOptionalUpdate() {
        return optionalUpdate;
    }

    //The counter is incremented on each call so the optional update is shown periodically as a reminder to the user
    public boolean shouldShowOptionalUpdate() {

        // The counter starts at 1 when nothing is stored, so the first call returns true.
        int upgradeCounter = PreferencesManager.Instance.retrieveValue(Integer.class,
            "app",
            PREF_OPTIONAL_UPGRADE_COUNTER_KEY, 1);

        // increment the counter OR reset to 1 if it's reached the max value of 20
        PreferencesManager.Instance.storeKeyValue(Integer.class, "app", PREF_OPTIONAL_UPGRADE_COUNTER_KEY, (upgradeCounter+1 == UPGRADE_COUNTER_MAX ? 1 : upgradeCounter+1));

        // show the optional update whenever the counter is at 1
        return (upgradeCounter == 1);
    }


    /**
     * Returns null when nothing is stored, when the stored value is empty, or when the JSON cannot
     * be parsed.
     */
    private AppUpdateInfo[] loadUpgradeInfoFromPreferences() {
        String rawJsonData = PreferencesManager.Instance.retrieveValue(String.class,
            "app",
            PREF_UPGRADE_INFO_KEY, null);

        try {
            if (!TextUtils.isEmpty(rawJsonData)) {
                Gson gson = new Gson();
                return gson.fromJson(rawJsonData, AppUpdateInfo[].class);
            }
        } catch (JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e("Error - App update info JSON read from the preferences file is Invalid.");
        }

        return null;
    }

    private void saveUpgradeInfoToPreferences(AppUpdateInfo[] updateInfo) {
        try {
            // An empty or null array is stored as "". On the next load this is read back as no
            // update info rather than being parsed.
            String rawJSON = "";

            if (updateInfo != null && updateInfo.length != 0) {
                Gson gson = new Gson();
                rawJSON = gson.toJson(updateInfo, AppUpdateInfo[].class);
            }

            PreferencesManager.Instance.storeKeyValue(String.class, "app", PREF_UPGRADE_INFO_KEY, rawJSON);
        } catch (JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e("Error - Saving App update info JSON to the preferences file.");
        }
    }

    /**
     * Determines whether the update should be skipped based on its exclusions.
     * Exclusion rules are not evaluated yet, so this always returns false.
     */
    private boolean isUpdateExcluded(AppUpdateInfo updateInfo) {

        boolean excludeUpdate = false;

        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getExclusions())) {
        }

        return excludeUpdate;
    }
}
