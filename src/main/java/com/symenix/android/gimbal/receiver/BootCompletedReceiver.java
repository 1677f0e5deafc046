package com.symenix.android.gimbal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symenix.android.gimbal.service.GeoService;

/**
 * This class automatically starts the Gimbal Geo service upon phone boot up.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * Broadcast receivers need a public no-argument constructor so the system can create them.
     */
    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is not checked, so any broadcast routed to this receiver starts the
        // service.
        Intent myIntent = new Intent(context, GeoService.class);
        context.startService(myIntent);
    }
}
