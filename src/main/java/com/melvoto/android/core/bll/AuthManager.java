/*
 * Keeps the app's sign-in state for the process and drives the account operations against
 * AuthService: creating, editing, logging in and out, linking and unlinking external accounts, and
 * managing user segments. The state is three fields: the login state, a bitmask of linked auth
 * sources and the auth token. They are persisted in the System preference file through
 * PreferencesManager. Each auth source's profile and passwords sit in their own preference file,
 * chosen by getPrefFile. Asynchronous calls hand AuthService Volley listeners built by the private
 * handler factories; these update the state, save the profile, then report to the caller's
 * OperationListener, while the blocking variants return an ErrorInfo. A locally generated
 * anonymous account is reused or cleared when a real account is created or linked, and strings can
 * be encrypted with an RSA key pair held in the Android key store.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.android.base.sal.auth.ExternalAccount;
import com.symenix.android.base.sal.auth.LoginInfo;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.auth.AuthService;
import com.melvoto.android.core.sal.auth.AuthServiceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Single-instance enum, so Instance is the one shared holder of the sign-in state. init should run
 * before anything else, because it fills the state fields from storage and sets ctx, which
 * key-pair creation needs.
 */
public enum AuthManager {

    Instance;

    private final String mLogTag = "AUTH_MGR";
    /**
     * Session token. loadLoginState restores it from the System file only when the stored login
     * state is non-zero, and saveAuthToken writes it back.
     */
    private String mAuthToken = "";
    /**
     * 0 when logged out, 1 after a non-anonymous login or account change, 2 after an anonymous
     * login. handleLoginResponse, the response handlers and logoutUserInternal set it.
     */
    private int mLoginState = 0;
    /**
     * Bitmask of the auth sources the user is signed in with. getPrefFile accepts only the single
     * flags 1, 65536 and 1073741824, so callers first reduce the mask to one flag through
     * getAuthSource before reading a profile.
     */
    private int mLinkedAccounts = 0;
    /**
     * Set by init; within this class only createNewKeyStore reads it, to build the key-pair spec.
     */
    Context ctx;

    /**
     * Alias of the RSA key pair in the Android key store. It is built from a config value when the
     * enum class initialises, so Config must already be loaded by then.
     */
    static final String KEYSTORE_ALIAS = "SAMPLEVENDOR " + Config.Instance.getConfigStrVal(1);
    /**
     * Loaded lazily by encryptString and decryptString through loadKeyStore; it stays null until
     * one of them runs.
     */
    private KeyStore hopscotchKeyStore;

    /**
     * Restores the persisted state. When the analytics flag in config is on and someone is signed
     * in, it registers the stored profile of the preferred auth source; the second argument is
     * true only for an anonymous session (state 2).
     */
    public synchronized void init(Context ctx) {
        this.ctx = ctx;
        loadLoginState();
        if (mLoginState != 0 && Config.Instance.getConfigBoolVal(1010))
            AnalyticsManager.Instance.registerUser(getAuthInfo(getAuthSource()),
                    mLoginState == 2);
    }

    public synchronized int getLoginState() {
        return mLoginState;
    }

    public synchronized String getAuthToken() {
        return mAuthToken;
    }

    public synchronized int getAuthSource() {
        // Determine the appropriate auth source to use based on the order of preference.
        int authSource = 0;
        // The checks run in a fixed priority, 65536 before 1073741824 before 1, so the first set
        // flag wins. For example, a mask of 65537 (65536 | 1) yields 65536, and a mask of 0 yields
        // 0, which getPrefFile rejects.
        if ((mLinkedAccounts & 65536) == 65536)
            authSource = 65536;
        else if ((mLinkedAccounts & 1073741824) == 1073741824)
            authSource = 1073741824;
        else if ((mLinkedAccounts & 1) == 1)
            authSource = 1;
        return authSource;
    }

    /**
     * Writes the token to the System file and logs, skipping both when the argument is the very
     * String object already held.
     */
    public synchronized void setAuthToken(String token) {
        if (token != mAuthToken) {
            mAuthToken = token;
            saveAuthToken();
            Logger.d("Saved auth token");
        }
    }

    /**
     * Updates the in-memory state and persists it. An authSrc of 0 clears every linked flag. When
     * the mask holds exactly the anonymous flag, it is replaced, so an anonymous user logging in
     * with source 1 ends with mask 1. Otherwise the flag is ORed in, so mask 65536 plus source 1
     * becomes 65537. With saveToken false, the token field and its stored copy stay as they were.
     */
    private synchronized void setLoginState(int loginState, int authSrc, String token, boolean saveToken) {
        mLoginState = loginState;
        if(authSrc  == 0)
            mLinkedAccounts = 0;
        else if (mLinkedAccounts == 1073741824)
            mLinkedAccounts = authSrc;
        else
            mLinkedAccounts |= authSrc;
        if (saveToken)
            mAuthToken = token;
        saveLoginState(saveToken);
    }

    /**
     * True only when every bit of authSource is set in the mask; passing 0 therefore always
     * returns true.
     */
    public synchronized boolean isAccountLinked(int authSource) {
        return (mLinkedAccounts & authSource) == authSource;
    }

    /**
     * Builds an EditUser from the stored profile of the preferred auth source. When nothing is
     * linked, getAuthSource returns 0 and the getPrefFile call inside getAuthInfo throws
     * IllegalArgumentException.
     */
    public EditUser getUserInfo() {
        int authSrc = getAuthSource();
        return new EditUser(getAuthInfo(authSrc));
    }

    public String getUserId() {
        int authSrc = getAuthSource();
        return  getUserId(authSrc);
    }

    /**
     * Reads the user id kept in the anonymous preference file; it stays there until
     * clearAnonymousAccount overwrites that file.
     */
    public String getAnonymousUserId() {
        LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
        loadLoginInfo(loginInfo);
        return loginInfo.userId;
    }

    /**
     * Creates a password account. With no anonymous user id stored, a fresh cloud user is created
     * and logged in through getLoginResponseHandler. Otherwise the anonymous cloud user is
     * converted into this user by an edit call.
     */
    public void createUser(final NewUser userInfo, final OperationListener opListener) {
        LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.userId))
            AuthService.Instance.createUser(userInfo,
                    getLoginResponseHandler(userInfo.authSrc, userInfo.password, opListener),
                    ServiceHelper.getErrorListener(opListener));
        else {
            // We already have an anonymous account, so use the userid associated to it when creating this user.
            Logger.d(mLogTag, String.format("Re-purposing existing anonymous account. Userid: %s", loginInfo.userId));
            // The EditUser carries the anonymous user id so the server edits that record. On
            // success the handler also clears the local anonymous data, because clearAnonymous is
            // true.
            EditUser editUser = new EditUser(userInfo, loginInfo.userId);
            AuthService.Instance.editUser(editUser, getEditUserResponseHandler(editUser, true, opListener),
                    ServiceHelper.getErrorListener(getAnonymousErrorListener(opListener, false, null)));
        }
    }

    /**
     * Same branching as the NewUser overload, except that the existing anonymous user is linked to
     * the external account instead of being edited.
     */
    public void createUser(final NewExternalUser userInfo, final OperationListener opListener) {
        LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.userId))
            AuthService.Instance.createExternalUser(userInfo,
                    getLoginResponseHandler(userInfo.getAuthSrc(), userInfo.getPassword(), opListener),
                    ServiceHelper.getErrorListener(opListener));
        else {
            // We already have an anonymous account, so link it to the external account being used instead.
            Logger.d(mLogTag, String.format("Re-purposing existing anonymous account to link external account. " +
                    "Userid: %s", loginInfo.userId));
            ExternalAccount externalAccount = new ExternalAccount(userInfo.getAuthSrc(), loginInfo.userId,
                    userInfo.getExternalId(), userInfo.getPassword());
            // false requests a link (unlinkExternalAccount passes true). If the server reports the
            // account as already linked (13 or 15), the error adapter falls back to logging in
            // with the external id and token.
            AuthService.Instance.linkExternalAccount(externalAccount, false,
                    getLinkAccountResponseHandler(externalAccount, true, opListener),
                    ServiceHelper.getErrorListener(getAnonymousErrorListener(opListener, true, externalAccount)));
        }
    }

    public void editUser(final EditUser editUser, final OperationListener opListener) {
        AuthService.Instance.editUser(editUser, getEditUserResponseHandler(editUser, false, opListener),
                ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Success reports 0. Any failed server response maps to error 12 with the server's message,
     * and request-level errors go through ServiceHelper's error listener.
     */
    public void resetPassword(String email, final OperationListener opListener) {
        Response.Listener<ServiceResponse> respListener = new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess)
                    opListener.onOperationComplete(0, "User password reset request successful.");
                else {
                    int error = 12;
                    opListener.onOperationComplete(error, response.errorMsg);
                }
            }
        };
        AuthService.Instance.resetPassword(email, respListener, ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Logs in the device's anonymous account, creating it first when the anonymous file has no
     * login id. The retry rules for mismatched server state live in handleAnonymousLoginError.
     */
    public void loginAnonymousUser(final OperationListener opListener) {
        LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.email)) {
            // A new random UUID serves as both login id and password. It is saved locally before
            // the network call, so a later call reuses the same credentials even if this one
            // fails.
            loginInfo.email = UUID.randomUUID().toString();
            loginInfo.password = loginInfo.email;
            saveAnonymousAccount(loginInfo);
            // Cloud anonymous user record not found. Invoke createUser on the cloud.
            Logger.d(mLogTag, "New anonymous user. Invoking create user on the cloud...");
            NewUser newUser = new NewUser(loginInfo);
            // The error adapter is told creatingUser is true, so a "user already exists" reply (5)
            // turns into a login with the same UUID.
            AuthService.Instance.createUser(newUser, getAnonymousLoginResponseHandler(newUser.password, opListener),
                    ServiceHelper.getErrorListener(getAnonymousErrorListener(true, newUser.password, opListener)));
        } else
            AuthService.Instance.loginUser(loginInfo.authSource, loginInfo.email, loginInfo.password,
                    getAnonymousLoginResponseHandler(loginInfo.password, opListener),
                    ServiceHelper.getErrorListener(getAnonymousErrorListener(false, loginInfo.password, opListener)));
    }

    /**
     * Blocking counterpart of the listener version. It makes the same create-or-login choice on
     * the calling thread and turns the response, or an AppException, into an ErrorInfo. Unlike the
     * async path, it has no fallback on error 5 or 6.
     */
    public ErrorInfo loginAnonymousUser() {
        AuthServiceResponse loginResp;
        ErrorInfo errInfo;
        LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.email)) {
            loginInfo.email = UUID.randomUUID().toString();
            loginInfo.password = loginInfo.email;
            saveAnonymousAccount(loginInfo);
            // Cloud anonymous user record not found. Invoke createUser on the cloud.
            Logger.d(mLogTag, "New anonymous user. Invoking create user on the cloud...");
            NewUser newUser = new NewUser(loginInfo);
            try {
                loginResp = AuthService.Instance.createUser(newUser);
                // handleLoginResponse records state 2 for the anonymous source and saves the
                // returned profile together with the UUID password.
                errInfo = handleLoginResponse(newUser.authSrc, newUser.password, loginResp);
            } catch (AppException e) {
                errInfo = e.getError();
            }
        } else
            try {
                loginResp = AuthService.Instance.loginUser(loginInfo.authSource, loginInfo.email, loginInfo.password);
                errInfo = handleLoginResponse(loginInfo.authSource, loginInfo.password, loginResp);
            } catch (AppException e) {
                errInfo = e.getError();
            }
        return errInfo;
    }

    /**
     * Logs back in with the credentials saved for the preferred auth source, and reports error 8
     * when there are none.
     */
    public void autoLoginUser(final OperationListener opListener) {
        // Checked first because getPrefFile throws for source 0 inside loadLoginInfo.
        if (getAuthSource() == 0) {
            opListener.onOperationComplete(8, "User credentials not available.");
            return;
        }
        LoginInfo loginInfo = new LoginInfo(getAuthSource(), null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.email))
            opListener.onOperationComplete(8, "User credentials not available.");
        else
            loginUser(loginInfo.authSource, loginInfo.email, loginInfo.password, opListener);
    }

    /**
     * Blocking version of autoLoginUser with the same two error-8 exits; service exceptions become
     * the ErrorInfo they carry.
     */
    public ErrorInfo autoLoginUser() {
        ErrorInfo errInfo;
        AuthServiceResponse loginResp;
        if (getAuthSource() == 0)
            return new ErrorInfo(8, "User credentials not available.");
        LoginInfo loginInfo = new LoginInfo(getAuthSource(), null, null, null);
        loadLoginInfo(loginInfo);
        if (TextUtils.isEmpty(loginInfo.email))
            errInfo = new ErrorInfo(8, "User credentials not available.");
        else
            try {
                loginResp = AuthService.Instance.loginUser(loginInfo.authSource, loginInfo.email, loginInfo.password);
                errInfo = handleLoginResponse(loginInfo.authSource, loginInfo.password, loginResp);
            } catch (AppException e) {
               errInfo = e.getError();
            }
        return errInfo;
    }

    /**
     * The password goes to the response handler, which stores it after a successful login so
     * autoLoginUser can reuse it.
     */
    public void loginUser(int authSource, String loginId, String password, final OperationListener opListener) {
        AuthService.Instance.loginUser(authSource, loginId, password,
                getLoginResponseHandler(authSource, password, opListener),
                ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Purely local: clears state, token and profile without a server call, then always reports
     * success.
     */
    public void logoutUser(final OperationListener opListener) {
        logoutUserInternal();
        opListener.onOperationComplete(0, "Success");
    }

    /**
     * Returns {current, previous} password for the preferred source; throws
     * IllegalArgumentException when no source is linked.
     */
    public String[] getPasswords() {
        int authSrc = getAuthSource();
        return getPasswords(authSrc);
    }

    /**
     * On success the handler marks the source linked, stores the external token as the password
     * and reports 0. A failed response reports error 1.
     */
    public void linkExternalAccount(final ExternalAccount externalAccount, final OperationListener opListener) {
        AuthService.Instance.linkExternalAccount(externalAccount, false,
                getLinkAccountResponseHandler(externalAccount, false, opListener),
                ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Uses the link endpoint with the unlink flag set. On success unlinkAccount drops the source's
     * flag, and logs out if no flags remain.
     */
    public void unlinkExternalAccount(final ExternalAccount externalAccount, final OperationListener opListener) {
        AuthService.Instance.linkExternalAccount(externalAccount, true,
                getUnlinkAccountResponseHandler(externalAccount, opListener),
                ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Passes straight through; the service delivers the segment ids to the listener.
     */
    public void getSegments(final OperationDataListener<int[]> opDataListener) {
        AuthService.Instance.getUserSegments(opDataListener);
    }

    /**
     * Success reports 0; a failed response reports error 12 with the server message.
     */
    public void addSegments(Integer[] segmentIds, final OperationListener opListener) {
        Response.Listener<ServiceResponse> respListener = new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess)
                    opListener.onOperationComplete(0, "Successfully added segments.");
                else {
                    int error = 12;
                    opListener.onOperationComplete(error, response.errorMsg);
                }
            }
        };
        AuthService.Instance.addUserSegments(segmentIds, respListener, ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Same reporting pattern as addSegments, calling the update endpoint instead.
     */
    public void updateSegments(Integer[] segmentIds, final OperationListener opListener) {
        Response.Listener<ServiceResponse> respListener = new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess)
                    opListener.onOperationComplete(0, "Successfully updated segments.");
                else {
                    int error = 12;
                    opListener.onOperationComplete(error, response.errorMsg);
                }
            }
        };
        AuthService.Instance.updateUserSegments(segmentIds, respListener, ServiceHelper.getErrorListener(opListener));
    }

    /**
     * Shared by the async login handler and the blocking calls. On success it records the login
     * and saves the profile and password before checking the email. A response without an email
     * therefore leaves the local state logged in while reporting error 8.
     */
    private ErrorInfo handleLoginResponse(final int authSource, final String password, AuthServiceResponse response) {
        ErrorInfo info;
        // Handle the login response.
        if (response.isSuccess) {
            AuthInfo authInfo = new AuthInfo(response.data);
            authInfo.authSource = authSource;
            // Anonymous logins get state 2, any other source 1.
            int loginState = 1;
            if (authSource == 1073741824)
                loginState = 2;
            setLoginState(loginState, authSource, authInfo.token, true);
            saveAuthInfo(authInfo, password, true);

            // Check for empty email address as it is a required field.
            if (TextUtils.isEmpty(authInfo.email))
                info = new ErrorInfo(8, "User credentials not available.");
            else {
                // Reformat DOB
                try {
                    // The date is reformatted after saveAuthInfo has already run, so only the
                    // analytics registration sees the new format. A parse failure is logged and
                    // the raw value is kept.
                    authInfo.dateOfBirth = DateTimeHelper.formatCloudSignupDate(authInfo.dateOfBirth);
                } catch (ParseException e) {
                    Logger.e(mLogTag, "ParseException while parsing cloud returned date of birth.");
                }

                if (Config.Instance.getConfigBoolVal(1010))
                    AnalyticsManager.Instance.registerUser(authInfo, false);

                info = new ErrorInfo(0, "User login successful.");
            }
        } else {
            int error = 12;
            // Only server code 5 is passed through unchanged; every other failure becomes 12.
            switch(response.errorCode) {
                case 5:
                    error = 5;
                    break;
            }
            info = new ErrorInfo(error, response.errorMsg);
        }
        return info;
    }

    /**
     * Adapts handleLoginResponse to a Volley listener and reports its code and message to the
     * caller.
     */
    private Response.Listener<AuthServiceResponse> getLoginResponseHandler(final int authSource,
                                                                           final String password,
                                                                           final OperationListener opListener) {
        return new Response.Listener<AuthServiceResponse>() {
            @Override
            public void onResponse(AuthServiceResponse response) {
                ErrorInfo errInfo = handleLoginResponse(authSource, password, response);
                opListener.onOperationComplete(errInfo.getError(), errInfo.getErrorMsg());
            }
        };
    }

    /**
     * Used for anonymous create and login. On success the source is forced to 1073741824 and the
     * state to 2, whatever the response carried. A non-success response is treated as unexpected
     * and reported as error 1.
     */
    private Response.Listener<AuthServiceResponse> getAnonymousLoginResponseHandler(final String password,
                                                                                    final OperationListener opListener) {
        return new Response.Listener<AuthServiceResponse>() {
            @Override
            public void onResponse(AuthServiceResponse response) {
                if (response.isSuccess) {
                    response.data.authSource = 1073741824;
                    setLoginState(2, 1073741824, response.data.token, true);
                    saveAuthInfo(response.data, password, true);

                    if (Config.Instance.getConfigBoolVal(1010))
                        AnalyticsManager.Instance.registerUser(response.data, true);

                    opListener.onOperationComplete(0, "User login successful.");
                } else {
                    Logger.e(mLogTag, "ERROR - Unexpected callback status!!!");
                    opListener.onOperationComplete(1, "An unexpected error has occurred.");
                }
            }
        };
    }

    /**
     * Error adapter for the anonymous login paths. A code of 0 arriving as an error is reported as
     * error 1; any other code goes to handleAnonymousLoginError together with the UUID
     * credentials.
     */
    private OperationListener getAnonymousErrorListener(final boolean creatingUser,
                                                        final String password,
                                                        final OperationListener opListener) {
        return new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (errorCode == 0) {
                    Logger.e(mLogTag, "ERROR - Unexpected callback status!!!");
                    opListener.onOperationComplete(1, "An unexpected error has occurred.");
                } else
                    handleAnonymousLoginError(errorCode, errorMsg, creatingUser, password, opListener);
            }
        };
    }

    /**
     * Error adapter for calls that convert an existing anonymous account. When linkingToAccount is
     * true and the server answers 13 or 15, it retries as a plain login with the external id and
     * token; other non-zero codes pass straight to the caller.
     */
    private OperationListener getAnonymousErrorListener(final OperationListener opListener,
                                                        final boolean linkingToAccount,
                                                        final ExternalAccount externalAccount) {
        return new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (errorCode == 0) {
                    // This error state should not be possible.
                    Logger.e(mLogTag, "ERROR - Unexpected callback status for cloud call!!!");
                    opListener.onOperationComplete(1, "An unexpected error has occurred while trying to " +
                            "communicate with the server.");
                } else if (linkingToAccount && (errorCode == 13 ||
                    errorCode == 15)) {
                    Logger.d(mLogTag, String.format("Received already linked error code from server[%d] while " +
                                    "linking to anonymous account. Trying to login using the external account...",
                            errorCode));
                    // The retry's error listener is the caller's own, so a second failure ends
                    // there instead of re-entering this adapter.
                    AuthService.Instance.loginUser(externalAccount.getAuthSource(), externalAccount.getExternalId(),
                            externalAccount.getExternalToken(),
                            getLoginResponseHandler(externalAccount.getAuthSource(),
                            externalAccount.getExternalToken(), opListener),
                            ServiceHelper.getErrorListener(opListener));
                } else
                    opListener.onOperationComplete(errorCode, errorMsg);
            }
        };
    }

    /**
     * On success it records state 1 with the edited source, saves the edited profile and reports
     * 0. Clearing the anonymous data happens only after the caller has been notified.
     */
    private Response.Listener<ServiceResponse> getEditUserResponseHandler(final EditUser editUser,
                                                                           final boolean clearAnonymous,
                                                                           final OperationListener opListener) {
        return new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess) {
                    // Don't replace the auth token on the api by passing in null.
                    setLoginState(1, editUser.authSrc, null, false);
                    AuthInfo authInfo = new AuthInfo(editUser);
                    // The password is written only when the edit carries one. A profile-only edit
                    // therefore keeps the stored password and its OldPassword history.
                    saveAuthInfo(authInfo, editUser.password, !TextUtils.isEmpty(editUser.password));

                    if (Config.Instance.getConfigBoolVal(1010))
                        AnalyticsManager.Instance.registerUser(authInfo, false);

                    Logger.d(mLogTag, "Edit user call successful. Saving updated user information...");
                    opListener.onOperationComplete(0, "User info edit successful.");
                    if (clearAnonymous)
                        clearAnonymousAccount();
                } else {
                    int error = 12;
                    opListener.onOperationComplete(error, response.errorMsg);
                }
            }
        };
    }

    /**
     * Handles link replies. The external token is saved in the password slot, which is what
     * autoLoginUser later sends back as the password.
     */
    private Response.Listener<ServiceResponse> getLinkAccountResponseHandler(final ExternalAccount extAccount,
                                                                             final boolean clearAnonymous,
                                                                             final OperationListener opListener) {
        return new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess) {
                    AuthInfo authInfo = new AuthInfo(extAccount);
                    // null together with saveToken false keeps the current session token.
                    setLoginState(1, extAccount.getAuthSource(), null, false);
                    saveAuthInfo(authInfo, extAccount.getExternalToken(), true);

                    if (Config.Instance.getConfigBoolVal(1010))
                        AnalyticsManager.Instance.registerUser(authInfo, false);

                    opListener.onOperationComplete(0, "Link with Facebook successful.");
                    if (clearAnonymous)
                        clearAnonymousAccount();
                } else {
                    Logger.e(mLogTag, "ERROR - Unexpected callback status!!!");
                    opListener.onOperationComplete(1, "An unexpected error has occurred.");
                }
            }
        };
    }

    /**
     * Handles replies for unlinkExternalAccount; failed responses become error 12.
     */
    private Response.Listener<ServiceResponse> getUnlinkAccountResponseHandler(final ExternalAccount extAccount,
                                                                             final OperationListener opListener) {
        return new Response.Listener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.isSuccess) {
                    unlinkAccount(extAccount.getAuthSource());
                    opListener.onOperationComplete(0, "Successfully disconnected account.");
                } else {
                    int error = 12;
                    opListener.onOperationComplete(error, response.errorMsg);
                }
            }
        };
    }

    /**
     * Recovers from two mismatches between local and server anonymous state. A create that finds
     * the user already existing (5) becomes a login, and a login that finds no user (6) becomes a
     * create, both with the UUID as login id and password. Codes 5 and 6 arriving on the other
     * path are passed through, and any other code becomes 12.
     */
    private void handleAnonymousLoginError(int serverErrCode, String serverErrMsg, boolean creatingUser,
                                           String uuid, OperationListener opListener) {
        boolean handleError = true;
        int error = 12;
        switch (serverErrCode) {
            case 5:
                if (creatingUser) {
                    handleError = false;
                    Logger.d(mLogTag, "Anonymous create account failed with user already exists error. " +
                            "Attempting anonymous login with the same credentials...");
                    // This login and the create below use the caller's error listener directly, so
                    // the swap is attempted at most once.
                    AuthService.Instance.loginUser(1073741824, uuid, uuid,
                            getAnonymousLoginResponseHandler(uuid, opListener),
                            ServiceHelper.getErrorListener(opListener));
                } else
                    error = 5;
                break;
            case 6:
                if (creatingUser)
                    error = 6;
                else {
                    handleError = false;
                    Logger.d(mLogTag, "Anonymous login failed with user not found error. " +
                            "Attempting anonymous create account with the same credentials...");
                    NewUser newUser = new NewUser();
                    newUser.authSrc = 1073741824;
                    newUser.email = uuid;
                    newUser.password = uuid;
                    AuthService.Instance.createUser(newUser, getAnonymousLoginResponseHandler(newUser.password, opListener),
                            ServiceHelper.getErrorListener(opListener));
                }
                break;
        }
        if (handleError)
            opListener.onOperationComplete(error, serverErrMsg);
    }

    /**
     * Reads the state and mask from the System file; the unboxing needs the returned map to hold a
     * value for both keys. The token is loaded only when someone was logged in.
     */
    private void loadLoginState() {
        String[] keys = { PrefField.LoginState.toString(), PrefField.LinkedAccounts.toString() };
        Map<String, Integer> valueMap = PreferencesManager.Instance.retrieveValueList(Integer.class,
                PrefFile.System.toString(), keys);
        mLoginState = valueMap.remove(PrefField.LoginState.toString());
        mLinkedAccounts = valueMap.remove(PrefField.LinkedAccounts.toString());
        if (mLoginState != 0)
            mAuthToken = PreferencesManager.Instance.retrieveValue(String.class, PrefFile.System.toString(),
                    PrefField.Token.toString(), null);
    }

    /**
     * Index 0 holds the current password and index 1 the previous one; either may be null. Throws
     * IllegalArgumentException for a source that getPrefFile doesn't map.
     */
    public String[]  getPasswords(int authSrc) {
        String[] keys = {PrefField.Password.toString(), PrefField.OldPassword.toString()};
        Map<String, String> valueMap = PreferencesManager.Instance.retrieveValueList(String.class,
                getPrefFile(authSrc).toString(), keys);
        String[] passwords = {valueMap.remove(PrefField.Password.toString()), valueMap.remove(PrefField.OldPassword.toString())};
        return passwords;
    }

    /**
     * Writes the state and mask, then the token only if it was requested and the first write
     * succeeded. The result reflects both writes.
     */
    private boolean saveLoginState(boolean saveToken) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put(PrefField.LoginState.toString(), mLoginState);
        map.put(PrefField.LinkedAccounts.toString(), mLinkedAccounts);
        boolean result = PreferencesManager.Instance.storeKeyValueList(Integer.class, PrefFile.System.toString(), map);
        if (saveToken && result)
            result = saveAuthToken();
        return result;
    }

    private boolean saveAuthToken() {
        return PreferencesManager.Instance.storeKeyValue(String.class, PrefFile.System.toString(),
                PrefField.Token.toString(), mAuthToken);
    }

    /**
     * Fills email, password and user id in place from the file chosen by loginInfo.authSource,
     * which must already be set.
     */
    private void loadLoginInfo(LoginInfo loginInfo) {
        String[] keys = {PrefField.LoginId.toString(), PrefField.Password.toString(), PrefField.UserId.toString()};
        Map<String, String> valueMap = PreferencesManager.Instance.retrieveValueList(String.class,
                getPrefFile(loginInfo.authSource).toString(), keys);
        loginInfo.email = valueMap.remove(PrefField.LoginId.toString());
        loginInfo.password = valueMap.remove(PrefField.Password.toString());
        loginInfo.userId = valueMap.remove(PrefField.UserId.toString());
    }

    /**
     * Overwrites the stored profile fields of authInfo.authSource with the object's values.
     */
    private void saveAuthInfo(AuthInfo authInfo, final String password, boolean savePassword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PrefField.LoginId.toString(), authInfo.email);
        map.put(PrefField.UserId.toString(), authInfo.id);
        map.put(PrefField.FName.toString(), authInfo.firstName);
        map.put(PrefField.LName.toString(), authInfo.lastName);
        map.put(PrefField.DOB.toString(), authInfo.dateOfBirth);
        map.put(PrefField.Zip.toString(), authInfo.zipCode);
        map.put(PrefField.Phone.toString(), authInfo.phone);
        map.put(PrefField.Gender.toString(), authInfo.gender);
        map.put(PrefField.StreetAddress.toString(), authInfo.streetAddress);
        String prefFile = getPrefFile(authInfo.authSource).toString();
        if (savePassword)
        {
            // Password history rotation: with "a" stored and "b" passed, OldPassword becomes "a"
            // and Password becomes "b". Saving the same password again leaves OldPassword
            // untouched, and a null password is written without rotating.
            String currPass = PreferencesManager.Instance.retrieveValue(String.class, prefFile, PrefField.Password.toString(), "");
            if(currPass != null && password != null && !currPass.equals(password))
               map.put(PrefField.OldPassword.toString(), currPass);
            map.put(PrefField.Password.toString(), password);
        }
        PreferencesManager.Instance.storeKeyValueList(String.class, prefFile, map);
    }

    /**
     * Reverse of saveAuthInfo for the profile fields only; passwords are read separately by
     * getPasswords and loadLoginInfo.
     */
    private AuthInfo getAuthInfo(int authSource) {
        String[] keys = {PrefField.LoginId.toString(), PrefField.UserId.toString(),
                PrefField.FName.toString(),  PrefField.LName.toString(), PrefField.DOB.toString(),
                PrefField.Zip.toString(), PrefField.Phone.toString(), PrefField.Gender.toString(),
                PrefField.StreetAddress.toString() };
        Map<String, String> map = PreferencesManager.Instance.retrieveValueList(String.class,
                getPrefFile(authSource).toString(), keys);
        AuthInfo authInfo = new AuthInfo();
        authInfo.authSource = authSource;
        authInfo.email = map.get(PrefField.LoginId.toString());
        authInfo.id = map.get(PrefField.UserId.toString());
        authInfo.firstName = map.get(PrefField.FName.toString());
        authInfo.lastName = map.get(PrefField.LName.toString());
        authInfo.dateOfBirth = map.get(PrefField.DOB.toString());
        authInfo.zipCode = map.get(PrefField.Zip.toString());
        authInfo.phone = map.get(PrefField.Phone.toString());
        authInfo.gender = map.get(PrefField.Gender.toString());
        authInfo.streetAddress = map.get(PrefField.StreetAddress.toString());
        return authInfo;
    }

    private String getUserId(int authSource) {
        return PreferencesManager.Instance.retrieveValue(String.class, getPrefFile(authSource).toString(),
                PrefField.UserId.toString(), null);
    }

    /**
     * Stores the generated credentials under the anonymous source. The user id is whatever
     * loadLoginInfo read; the anonymous response handler overwrites it with the server's record on
     * success.
     */
    private void saveAnonymousAccount(LoginInfo loginInfo) {
        AuthInfo authInfo = new AuthInfo();
        authInfo.authSource = 1073741824;
        authInfo.email = loginInfo.email;
        authInfo.id = loginInfo.userId;
        saveAuthInfo(authInfo, loginInfo.password, true);
    }

    /**
     * Runs after an anonymous account has been converted into a real one, so its stored
     * credentials are no longer offered as the anonymous account. The null password is written
     * without rotating OldPassword.
     */
    private void clearAnonymousAccount() {
        Logger.d(mLogTag, "Clearing anonymous account.");
        AuthInfo authInfo = new AuthInfo();  // Passing in an empty AuthInfo object to clear the anonymous binding.
        authInfo.authSource = 1073741824;
        saveAuthInfo(authInfo, null, true);
    }

    private void clearRemnantAnonymousAccount() {
        // If currently logged in as a real user on the device and the anonymous user id saved in the
        // anonymous login info is the same as the userId of the current user, then we need to clear
        // the anonymous account.
        if (mLoginState == 1) {
            // Get userId of logged in user.
            String userId = getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // Get userId of anonymous account.
                LoginInfo loginInfo = new LoginInfo(1073741824, null, null, null);
                loadLoginInfo(loginInfo);
                // Compares the ids case-insensitively; a null anonymous id skips the clear.
                if (loginInfo.userId != null && userId.compareToIgnoreCase(loginInfo.userId) == 0)
                    clearAnonymousAccount();
            }
        }
    }

    /**
     * Example: mask 65537 with source 1 becomes 65536 and is saved without touching the token.
     * Mask 1 with source 1 becomes 0 and triggers a full logout.
     */
    private synchronized void unlinkAccount(int authSource) {
        mLinkedAccounts &= ~authSource; // Remove flag for the provided auth source.
        if (mLinkedAccounts == 0)
            logoutUserInternal();
        else
            saveLoginState(false);
    }

    /**
     * Order matters here. clearRemnantAnonymousAccount reads the login state and the preferred
     * source's user id. setLoginState(0, 0, ...) wipes both, and afterwards getAuthSource returns
     * 0, for which getPrefFile would throw.
     */
    public void logoutUserInternal() {
        clearRemnantAnonymousAccount();
        AuthInfo authInfo = new AuthInfo(); // Passing in an empty AuthInfo object to clear the logged in binding.
        // Only the profile file of source 65536 is blanked here; profiles saved under the other
        // sources are kept.
        authInfo.authSource = 65536;
        // Source 0 clears every linked flag, and the token written is the one taken from the blank
        // AuthInfo.
        setLoginState(0, 0, authInfo.token, true);
        saveAuthInfo(authInfo, "", true);

        if (Config.Instance.getConfigBoolVal(1010))
            AnalyticsManager.Instance.logoutUser();
    }

    /**
     * The constant names serve as preference keys through toString, so renaming one loses access
     * to data stored under the old name.
     */
    private enum PrefField {
        LoginId, Password, UserId, Token, FName, LName, DOB, Email, Zip, LoginState, LinkedAccounts,
        FacebookId, TicketMasterId, State, Phone, OldPassword, Gender, StreetAddress
    }

    /**
     * The names are the preference file names. System holds the state, mask and token, and each of
     * the others holds one auth source's profile.
     */
    private enum PrefFile {
        System, Facebook, Sports, Anon
    }

    /**
     * Maps a single auth-source flag to its file; combined masks and 0 throw
     * IllegalArgumentException.
     */
    private PrefFile getPrefFile(int authSource) {
        switch (authSource) {
            case 1:
                return PrefFile.Facebook;
            case 65536:
                return PrefFile.Sports;
            case 1073741824:
                return PrefFile.Anon;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Opens the Android key store and creates the key pair if its alias is absent. Exceptions
     * while loading are only printed, and any failure in the alias scan or creation is discarded,
     * so callers only learn of a problem when reading the entry fails.
     */
    private void loadKeyStore()
    {
        try {
            hopscotchKeyStore = KeyStore.getInstance("AndroidKeyStore");
            hopscotchKeyStore.load(null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean keyStoreFound = false;
        try {
            Enumeration<String> aliases = hopscotchKeyStore.aliases();
            while(aliases.hasMoreElements()){
                String alias = aliases.nextElement().toString();
                if(alias.equals(KEYSTORE_ALIAS))
                {
                    keyStoreFound = true;
                    break;
                }
            }

            if(!keyStoreFound)
                createNewKeyStore();
        }
        catch(Exception e){
            //Do nothing
        }
    }

    /**
     * Generates a self-signed RSA key pair under KEYSTORE_ALIAS, valid from now for ten years, on
     * API 18 and above. It needs ctx, so init must have run first.
     */
    private void createNewKeyStore()
    {
        if(Build.VERSION.SDK_INT >= 18)
         {
            try {
                if (!hopscotchKeyStore.containsAlias(KEYSTORE_ALIAS))
                {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 10);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                            .setAlias(KEYSTORE_ALIAS)
                            .setSubject(new X500Principal("CN=Team Apps, O=Sample Vendor"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(spec);

                    generator.generateKeyPair();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the public key using RSA/ECB/PKCS1Padding and returns the
     * result Base64-encoded. Below API 18, or on any exception, the input is returned unchanged,
     * so the result alone doesn't show whether encryption happened.
     */
    public String encryptString(String text)
    {
        if(Build.VERSION.SDK_INT >= 18)
        {
            try
            {
                if (hopscotchKeyStore == null)
                    loadKeyStore();
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)hopscotchKeyStore.getEntry(KEYSTORE_ALIAS, null);
                RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

                // Encrypt here
                Cipher input;
                // Through API 22 the cipher is requested from the AndroidOpenSSL provider by name;
                // later versions let the platform choose the provider.
                if (Build.VERSION.SDK_INT <= 22) {
                    input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                }else{
                    input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                }
                input.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(
                        outputStream, input);
                cipherOutputStream.write(text.getBytes("UTF-8"));
                // close finishes the cipher and flushes its final output into outputStream, so it
                // must come before toByteArray.
                cipherOutputStream.close();

                byte[] vals = outputStream.toByteArray();
                return Base64.encodeToString(vals, Base64.DEFAULT);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Inverse of encryptString: Base64-decodes the text, decrypts it with the private key and
     * rebuilds a UTF-8 string. Below API 18, or on any exception, the input is returned as given.
     */
    public String decryptString(String text)
    {
        if(Build.VERSION.SDK_INT >= 18)
        {
            try
            {
                if (hopscotchKeyStore == null)
                    loadKeyStore();
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)hopscotchKeyStore.getEntry(KEYSTORE_ALIAS, null);
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();

                // Decrypt here
                Cipher output;
                if (Build.VERSION.SDK_INT <= 22) {
                    output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                }else{
                    output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                }

                output.init(Cipher.DECRYPT_MODE, privateKey);

                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)), output);
                ArrayList<Byte> values = new ArrayList<Byte>();
                int nextByte;
                // read returns -1 only once the cipher's final output has been drained. The loop
                // therefore collects the whole plaintext one byte at a time before it is copied
                // into an array.
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte)nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for(int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i).byteValue();
                }

                String finalText = new String(bytes, 0, bytes.length, "UTF-8");

                return finalText;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return text;
    }
}
