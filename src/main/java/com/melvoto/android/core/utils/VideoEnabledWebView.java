package com.melvoto.android.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView for use with VideoEnabledWebChromeClient: page script can tell it that a fullscreen
 * video has ended, so the client leaves fullscreen.
 */
public class VideoEnabledWebView extends WebView {

    private static final String JS_INTERFACE = "_VideoEnabledWebView";

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps a VideoEnabledWebChromeClient and, from API 17 on (where only annotated methods are
     * exposed), adds the script interface that reports the end of a video.
     */
    @Override
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void setWebChromeClient(WebChromeClient client) {
        // Other clients are passed on without the script interface, so the end of a video is not
        // reported for them.
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
            // Below API 17, script can reach every public method of an added object, so the
            // interface is not added there.
            if (Build.VERSION.SDK_INT >= 17) {
                addJavascriptInterface(new VideoEndInterface(), JS_INTERFACE);
            }
        }
        super.setWebChromeClient(client);
    }

    /**
     * Asks the page to report when any of its videos ends; called when a video goes fullscreen.
     */
    void listenForVideoEnd() {
        // Injection needs JavaScript enabled and, below API 17, would find no interface to call.
        if (Build.VERSION.SDK_INT >= 17 && getSettings().getJavaScriptEnabled()) {
            // Only videos present at this moment get a listener, and each fullscreen entry adds
            // another one per video. The extra end reports do nothing once fullscreen is left.
            loadUrl("javascript:(function(){var v=document.getElementsByTagName('video');"
                    + "for(var i=0;i<v.length;i++){v[i].addEventListener('ended',function(){"
                    + JS_INTERFACE + ".notifyVideoEnd();});}})()");
        }
    }

    private class VideoEndInterface {
        @JavascriptInterface
        public void notifyVideoEnd() {
            // Script calls arrive on a background thread; views are changed on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
