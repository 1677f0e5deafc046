package com.melvoto.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symenix.android.base.util.Logger;

/**
 * Receives connectivity changes (android.net.conn.CONNECTIVITY_CHANGE) and offers the connectivity
 * check the screens run before a network request.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("NetworkChangeReceiver", "Network available: " + isNetworkAvailable(context));
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the check
        // does not throw on either.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting reports false here.
        return info != null && info.isConnected();
    }
}
