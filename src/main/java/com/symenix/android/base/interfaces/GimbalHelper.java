/*
 * Contract to turn Gimbal services on or off with a Context.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;

public interface GimbalHelper {
    public void enable(Context context);
    public void disable(Context context);
}
