/*
 * Links the app's user account to an Appetize account through one enum instance: init sets up the
 * Appetize session once, and the public register, login and update methods check their input and
 * then call private helpers that use the Appetize client library. Each result goes back through an
 * OperationListener: code 0 for success, 2 for a missing email or password, 3 when initialization
 * fails and 9 for other failures. Some failures are retried as a different operation, so one call
 * can run login, registration and update in turn. All Appetize emails are the app scheme joined to
 * the user's email, built by getAppetizeEmail.
 */
package com.melvoto.android.core.bll.Appetize;

import android.content.Context;
import android.text.TextUtils;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.rest.RestClient;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.Map;

public enum AppetizeManager {

    /**
     * The only instance; its mInitialized flag is shared by every caller of init.
     */
    Instance;
    public static final String FB_PASSWORD_SUFFIX = "YOUR_FB_PASSWORD_SUFFIX";
    private final String mLogTag = "APTZ_MGR";
    /**
     * Set only after all settings below are written, and reset to false when setup throws, so the
     * next init call tries again.
     */
    private boolean mInitialized = false;

    /**
     * Synchronized so two threads can't both run the setup. Once setup has succeeded, later calls
     * skip it and return true; an exception during setup is logged and yields false.
     */
    public synchronized boolean init(Context context) {
        try {
            if (mInitialized == false) {
                // Config entry 53 is passed here and also written as the useStagingServer setting
                // below, so the two agree.
                AppetizeSession.initAppetize(context, Config.Instance.getConfigStrVal(49), Config.Instance.getConfigBoolVal(53));

                Map<String, String> mAppetizeSettingsMap = AppetizeSession.getInstance(context).getMapFromAppetizeSettings();

                // The venue written here comes from config entry 50, the same value
                // loginRegisterOrUpdateUserWithEmail sends on every login or registration.
                mAppetizeSettingsMap.put("defaultVenueIdentifier", String.valueOf(Config.Instance.getConfigIntVal(50)));
                mAppetizeSettingsMap.put("beaconPaymentAtCounterEnabled", Boolean.TRUE.toString());
                mAppetizeSettingsMap.put("shouldUseAppetizeLoginOnCheckout", Boolean.FALSE.toString());
                mAppetizeSettingsMap.put("showChaseBanners", Boolean.FALSE.toString());
                mAppetizeSettingsMap.put("appetizeLogEnabled", String.valueOf(Config.Instance.getConfigBoolVal(52)));
                mAppetizeSettingsMap.put("useStagingServer", String.valueOf(Config.Instance.getConfigBoolVal(53)));
                mInitialized = true;
            }
        } catch (Exception ex) {
            Logger.e(mLogTag, "Error initializing Appetize");
            Logger.logException(mLogTag, ex);
            this.mInitialized = false;
        }

        return mInitialized;
    }

    public boolean isLoggedIn(Context appContext) {

        return User.isUserLoggedIn(appContext);
    }


    /**
     * Registers with Appetize. If Appetize answers that the email is already registered, the
     * account is taken to exist and a login with the same credentials is tried instead, so the
     * caller can get 0 from either path.
     */
    public void registerUserWithAppetize(final Context appContext, final String email, final String password, final String userfullname, final String zipcode,
                                         final OperationListener opListener) {
        // A null or empty email or password is rejected with code 2 before any Appetize call;
        // opListener must not be null.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Logger.e(mLogTag, "Error - invalid input. Cannot Register new user with Appetize.");
            opListener.onOperationComplete(2, "Missing email or password");
            return;
        }

        appetizeRegistration(appContext, email, password, userfullname, zipcode,  new OperationListener() {
            @Override
            public void onOperationComplete(int err, String message) {
                if (err == 0) {
                    opListener.onOperationComplete(err, message);
                } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(message)
                        && message.toLowerCase().contains("email address is already registered") ) {
                    // the account may already exist on Appetize, so try logging in with the same credentials
                    Logger.d(mLogTag, "Trying to recover from registration error. Attempting an Appetize login with the same credentials to check if the account already exists...");
                    appetizeLogin(appContext, email, password, opListener);
                } else {
                    Logger.d(mLogTag, "Cannot recover from Appetize registration error.");
                    // Any other registration failure is reported as 9 with Appetize's own message.
                    opListener.onOperationComplete(9, message);
                }
            }
        });

    }

    /**
     * Logs in. On an "email or password is invalid" message it registers a new Appetize user from
     * the locally stored profile, and if that also fails it pushes a password change from the
     * previous local password to the current one. Any other login failure returns 9.
     */
    public void loginUserWithAppetize(final Context appContext, final String email, final String password, final OperationListener opListener) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Logger.e(mLogTag, "Error - invalid input. Cannot Login to Appetize.");
            opListener.onOperationComplete(2, "Missing email or password");
            return;
        }

        // Init runs first so the session is set up before the first login; a failed init returns 3
        // without calling Appetize.
        if (!init(appContext)) {
            opListener.onOperationComplete(3, "Cannot recover from Appetize login error.");
        } else {
            appetizeLogin(appContext, email, password, new OperationListener() {
                @Override
                public void onOperationComplete(int err, String message) {
                    if (err == 0) {
                        opListener.onOperationComplete(err, message);
                    } else if (!TextUtils.isEmpty(message) && (message.toLowerCase().contains("email or password is invalid"))) {
                        // no Appetize profile may exist yet, so register one with the current user info
                        EditUser eu = AuthManager.Instance.getUserInfo();

                        // Without local profile data there is nothing to register with, so the
                        // original login message is returned with code 9.
                        if (eu == null) {
                            Logger.d(mLogTag, "Unable to recover from Appetize login error as current user information is invalid.");
                            opListener.onOperationComplete(9, message);
                        } else {
                            Logger.d(mLogTag, "Trying to recover from login error. Attempting to register a new Appetize user with the currently available user information...");

                            final String userfullname = eu.getUserFullName();
                            final String zipcode = eu.zipCode;
                            appetizeRegistration(appContext, email, password, userfullname, zipcode, new OperationListener() {
                                @Override
                                public void onOperationComplete(int err, String message) {

                                    if (err == 0) {
                                        opListener.onOperationComplete(err, message);
                                    } else {
                                        // Passwords are read newest first: with {"new1", "old1"}
                                        // the update changes old1 to new1. With one entry the
                                        // existing password is null, and with none both passwords
                                        // are null.
                                        String[] accPasswords = AuthManager.Instance.getPasswords();
                                        String newPassword = (accPasswords != null && accPasswords.length != 0) ? accPasswords[0] : null; // The most current local password
                                        String existingPassword = (accPasswords != null && accPasswords.length >= 2) ? accPasswords[1] : null; // The most current + 1  local password

                                        Logger.d(mLogTag, "Trying to recover from login error. Attempting to update Appetize user info to handle a possible recent password change...");
                                        // The caller sees the outcome of this update, not the
                                        // registration error before it.
                                        appetizeUpdate(appContext, email, existingPassword, newPassword, userfullname, zipcode, opListener);
                                    }

                                }
                            });
                        }
                    } else {
                        Logger.d(mLogTag, "Cannot recover from Appetize login error.");
                        opListener.onOperationComplete(9, message);
                    }
                }
            });
        }
    }

    /**
     * Updates the Appetize password; if the update reports a failure, it registers instead.
     */
    public void updateUserWithAppetize(final Context appContext, final String email, final String currentPassword, final String newPassword, final String fullUserName, final String zipcode,  final OperationListener opListener) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(currentPassword)) {
            Logger.e(mLogTag, "Error - invalid input. Cannot Update Appetize User information.");
            opListener.onOperationComplete(2, "Missing email or password");
            return;
        }

        appetizeUpdate(appContext, email, currentPassword, newPassword, fullUserName, zipcode, new OperationListener() {
            @Override
            public void onOperationComplete(int err, String message) {
                if (err == 0) {
                    opListener.onOperationComplete(err, message);
                } else {
                    Logger.d(mLogTag, "Trying to recover from update user error. Attempting to register a new Appetize user with the currently available user information...");

                    // Registration uses the new password when one is given and the current one
                    // otherwise; currentPassword "a" with newPassword "" registers with "a".
                    String pass = TextUtils.isEmpty(newPassword) ? currentPassword : newPassword;
                    appetizeRegistration(appContext, email, pass, fullUserName, zipcode, opListener);
                }
            }
        });

    }

    /**
     * Signs out the current Appetize user and returns what the library reports.
     */
    public boolean logoutuserFromAppetize(Context appContext) {

        Logger.d(mLogTag, "Logging out Appetize user...");
        return User.signoutCurrentUser(appContext);

    }

    // Appetize accounts are keyed by the app scheme prefixed to the user's email
    private String getAppetizeEmail(String email) {
        return !TextUtils.isEmpty(email) ? String.format("%s_%s", CoreApplication.getInstance().getAppScheme(), email) : email;
    }

    /**
     * Registers through the shared login-or-register call, passing a display name, and always
     * reports either 0 or 9 with the server's content.
     */
    private void appetizeRegistration(Context appContext, final String email, final String password, String userfullname, String zipcode,  final OperationListener opListener) {
        // adjust the fullname on Appetize in case we do not have it
        if (userfullname != null) {
            userfullname = userfullname.trim();
        }
        // A null or whitespace-only name ends here, because trimming "  " leaves an empty string.
        if (TextUtils.isEmpty(userfullname)) {
            userfullname = "Name not available";
        }

        // Logs the prefixed email but masks any password as ****.
        Logger.d(mLogTag, String.format("Register new Appetize user. email:%s, Password:%s, fullName: %s, Zip:%s", email == null ? "NULL" : getAppetizeEmail(email),
                password == null ? "NULL" : "****", userfullname == null ? "NULL" : userfullname, zipcode == null ? "NULL" : zipcode));

        loginRegisterOrUpdateUserWithEmail(getAppetizeEmail(email),  password, userfullname, appContext, new User.UserLoginResponseHandler() {
            public void onSuccess(User user) {
                Logger.d(mLogTag, "Appetize registration successful.");
                opListener.onOperationComplete(0, "Appetize registration successful");
            }

            // The failure content may be null and is passed on unchanged, so callers that search
            // it check for empty first, as the public methods do.
            public void onFailure(Throwable error, String content) {
                Logger.e(mLogTag, String.format("Appetize Registration Error:%s", content == null ? "null" : content));
                Logger.logException(mLogTag, error);
                opListener.onOperationComplete(9, content);
            }

        });

    }

    /**
     * Makes the same library call as registration, but with a null name, for the prefixed email.
     */
    private void appetizeLogin(Context appContext, final String email, final String password, final OperationListener opListener) {

        Logger.d(mLogTag, String.format("Login Appetize user. email:%s, Password:%s", email == null ? "NULL" : getAppetizeEmail(email),
                password == null ? "NULL" : "****"));

        loginRegisterOrUpdateUserWithEmail(getAppetizeEmail(email), password, null, appContext, new User.UserLoginResponseHandler() {
            public void onSuccess(User user) {
                Logger.d(mLogTag, "Appetize user login successful.");
                opListener.onOperationComplete(0, "Appetize login successful");
            }

            public void onFailure(Throwable error, String content) {
                Logger.e(mLogTag, String.format("Appetize Login Error:%s", content == null ? "null" : content));
                Logger.logException(mLogTag, error);

                opListener.onOperationComplete(9, content);
            }

        });
    }

    /**
     * Sends a password change for the prefixed email together with config entry 49, the value also
     * passed to initAppetize. It then saves the prefixed email with newPassword through
     * User.saveUserLoginAndPassword and reports 0. The name and zip code are only logged here.
     */
    private void appetizeUpdate(Context appContext, String email, String currentPassword, String newPassword, String fullUserName, String zipcode, final OperationListener opListener) {

        Logger.d(mLogTag, String.format("Updating Appetize user. email:%s, Current Password:%s, New Password:%s, fullName: %s, Zip:%s",
                email == null ? "NULL" : getAppetizeEmail(email), currentPassword == null ? "NULL" : "****", newPassword == null? "NULL" : "****", fullUserName == null ? "NULL" : fullUserName, zipcode == null ? "NULL" : zipcode));

        RestClient.getUserApi(appContext).changePassword(getAppetizeEmail(email), currentPassword, newPassword, Config.Instance.getConfigStrVal(49));
        User.saveUserLoginAndPassword(appContext, getAppetizeEmail(email), newPassword);
        opListener.onOperationComplete(0, "Appetize update successful");
    }

    /**
     * Shared by registration and login; the venue id from config entry 50 is sent as a string.
     */
    private void loginRegisterOrUpdateUserWithEmail(String eMail, String password, String name, Context context, User.UserLoginResponseHandler userLoginResponseHandler) {

        AppetizeSession.loginOrRegisterUserWithEmail(String.valueOf(Config.Instance.getConfigIntVal(50)), eMail, password, null, name,
                true, context, userLoginResponseHandler);
    }
}
