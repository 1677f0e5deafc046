package com.melvoto.android.core.bll;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.symenix.android.base.activity.ErrorDialog;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

/**
 * Runtime-permission requests. The request methods return PERMISSION_GRANTED (0) when the
 * permission is already held, PERMISSION_DENIED (-1) when a request was made, and
 * LOCATION_NEVER_ASK_AGAIN (-100) when the user has blocked further location requests.
 */
public enum PermissionHelper {
    Instance;

    public static final int LOCATION_NEVER_ASK_AGAIN = -100;

    /**
     * These codes come back in onRequestPermissionsResult and must stay distinct.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_LOCATION = 102;
    private static final int REQUEST_WRITE = 103;

    /** Preferences file remembering which permissions were requested before. */
    private static final String PREF_FILE = "permission";

    /**
     * Asks for the camera; once the user chose "never ask again" the app's settings page is opened
     * instead.
     */
    public void onRequestCameraPermission(FragmentActivity activity, boolean neverShowAgain) {
        // Once "never ask again" is chosen a request shows no prompt, so the settings page is the
        // only way left to grant it.
        if (neverShowAgain) {
            openAppSettings(activity);
        } else {
            requestPermission(activity, Manifest.permission.CAMERA, REQUEST_CAMERA);
        }
    }

    public int onRequestLocationPermission(FragmentActivity activity) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // A permission that was asked for before and needs no rationale is blocked by the user.
        boolean askedBefore = PreferencesManager.Instance.retrieveValue(Boolean.class, PREF_FILE, permission, false);
        // Before the first request the flag is false, so a missing rationale there means the
        // permission was not asked for yet, and the request goes ahead.
        if (askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return LOCATION_NEVER_ASK_AGAIN;
        }
        return requestPermission(activity, permission, REQUEST_LOCATION);
    }

    public int onRequestWritePermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE);
    }

    /**
     * Explains that location access is blocked and offers the app's settings page; the listener
     * gets the button the user chose.
     */
    public void openDialogSettingLocation(final FragmentActivity activity, final ErrorDialog.ErrorDialogListener listener) {
        ErrorDialog dialog = new ErrorDialog(activity, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton button) {
                if (button == ErrorDialog.ErrorDialogButton.Positive) {
                    openAppSettings(activity);
                }
                // The caller hears every button, on Positive after the settings page has been
                // opened.
                listener.onDismissed(button);
            }
        });
        dialog.setValues(activity.getString(R.string.geo_location_permissions_title), activity.getString(R.string.geo_location_permissions_body),
                activity.getString(R.string.geo_location_permissions_enable_button_text), activity.getString(R.string.geo_location_permissions_cancel_button_text));
        dialog.isHtml(true);
        dialog.show();
    }

    private int requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // Set before the request and never cleared here, so it stays true even if the user
        // dismissed the prompt or granted the permission later.
        PreferencesManager.Instance.storeKeyValue(Boolean.class, PREF_FILE, permission, true);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        // Denied here means a prompt is pending; the answer arrives in onRequestPermissionsResult
        // with the request code.
        return PackageManager.PERMISSION_DENIED;
    }

    private void openAppSettings(Activity activity) {
        // A "package" URI with this app's package name opens its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
