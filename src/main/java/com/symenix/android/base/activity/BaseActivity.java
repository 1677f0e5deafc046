package com.symenix.android.base.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.util.IntentUri;

/**
 * Base of the app's activities. The setContentView variants wrap the activity's layout in the
 * base layouts: a toolbar used as the support action bar (plain and up variants), a navigation
 * drawer around it, or neither; all of them hold the top and bottom ad banner containers.
 */
public class BaseActivity extends AppCompatActivity implements NavigationMenuHost {

    /**
     * Local broadcast that sends the user to the application's landing (sign-in) screen; its
     * "nextintent" and "data" extras are handed on to that screen.
     */
    public static final String ACTION_FORCE_AUTH = "com.symenix.android.base.intent.action.FORCE_AUTH";

    private NativeAdHelper mAdHelper;
    private NavigationMenuHelper mNavigationMenuHelper;
    private DrawerLayout mDrawerLayout;
    private ProgressDialog mProgressDialog;

    /**
     * Registered only while the activity is resumed, so just the screen in front reacts.
     */
    private final BroadcastReceiver mForceAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The landing screen comes from the application, so this base class names no app
            // screen.
            Intent landingIntent = new Intent(BaseActivity.this, BaseApplication.theInstance().getLandingActivity());
            // Copies all extras, including nextintent and data, onto the landing intent.
            landingIntent.putExtras(intent);
            startActivity(landingIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(BaseActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // supportAds is asked only here, while the subclass's onCreate is still inside super. Its
        // answer must not depend on state set later.
        if (supportAds())
            mAdHelper = BaseApplication.theInstance().getNativeAdHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mForceAuthReceiver, new IntentFilter(ACTION_FORCE_AUTH));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForceAuthReceiver);
    }

    /**
     * Layout below a toolbar that is the support action bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every plain setContentView, subclasses included, gets the toolbar layout; use
        // setContentViewWithoutToolbar for a bare one.
        setBaseContentView(R.layout.activity_base_toolbar, layoutResID);
    }

    /**
     * Layout below a toolbar showing the up arrow.
     */
    public void setContentViewWithUp(int layoutResID) {
        // Must come first: the support action bar exists only after the toolbar layout is set.
        setContentView(layoutResID);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Layout below a toolbar, inside the drawer (R.id.drawer_layout) holding the navigation menu.
     */
    public void setContentViewWithNavigationMenu(int layoutResID) {
        setBaseContentView(R.layout.activity_base_drawer, layoutResID);
        // Once this is set, home and back work the drawer; screens without it keep the usual
        // behaviour.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Layout without the base toolbar; it may bring and set its own.
     */
    public void setContentViewWithoutToolbar(int layoutResID) {
        // Calls the framework method directly, because this class's override would add the
        // toolbar.
        super.setContentView(R.layout.activity_base_content);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
    }

    private void setBaseContentView(int baseLayoutResID, int layoutResID) {
        // super, not this.setContentView, which would call back into here without end.
        super.setContentView(baseLayoutResID);
        // The base layout must contain R.id.base_content; the screen's layout is inflated into it.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        // The base layout must provide R.id.toolbar; getSupportActionBar returns it only after
        // this call.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // An empty or missing TITLE extra keeps the title the activity already has.
        String title = getActivityTitle();
        if (!TextUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * The home button opens and closes the navigation drawer when there is one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a drawer, home falls through to the usual up handling.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawer(GravityCompat.START);
            else
                mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up goes to the parent activity when there is one, otherwise it closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // With no parent to go to, the screen finishes, so up always does something.
        if (!super.onSupportNavigateUp())
            finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public NavigationMenuHelper getHelper() {
        // Fetched from the application on first use, then kept for this activity.
        if (mNavigationMenuHelper == null)
            mNavigationMenuHelper = BaseApplication.theInstance().getNavigationMenuHelper();
        return mNavigationMenuHelper;
    }

    public IntentUri getIntentUri() {
        // A new wrapper on each call, reading the intent the activity holds at that moment.
        return new IntentUri(getIntent());
    }

    /**
     * Menu target of the screen when it is not given by the intent URI; hosts that show menu
     * targets as fragments override it. The base has none.
     */
    public String getTargetFromFragmentId() {
        return null;
    }

    /**
     * The title the screen was opened with (the "TITLE" extra), or "" when there is none.
     */
    public String getActivityTitle() {
        CharSequence title = getIntent().getCharSequenceExtra("TITLE");
        return title == null ? "" : title.toString();
    }

    /**
     * Shows or hides a bare spinner dialog over the screen.
     */
    public void showProgressAnimation(boolean show) {
        if (show) {
            // Built once and reused by later calls.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The text is set only before Lollipop; from Lollipop on, the spinner shows alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
                // Back and outside taps do not dismiss it; only showProgressAnimation(false) does.
                mProgressDialog.setCancelable(false);
                // Transparent window background, so only the spinner shows.
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Repeated show calls leave a single dialog showing.
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Whether the screen shows ads; without them the ad calls do nothing.
     */
    protected boolean supportAds() {
        return true;
    }

    /**
     * Whether the screen follows live scorecard updates; the sign-in screens turn it off.
     */
    protected boolean monitorLiveScorecard() {
        return true;
    }

    public void registerForAds(AdDestination adDestination, AdPosition adPosition) {
        // Does nothing when supportAds returned false at creation.
        if (mAdHelper != null)
            mAdHelper.registerForAds(adDestination, adPosition);
    }

    public void unregisterFromAds() {
        if (mAdHelper != null)
            mAdHelper.unregisterFromAds();
    }
}
