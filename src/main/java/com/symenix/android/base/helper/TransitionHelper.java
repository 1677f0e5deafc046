/*
 * Single-instance enum that applies paired slide animations to the next activity transition, doing
 * nothing when the activity is null; call it right after starting or finishing an activity.
 */
package com.symenix.android.base.helper;

import android.app.Activity;

import com.symenix.android.base.R;

public enum TransitionHelper {
    Instance;

    public void activitySlideRightToLeft(Activity activity){
        if (activity != null){
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void activitySlideLeftToRight(Activity activity){
        if (activity != null){
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
