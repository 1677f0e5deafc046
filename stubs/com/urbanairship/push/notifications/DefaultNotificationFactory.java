// Stand-in for Urban Airship SDK: the look of push notifications (small icon, accent color); not the vendor's code.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

    private final Context mContext;
    private int mSmallIconId;
    private int mColor;

    public DefaultNotificationFactory(Context context) {
        mContext = context;
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
