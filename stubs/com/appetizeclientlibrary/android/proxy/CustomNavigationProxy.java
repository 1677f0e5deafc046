// Stand-in for Appetize client library: the host app's hooks for navigation and action bar of the ordering screens; not the vendor's code.
package com.appetizeclientlibrary.android.proxy;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

public interface CustomNavigationProxy extends Serializable {

    void onNavigationPress(AppCompatActivity activity);

    void setupActionBar(ActionBarSettings settings);
}
