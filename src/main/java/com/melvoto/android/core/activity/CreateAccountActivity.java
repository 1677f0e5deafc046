/*
 * Hosts CreateAccountFragment in a container under an up-navigation layout and passes date-picker
 * results on to it, since the activity implements OnDateSetListener. Screen-view analytics are
 * sent on each resume when config flag 1010 is on, and ads and live scorecard monitoring are
 * switched off for this screen.
 */
package com.melvoto.android.core.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.fragment.CreateAccountFragment;

public class CreateAccountActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private CreateAccountFragment createAccountFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_create_account);

        // Added only on a fresh create; after a restore the fragment manager
        // already holds one.
        if (savedInstanceState == null) {
            createAccountFragment = new CreateAccountFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, createAccountFragment).commit();
        } else {
            // After a restore the reference is looked up again, so onDateSet reaches the fragment
            // the fragment manager recreated instead of a stale one.
            createAccountFragment = (CreateAccountFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(
                    AnalyticsEvent.VIEW_REGISTER_USER_WITH_EMAIL.toString(), null);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Connect with Email", this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Connect with Email", this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // The up button simply finishes, returning to the activity below in the back stack,
            // and the item is reported as handled.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() { return false; }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The null check covers a date result arriving when no fragment is found in the container.
        if (createAccountFragment != null) {
            createAccountFragment.onDateSet(view, year, month, dayOfMonth);
        }
    }

}
