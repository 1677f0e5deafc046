package com.symenix.android.base.interfaces;

/** State that indicates if user is logged in or not. */

public interface LoginState {
    /** Before check if user is logged in, they have no state.  */
    public final static int NoState = -1;
    /** User is logged out. */
    public final static int LoggedOut = 0;
    /** User is logged in. */
    public final static int LoggedIn = 1;
    /** User is anonymous but not logged in. */
    public final static int Anonymous = 2;
    /**
     * Value 3 sits after Anonymous; these codes are plain ints, so new states need distinct
     * numbers.
     */
    public final static int CBSLiveLoginUser = 3;
}
