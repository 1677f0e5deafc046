/*
 * Lets a user request a password-reset email: the email field can be prefilled from the "data"
 * extra, and either the keyboard action or the button runs requestPasswordReset. That method
 * checks the address locally, shows a progress spinner while AuthManager performs the reset, then
 * shows a success dialog that finishes the activity, sets an error on the email field for error
 * code 6, or shows a generic error dialog. Failed resets are also sent as an onboarding analytics
 * event carrying the error text.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

public class ForgotPasswordActivity extends BaseActivity {
    // UI references
    private EditText mEmailView;
    private ProgressWidget mProgress;

    /**
     * Obtained when the activity is constructed; it supplies the user's push preference to each
     * analytics event sent from this screen.
     */
    final PushNotificationHelper pushHelper =
            CoreApplication.getInstance().getPushNotificationHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithUp(R.layout.activity_forgot_password);

        mEmailView = (EditText) findViewById(R.id.email);

        Intent intent = getIntent();
        if ((mEmailView != null) && (intent != null)) {
            String email = intent.getStringExtra("data");
            // A missing or empty extra leaves the field as the layout defines it.
            if (!TextUtils.isEmpty(email)) {
                mEmailView.append(email);
            }
        }

        if (mEmailView != null) {
            mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    boolean retValue = false;
                    // The reset runs only when the field is non-empty; otherwise false is returned
                    // so the editor's default handling of the action still happens.
                    if (((textView.getId() == R.id.email) || (id == EditorInfo.IME_NULL)) &&
                            !TextUtils.isEmpty(mEmailView.getText())) {
                        requestPasswordReset();
                        // If there is an error in requesting a password reset, requestPasswordReset
                        // handles notifying the user, so consume the event.
                        retValue = true;
                    }

                    return retValue;
                }
            });
        }

        // Progress dialog
        mProgress = new ProgressWidget();
        mProgress.loadWidget(this, findViewById(R.id.scrollview_form));

        // Request password reset button handler
        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button skips the non-empty check of the keyboard path, so an empty field
                // reaches requestPasswordReset and gets the required-field error there.
                requestPasswordReset();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(
                    AnalyticsEvent.VIEW_LOGIN_FORGOT_PASSWORD.toString(), null);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Forgot Password", this);
            // This event is sent on every resume while flag 1010 is on, before any reset request
            // has been made.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Forgot Password",
                    "Send Password Reset", null, null, null, null, null,
                    AuthManager.Instance.getLoginState(),
                    pushHelper.getUserPushPreference(), null, null);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Forgot Password", this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Turn off the use of ads for this activity.
     */
    @Override
    protected boolean supportAds() {
        return false;
    }
    @Override
    protected boolean monitorLiveScorecard() { return false; }

    /**
     * Attempt to send a password reset email.
     */
    public void requestPasswordReset() {
        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the request.
        String email = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Validation is deliberately loose: empty text gets the required-field error and text
        // without '@' the invalid-email error, so "user@" passes and is left for the server to
        // judge.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is set whenever cancel is true, because both error branches assign them
        // together.
        if (cancel) {
            // There was an error; don't attempt password reset and focus the first form field with
            // an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and then trigger the password reset.
            mProgress.showProgress(true);
            AuthManager.Instance.resetPassword(email, new OperationListener() {
                @Override
                public void onOperationComplete(int errorCode, String errorStr) {
                    ErrorDialog errDlg = null;
                    // The spinner is hidden first on every outcome, before any dialog or field
                    // error appears.
                    mProgress.showProgress(false);
                    // Zero means success; the dialog's dismiss listener finishes the activity, so
                    // closing it in any way returns to the previous screen.
                    if (errorCode == 0) {
                        errDlg = new ErrorDialog(ForgotPasswordActivity.this, new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton btn) {
                                // Return to previous screen
                                finish();
                            }
                        });
                        errDlg.setValues(
                                R.string.Forgot_Password,
                                R.string.forgot_password_success);
                        errDlg.show();
                    } else {
                        // For error code 6 the message resource falls back to
                        // error_email_not_found and is shown inline; every other non-zero code
                        // uses a dialog whose text falls back to error_generic_forgot_password.
                        if (errorCode == 6) {
                            // No user found for that e-mail, bring up the error under the e-mail field
                            mEmailView.setError(
                                    getString(ServerManager.getErrorStringResource(errorCode, R.string.error_email_not_found)));
                            mEmailView.requestFocus();
                        } else {
                            // Some generic reset password error occured. Show it in a dialog.
                            errDlg = new ErrorDialog(ForgotPasswordActivity.this);
                            errDlg.setValues(
                                    R.string.Forgot_Password,
                                    getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_forgot_password)));
                            errDlg.show();
                        }
                        // Sent for every non-zero code, including 6, with errorStr as the event
                        // label.
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Forgot Password",
                                errorStr,
                                null, null, null, null, null,
                                AuthManager.Instance.getLoginState(),
                                pushHelper.getUserPushPreference(),
                                null, null);
                    }
                }
            });
        }
    }
}
