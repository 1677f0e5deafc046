/*
 * Keeps a College Sports Live sign-in as a single e-mail string in private preferences and gates
 * playback on it. playMultimediaAsset plays free items at once, and premium ones once
 * isUserLoggedIn finds a stored e-mail. Otherwise it runs launchLoginDialog, where a valid entry
 * stores the e-mail and then plays. play hands the link to an external app with ACTION_VIEW and
 * reports progress through PlayerWrapperListener, and logoutFromCBSLive removes the e-mail.
 */
package com.symenix.android.cbslive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.symenix.android.base.R;

/**
 * College Sports Live sign-in and playback. The video service is not reachable from this build,
 * so sign-in is kept on the device (the e-mail entered) and premium items play once signed in.
 */
public enum CBSLiveLoginManager {
    INSTANCE;

    /**
     * Cancel fires on the Cancel button, the back key or a touch outside the dialog; dismiss fires
     * after every close of the dialog, a sign-in included.
     */
    public interface LoginCancelListener {
        void onLoginDialogCancel();

        void onLoginDialogDismiss();
    }

    private static final String PREF_FILE = "cbslive";
    /**
     * The presence of this key is the only sign-in state.
     */
    private static final String PREF_KEY_EMAIL = "cbs_user_email";

    /**
     * Nothing to set up: there is no service SDK to start.
     */
    public void init() {
    }

    public boolean isUserLoggedIn(FragmentActivity activity) {
        // The user is signed in exactly when a non-empty e-mail is stored; the "" default covers a
        // fresh install.
        return !TextUtils.isEmpty(getCBSUserEmail(activity));
    }

    public String getCBSUserEmail(FragmentActivity activity) {
        return getPreferences(activity).getString(PREF_KEY_EMAIL, "");
    }

    /**
     * Asks for the e-mail address; a valid one signs the user in.
     */
    public void launchLoginDialog(final FragmentActivity activity, final CBSLoginInterface loginInterface,
                                  final LoginCancelListener cancelListener) {
        final EditText emailText = new EditText(activity);
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailText.setHint(R.string.cbslive_email_hint);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cbslive_sign_in_title)
                .setView(emailText)
                .setPositiveButton(R.string.college_sports_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = emailText.getText().toString().trim();
                        // An address without a dotted domain, such as "fan@school", fails and
                        // reports onFailure; the dialog closes either way.
                        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            // apply writes to disk later but updates the in-memory value at once,
                            // so isUserLoggedIn is already true inside onSuccess.
                            getPreferences(activity).edit().putString(PREF_KEY_EMAIL, email).apply();
                            loginInterface.onSuccess();
                        } else {
                            loginInterface.onFailure();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onLoginDialogCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelListener.onLoginDialogCancel();
                    }
                })
                .create();
        // The listener is set on the built dialog, so onLoginDialogDismiss follows success,
        // failure and cancel alike; cancelListener must therefore be non-null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelListener.onLoginDialogDismiss();
            }
        });
        dialog.show();
    }

    public void logoutFromCBSLive(FragmentActivity activity, CBSLoginInterface loginInterface) {
        // Removes only the e-mail key and always reports success.
        getPreferences(activity).edit().remove(PREF_KEY_EMAIL).apply();
        loginInterface.onSuccess();
    }

    /**
     * Free items play at once; premium items need a signed-in user and ask for sign-in first.
     */
    public void playMultimediaAsset(final FragmentActivity activity, final MultimediaAsset asset,
                                    final PlayerWrapperListener playerListener, LoginCancelListener cancelListener) {
        if (asset.isFree() || isUserLoggedIn(activity)) {
            play(activity, asset, playerListener);
        } else {
            launchLoginDialog(activity, new CBSLoginInterface() {
                @Override
                public void onSuccess() {
                    play(activity, asset, playerListener);
                }

                @Override
                public void onFailure() {
                    // An invalid e-mail ends the attempt with no playback, while a cancel reaches
                    // only cancelListener.
                    playerListener.onEntitlementFailure();
                }
            }, cancelListener);
        }
    }

    /**
     * Hands the media link to the device's player.
     */
    private void play(FragmentActivity activity, MultimediaAsset asset, PlayerWrapperListener playerListener) {
        // Entitlement success is reported before the activity starts, and onMultimediaStarted as
        // soon as startActivity returns, not when playback actually begins.
        playerListener.onEntitlementSuccess();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type picks video or audio handlers; if none is installed, startActivity throws
        // ActivityNotFoundException and onMultimediaStarted is skipped.
        intent.setDataAndType(Uri.parse(asset.getMediaLink()), asset.isVideo() ? "video/*" : "audio/*");
        activity.startActivity(intent);
        playerListener.onMultimediaStarted();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
