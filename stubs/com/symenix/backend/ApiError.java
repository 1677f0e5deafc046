// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

/** A failed call: HTTP status plus the app-level errorCode/errorMsg sent in the envelope. */
final class ApiError extends RuntimeException {
    final int status;
    final int code;
    final String key;

    ApiError(int status, int code, String key, String msg) {
        super(msg);
        this.status = status;
        this.code = code;
        this.key = key;
    }

    static ApiError badRequest(int code, String msg) {
        return new ApiError(400, code, null, msg);
    }

    static ApiError notFound(int code, String msg) {
        return new ApiError(404, code, null, msg);
    }

    static ApiError conflict(int code, String msg) {
        return new ApiError(409, code, null, msg);
    }

    static ApiError unauthorized() {
        return new ApiError(401, 7, "HWA_CK", "The user is not authenticated.");
    }
}
