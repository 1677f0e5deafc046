/*
 * Hosts MyProfileFragment in one of three layouts picked by the shared config: with up navigation,
 * with the navigation menu, or plain. Each time the options menu is prepared it reads the
 * fragment's state and shows Edit, Save or Cancel to match. The chosen action is routed to the
 * fragment in R.id.container, and date picker results go to the same fragment.
 */
package com.melvoto.android.core.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.activity.MyProfileActivityConfig;
import com.melvoto.android.core.fragment.MyProfileFragment;

/**
 * Profile screen hosting MyProfileFragment. Its menu edits, saves or cancels the profile as the
 * fragment's state allows, and it hands the date picker's result to the fragment.
 */
public class MyProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Static, so the config is parsed once per process and survives activity recreation.
     */
    private static MyProfileActivityConfig mConfig = null;

    /**
     * Loaded once from R.raw.activity_my_profile_config and shared with MyProfileFragment.
     */
    public static MyProfileActivityConfig getConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_my_profile_config, MyProfileActivityConfig.class);
        }
        return mConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An up-navigation target takes precedence over the navigation menu when both are
        // configured.
        if (!TextUtils.isEmpty(getConfig().getNavigateUpIntent())) {
            setContentViewWithUp(R.layout.activity_my_profile);
        } else if (getConfig().isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(R.layout.activity_my_profile);
        } else {
            setContentView(R.layout.activity_my_profile);
        }

        // The fragment is added only on first creation; after recreation getProfileFragment finds
        // the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MyProfileFragment()).commit();
        }
    }

    private MyProfileFragment getProfileFragment() {
        // Null until the add transaction has run; the cast means R.id.container must hold a
        // MyProfileFragment.
        return (MyProfileFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_profile, menu);
        return true;
    }

    /**
     * Edit while read-only; Cancel while editing, with Save once a field has changed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyProfileFragment fragment = getProfileFragment();
        // A missing fragment or state counts as ReadOnly, so before the fragment exists the menu
        // shows only Edit.
        MyProfileFragment.State state = (fragment == null || fragment.mState == null) ? MyProfileFragment.State.ReadOnly : fragment.mState;

        menu.findItem(R.id.action_edit).setVisible(state == MyProfileFragment.State.ReadOnly);
        // Save shows only in Dirty; e.g. while editing with no change only Cancel shows, and after
        // a change Save and Cancel show.
        menu.findItem(R.id.action_save).setVisible(state == MyProfileFragment.State.Dirty);
        menu.findItem(R.id.action_cancel).setVisible(state != MyProfileFragment.State.ReadOnly);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            // The edit action is recorded only while config flag 1010 is set.
            if (Config.Instance.getConfigBoolVal(1010)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_EDIT);
            }
            getProfileFragment().toggleReadOnly();
            return true;
        } else if (id == R.id.action_save) {
            getProfileFragment().updateAccount();
            return true;
        } else if (id == R.id.action_cancel) {
            getProfileFragment().menuCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The activity is the OnDateSetListener; it passes the picked date to the fragment
        // unchanged.
        getProfileFragment().onDateSet(view, year, month, dayOfMonth);
    }
}
