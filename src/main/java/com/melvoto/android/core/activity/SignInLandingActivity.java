package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.SignInLandingFragment;

/**
 * Sign-in landing screen hosting SignInLandingFragment, which reads the "nextintent" (screen to
 * open after signing in) and "data" (1 when that screen needs a login) extras of this activity's
 * intent.
 */
public class SignInLandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown without a toolbar.
        setContentViewWithoutToolbar(R.layout.activity_sign_in_landing);

        if (savedInstanceState == null) {
            // Added only on first creation, so a recreated screen keeps the restored fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SignInLandingFragment()).commit();
        }
    }

    /**
     * A new forced sign-in keeps the screen and replaces the extras the fragment reads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected boolean supportAds() {
        // No ads are bound on this screen.
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        // This screen does not watch the live scorecard.
        return false;
    }
}
