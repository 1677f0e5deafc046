/*
 * Integer codes for the six screen density buckets, numbered 1 to 6 from lowest to highest
 * density.
 */
package com.melvoto.android.core.interfaces;

public interface AppDisplay {

    public static final int LDPI = 1;
    public static final int MDPI = 2;
    public static final int HDPI = 3;
    public static final int XHDPI = 4;
    public static final int XXHDPI = 5;
    public static final int XXXHDPI = 6;

}
