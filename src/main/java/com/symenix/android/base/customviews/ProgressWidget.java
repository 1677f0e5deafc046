package com.symenix.android.base.customviews;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Swaps a form for a spinner with a status line while a request runs. The spinner is placed next
 * to the form, in the same parent and with the same layout params, so it takes the form's place.
 */
public class ProgressWidget {

    private View mFormView;
    private View mStatusView;
    private TextView mStatusMessageView;

    /**
     * Call this once before setStatus or showProgress. formView must already sit inside a
     * ViewGroup parent.
     */
    public void loadWidget(Activity activity, View formView) {
        mFormView = formView;

        LinearLayout statusView = new LinearLayout(activity);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusView.addView(new ProgressBar(activity));
        mStatusMessageView = new TextView(activity);
        mStatusMessageView.setGravity(Gravity.CENTER);
        statusView.addView(mStatusMessageView);
        // The status view starts hidden so the form shows until showProgress(true).
        statusView.setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) formView.getParent();
        // The status view is inserted directly after the form and shares the form's LayoutParams
        // object.
        parent.addView(statusView, parent.indexOfChild(formView) + 1, formView.getLayoutParams());
        mStatusView = statusView;
    }

    /**
     * stringRes is a string resource id.
     */
    public void setStatus(int stringRes) {
        mStatusMessageView.setText(stringRes);
    }

    /**
     * Shows the progress UI and hides the form, or the other way round.
     */
    public void showProgress(boolean show) {
        mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
