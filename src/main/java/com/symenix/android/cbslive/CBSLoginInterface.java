package com.symenix.android.cbslive;

/**
 * Result of a College Sports Live sign-in or sign-out.
 */
public interface CBSLoginInterface {
    /**
     * Sign-in and sign-out both report through this.
     */
    void onSuccess();

    /**
     * Only a sign-in with an invalid e-mail calls this.
     */
    void onFailure();
}
