/*
 * Contract pairing setup with a Context and a matching teardown.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;

public interface LemonHelper {

    public void initialize(Context context);
    public void unInitialize();
}
