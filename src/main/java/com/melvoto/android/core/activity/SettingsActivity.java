/*
 * Hosts SettingsFragment in a layout chosen from the shared static config. It finishes the
 * location permission request made from the settings. When ACCESS_FINE_LOCATION is granted, it
 * starts geo services, stores the proximityServices preference, enables geo tracking for push and
 * has the fragment log the change.
 */
package com.melvoto.android.core.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.config.activity.SettingsActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.SettingsFragment;

/**
 * Settings screen hosting SettingsFragment; its sections come from R.raw.activity_settings_config.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Static, so it is parsed once per process and shared with every instance and with the
     * fragment.
     */
    private static SettingsActivityConfig mConfig = null;

    /**
     * Loaded once and shared with SettingsFragment.
     */
    public static SettingsActivityConfig getConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_settings_config, SettingsActivityConfig.class);
        }
        return mConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up navigation takes precedence over the navigation menu when both are set.
        if (!TextUtils.isEmpty(getConfig().getNavigateUpIntent())) {
            setContentViewWithUp(R.layout.activity_settings);
        } else if (getConfig().isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(R.layout.activity_settings);
        } else {
            setContentView(R.layout.activity_settings);
        }

        // Only first creation adds the fragment; after recreation the restored one stays in
        // R.id.container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
        }
    }

    /**
     * The proximity switch asks for the location permission through this activity; once it is
     * granted the services are turned on as when it was already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is checked; an empty result from an interrupted request fails the
        // length test and changes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            // The same three steps as MainActivity.enableGeo, so granting here leaves the same
            // state as granting there.
            GeoManager.Instance.enableGeo(this);
            PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", true);
            CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
            ((SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).logGeoAnalytics(true);
        }
    }
}
