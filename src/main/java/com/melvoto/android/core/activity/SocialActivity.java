/*
 * Shows the social feed fragment inside the navigation-menu frame and records a social view event
 * on each resume when analytics config allows. It implements the Twitter and Instagram callback
 * interfaces by building URLs with config string 5 as the scheme, and it restarts itself whenever
 * a new intent arrives.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.development.DevelopmentActivity;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.TwitterCallback;

public class SocialActivity extends BaseActivity implements TwitterCallback, InstagramCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and the layout call.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //add the circular progress spinner to the action bar
        super.onCreate(savedInstanceState);
        this.setContentViewWithNavigationMenu(R.layout.activity_social);


        // On recreation the fragment manager restores the existing SocialFeedFragment, so it is
        // added only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragmentContainter, new SocialFeedFragment());
            trans.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view event is recorded only when config flag 1010 is on.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_SOCIAL.toString(), null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent is not applied in place: the activity finishes and starts again with it,
        // sliding in from the right.
        finish();
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // Returning false leaves the action bar without this menu when config flag 201 is off.
        if (Config.Instance.getConfigBoolVal(201)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            this.getMenuInflater().inflate(R.menu.main, menu);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_development) {
            Intent intent = new Intent(this, DevelopmentActivity.class);
            this.startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTwitterCallbackUrl() {
        // Both callback URLs use config string 5 as the scheme; the Instagram host comes from a
        // string resource.
        return String.format("%s://interactfeedtwittercallback", Config.Instance.getConfigStrVal(5));
    }

    @Override
    public String getInstagramCallbackUrl() { return String.format("%s://%s", Config.Instance.getConfigStrVal(5), getString(R.string.instagram_callback_host)); }

}
