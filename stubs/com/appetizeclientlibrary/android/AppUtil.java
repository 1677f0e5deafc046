// Stand-in for Appetize client library: device helpers; not the vendor's code.
package com.appetizeclientlibrary.android;

import android.content.Context;
import android.content.res.Configuration;

public class AppUtil {

    /**
     * True for small and normal (phone-sized) screens.
     */
    public static boolean isSmallDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
}
