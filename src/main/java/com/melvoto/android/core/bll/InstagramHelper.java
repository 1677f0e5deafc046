/*
 * Signs the user in to Instagram with a browser-based OAuth flow that returns the token in the
 * redirect fragment, and then likes a photo with that token. The token and the logged-in flag are
 * saved to a preferences file. Both public entry points run an InstagramTask. Its background step
 * loads the saved state once, then either opens the authorization page (when given a null Uri) or
 * reads the token from the redirect Uri. Its completion step runs the pending operation if the
 * user is logged in, or shows the failure message. The operation, photo id, activity and callback
 * URL are fields set before the task runs. So a like requested while logged out is kept and
 * completes when the login redirect is later passed to processLoginResponse.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.db.PreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class InstagramHelper {
    /**
     * Keys inside the "Instagram" preferences file; initialize and the setters use them to keep
     * the saved flag and token in step.
     */
    private final String PREF_KEY_LOGIN_STATUS = "logged_in";
    private final String PREF_KEY_OAUTH_TOKEN = "oauth_token";

    /**
     * Set only at the end of initialize, which runs on the task's background thread; onPreExecute
     * reads it on the UI thread before that.
     */
    private boolean mInitialized;
    private boolean mLoggedIn;
    private String mAccessToken;
    private Activity mActivity;
    private String mCallbackUrl;
    /**
     * Changed only by like(), so a pending Like survives the login round trip and is run by the
     * task that processLoginResponse starts.
     */
    private SocialManager.InstagramOperation mOperation = SocialManager.InstagramOperation.None;
    private String mInstagramId;
    private final String mPrefFile = "Instagram";

    /**
     * Reflects the in-memory flag, which stays false until the first task has run initialize.
     */
    public boolean isLoggedIn() {
        return this.mLoggedIn;
    }

    /**
     * Clears the token and flag both in memory and in preferences; mInitialized stays true, which
     * is harmless because the fields already match what was saved.
     */
    public void logout() {
        reset();
    }

    /**
     * Does not set mActivity, so toasts from the completed like go to the activity passed to
     * like().
     */
    public void processLoginResponse(Activity act, String callbackUrl, Uri responseUri) {
        this.mCallbackUrl = callbackUrl;
        InstagramTask task = new InstagramTask(act);
        task.execute(responseUri);
    }

    /**
     * Records what to do, then starts a task with no redirect: a logged-out user is sent to login,
     * a logged-in user gets the like in onPostExecute.
     */
    public void like(Activity act, String callbackUrl, String instagramId) {
        this.mActivity = act;
        this.mCallbackUrl = callbackUrl;
        this.mOperation = SocialManager.InstagramOperation.Like;
        this.mInstagramId = instagramId;

        InstagramTask task = new InstagramTask(act);
        // The cast makes args a one-element array holding null rather than a null array, so
        // doInBackground can safely read args[0].
        task.execute((Uri) null);
    }

    /**
     * Private methods
     */

    private void initialize() {
        // Reconciles the two saved values: a true flag with an empty or null token clears the
        // flag, and a false flag with a leftover token wipes the token, so later code can trust
        // mLoggedIn alone.
        this.mLoggedIn = getLoginStatus();
        this.mAccessToken = getAccessToken();

        if (this.mLoggedIn) {
            if (TextUtils.isEmpty(this.mAccessToken)) {
                this.setLoginStatus(false);
            }
        } else {
            if (!TextUtils.isEmpty(this.mAccessToken)) {
                setAccessToken("");
            }
        }

        if (this.mLoggedIn) {
            Logger.d("Instagram is logged in.");
        }

        mInitialized = true;
    }

    private void initiateLogin() {
        // Parameters are appended directly after the configured base, so that base must already
        // end with a query separator; response_type=token makes the token arrive in the redirect
        // fragment that processLoginResponse parses.
        String authUrl = String.format("%sclient_id=%s&redirect_uri=%s&response_type=token&scope=likes", this.getAuthUrl(), this.getClientId(), this.mCallbackUrl);

        // Uses an ACTION_VIEW intent, so the page opens in whatever app handles the URL, and the
        // result only comes back through the callback URL.
        this.mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(authUrl)));
        TransitionHelper.Instance.activitySlideRightToLeft(this.mActivity);
    }

    private void reset() {
        this.setAccessToken("");
        this.setLoginStatus(false);
    }

    private void like(String instagramId) {
        // For instagramId "42" the path becomes "media/42/likes?access_token=" followed by the
        // stored token, after the configured API base.
        String url = String.format("%smedia/%s/likes?access_token=%s", this.getAPIUrl(), instagramId, this.mAccessToken);
        // Success callback: the body is still parsed, because only a meta.code of 200 counts as a
        // successful like.
        Response.Listener<String> lsnr = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(String.format("Instagram like response: %s", response));
                ErrorInfo errInfo = parseError(response);
                displayError(errInfo);
            }
        };
        Response.ErrorListener errLsnr = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorInfo errInfo = handleError(error);
                displayError(errInfo);
            }
        };

        // An unparseable URL is reported to the user as error code 2 instead of propagating.
        try {
            HttpHelper.queueSimpleRequest(Request.Method.POST, url, lsnr, errLsnr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ErrorInfo errInfo = new ErrorInfo(2, "Invalid resource location.");
            this.displayError(errInfo);
        }
    }

    private void unlike(String instagramId) {
        // Unlike is not implemented
    }

    /**
     * Any nonzero code is shown as a failed like together with its message; the success wording is
     * specific to liking.
     */
    private void displayError(ErrorInfo errInfo) {
        String msg;

        if (errInfo.getError() == 0)
            msg = "Successfully liked photo on Instagram";
        else
            msg = "Instagram like failed: " + errInfo.getErrorMsg();

        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a Volley failure to an ErrorInfo: no network response gives code 3, or code 11 when the
     * cause's class is exactly SecurityException (subclasses do not match). A response body is
     * decoded with the charset from its headers and parsed like a normal reply, with code 12 if
     * that charset is unsupported.
     */
    private ErrorInfo handleError(VolleyError error) {
        String errDesc;
        ErrorInfo errInfo;
        int errCode = 3;

        if (error.networkResponse == null) {
            Throwable cause = error.getCause();
            if (cause == null) {
                errDesc = "An unknown network error has occurred";
            } else {
                errDesc = "An network error has occurred";

                if (cause.getClass().equals(SecurityException.class)) {
                    errCode = 11;
                    errDesc = "Application does not have permission to access the internet.";
                }
            }

            Logger.d(errDesc);
            errInfo = new ErrorInfo(errCode, errDesc);
        } else {
            try {
                String dataBuf;

                Logger.d(String.format("Response code:%d", error.networkResponse.statusCode));
                dataBuf = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                Logger.d(String.format("Response data:%s", dataBuf));
                errInfo = parseError(dataBuf);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.e("Json unsupported encoding error!");
                errInfo = new ErrorInfo(12, "Server error");
            }
        }

        return errInfo;
    }

    /**
     * Starts from code 1 "Unknown error", which is returned when the body has no meta object or a
     * non-200 code of any other error type; Gson returns null for an empty body, which lands in
     * that case too.
     */
    private ErrorInfo parseError(String response) {
        int errCode = 1;
        String errDesc = "Unknown error";

        try {
            Gson gson = new Gson();
            InstagramResponse resp = gson.fromJson(response, InstagramResponse.class);

            if (resp != null && resp.meta != null) {
                if (resp.meta.code == 200) {
                    errCode = 0;
                    errDesc = "Success";
                } else {
                    // For example {"meta":{"code":400,"error_type":"OAuthParameterException"}}
                    // yields code 7 and logs the user out, so the next like restarts the login.
                    if ("OAuthParameterException".equalsIgnoreCase(resp.meta.error_type)) {
                        errCode = 7;
                        errDesc = "Authentication failed. Please try again after some time.";

                        this.setLoginStatus(false);
                        this.setAccessToken("");
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.d("Invalid json returned by service. Service appears to be down.");
            errCode = 12;
            errDesc = "Service is unavailable.";
        } catch (Exception e) {
            errCode = 1;
            errDesc = "An unknown error has occurred.";
        }

        return new ErrorInfo(errCode, errDesc);
    }

    private String getAPIUrl() {
        return Config.Instance.getConfigStrVal(106);
    }

    private String getAuthUrl() {
        return Config.Instance.getConfigStrVal(105);
    }

    private String getClientId() {
        return Config.Instance.getConfigStrVal(25);
    }

    /**
     * Defaults to null when nothing is stored; TextUtils.isEmpty treats that the same as an empty
     * token.
     */
    private String getAccessToken() {
        return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, PREF_KEY_OAUTH_TOKEN, null);
    }

    private boolean getLoginStatus() {
        return PreferencesManager.Instance.retrieveValue(Boolean.class, mPrefFile, PREF_KEY_LOGIN_STATUS, false);
    }

    /**
     * Write-through: the field and the saved value change together so the in-memory state matches
     * preferences.
     */
    private void setAccessToken(String token) {
        this.mAccessToken = token;
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, PREF_KEY_OAUTH_TOKEN, token);
    }

    private void setLoginStatus(boolean loggedIn) {
        this.mLoggedIn = loggedIn;
        PreferencesManager.Instance.storeKeyValue(Boolean.class, mPrefFile, PREF_KEY_LOGIN_STATUS, loggedIn);
    }

    /**
     * Returns null on success and a message on failure. An "error" query parameter wins; otherwise
     * the fragment must start exactly with "access_token=". For example, the fragment
     * "access_token=abc123" stores "abc123", sets the flag and returns null. An error without a
     * description, or a response with no token, returns the generic message.
     */
    private String processLoginResponse(String callbackUrl, Uri responseUri) {
        String accessToken = "";
        String errCode = null;
        String errMsg = null;
        String fragment;

        Logger.d("Instagram login response received.");

        errCode = responseUri.getQueryParameter("error");

        if (TextUtils.isEmpty(errCode)) {
            fragment = responseUri.getFragment();

            if (!TextUtils.isEmpty(fragment)) {
                if (fragment.startsWith("access_token=")) {
                    accessToken = fragment.substring("access_token=".length());
                }
            }
        } else {
            errMsg = responseUri.getQueryParameter("error_description");
        }

        if (TextUtils.isEmpty(accessToken)) {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "An unknown error has occurred.";
            }
        } else {
            Logger.d("Instagram OAuth Token received.");
            this.setAccessToken(accessToken);
            this.setLoginStatus(true);
        }

        return errMsg;
    }

    /**
     * The text depends only on the operation; the exception itself is not inspected.
     */
    private String handleInstagramException(Exception e, SocialManager.InstagramOperation op) {
        String errMsg;

        switch (op) {
            case Like:
                errMsg = "An error occurred while liking instagram photo.";
                break;
            case Unlike:
                errMsg = "An error occurred while removing a like on instagram photo.";
                break;
            default:
                errMsg = "Error: An unsupported Instagram request was made.";
                break;
        }

        return errMsg;
    }

    /**
     * Gives the progress text for an operation, or an empty string for None.
     */
    private String getOperationDisplayText(SocialManager.InstagramOperation op) {
        String opText;

        switch (op) {
            case Like:
                opText = "Liking on Instagram...";
                break;
            case Unlike:
                opText = "Removing like on Instagram...";
                break;
            case None:
            default:
                opText = "";
                break;
        }

        return opText;
    }

    /**
     * Gson target for the response's "meta" object; the field names must match the JSON keys
     * exactly.
     */
    private class InstagramResponseCode {
        public int code;
        public String error_type, error_message;
    }

    private class InstagramResponse {
        public InstagramResponseCode meta;
    }

    /**
     * Takes the login redirect Uri or null, and returns the exception thrown while launching
     * login, if any.
     */
    private class InstagramTask extends AsyncTask<Uri, Void, Exception> {
        ProgressDialog mDialog;
        /**
         * Non-empty after doInBackground means failure and is shown as a toast; null means
         * continue.
         */
        String mMsg;
        /**
         * Shadows the outer mActivity; it is used only for this task's dialog and toast.
         */
        Activity mActivity;

        public InstagramTask(Activity act) {
            mActivity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String msg = null;

            // The dialog appears only when a login might be needed; a logged-in like runs without
            // one.
            if (!mInitialized || !mLoggedIn) {
                msg = "Initiating Instagram login...";
            }

            if (!TextUtils.isEmpty(msg)) {
                mDialog = new ProgressDialog(mActivity);
                mDialog.setMessage(msg);
                mDialog.setIndeterminate(false);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        @Override
        protected Exception doInBackground(Uri... args) {
            // Names the worker thread so its log lines can be told apart.
            Thread.currentThread().setName("InstagramAsyncTask");
            Exception exception = null;

            if (!mInitialized) {
                initialize();
            }

            // A logged-in user needs no background work; the like is queued later from
            // onPostExecute.
            if (!mLoggedIn) {
                if (args[0] == null) {
                    try {
                        initiateLogin();
                    } catch (Exception e) {
                        mMsg = "Instagram login failed.";
                        Logger.d("Error initiating Instagram login: " + e.getMessage());
                        exception = e;
                    }
                } else {
                    mMsg = processLoginResponse(mCallbackUrl, args[0]);
                }
            }

            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {

            if (this.mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // After initiateLogin the user is still logged out, so this branch does nothing until
            // the redirect comes back through processLoginResponse.
            if (TextUtils.isEmpty(mMsg) && exception == null) {
                if (mLoggedIn) {
                    try {
                        switch (mOperation) {
                            case Like:
                                like(mInstagramId);
                                break;
                            case Unlike:
                                unlike(mInstagramId);
                                break;
                            // The None operation reaches here and is turned into a message by the
                            // catch below.
                            default:
                                throw new Exception("Unsupported Instagram operation requested.");
                        }
                    } catch (Exception e) {
                        mMsg = handleInstagramException(e, mOperation);
                    }
                }
            } else {
                // Shows the login failure text from doInBackground.
                Toast.makeText(mActivity, this.mMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
