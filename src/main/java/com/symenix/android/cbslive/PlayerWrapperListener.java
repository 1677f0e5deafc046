package com.symenix.android.cbslive;

/**
 * Progress of {@link CBSLiveLoginManager#playMultimediaAsset}: entitlement check, then playback.
 */
public interface PlayerWrapperListener {
    /**
     * Called after the player intent has been started.
     */
    void onMultimediaStarted();

    void onEntitlementSuccess();

    void onEntitlementFailure();
}
