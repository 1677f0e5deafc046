package com.symenix.android.base.interfaces;

/**
 * This class will help pass extra error information from the app to knowing parties
 * that can do something about it.
 *
 */
public class ErrorInfo {

    /**
     * Pairs a numeric code for logic with a message meant for display; both are fixed at
     * construction.
     */
    private int err;
    private String msg;

    /**
     * Sets error code and error message to maintain context for UI.
     *
     * @param e error code
     * @param errMsg error message (must be localized)
     */
    public ErrorInfo(int e, String errMsg){
        // The message is stored as given, null included, and the caller is responsible for
        // localizing it.
        err = e;
        msg = errMsg;
    }

    /**
     * Get error code so you can identify error.
     *
     * @return error code.
     */
    public int getError() {
        return err;
    }

    /**
     * Get error message for user display.
     *
     * @return error message from caller.  Should be a UI friendly error message
     *         and localize if it can be read on the screen.
     */
    public String getErrorMsg() {
        return this.msg;
    }
}
