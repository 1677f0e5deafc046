/*
 * Routes push-notification tag subscriptions to one of two SDKs, Urban Airship or Pushwoosh,
 * chosen by BaseApplication flags. It also serves notification settings read from a raw-resource
 * config. When usingLemonSDK() is true, init only marks the manager ready and the tag operations
 * do nothing. On the Pushwoosh path, the subscribed tags live in mTags, are saved as CSV in user
 * preferences with a dirty flag, and are sent to the SDK as one list tag. The asynchronous
 * callbacks chain: a registration may send tags, a successful send reads the tags back, and a read
 * that finds no tags or only PUSH_WOOSH_TAGS_NONE unregisters. init must run first, because the
 * tag methods return silently or throw until mInitialized is set.
 */
package com.symenix.android.push.bll;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.NotificationTags;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.symenix.android.push.R;
import com.symenix.android.push.config.PushNotificationConfig;
import com.symenix.android.push.config.PushNotificationConfig.AppNotifications;
import com.symenix.android.push.config.PushNotificationConfig.ComplexNotification;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.exception.GetTagsException;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.location.PushwooshLocation;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.pushwoosh.tags.TagsBundle;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The single enum constant gives one process-wide instance, so every caller shares the fields
 * below; the tag set and the dirty flag each have their own lock object.
 */
public enum PushNotificationManager implements PushNotificationHelper {

    Instance;

    /**
     * Loaded once by initConfig; most getters below dereference it directly, so init must have run
     * before any of them is called.
     */
    private PushNotificationConfig mConfig;
    /**
     * Set by init when usingLemonSDK() is true, at the end of initializePushWoosh, and by
     * configureUA only once push is enabled on the device; it gates addTags/removeTags (silent
     * return), addAllTags (logged return) and getTags/enableGeoTracking (exception).
     */
    private boolean mInitialized = false;
    /**
     * Local copy of the Pushwoosh tag subscriptions, null until restoreStateFromPreferences runs
     * and never null after it; read and written only under mTagSyncObject.
     */
    private Set<String> mTags = null;
    private Object mTagSyncObject = new Object();
    /**
     * True from the moment setPWTags sends tags until a later successful read from the SDK; it is
     * persisted under PREF_DIRTY_KEY so that initializePushWoosh re-sends the tags after a restart
     * when the last send was never confirmed.
     */
    private boolean mDirty = false;
    private Object mDirtySyncObject = new Object();
    /**
     * Held only by updateTagsFromPW, around raising mReadingTagsFromSDK and starting the read; the
     * read's callback runs later, outside this lock.
     */
    private Object mPWSyncObject = new Object();
    /**
     * Key of the single list tag that holds every subscription on the Pushwoosh side; set in
     * initializePushWoosh from config, falling back to PUSH_WOOSH_TAG_KEY.
     */
    private String mPushWooshTagName = null;
    /**
     * When true, the next successful tag read replaces mTags with what the SDK returned;
     * handlePWGetTagsResult clears it after any successful read, whichever call started that read.
     */
    private boolean mReadingTagsFromSDK = false;

    private final String mLogTag = "PUSH_MGR";
    /**
     * Marker meaning "push on, but no real tags". When it is the only tag passed in, the Urban
     * Airship path toggles user notifications instead of storing it, and addAllPWTags registers
     * for all pushes.
     */
    public final String SPECIAL_TAG_TO_ENABLE_PUSH = "TAG_ENABLE_PUSH";

    private final String PUSH_WOOSH_TAG_KEY = "PUSH_TAGS";
    /**
     * Sent in place of an empty tag list; a read that returns exactly this one value causes
     * handlePWGetTagsResult to unregister from push.
     */
    public final String PUSH_WOOSH_TAGS_NONE = "PUSH_TAGS_NONE";

    /**
     * Key of the comma-separated tag list in the user preferences file, read by
     * restoreStateFromPreferences and written by saveTagsToPreferences.
     */
    public final String PREF_TAGS_KEY = "pushtags";
    /**
     * Key of the persisted dirty flag, which is treated as true when it has never been stored.
     */
    public final String PREF_DIRTY_KEY = "pushdirty";
    public final String USER_PUSH_PREF = "userpushpreference";

    @Override
    public String getPushNotificationOpenedAction() {
        // Returns the Urban Airship opened-notification action whichever SDK is active.
        return "com.urbanairship.push.OPENED";
    }

    //region PUBLIC METHODS

    @Override
    public void init(Application app) {
        // Must run first: both SDK paths and the config getters use mConfig, and
        // initializePushWoosh reads the tag name from it.
        initConfig();
        if (BaseApplication.theInstance().usingUAPush()) {
            // mInitialized is not set here; configureUA sets it later, from the SDK's ready
            // callback.
            initializeUA(app);
        } else {
            if (BaseApplication.theInstance().usingLemonSDK())
            {
                // No SDK is set up in this case; the manager is only marked ready so that getters
                // work, while addTags and removeTags skip both SDKs and getTags returns null.
                mInitialized = true;
            } else
                initializePushWoosh(app);
        }
    }

    @Override
    public void transferUATagsToPW() {
        Logger.d(mLogTag, "Trying to transfer Urban Airship tags to Push Woosh...");
        // Starts an asynchronous read from the Pushwoosh SDK with mReadingTagsFromSDK raised, so a
        // successful result replaces the in-memory mTags; nothing here touches Urban Airship.
        updateTagsFromPW();
    }

    @Override
    public void addTag(final Context context, final String tag) {
        // Double-brace initialisation creates a one-element set, so the single-tag call shares
        // every rule of addTags.
        Set<String> tags = new HashSet<String>(){{add(tag);}};
        addTags(context, tags);
    }

    @Override
    public void addTags(Context context, Set<String> tags) {
        // Calls made before init are dropped without logging.
        if (!mInitialized) return;

        if (BaseApplication.theInstance().usingUAPush()) {
            addUATags(tags);
        } else {
            if (!BaseApplication.theInstance().usingLemonSDK()) {
                if (tags != null && !tags.isEmpty())
                    Logger.d(mLogTag, String.format("Adding tag(s) %s", tags));
                // Merges into the existing set ($replaceAll false). If the local set was empty,
                // manipulateTagsInternal starts a registration that sends the tags afterwards,
                // instead of sending them at once.
                manipulatePWTags(tags, true, false);
            }
        }
    }

    @Override
    public void addAllTags(Context $ctx) {
        // Subscribes to the default tag set built by getDefaultTags.
        if (!mInitialized) {
            Logger.e(mLogTag, "Error - The push notification Manager has not been initialized.");
            return;
        }

        // Returns before the defaults are built, so no config or resource arrays are read when
        // usingLemonSDK() is true.
        if (BaseApplication.theInstance().usingLemonSDK()) return;

        Set<String> selections = getDefaultTags($ctx);
        if (selections != null && !selections.isEmpty()) {
            if (BaseApplication.theInstance().usingUAPush()) {
                // Urban Airship merges the defaults into its current tags.
                addUATags(selections);
            } else {
                // On Pushwoosh, the defaults replace the whole local set, or register for all
                // pushes when the defaults are just the marker tag.
                addAllPWTags(selections);
            }
        } else {
            Logger.e(mLogTag, "Error - No tags found to add.");
        }
    }

    @Override
    public void removeTag(final Context $ctx, final String $tag) {
        // Same one-element set wrapper as addTag.
        Set<String> tags = new HashSet<String>(){{add($tag);}};
        removeTags($ctx, tags);
    }

    @Override
    public void removeTags(Context $ctx, Set<String> tags) {
        if (!mInitialized) return;

        if (BaseApplication.theInstance().usingUAPush()) {
            removeUATags(tags);
        } else {
            if (!BaseApplication.theInstance().usingLemonSDK()) {
                if (tags != null && !tags.isEmpty())
                    Logger.d(mLogTag, String.format("Removing tag(s) %s", tags));
                // Example: with mTags {"a"}, removing {"a"} leaves it empty, so setPWTags sends
                // [PUSH_WOOSH_TAGS_NONE]. The confirming read returns that marker alone, and push
                // is unregistered.
                manipulatePWTags(tags, false, false);
            }
        }
    }

    @Override
    public Set<String> getTags(Context $ctx) {
        // Unlike the add and remove methods, reading before init throws instead of returning
        // quietly.
        if (!mInitialized)
            throw new UnsupportedOperationException();

        if (BaseApplication.theInstance().usingUAPush()) {
            PushManager pushMgr = UAirship.shared().getPushManager();
            // An Urban Airship device with no tags but user notifications on reports
            // {SPECIAL_TAG_TO_ENABLE_PUSH} here, through getUATags.
            return getUATags(pushMgr);
        } else {
            if (BaseApplication.theInstance().usingLemonSDK()) return null;
            // Returns a copy of mTags, so callers may change the set without altering the
            // manager's state.
            return getTagsInternal();
        }
    }

    @Override
    public void enableGeoTracking(boolean $enable) {
        if (!mInitialized)
            throw new UnsupportedOperationException();

        // Only the Pushwoosh path acts on this flag; on other paths it is ignored once the init
        // check passes.
        if (BaseApplication.theInstance().usingPushWoosh())
            enablePWGeoTracking($enable);
    }

    @Override
    public boolean isNotificationFooterEnabled() {
        AppNotifications notifications = mConfig.getAppNotifications();
        // Returns false when the config has no AppNotifications section.
        return notifications == null ? false : mConfig.getAppNotifications().isFooterEnabled();
    }

    @Override
    public String getBaseNotificationTagGroupTitle() {
        String out = null;

        // Placeholder configs have no title, so null is returned for them.
        if (!mConfig.isPlaceHolder()) {
            AppNotifications notifications = mConfig.getAppNotifications();
            if (notifications != null && notifications.getBasicNotifications() != null)
                out = notifications.getBasicNotifications().getGroupTitle();
        }

        return out;
    }

    @Override
    public NotificationTagGroup getBaseNotificationTagGroup(Context $ctx) {
        NotificationTagGroup out = null;

        // Placeholder configs build the group from two resource arrays paired by index. Example:
        // titles {"A","B"} and codes {"x","y"} give the tags (A,x) and (B,y). Arrays that are
        // empty, missing or of unequal length give null.
        if (mConfig.isPlaceHolder()) {
            String[] titles = $ctx.getResources().getStringArray(R.array.settings_notifications_item_titles);
            String[] tagCodes = $ctx.getResources().getStringArray(R.array.settings_notifications_item_tags);

            if (titles != null && titles.length > 0 && tagCodes != null && titles.length == tagCodes.length) {
                NotificationTags[] notificationTags = new NotificationTags[titles.length];

                for (int i = 0; i < titles.length; i++) {
                    notificationTags[i] = new NotificationTags(titles[i], tagCodes[i]);
                }
                // The first two constructor arguments are null because the resource arrays supply
                // only titles and codes.
                out = new NotificationTagGroup(null, null, notificationTags);
            }
        } else {
            AppNotifications notifications = mConfig.getAppNotifications();
            if (notifications != null) {
                out = notifications.getBasicNotifications();
            }
        }

        return out;
    }

    @Override
    public int getComplexNotificationCount() {
        // Returns 0 when there is no AppNotifications section; the static-tag helpers below rely
        // on this to skip their loops.
        return mConfig.getAppNotifications() == null ? 0 : mConfig.getAppNotifications().getComplexNotificationCount();
    }

    @Override
    public String[] getComplexNotificationTitles() {
        // Returns null, rather than an empty array, when there is no AppNotifications section.
        return mConfig.getAppNotifications() == null ? null : mConfig.getAppNotifications().getComplexNotificationTitles();
    }

    @Override
    public int getComplexNotificationGroupCount(int $index) {
        // The indexed accessors from here on do no bounds or null checks: $index must be from 0 to
        // getComplexNotificationCount() - 1, and the section must exist.
        NotificationTagGroup[] groups = mConfig.getAppNotifications().getComplexNotification($index).getGroups();
        // A complex notification without groups counts as zero groups.
        return groups == null ? 0 : groups.length;
    }

    @Override
    public String getComplexNotificationTitle(int $index) {
        return mConfig.getAppNotifications().getComplexNotification($index).getTitle();
    }

    @Override
    public int getComplexNotificationType(int $index) {
        return mConfig.getAppNotifications().getComplexNotification($index).getActionType();
    }

    @Override
    public String getComplexNotificationColor1(int $index) {
        return mConfig.getAppNotifications().getComplexNotification($index).getColor1();
    }

    @Override
    public String getComplexNotificationColor2(int $index) {
        return mConfig.getAppNotifications().getComplexNotification($index).getColor2();
    }

    @Override
    public String getComplexNotificationColor3(int $index) {
        return mConfig.getAppNotifications().getComplexNotification($index).getColor3();
    }

    @Override
    public NotificationTagGroup getComplexNotificationTagGroup(int $complexNotificationIndex, int $groupIndex) {
        // $groupIndex must also be below
        // getComplexNotificationGroupCount($complexNotificationIndex).
        return mConfig.getAppNotifications().getComplexNotification($complexNotificationIndex).getGroups()[$groupIndex];
    }

    @Override
    public NotificationTagGroup getComplexNotificationTagGroupById(NotificationType type, String id) {
        // Looks the group up by type and id in AppNotifications; getDefaultRemoteGroupTags uses
        // this with NotificationType.RemoteConfig.
        return mConfig.getAppNotifications().getComplexNotificationTagGroup(type, id);
    }

    @Override
    public String[] getRemoteComplexNotificationIds(NotificationType type) {
        return mConfig.getAppNotifications().getDynamicComplexNotificationTagGroupIds(type);
    }

    @Override
    public List<SwitchItem> getSwitchItemsForGroup(Context $ctx, NotificationTagGroup $group) {
        List<SwitchItem> items = null;
        if ($group != null) {
            String[] titles = $group.getNotificationTagTitles();
            String[] codes = $group.getNotificationTagCodes();

            items = new ArrayList<>();
            if (titles != null && titles.length > 0) {
                // Cull from our list of users or device tags.
                Set<String> serverTags = Instance.getTags($ctx);
                serverTags = serverTags == null ? new HashSet<String>() : serverTags;

                for (int i = 0; i < titles.length; i++) {
                    SwitchItem switchItem = new SwitchItem();
                    switchItem.text = titles[i];
                    switchItem.state = serverTags.contains(codes[i]) ? 1 : 0;
                    switchItem.strVal = codes[i];
                    items.add(switchItem);
                }
            }
        }

        return items;
    }

    @Override
    public List<SwitchItem> getDefaultSwitchItemsForGroup(Context $ctx, NotificationTagGroup $group) {
        List<SwitchItem> items = null;
        if ($group != null) {
            String[] titles = $group.getNotificationTagTitles();
            String[] codes = $group.getNotificationTagCodes();
            Boolean[] defaults = $group.getDefaultEnabledProperty();

            items = new ArrayList<>();
            if (titles != null && titles.length > 0) {
                // Cull from our list of users or device tags.
                Set<String> serverTags = Instance.getTags($ctx);
                serverTags = serverTags == null ? new HashSet<String>() : serverTags;

                for (int i = 0; i < titles.length; i++) {
                    // Example: defaults {TRUE, null, FALSE} produce one switch, for the first
                    // title only.
                    if (defaults[i] == null || !defaults[i]) continue;

                    SwitchItem switchItem = new SwitchItem();
                    switchItem.text = titles[i];
                    switchItem.state = serverTags.contains(codes[i]) ? 1 : 0;
                    switchItem.strVal = codes[i];
                    items.add(switchItem);
                }
            }
        }

        return items;
    }

    @Override
    public boolean setComplexNotificationTagGroups(NotificationType type, NotificationTagGroup[] groups) {
        // Returns false without storing anything when there is no AppNotifications section;
        // otherwise the result comes from AppNotifications.
        return mConfig.getAppNotifications() == null ? false : mConfig.getAppNotifications().setComplexNotificationGroups(type, groups);
    }

    public void handlePushMessage(final PushMessage $pushMessage) {
        if (!mInitialized) return;

    }

    @Override
    public void setUserPushPreference(boolean $allowPushes) {
        PreferencesHelper pm = BaseApplication.theInstance().getPreferencesHelper();
        // Only records the user's choice in the user preferences file; nothing in this class reads
        // it to register or unregister push.
        pm.storeKeyValue(Boolean.class, pm.getUserPreferencesFileName(), USER_PUSH_PREF, $allowPushes);
    }

    @Override
    public boolean getUserPushPreference() {
        PreferencesHelper pm = BaseApplication.theInstance().getPreferencesHelper();
        // Returns false when no choice has been stored yet.
        return pm.retrieveValue(Boolean.class, pm.getUserPreferencesFileName(), USER_PUSH_PREF, false);
    }

    //endregion PUBLIC METHODS

    //region HELPER METHODS
    private String[] getAllStaticNotificationTags(Context $ctx) {
        final AppNotifications notifications = mConfig.getAppNotifications();
        final int complexNotificationCount = getComplexNotificationCount();

        if (complexNotificationCount != 0) {
            for (int i = 0; i < complexNotificationCount; i++) {
                ComplexNotification complexNotification = notifications.getComplexNotification(i);
                if (complexNotification != null && complexNotification.getActionType() == NotificationType.Static.getValue()) {
                    NotificationTagGroup[] items = complexNotification.getGroups();
                    if (items != null) {
                        Set<String> tagSet = new HashSet<>();
                        for (NotificationTagGroup item : items) {
                            if (item != null && item.getNotificationTagCodes() != null) {
                                for (String tag : item.getNotificationTagCodes()) {
                                    tagSet.add(tag);
                                }
                            }
                        }

                        if (!tagSet.isEmpty()) {
                            return tagSet.toArray(new String[tagSet.size()]);
                        }
                    }
                }
            }
        }
        return null;
    }

    private String[] getDefaultGroupsTags(Context $ctx) {
        Set<String> tagSet = null;
        if (!mInitialized) return null;

        String[] defaultGroups = mConfig.getAppNotifications() == null ? null : mConfig.getAppNotifications().getDefaultGroupIDs();
        if (defaultGroups != null && defaultGroups.length > 0) {
            tagSet = new HashSet<>();
            for (String groupId : defaultGroups) {
                NotificationTagGroup group = getComplexNotificationTagGroupById(NotificationType.RemoteConfig, groupId);
                if (group != null) {
                    List<SwitchItem> items = getSwitchItemsForGroup($ctx, group);
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            SwitchItem item = items.get(i);
                            tagSet.add(item.strVal);
                        }
                    }
                }
            }
        }

        return tagSet == null || tagSet.isEmpty() ? null : tagSet.toArray(new String[tagSet.size()]);
    }

    /**
     * Collects the default-enabled tag codes of every RemoteConfig group whose id is listed in the
     * config. It returns null when the manager is not initialized or nothing is found.
     */
    private String[] getDefaultRemoteGroupTags(Context $ctx) {
        Set<String> tagSet = null;
        if (!mInitialized) return null;

        String[] remopteGroupIds = getRemoteComplexNotificationIds(NotificationType.RemoteConfig);
        if (remopteGroupIds != null && remopteGroupIds.length > 0) {
            tagSet = new HashSet<>();
            for (String groupId : remopteGroupIds) {
                NotificationTagGroup group = getComplexNotificationTagGroupById(NotificationType.RemoteConfig, groupId);
                if (group != null) {
                    // Only strVal is used here; getDefaultSwitchItemsForGroup still calls getTags,
                    // so the active SDK must be ready.
                    List<SwitchItem> items = getDefaultSwitchItemsForGroup($ctx, group);
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            SwitchItem item = items.get(i);
                            tagSet.add(item.strVal);
                        }
                    }
                }
            }
        }

        // Duplicates across groups collapse in the set; an empty result becomes null so callers
        // test a single case.
        return tagSet == null || tagSet.isEmpty() ? null : tagSet.toArray(new String[tagSet.size()]);
    }

    private String[] getDefaultStaticTags() {

        String[] staticTags = null;
        if (mInitialized)
            staticTags = mConfig.getAppNotifications() == null ? null : mConfig.getAppNotifications().getDefaultStaticTags();

        return staticTags;
    }

    /**
     * Loads the config only when mConfig is still null, so repeated init calls reuse the first
     * load.
     */
    private void initConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.push_notification_config, PushNotificationConfig.class);
        }
    }

    /**
     * True only for a set holding exactly the marker; {"a", marker} is false.
     */
    private boolean isSpecialTag(Set<String> tags) {
        return tags != null && tags.size() == 1 && tags.contains(SPECIAL_TAG_TO_ENABLE_PUSH);
    }
    //endregion HELPER METHODS

    //region UA HELPER METHODS
    private void initializeUA(Application $app) {

        // Builds the Urban Airship options from config values read by numeric index: development
        // and production key, secret and log level, the sender id and the production switch, with
        // analytics on.
        Logger.d(mLogTag, "Initializing Urban airship library...");

        AirshipConfigOptions.Builder builder = new AirshipConfigOptions.Builder();
        builder.setDevelopmentAppKey(Config.Instance.getConfigStrVal(29));
        builder.setDevelopmentAppSecret(Config.Instance.getConfigStrVal(30));
        builder.setDevelopmentLogLevel(Config.Instance.getConfigIntVal(31));
        builder.setProductionAppKey(Config.Instance.getConfigStrVal(32));
        builder.setProductionAppSecret(Config.Instance.getConfigStrVal(33));
        builder.setProductionLogLevel(Config.Instance.getConfigIntVal(34));
        builder.setGcmSender(Config.Instance.getConfigStrVal(36));
        builder.setInProduction(Config.Instance.getConfigBoolVal(37));
        builder.setAnalyticsEnabled(true);
        if (BaseApplication.theInstance().usingLemonSDK())
        {
            Logger.d(mLogTag, String.format("Adding Lemon SDK as additional GCM sender [ID:%s]", Config.Instance.getConfigStrVal(214)));
        }

        try {
            // takeOff completes asynchronously; configureUA runs in the ready callback, so tag
            // calls made before then are ignored.
            UAirship.takeOff($app, builder.build(), new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    Logger.d(mLogTag, String.format("Received onAirshipReady. Configuring now..."));
                    configureUA(airship);
                }
            });
        } catch (Exception $e) {
            // If takeOff throws, the error is logged and mInitialized stays false, so the tag
            // operations remain no-ops.
            Logger.d(mLogTag, String.format("Urban airship wont take off!: %s", $e.getMessage()));
        }
    }

    private void configureUA(UAirship $airShip) {

        try {
            // Makes sure push is enabled on the device, installs a notification factory, then
            // matches user notifications to the stored tags; any exception leaves the manager
            // uninitialized.
            PushManager pushMgr = $airShip.getPushManager();

            boolean isPushEnabledDevice;
            if (pushMgr.isPushEnabled()) {           // Enable UA Push on the device
                Logger.d(mLogTag, "UA Push is already enabled on device.");
                isPushEnabledDevice = true;
            } else if (pushMgr.isPushAvailable()) {
                pushMgr.setPushEnabled(true);
                Logger.d(mLogTag, "Enabled UA Push on device.");
                isPushEnabledDevice = true;
            } else {
                Logger.e(mLogTag, "Error: UA Push is not available for this device.");
                isPushEnabledDevice = false;
            }
            if (isPushEnabledDevice) {
                // On Lollipop and later, a factory with the v21 small icon and the brand colour is
                // installed; a failure here is logged and does not stop initialisation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try
                    {
                        Context ctx = BaseApplication.theInstance();
                        if (ctx != null) {
                            DefaultNotificationFactory nf = new DefaultNotificationFactory(ctx);
                            nf.setSmallIconId(R.drawable.notification_v21);
                            nf.setColor(ctx.getResources().getColor(R.color.notification_icon_bg_color));
                            pushMgr.setNotificationFactory(nf);
                        }
                    } catch (Exception $ee) {
                        Logger.e(mLogTag, "Error setting UA push notification default notification factory");
                        Logger.logException(mLogTag, $ee);
                    }
                }

                // getUATags returns the marker alone only when user notifications are already on,
                // so that branch has nothing to change.
                Set<String> tags = getUATags(pushMgr);
                if (isSpecialTag(tags))        // this means that our app does not use tags. We should still turn on user notifications regardless
                {
                    Logger.d(mLogTag, String.format("UA User notifications enabled. App does not support tags. UA Channel ID[%s].", pushMgr.getChannelId()));
                } else {
                    // Example: tags {"sports"} turn user notifications on; null or empty tags turn
                    // them off.
                    boolean enableUserNotifications = tags != null && !tags.isEmpty();
                    pushMgr.setUserNotificationsEnabled(enableUserNotifications);
                    Logger.d(mLogTag, String.format("UA User notifications [%s]. UA Channel ID[%s]%s", enableUserNotifications ? "enabled" : "DISABLED", pushMgr.getChannelId(), enableUserNotifications ? " Tags: " + tags : ""));
                }

                // Reached only when push is enabled or available and no earlier step threw.
                mInitialized = true;

            }
        } catch (Exception $ex) {
            Logger.d(mLogTag, String.format("Exception while configuring Urban airship: %s", $ex.getMessage()));
        }
    }

    private Set<String> getUATags(PushManager $pushMgr) {
        // Returns the SDK's tag set, which may be null when there are no tags and user
        // notifications are off.
        Set<String> tagSet = $pushMgr.getTags();

        // The special case. When we don't update user notification tags, but turn on user push notifications (Tags maybe null or empty for this)
        if ((tagSet == null || tagSet.isEmpty()) && $pushMgr.getUserNotificationsEnabled())        // this means that our app does not use tags. We should still turn on user notifications regardless
        {
            // A new set holding only the marker lets callers read "on, without tags" as a
            // non-empty subscription.
            tagSet = new HashSet<>();
            tagSet.add(SPECIAL_TAG_TO_ENABLE_PUSH);
        }

        return tagSet;
    }

    private void addUATags(Set<String> $tags) {
        PushManager pushMgr = UAirship.shared().getPushManager();
        Set<String> activeTags = pushMgr.getTags();
        // A null tag set from the SDK is treated as empty.
        activeTags = activeTags == null ? new HashSet<String>() : activeTags;

        boolean addTag = false;

        // With no stored tags and only the marker passed, nothing is written as a tag; only the
        // user-notification switch below is turned on.
        if (activeTags.isEmpty() && $tags != null && $tags.size() == 1 && $tags.contains(SPECIAL_TAG_TO_ENABLE_PUSH)) {
            addTag = true;
            Logger.d(mLogTag, String.format("No UA tags used with this application. UA Channel ID[%s]", pushMgr.getChannelId()));
        } else {
            // $tags must not be null on this path. addTag records whether any tag was new; when
            // none was, neither the SDK tags nor the user-notification setting change.
            for (String tagToAdd : $tags) {
                if (!activeTags.contains(tagToAdd)) {
                    addTag = true;
                    activeTags.add(tagToAdd);
                }
                if (addTag) {
                    pushMgr.setTags(activeTags);
                    Logger.d(mLogTag, String.format("Added tags[%s]. UA Channel ID[%s] Currently set tags%s. ", $tags, pushMgr.getChannelId(), activeTags));
                }
            }
        }

        // Now check if the user has enabled push notifications
        if (addTag && !pushMgr.getUserNotificationsEnabled()) {
            // Adding a new tag also opts the user in when user notifications were off.
            pushMgr.setUserNotificationsEnabled(true);
            Logger.d(mLogTag, "Enabling UA user notifications");
        }
    }

    private void removeUATags(Set<String> $tags) {
        PushManager pushMgr = UAirship.shared().getPushManager();
        Set<String> activeTags = pushMgr.getTags();
        // A null tag set from the SDK is treated as empty.
        activeTags = activeTags == null ? new HashSet<String>() : activeTags;

        boolean updateState = false;

        // First check if this is an application that does not manage tags.
        if (activeTags.isEmpty() && $tags != null && $tags.size() == 1 && $tags.contains(SPECIAL_TAG_TO_ENABLE_PUSH)) {
            Logger.d(mLogTag, "Disabling UA user notifications. This app does not support tags.");
            // The marker alone turns notifications off without touching the stored tags.
            pushMgr.setUserNotificationsEnabled(false);
        } else {
            // $tags must not be null here; tags that are not present are ignored.
            for (String tagToRemove : $tags) {
                if (activeTags.remove(tagToRemove))
                    updateState = true;
            }

            // Update only if there has actually been a state change
            if (updateState) {
                // Example: active {"a"} and removing {"a"} leaves the set empty, so user
                // notifications go off and the empty set is stored; removing {"z"} changes nothing
                // and makes no SDK call.
                if (activeTags.isEmpty()) {
                    pushMgr.setUserNotificationsEnabled(false);
                    pushMgr.setTags(activeTags);
                    Logger.d(mLogTag, String.format("Removed tags[%s]. Disabling UA user notifications as user has not enabled any tags.", $tags));
                } else {
                    pushMgr.setTags(activeTags);
                    Logger.d(mLogTag, String.format("Removed tags[%s]. UA Channel ID[%s] Currently set UA tags [%s] ", $tags, pushMgr.getChannelId(), activeTags));
                }
            }
        }
    }
    //endregion UA HELPER METHODS

    //region PUSHWOOSH HELPER METHODS
    private void initializePushWoosh(Context $context) {

        // Repeated calls are ignored once initialization has finished.
        if (mInitialized) {
            Logger.d(mLogTag, "Push Woosh already initialized.");
            return;
        }

        // Must come before shouldEnablePush and isDirty, which read the restored mTags and mDirty.
        restoreStateFromPreferences();
        mPushWooshTagName = TextUtils.isEmpty(mConfig.getPushWooshTagName()) ? PUSH_WOOSH_TAG_KEY : mConfig.getPushWooshTagName();
        Logger.d(mLogTag, String.format("Push Woosh Tag Name will be [%s]", mPushWooshTagName));

        Logger.d(mLogTag, "Initializing Push Woosh...");

        // Example: saved tags "a,b" with dirty false register without re-sending tags; with dirty
        // true, the tags are sent after registration succeeds. No saved tags means the device is
        // unregistered.
        if (shouldEnablePush())     // register for push
        {
            boolean isDirty = isDirty();
            if (isDirty) Logger.d(mLogTag, "The cached tags are dirty. Updating tags in the Push Woosh SDK...");
            registerForPWPush(true, isDirty);
        } else {
            registerForPWPush(false, false);
        }

        // Set right away, before the asynchronous registration has finished.
        mInitialized = true;
    }

    private void updateTagsFromPW()
    {
        synchronized (mPWSyncObject)
        {
            Logger.d(mLogTag, "Looking for existing tags in the Push Woosh SDK...");
            // The flag is raised before the read starts, so its result is sure to see it.
            mReadingTagsFromSDK = true;
            getTagsFromPwSdk();
        }
    }

    private void addAllPWTags(Set<String> $tags)
    {
        // $tags must be non-null; addAllTags only passes a non-empty set.
        boolean addAllPushes = $tags.size() == 1 && $tags.contains(SPECIAL_TAG_TO_ENABLE_PUSH);
        if (addAllPushes)
        {
            Logger.d(mLogTag, "No Push Woosh tags for this application. User will receive all push notifications sent.");
            // Registers without sending tags and leaves mTags unchanged, so the device receives
            // every push sent.
            registerForPWPush(true,false);
        } else {
            // Replaces the whole local set ($replaceAll true) instead of merging.
            manipulatePWTags($tags, true, true);
        }
    }

    private void manipulatePWTags(Set<String> $tags, boolean $add, boolean $replaceAll) {

        // A result of 1 means send the tags now. A result of -1 means a registration was started
        // with tag sending on, so handlePWRegistrationResult calls setPWTags after it succeeds.
        int actionType = manipulateTagsInternal($tags, $add, $replaceAll);
        if (actionType == 1)
            setPWTags();
        else if (actionType == 0)
            Logger.e(mLogTag, String.format("Error [%s] tag(s) ", $add ? "adding" : "removing"));

    }

    private void setPWTags() {

        // Marked dirty before sending, so a failed send or an app exit leaves the flag set and the
        // next initializePushWoosh re-sends the tags.
        setDirty(true);

        // A copy, so adding the marker below does not change mTags.
        Set<String> tags = getTagsInternal();

        // There can not be empty tags in the tag set. That counts as voiding the set.
        if (tags.isEmpty()) {
            tags.add(PUSH_WOOSH_TAGS_NONE);
        }

        Map<String, Object> tagMap = new HashMap<>();
        tagMap.put(mPushWooshTagName, tags.toArray());
        Map<String, Object> anotherTags = new HashMap<>(tagMap);

        TagsBundle.Builder tagsBundleBuilder = new TagsBundle.Builder();

        // Example with the default key: local {"a","b"} is sent as PUSH_TAGS = ["a","b"], and an
        // empty set is sent as PUSH_TAGS = ["PUSH_TAGS_NONE"].
        tagsBundleBuilder.putList(mPushWooshTagName, new ArrayList<>(tags));
        final TagsBundle tagsBundle = tagsBundleBuilder.build();

        Pushwoosh.getInstance().sendTags(tagsBundle, new Callback<Void, PushwooshException>() {
            @Override
            public void process(@NonNull Result<Void, PushwooshException> result) {
                handlePWSendTagsResult(result);
            }
        });
    }

    private void handlePWSendTagsResult(@NonNull Result<Void, PushwooshException> result) {

        // A successful send reads the tags back; that read clears the dirty flag and unregisters
        // if only the none marker came back.
        if (result.isSuccess()) {
            Logger.d(mLogTag, "Successfully updated Push Woosh Tag(s).");

            // Just to confirm again
            getTagsFromPwSdk();

        } else {
            PushwooshException exception = result.getException();

            // A failed send leaves mDirty true. The logging is wrapped so that an exception while
            // logging cannot leave the SDK callback.
            try {
                Logger.d(mLogTag, "Error updating Push Woosh Tag(s).");
                Logger.logException(mLogTag, exception);
                Logger.e(mLogTag, "SendTags error: " + exception.getLocalizedMessage());
            } catch (Exception $ex) {
                Logger.logException(mLogTag, $ex);
            }
        }
    }

    private void getTagsFromPwSdk() {
        // The result arrives asynchronously through the callback.
        Pushwoosh.getInstance().getTags( new Callback<TagsBundle, GetTagsException>() {
            @Override
            public void process(@NonNull Result<TagsBundle, GetTagsException> result) {
                handlePWGetTagsResult(result);
            }
        });
    }

    private void handlePWGetTagsResult(@NonNull Result<TagsBundle, GetTagsException> result) {

        // Example: a read of [PUSH_WOOSH_TAGS_NONE] unregisters; a read of ["a"] with
        // mReadingTagsFromSDK set makes mTags {"a"}. A null bundle, or a missing or empty list,
        // also unregisters.
        if (result.isSuccess()) {
            TagsBundle tagsBundle;
            try {
                tagsBundle = result.getData();
                boolean turnOffPush = false;
                if (tagsBundle == null)
                {
                    turnOffPush = true;
                    Logger.e(mLogTag, "No Push Woosh Tags Set.");
                } else {

                    List<String> tags = tagsBundle.getList(mPushWooshTagName);
                    if (tags == null || tags.size() == 0)
                    {
                        turnOffPush = true;
                        Logger.e(mLogTag, "Push Woosh tag has no properties. No Push Woosh Tags Set.");
                    } else {
                        Logger.d(mLogTag, String.format("Currently set Push Woosh tags:%s", tags.toString()));
                        turnOffPush = tags.size() == 1 && tags.contains(PUSH_WOOSH_TAGS_NONE);

                        if (!turnOffPush && mReadingTagsFromSDK)
                        {
                            // Now sync up the current preferences with these entries retrieved from the PushWoosh SDK
                            Set<String> pwSDKTags = new HashSet<>();
                            if (tags != null && !tags.isEmpty())
                            {
                                for(String tag : tags) pwSDKTags.add(tag);
                                // Only the in-memory set is replaced here; the CSV preference is
                                // rewritten on the next add or remove through
                                // manipulateTagsInternal.
                                setTagsInternal(pwSDKTags);
                            }

                            Logger.d(mLogTag, "Updated tags with values retrieved from the Push Woosh SDK.");
                        }
                    }
                }

                // Cleared on every successful read, so only the first read after updateTagsFromPW
                // replaces local tags.
                mReadingTagsFromSDK = false;

                if (turnOffPush)
                    registerForPWPush(false, false);

                // Cleared whether or not push was turned off. A failed read skips this block,
                // leaving both flags unchanged.
                setDirty(false);
            } catch (Exception $ex) {
                Logger.logException(mLogTag, $ex);
            }

        } else {
            Logger.e(mLogTag, "Error getting Push Woosh tags");
        }
    }

    /**
     * $setTags matters only when registering; it is passed through to the result handler to decide
     * whether setPWTags runs.
     */
    private void registerForPWPush(boolean $reg, final boolean $setTags) {
        try {
            if ($reg) {
                Logger.d(mLogTag, "Registering for push notifications.");
                Pushwoosh.getInstance().registerForPushNotifications(new Callback<String, RegisterForPushNotificationsException>() {
                    @Override
                    public void process(@NonNull Result<String, RegisterForPushNotificationsException> result) {
                        handlePWRegistrationResult(result, $setTags);
                    }
                });
            } else {
                Logger.d(mLogTag, "Un-registering for push notifications.");
                // Unregistering ignores $setTags and leaves mTags and the preferences unchanged.
                Pushwoosh.getInstance().unregisterForPushNotifications();
            }
        } catch (Exception $ex) {
            Logger.logException(mLogTag, $ex);
        }
    }

    private void handlePWRegistrationResult(@NonNull Result<String, RegisterForPushNotificationsException> result, boolean $setTags) {

        // On success, multi-notification mode and geo tracking (following the user's proximity
        // choice) are applied first, then the tags are sent if requested.
        if (result.isSuccess()) {
            String pushToken = result.getData();
            Logger.d(mLogTag, "Registration successful. Push Token: " + pushToken);

            configurePW();
            enablePWGeoTracking(BaseApplication.theInstance().getGeoHelper().doesUserWantProximityServices());

            if ($setTags) setPWTags();

        } else {
            // On failure no tags are sent, so mDirty keeps its earlier value.
            PushwooshException e = result.getException();
            Logger.logException(mLogTag, e);

            try {
                Logger.e(mLogTag, "Registration error: " + e.getLocalizedMessage());
            } catch (Exception $ex) {
                Logger.logException(mLogTag, $ex);
            }
        }
    }

    private void configurePW() {
        try {
            // Multi-notification mode is turned on; an exception from the SDK is logged and not
            // rethrown.
            PushwooshNotificationSettings.setMultiNotificationMode(true);
        } catch (Exception $ex) {
            Logger.logException(mLogTag, $ex);
        }
    }

    private void enablePWGeoTracking(boolean $enable) {
        // Starts or stops Pushwoosh geo-zone tracking; an exception is logged and not rethrown, so
        // callers inside SDK callbacks continue.
        try {
            if ($enable) {
                PushwooshLocation.startLocationTracking();
                Logger.d(mLogTag, "Starting tracking geo-zones for pushes.");
            } else {
                Logger.d(mLogTag, "Stopping tracking geo-zone for pushes.");
                PushwooshLocation.stopLocationTracking();
            }
        } catch (Exception $ex) {
            Logger.logException(mLogTag, $ex);
        }
    }

    private boolean shouldEnablePush() {
        synchronized (mTagSyncObject) {
            // Decides at init whether to register: only a non-empty saved tag set leads to
            // registration.
            return mTags != null && !mTags.isEmpty();
        }
    }
    //endregion PUSHWOOSH HELPER METHODS

    //region COMMON PRIVATE HELPER METHODS
    private void restoreStateFromPreferences() {
        Logger.d(mLogTag, "Restoring Push Manager state...");

        PreferencesHelper pm = BaseApplication.theInstance().getPreferencesHelper();
        // Example: a stored value "a,b" becomes {"a","b"}; a missing or empty value gives an empty
        // set, never null.
        String preferenceTags = pm.retrieveValue(String.class, pm.getUserPreferencesFileName(), PREF_TAGS_KEY, null);

        synchronized (mTagSyncObject) {
            mTags = new HashSet<>();
            if (!TextUtils.isEmpty(preferenceTags)) {
                String[] tagArray = preferenceTags.split(",");
                for (String tag : tagArray) {
                    mTags.add(tag);
                }
            }
        }

        synchronized (mDirtySyncObject) {
            // Defaults to true when no value has been stored.
            mDirty = pm.retrieveValue(Boolean.class, pm.getUserPreferencesFileName(), PREF_DIRTY_KEY, true);
        }

        Logger.d(mLogTag, String.format("Restored Push Manager state. Dirty[%s] Tags[%s]", mDirty, preferenceTags));
    }

    private void saveTagsToPreferences() {
        PreferencesHelper pm = BaseApplication.theInstance().getPreferencesHelper();
        // An empty set is stored as "", which restoreStateFromPreferences reads back as an empty
        // set.
        String tagCSV = "";

        synchronized (mTagSyncObject) {
            if (!mTags.isEmpty())
                tagCSV = StringHelper.getCSV(mTags.toArray());

        }
        pm.storeKeyValue(String.class, pm.getUserPreferencesFileName(), PREF_TAGS_KEY, tagCSV);
    }

    private void setDirty(boolean $dirty) {
        // The preference is written inside the lock, so the field and the stored value change
        // together.
        synchronized (mDirtySyncObject) {
            mDirty = $dirty;
            PreferencesHelper pm = BaseApplication.theInstance().getPreferencesHelper();
            pm.storeKeyValue(Boolean.class, pm.getUserPreferencesFileName(), PREF_DIRTY_KEY, mDirty);
        }
    }

    private boolean isDirty() {
        synchronized (mDirtySyncObject) {
            return mDirty;
        }
    }

    private Set<String> getTagsInternal() {
        Set<String> tags;

        synchronized (mTagSyncObject) {
            // The copy requires mTags to be non-null, which holds once restoreStateFromPreferences
            // has run.
            tags = new HashSet<>(mTags);
        }

        return tags;
    }

    private void setTagsInternal(Set<String> $tagSet) {
        synchronized (mTagSyncObject) {
            // Keeps the caller's set itself as the live tag set.
            mTags = $tagSet;
        }
    }

    /**
     * Changes mTags and reports what the caller should do next: 1 means send the tags now, and -1
     * means a registration that will send them afterwards was started here. Example: mTags {} and
     * adding {"a"} gives mTags {"a"}, a registration, and -1. Example: mTags {"a"} and removing
     * {"a"} gives mTags {} and 1.
     */
    private int manipulateTagsInternal(Set<String> $tags, boolean $add, boolean $initClear) {
        boolean addTag = false;
        int actionType = 1;

        synchronized (mTagSyncObject) {

            // No tags yet: adding requires registering for push first.
            if ((mTags == null || mTags.isEmpty()) && $add) {
                // Checked before the change, so only adding to an empty set triggers registration;
                // removals never do.
                addTag = true;
            }

            if ($tags != null && !$tags.isEmpty()) {
                if ($initClear) {
                    // Replace mode keeps the caller's set as the live set and skips the empty-tag
                    // checks.
                    mTags = $tags;
                } else {
                    for (String tag : $tags) {
                        if (TextUtils.isEmpty(tag)) {
                            Logger.e(mLogTag, "Error: Tag is empty.");
                            continue;
                        }
                        // Set semantics make adding an existing tag, or removing an absent one,
                        // return false; such a tag is logged and the loop continues.
                        boolean tagWasManipulated = $add ? mTags.add(tag) : mTags.remove(tag);
                        if (!tagWasManipulated)     // error adding tag
                        {
                            if ($add)
                                Logger.e(mLogTag, String.format("Error adding tag %s to the tag list.", tag));
                            else
                                Logger.e(mLogTag, String.format("Error removing tag %s from the tag list.", tag));
                        }
                    }
                }
            } else {
                Logger.e(mLogTag, "Error: Tag list empty.");
            }

            if (addTag) {
                // Only starts the asynchronous registration while the lock is held; the tags are
                // sent from its callback.
                registerForPWPush(true, true);
                actionType = -1;
            }
        }

        // Saved after the lock is released, and even when no tag actually changed.
        saveTagsToPreferences();

        return actionType;
    }
    //endregion COMMON PRIVATE HELPER METHODS

    //region DEFAULT HELPER METHODS
    private Set<String> getDefaultTags(Context $ctx) {
        Set<String> subscribeTags = null;

        // A placeholder config subscribes to every code in the resource array; an empty or missing
        // array gives null.
        if (mConfig.isPlaceHolder()) {
            String[] tagCodes = $ctx.getResources().getStringArray(R.array.settings_notifications_item_tags);

            if (tagCodes != null && tagCodes.length != 0) {
                subscribeTags = new HashSet<>(Arrays.asList(tagCodes));
            }
        } else {
            // Otherwise the defaults are the union of three sources: the basic group's
            // default-enabled codes, the default codes of static complex notifications, and the
            // default codes of remote groups.
            AppNotifications notifications = mConfig.getAppNotifications();
            subscribeTags = new HashSet<>();
            if (notifications != null) {
                NotificationTagGroup basicGroup = notifications.getBasicNotifications();
                String[] items = basicGroup == null ? null : basicGroup.getDefaultEnabledNotificationTagCodes();
                if (items != null && items.length != 0) {
                    subscribeTags.addAll(Arrays.asList(items));
                }

                List<String> staticTags = getDefaultEnabledStaticNotificationTags();
                if (staticTags != null && !staticTags.isEmpty()) {
                    subscribeTags.addAll(staticTags);
                }

                String[] remoteTags = getDefaultRemoteGroupTags($ctx);
                if (remoteTags != null && remoteTags.length != 0) {
                    subscribeTags.addAll(Arrays.asList(remoteTags));
                }
            }

            // An empty union becomes null, which addAllTags reports as "No tags found to add."
            if (subscribeTags.isEmpty()) {
                subscribeTags = null;
            }
        }
        return subscribeTags;
    }

    /**
     * Gathers the default-enabled codes from every group of every Static complex notification. It
     * returns an empty list, never null, and may contain duplicates, which the set in
     * getDefaultTags collapses.
     */
    private List<String> getDefaultEnabledStaticNotificationTags() {
        final AppNotifications notifications = mConfig.getAppNotifications();
        // Returns 0 when AppNotifications is null, so notifications is dereferenced only when it
        // exists.
        int complexNotificationCount = getComplexNotificationCount();
        List<String> tagList = new ArrayList<String>();

        if (complexNotificationCount != 0) {
            for (int i = 0; i < complexNotificationCount; i++) {
                ComplexNotification complexNotification = notifications.getComplexNotification(i);
                if (complexNotification != null && complexNotification.getActionType() == NotificationType.Static.getValue()) {
                    NotificationTagGroup[] items = complexNotification.getGroups();
                    if (items != null) {
                        for (NotificationTagGroup item : items) {
                            String[] defaults = item == null ? null : item.getDefaultEnabledNotificationTagCodes();
                            if (defaults != null) {
                                tagList.addAll(Arrays.asList(defaults));
                            }
                        }
                    }
                }
            }
        }

        return tagList;
    }

    //endregion DEFAULT HELPER METHODS
}
