/*
 * Supplies a callback URL string for Twitter.
 */
package com.melvoto.android.core.interfaces;

public interface TwitterCallback {
    public String getTwitterCallbackUrl();
}
