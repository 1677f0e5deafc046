/*
 * Shows the e-mail sign-in form. onActivityCreated binds the fields, the sign-in and
 * forgot-password buttons and a progress widget over the form. attemptLogin checks the input
 * locally, then calls AuthManager.loginUser. On success it may also sign in to Appetize before
 * handleUserLogin hands over to the LoginHelperFragment flow. On failure it hides the progress and
 * shows the error on the e-mail field or in a dialog. reportAnalytics records each outcome, but
 * only when config flag 1010 is on.
 */
package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.ForgotPasswordActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * E-mail sign-in form; after the login the LoginHelperFragment flow opens the next screen.
 */
public class LoginFragment extends LoginHelperFragment {

    /**
     * Bound in bindWidgets, which runs in onActivityCreated.
     */
    private EditText mEmailView;
    private EditText mPasswordView;
    /**
     * Created in bindWidgets; used by attemptLogin and by the pre- and post-login hooks.
     */
    private ProgressWidget mProgress;

    /**
     * Read once when the fragment object is created; only reportAnalytics uses it, for the push
     * preference sent with each event.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindWidgets calls getView(), which is non-null only after onCreateView, so it runs here
        // rather than in onCreate.
        bindWidgets();
    }

    /**
     * LoginHelperFragment hooks; they show and hide the same progress widget that attemptLogin
     * uses.
     */
    @Override
    protected void onPreUserLogin() {
        mProgress.showProgress(true);
    }

    @Override
    protected void onPostUserLogin() {
        mProgress.showProgress(false);
    }

    private void bindWidgets() {
        mEmailView = (EditText) getView().findViewById(R.id.email);
        mPasswordView = (EditText) getView().findViewById(R.id.password);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard, so it submits the form
                // just like the Done action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // The widget is attached to the scrollview_form view, which it overlays while signing in.
        mProgress = new ProgressWidget();
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.scrollview_form));

        getView().findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        getView().findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset screen starts with the e-mail typed so far.
                Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                // The e-mail goes under the "data" extra, which ForgotPasswordActivity is expected
                // to read.
                intent.putExtra("data", mEmailView.getText().toString());
                startActivity(intent);
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
            }
        });
    }

    /**
     * Checks the fields (a password of at least 6 characters, as the sign-up form asks), focusing the
     * first one in error, then signs in with the e-mail account
     * (auth source 65536, as the sign-up form creates it).
     */
    private void attemptLogin() {
        // Errors from the previous attempt are cleared, so only the current problems are shown.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();

        View focusView = null;

        // The password is checked before the e-mail, and the e-mail check overwrites focusView.
        // For example, when both fields are empty both show errors, but the e-mail field gets
        // focus.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        } else if (password.length() < 6) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }

        // Any error stops the attempt before the progress widget or the network is used.
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        mProgress.setStatus(R.string.login_progress_signing_in);
        mProgress.showProgress(true);

        // The callback may run after the user has left, hence the isAdded check below.
        AuthManager.Instance.loginUser(65536, email, password, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // If the fragment is gone, the result is dropped without touching views or
                // reporting analytics.
                if (!isAdded()) {
                    return;
                }

                // An errorCode of 0 means the server accepted the credentials.
                if (errorCode == 0) {
                    if (CoreApplication.getInstance().usingAppetizeSDK()) {
                        // A failed Appetize login is only reported; the user is signed in anyway.
                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), email, password, new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                // A successful Appetize login reports a normal e-mail login; a
                                // failed one is reported under ACTION_LOGIN_EMAIL_APPETIZE. Either
                                // way handleUserLogin goes on.
                                if (errorCode == 0) {
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL, "success", null);
                                } else {
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL_APPETIZE, "fail", errorMsg);
                                }
                                handleUserLogin();
                            }
                        });
                    } else {
                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL, "success", null);
                        handleUserLogin();
                    }
                } else {
                    // The progress is hidden here only on failure; after a success it stays up
                    // while handleUserLogin moves on.
                    mProgress.showProgress(false);
                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL, "fail", errorMsg);

                    // An unknown e-mail is shown on its field; any other failure in a dialog.
                    if (errorCode == 6) {
                        // The server's message for this code goes on the e-mail field, with the
                        // focus there so the user can correct it.
                        mEmailView.setError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_email_not_found)));
                        mEmailView.requestFocus();
                    } else {
                        ErrorDialog errDlg = new ErrorDialog(getActivity());
                        // Other codes show a Sign In dialog with ServerManager's string for the
                        // code; error_generic_login is passed along as the second argument.
                        errDlg.setValues(R.string.Sign_In, getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_login)));
                        errDlg.show();
                    }
                }
            }
        });
    }

    private void reportAnalytics(AnalyticsEvent event, String result, String msg) {
        // Nothing is recorded unless config flag 1010 is on.
        if (Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> parameters = new HashMap<AnalyticsEventProperty, String>();
            parameters.put(AnalyticsEventProperty.result, result);
            // The msg property is left out when the message is null or empty, as on success.
            if (!TextUtils.isEmpty(msg))
                parameters.put(AnalyticsEventProperty.msg, msg);
            AnalyticsManager.Instance.recordEvent(event, parameters);
            // The Google event's label is "Login Success" on success and otherwise the error
            // message, and its value is 1 or -1. For example, a failed login with the message
            // "Wrong password" sends that label with -1.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Email",
                    "success".equals(result) ? "Login Success" : msg, null, null, null, null, null,
                    "success".equals(result) ? 1 : -1, pushHelper.getUserPushPreference(), null, null);
        }
    }
}
