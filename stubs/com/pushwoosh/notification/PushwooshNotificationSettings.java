// Stand-in for Pushwoosh SDK: how received pushes are shown; not the vendor's code.
package com.pushwoosh.notification;

public class PushwooshNotificationSettings {

    private static boolean sMultiNotificationMode;

    /**
     * When on, each push gets its own notification instead of replacing the last one.
     */
    public static void setMultiNotificationMode(boolean on) {
        sMultiNotificationMode = on;
    }
}
