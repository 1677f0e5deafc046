package com.symenix.android.base.exceptions;

import com.symenix.android.base.interfaces.ErrorInfo;

/**
 * Checked exception carrying an {@link ErrorInfo}; its message is the error info's message.
 */
public class AppException extends Exception {

    private final ErrorInfo mError;

    public AppException(ErrorInfo error) {
        super(error.getErrorMsg());
        mError = error;
    }

    public AppException(ErrorInfo error, Throwable cause) {
        super(error.getErrorMsg(), cause);
        mError = error;
    }

    public ErrorInfo getError() {
        return mError;
    }
}
