package com.symenix.android.base.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.IntentUri;

/**
 * Base of the app's fragments: a progress dialog and access to the host's launch URI.
 */
public class BaseFragment extends Fragment {

    protected ProgressDialog mProgressDialog;

    /**
     * Builds the dialog showProgressAnimation shows: a bare spinner on a transparent window.
     */
    protected ProgressDialog createProgressDialog() {
        // The dialog is created against the current activity, so this needs the fragment to be
        // attached.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From Lollipop on no message is set and only the spinner shows; earlier versions show the
        // loading text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            dialog.setMessage(getString(R.string.default_loading_dialog_text));
        // Back cannot close it, so only showProgressAnimation(false) takes it down.
        dialog.setCancelable(false);
        // The transparent window background leaves the spinner without a dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Does nothing while the fragment is not added, since the dialog needs a live activity.
     */
    protected void showProgressAnimation(boolean show) {
        if (isAdded()) {
            if (show) {
                // Created once and reused for every later show.
                if (mProgressDialog == null)
                    mProgressDialog = createProgressDialog();
                // Skipping show on a visible dialog makes repeated show calls harmless.
                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * The URI the host activity was launched with; null while detached.
     */
    public IntentUri getIntentUri() {
        // A new IntentUri is built on each call from the activity's current intent.
        return getActivity() == null ? null : new IntentUri(getActivity().getIntent());
    }

    /**
     * Opens the application's landing screen as a new task, dropping the screens behind it.
     */
    public void navigateToLandingPage() {
        Intent intent = new Intent(getActivity(), BaseApplication.theInstance().getLandingActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The slide is applied after startActivity so it becomes the transition of the launch just
        // made.
        TransitionHelper.Instance.activitySlideLeftToRight(getActivity());
    }
}
