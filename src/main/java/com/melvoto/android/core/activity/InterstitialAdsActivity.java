/*
 * Declares an activity type that adds nothing to the shared base activity.
 */
package com.melvoto.android.core.activity;

import com.symenix.android.base.activity.BaseActivity;

public class InterstitialAdsActivity extends BaseActivity {
}
