/*
 * Integer constants naming build environments, numbered 1 to 5 with QA last.
 */
package com.symenix.android.base.interfaces;

public interface AppEnvironment {
    public final static int DEVELOPMENT = 1;
    public final static int DEMO = 2;
    public final static int STAGING = 3;
    public final static int PRODUCTION = 4;
    public final static int QA = 5;
}
