/*
 * Supplies a callback URL string for Instagram.
 */
package com.melvoto.android.core.interfaces;

public interface InstagramCallback {
    public String getInstagramCallbackUrl();
}
