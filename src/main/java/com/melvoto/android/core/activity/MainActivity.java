/*
 * Runs the home screen. On first creation onCreate adds the feed fragment, plus an optional
 * spinner, scoreboard and tab bar. After recreation it looks them up again instead. It then shows
 * the spinner and scoreboard containers only on the tabs the config lists for them. A tab click
 * either changes mActiveTab here or starts another screen. A spinner choice puts a section
 * fragment, tagged SECTION_TAG, in place of the detached feed. doStartupTask chains the first-run
 * prompts through dialog callbacks and ends by binding ads. Quick-return fragments register in a
 * list that receives every feed scroll change.
 */
package com.melvoto.android.core.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;
import com.melvoto.android.core.config.activity.MainActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.NewsFeedFragment;
import com.melvoto.android.core.fragment.QuickReturnFragment;
import com.melvoto.android.core.fragment.TabbarFragment;
import com.melvoto.android.core.fragment.olemiss.FavoritesListFragment;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.melvoto.android.core.fragment.olemiss.RebelSpiritFragment;
import com.melvoto.android.core.fragment.olemiss.ScheduleOlemissListFragment;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;
import com.melvoto.android.core.fragment.olemiss.SpinnerFragment;
import com.melvoto.android.core.fragment.olemiss.SportsStatsFragment;
import com.melvoto.android.core.fragment.olemiss.StandingsFragment;
import com.melvoto.android.core.fragment.olemiss.TeamInfoRosterFragment;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.TwitterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the news feed (the category feed when favourite sports are supported) with, as
 * R.raw.activity_main_config sets them up, the category spinner, the scoreboard drop-down and the
 * tab bar. Tab i opens optionsMenuIntents[i]; a tab without an intent is shown here, and
 * spinnerFragmentShow / scoreBoardShow list the tabs that show the spinner / scoreboard.
 */
public class MainActivity extends ConfigurableActivity implements TabbarFragment.TabbarHost,
        SpinnerFragment.SpinnerHost, QuickReturnFragment.QuickReturnHost, IListGridHost,
        TwitterCallback, InstagramCallback {

    /**
     * Tag of the fragment that stands in for the feed after a spinner section is chosen;
     * onSpinnerClicked looks it up to remove the previous one before adding the next.
     */
    private static final String SECTION_TAG = "section";
    /**
     * Tag the feed is added under, so onCreate can find the restored feed fragment after the
     * activity is recreated.
     */
    private static final String FEED_TAG = "feed";

    /**
     * Loaded by initConfig; onCreate reads it right after super.onCreate, so it must be loaded by
     * the time that call returns.
     */
    private MainActivityConfig mConfig;

    /**
     * One of the two feed implementations; while a section fragment is shown it is only detached,
     * not removed, so it can be reattached later.
     */
    private ListGridFragmentFragment mFeedFragment;
    /**
     * Stays null when the config has no options menu, because setupFragments then adds no tab bar;
     * showTabbar checks for that.
     */
    private TabbarFragment mTabbarFragment;
    /**
     * Fragments that receive every scroll value; they add and remove themselves through
     * registerFragment and unregisterFragment.
     */
    private final List<QuickReturnFragment> mQuickReturnFragments = new ArrayList<QuickReturnFragment>();
    /**
     * Index of the tab whose content is shown on this screen; it starts at 0 and changes only when
     * a tab without an intent is clicked.
     */
    private int mActiveTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            setupFragments();

            // A screen passed on by the sign-in landing opens over the home screen.
            Intent nextIntent = getIntent().getParcelableExtra("nextintent");
            if (nextIntent != null) {
                // resolveActivityInfo gives null when no activity handles the intent, and such
                // intents are not started.
                ActivityInfo target = nextIntent.resolveActivityInfo(getPackageManager(), 0);
                // Only an exported activity is started from the forwarded intent.
                if (target != null && target.exported) {
                    // Clears the read and write URI grant flags, so starting the forwarded intent
                    // does not pass this app's URI permissions to the target.
                    nextIntent.setFlags(nextIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    startActivity(nextIntent);
                }
            }
        } else {
            // The fields are not saved with the instance state, so they are set again from the
            // restored fragments.
            mFeedFragment = (ListGridFragmentFragment) fm.findFragmentByTag(FEED_TAG);
            mTabbarFragment = (TabbarFragment) fm.findFragmentById(R.id.tabbarContainer);
        }
        // Runs on both paths so the container visibility matches mActiveTab. This class does not
        // save mActiveTab, so after recreation it is back to 0.
        updateTabViews();

        // With a scoreboard the startup tasks wait for its first-run tutorial.
        if (!hasTabs(mConfig.getScoreBoardShow())) {
            doStartupTask();
        }
    }

    @Override
    protected void initConfig() {
        // The null check means repeated calls parse the raw config only once per activity
        // instance.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_main_config, MainActivityConfig.class);
        }
    }

    @Override
    protected ActivityBaseConfig getConfig() {
        return mConfig;
    }

    @Override
    protected int getActivityLayoutID() {
        return R.layout.activity_main;
    }

    private void setupFragments() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // Favourite-sport support picks the feed class; both are ListGridFragmentFragment, so the
        // rest of the activity treats them alike.
        mFeedFragment = BaseApplication.theInstance().isFavouriteSportSupported() ? new OlemissFeedFragment() : new NewsFeedFragment();
        // A feed deep link ("data" model type, "data2" object id) opens its block from the feed.
        mFeedFragment.setArguments(getIntent().getExtras());
        // Added under FEED_TAG so that onCreate can find it after recreation.
        trans.add(R.id.feedContainer, mFeedFragment, FEED_TAG);

        // The spinner and scoreboard are added when any tab lists them; updateTabViews then hides
        // their containers on the other tabs.
        if (hasTabs(mConfig.getSpinnerFragmentShow())) {
            trans.add(R.id.spinnerContainer, new SpinnerFragment());
        }
        if (hasTabs(mConfig.getScoreBoardShow())) {
            trans.add(R.id.scoreCardContainer, new ScoreCardFragment());
        }
        if (mConfig.hasOptionsMenu()) {
            mTabbarFragment = new TabbarFragment();
            trans.add(R.id.tabbarContainer, mTabbarFragment);
        }

        // commit only schedules the transaction. The fragments are attached later, although
        // mFeedFragment and mTabbarFragment are already set.
        trans.commit();
    }

    /**
     * True only for a non-null, non-empty list; with null or {} the fragment is never added and
     * the startup tasks run straight from onCreate.
     */
    private boolean hasTabs(int[] tabs) {
        return tabs != null && tabs.length > 0;
    }

    /**
     * Linear search of the configured tab indices for mActiveTab. With tabs {0, 2}, mActiveTab 2
     * gives true and mActiveTab 1 gives false; a null list gives false.
     */
    private boolean isShownOnActiveTab(int[] tabs) {
        if (tabs != null) {
            for (int tab : tabs) {
                if (tab == mActiveTab)
                    return true;
            }
        }
        return false;
    }

    private void updateTabViews() {
        // GONE, not INVISIBLE, so a hidden container takes no room in the layout.
        findViewById(R.id.spinnerContainer).setVisibility(isShownOnActiveTab(mConfig.getSpinnerFragmentShow()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.scoreCardContainer).setVisibility(isShownOnActiveTab(mConfig.getScoreBoardShow()) ? View.VISIBLE : View.GONE);
    }

    /**
     * A feed deep link reaching the running home screen is handed to its feed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the feed's, see the new extras instead
        // of the launch intent.
        setIntent(intent);
        mFeedFragment.onActivityNewIntent(intent);
    }

    /**
     * The back key first closes the scoreboard's tutorial, which otherwise closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Null when no scoreboard was configured, and then the default back handling runs.
        ScoreCardFragment scoreCard = (ScoreCardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreCardContainer);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // While the start drawer is open, the default handling runs instead of the scoreboard's.
        if (scoreCard != null && (drawer == null || !drawer.isDrawerOpen(GravityCompat.START))) {
            scoreCard.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getTargetFromFragmentId() {
        return String.format("%s://%s", Config.Instance.getConfigStrVal(5), getString(R.string.host_feed));
    }

    /**
     * First-run prompts, one at a time: push notifications, then location services; the main
     * screen's ads (with the one-time interstitial) are bound once they are done.
     */
    public void doStartupTask() {
        // Each prompt is marked as run before its dialog is shown, so the next call to
        // doStartupTask skips to the following branch.
        if (CoreApplication.getInstance().isPushNotificationsSupported() && !RunOnce.NotificationsPrompt.hasRun()) {
            RunOnce.NotificationsPrompt.setHasRun();

            ErrorDialog dialog = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton button) {
                    // Any button other than Positive counts as declining.
                    boolean accepted = (button == ErrorDialog.ErrorDialogButton.Positive);
                    CoreApplication.getInstance().getPushNotificationHelper().setUserPushPreference(accepted);
                    // Analytics events are recorded only while config flag 1010 is set.
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        AnalyticsManager.Instance.recordEvent(accepted ? AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_ACCEPTED : AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_DECLINED);
                    }
                    // Calling doStartupTask again moves on to the location prompt or the ads,
                    // because the push prompt is now marked as run.
                    doStartupTask();
                }
            });
            dialog.setValues(getString(R.string.push_notifications_prompt_title), getString(R.string.push_notifications_prompt_body),
                    getString(R.string.allow), getString(R.string.dont_allow));
            dialog.show();
        } else if (Config.Instance.getConfigBoolVal(1008) && !RunOnce.GeoLocationsPrompt.hasRun()) {
            RunOnce.GeoLocationsPrompt.setHasRun();

            ErrorDialog dialog = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton button) {
                    boolean accepted = (button == ErrorDialog.ErrorDialogButton.Positive);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        AnalyticsManager.Instance.recordEvent(accepted ? AnalyticsEvent.ACTION_GEO_LOCATIONS_ACCEPTED : AnalyticsEvent.ACTION_GEO_LOCATIONS_DECLINED);
                    }
                    // Without the permission yet, the services start from onRequestPermissionsResult.
                    if (accepted && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || PermissionHelper.Instance.onRequestLocationPermission(MainActivity.this) == PackageManager.PERMISSION_GRANTED)) {
                        // Below Android M no runtime permission is needed, so the services start
                        // at once.
                        enableGeo();
                    }
                    // Ads are bound whichever button was pressed and whether or not the permission
                    // is granted yet.
                    loadAd();
                }
            });
            dialog.setValues(getString(R.string.geo_location_permissions_title), getString(R.string.geo_location_permissions_body),
                    getString(R.string.geo_location_permissions_enable_button_text), getString(R.string.geo_location_permissions_cancel_button_text));
            dialog.isHtml(true);
            dialog.show();
        } else {
            // The interstitial waits for the location prompt, which is passed when there is none.
            RunOnce.GeoLocationsPrompt.setHasRun();
            // This branch is also reached once both prompts have run, so each startup chain ends
            // in one loadAd call after its dialogs are dismissed.
            loadAd();
        }
    }

    /**
     * Starts the geo services, stores true for the proximityServices preference and turns on geo
     * tracking for push; SettingsActivity repeats the same three steps.
     */
    private void enableGeo() {
        GeoManager.Instance.enableGeo(this);
        PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", true);
        CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, and only when it is ACCESS_FINE_LOCATION; an empty
        // result array from an interrupted request is skipped by the length test.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            enableGeo();
        }
    }

    private void loadAd() {
        // Binds this screen's ad slot into adParentLayout.
        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.MAIN_ACTIVITY, this, (LinearLayout) findViewById(R.id.adParentLayout), null, null, null);
    }

    //-----------------------------------------------------------------------------------------
    // Tab bar, spinner and feed hosts

    @Override
    public void onTabClicked(View v, int index) {
        // An empty or null URI means the tab's content lives on this screen; e.g. index 2 with no
        // intent sets mActiveTab to 2 and refreshes the containers.
        String uri = mConfig.getOptionsMenuIntent(index);
        if (TextUtils.isEmpty(uri)) {
            mActiveTab = index;
            updateTabViews();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Passes isNoForkTabView on to the opened screen under the WEBFORK extra.
            intent.putExtra("WEBFORK", mConfig.isNoForkTabView());
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
            // The tab shown here stays selected behind the opened screen.
            mTabbarFragment.setActiveTab(mActiveTab);
        }
    }

    /**
     * The spinner has stored the chosen sport and section: the sport's schedule, roster, stats,
     * standings or favourites replace the feed; any other section rebuilds the feed's view, which
     * reloads the list with them.
     */
    @Override
    public void onSpinnerClicked(String playerStats, String contentValue, String newsFeedSelectedSection, int isOllmApi) {
        // Any earlier section is removed first, so the container holds at most one SECTION_TAG
        // fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment section = fm.findFragmentByTag(SECTION_TAG);
        if (section != null) {
            trans.remove(section);
        }
        // Null for section names newSectionFragment does not map, such as a news category.
        section = newSectionFragment(newsFeedSelectedSection, contentValue, playerStats);
        // Detaching and reattaching the feed in one transaction destroys and rebuilds its view,
        // and that reloads the list. With a section fragment the feed stays detached behind it.
        trans.detach(mFeedFragment);
        if (section == null) {
            trans.attach(mFeedFragment);
        } else {
            trans.add(R.id.feedContainer, section, SECTION_TAG);
        }
        trans.commit();
    }

    /**
     * Compares case-insensitively. "schedule" gives a schedule list loading contentValue; "STATS"
     * uses contentValue as the stats URL and playerStats as the player URL. ROSTER and SPIRIT take
     * no arguments, and unknown names or null give null.
     */
    private Fragment newSectionFragment(String section, String contentValue, String playerStats) {
        if ("SCHEDULE".equalsIgnoreCase(section)) {
            ScheduleOlemissListFragment schedule = new ScheduleOlemissListFragment();
            schedule.setEndpointUrl(contentValue);
            return schedule;
        } else if ("STANDINGS".equalsIgnoreCase(section)) {
            StandingsFragment standings = new StandingsFragment();
            standings.setEndpointUrl(contentValue);
            return standings;
        } else if ("STATS".equalsIgnoreCase(section)) {
            SportsStatsFragment stats = new SportsStatsFragment();
            stats.setStatsUrl(contentValue);
            stats.setPlayerUrl(playerStats);
            return stats;
        } else if ("ROSTER".equalsIgnoreCase(section)) {
            return new TeamInfoRosterFragment();
        } else if ("SPIRIT".equalsIgnoreCase(section)) {
            return new RebelSpiritFragment();
        } else if ("FAVORITES".equalsIgnoreCase(section)) {
            Bundle args = new Bundle();
            // Favourites receive the selected category ids from SportSelectionManager as a string
            // argument.
            args.putString(FavoritesListFragment.INTENT_CATEGORIES, SportSelectionManager.Instance.getselectedCategoriesIds(null));
            Fragment favorites = new FavoritesListFragment();
            favorites.setArguments(args);
            return favorites;
        }
        return null;
    }

    @Override
    public void registerFragment(QuickReturnFragment fragment) {
        // There is no duplicate check, so a fragment registered twice is notified twice.
        mQuickReturnFragments.add(fragment);
    }

    @Override
    public void unregisterFragment(QuickReturnFragment fragment) {
        // Removes one occurrence; a fragment that is not registered leaves the list unchanged.
        mQuickReturnFragments.remove(fragment);
    }

    @Override
    public void onQuickReturnScrollChanged(float scroll) {
        // Every registered fragment gets the same value, in registration order.
        for (QuickReturnFragment fragment : mQuickReturnFragments) {
            fragment.onQuickReturnScrollChanged(scroll);
        }
    }

    /**
     * Scrolling the feed slides the tab bar away and back.
     */
    @Override
    public void onListScrollChanged(float delta) {
        // The feed's scroll delta is passed on unchanged as the quick-return scroll.
        onQuickReturnScrollChanged(delta);
    }

    @Override
    public void showTabbar() {
        // The null check is needed because the tab bar exists only when the config has an options
        // menu.
        if (mTabbarFragment != null) {
            mTabbarFragment.show();
        }
    }

    @Override
    public void onEmptyContentClicked() {
        // Tapping empty content brings back a tab bar that scrolling may have slid away.
        showTabbar();
    }

    @Override
    public String getTwitterCallbackUrl() {
        // Same scheme and host as getTargetFromFragmentId, with a /twittercallback path.
        return String.format("%s://%s/twittercallback", Config.Instance.getConfigStrVal(5), getString(R.string.host_feed));
    }

    @Override
    public String getInstagramCallbackUrl() {
        // Same prefix as the Twitter callback, with an /instagramcallback path.
        return String.format("%s://%s/instagramcallback", Config.Instance.getConfigStrVal(5), getString(R.string.host_feed));
    }
}
