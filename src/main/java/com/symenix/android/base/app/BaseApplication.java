/*
 * Base class for the app's Application object, which exposes itself through a static singleton so
 * non-Android code such as AnalyticsEvent can reach a Context. Subclasses supply feature flags,
 * helper objects for ads, push, geo, preferences, deep links and navigation, and version and
 * screen details. The few concrete methods read package information, and several optional hooks
 * return null by default.
 */
package com.symenix.android.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.symenix.android.base.interfaces.AdMobHelper;
import com.symenix.android.base.interfaces.AerServHelper;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;

public abstract class BaseApplication extends Application {
    /**
     * This is assigned in the constructor, so it stays null until the framework creates the
     * application. If a second instance is constructed, it replaces the first.
     */
    private static BaseApplication instance;
    private static Context mApplication;

    /**
     * Assigning here rather than in onCreate makes theInstance usable as soon as the object
     * exists, including during the subclass's own field initializers and constructor.
     */
    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication theInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Reads the application's manifest meta-data Bundle and returns the value for the key. The
     * result is null if the package is not found, or if the application has no meta-data (the
     * resulting NullPointerException is caught). Bundle.getString also yields null when the key is
     * missing.
     */
    public String getAppMetadata(String key) {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e("Error - loading meta-data from manifest. Not found exception.");
        } catch (NullPointerException ex) {
            Logger.e("Error - loading meta-data from manifest. Null Pointer Exception");
        }
        return null;
    }

    /**
     * Any exception from getPackageName is swallowed, so callers must handle a null result.
     */
    public String getAppPackageName() {
        String packageName = null;
        try{
            packageName = getPackageName();
        }catch (Exception ex){
        }
        return packageName;
    }

    public abstract boolean isInitialized();

    public abstract String getInitError();

    public abstract void initialize();

    public abstract PreferencesHelper getPreferencesHelper();

    public abstract DeepLinkHandler getDeepLinkManager();

    public abstract Class getLandingActivity();

    public abstract boolean usingUAPush();

    public abstract boolean usingLemonSDK();

    public abstract NativeAdHelper getNativeAdHelper(FragmentActivity fa);

    public abstract GeoHelper getGeoHelper();

    public abstract CollegeStatsHelper getCollegeStatsHelper();

    public abstract PushNotificationHelper getPushNotificationHelper();

    public abstract boolean isPushNotificationsSupported();

    public abstract boolean isFavouriteSportSupported();

    /**
     * The default of null means no app events are listed. Subclasses override this to supply
     * names.
     */
    public String[] getAppEventsToRegister() {
        return null;
    }

    public abstract AppEventAction processAppEvent(Context context, Intent intent);

    public abstract boolean usingPushWoosh();

    public abstract boolean isAdMobAdSupported();

    public abstract boolean isDFPAdSupported();

    public abstract AdMobHelper getAdMobHelper();

    public abstract DFPHelper getDFPHelper();

    public abstract boolean isAerServAdSupported();

    public abstract AerServHelper getAerServHelper();

    public abstract NavigationMenuHelper getNavigationMenuHelper();

    /**
     * Null by default. getDynamicFragmentTag pairs with this and is null by default too.
     */
    public Fragment getDynamicFragment() {
        return null;
    }

    public String getDynamicFragmentTag() {
        return null;
    }

    public abstract int getCoreVersionCode();

    public abstract String getCoreVersionStr();

    public abstract int getCoreReleaseCode();

    public abstract String getCoreReleaseStr();

    public abstract String getAppVersionName();

    public abstract int getScreenWidth();

    public abstract String getAppScheme();

    /**
     * Subclasses map the given event name to the name they report.
     */
    public abstract String getAppEventName(String m_eventName);


}
