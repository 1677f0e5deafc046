package com.melvoto.android.core.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that shows HTML5 video fullscreen: the custom view the WebView hands over is put
 * in the activity's video container while the normal content is hidden, and taken out again on
 * back or when the page leaves fullscreen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told each time fullscreen video is entered (true) or left (false).
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param activityNonVideoView view hidden while a video is fullscreen (normally the WebView's container)
     * @param activityVideoView    full-size container the video view is added to
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this(activityNonVideoView, activityVideoView, null, null);
    }

    /**
     * @param loadingView view shown while a video loads
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView) {
        this(activityNonVideoView, activityVideoView, loadingView, null);
    }

    /**
     * @param webView the WebView, so that the end of a fullscreen video also leaves fullscreen
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one video is shown is refused at once.
        if (isVideoFullscreen) {
            // The WebView is told the offered view was dismissed, so it does not wait on it.
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        // INVISIBLE rather than GONE keeps the content laid out, so nothing reflows when it
        // returns.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (webView != null) {
            // Without the VideoEnabledWebView, the end of a video does not leave fullscreen; only
            // back or the page does.
            webView.listenForVideoEnd();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; both overloads behave the same.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Reached from back, from the page and on video end; calls after the first do nothing.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        // The flag is already cleared, so a hide request coming back from the WebView is ignored.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /**
     * Leaves fullscreen video if it is showing.
     *
     * @return true when the back press was used for that
     */
    public boolean onBackPressed() {
        // Back is consumed only while a video is fullscreen; otherwise the activity handles it.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
