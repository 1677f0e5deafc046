/*
 * Contract for acting on a deep link within an activity; failures are reported as AppException.
 */
package com.symenix.android.base.interfaces;

public interface DeepLinkHandler {
    public abstract void handleDeepLink(android.app.Activity a, String title,
                                                   String linkData, int feedId, int contentId)
            throws com.symenix.android.base.exceptions.AppException;
}
