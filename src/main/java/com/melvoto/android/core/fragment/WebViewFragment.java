/*
 * Hosts a web view in a fragment that loads either a URL or an HTML string once the activity
 * exists, with back, forward, reload and share controls, a progress dialog and bar, full-screen
 * video, a geolocation prompt and a live audio service. Callers set its flags through the setters
 * before onActivityCreated, which reads them to build the view and then calls configureWebView to
 * apply settings and attach the clients. Link taps go through shouldOverrideUrlLoading, which
 * wraps PDF links in a document viewer, hands some links to other activities, or reloads with user
 * headers. The page stays invisible until one second after onPageFinished. Clicking the live audio
 * button binds AudioStreamService and, on Android 6.0 and later, asks for overlay permission
 * before the stream starts, finishing in onActivityResult.
 */
package com.melvoto.android.core.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.utils.VideoEnabledWebChromeClient;
import com.melvoto.android.core.utils.VideoEnabledWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends Fragment
{
    /**
     * URL to load. onActivityCreated may replace it with getRequestUrl and rewrite it, and the
     * share button sends this value rather than the page currently shown.
     */
    protected String mUrl;
    /**
     * HTML string that is loaded only when mUrl is still null in onActivityCreated.
     */
    private String mData;
    /**
     * When true, http, https and www links open a new activity through the app scheme instead of
     * loading in this view.
     */
    private boolean mForkNew = false;
    /**
     * When true, or when a config flag is set, pages use the scale from their own viewport;
     * otherwise content is fitted to the view.
     */
    private boolean useViewportFromHTMLScale = false;
    /**
     * When true, in-place link loads replace the user agent and send the logged-in user's name,
     * email and phone as headers.
     */
    private boolean useHeaders = false;
    private boolean mSetTitle = false;
    private final String mLogTag = "WEB_VIEW";
    /**
     * Request code for the overlay permission screen, matched in onActivityResult.
     */
    final int DRAW_PERMISSION_INTENT_CODE = 4280;
    private ProgressBar mProgressBar;
    protected VideoEnabledWebView mWebView;
    protected ProgressDialog mProgressDialog;
    /**
     * Control bar buttons. An alpha of 1 marks a button as usable and 0.25 as unavailable, and the
     * reload click handler reads that alpha back.
     */
    private View mBtnBack, mBtnForward, mBtnReload, mBtnShare;
    private VideoEnabledWebChromeClient mWebChromeClient;
    /**
     * Read once in onActivityCreated, so setControlBarsVisiblity has no effect after the view is
     * built.
     */
    private boolean useControlBar;
    /**
     * When true, onPageStarted dismisses the progress dialog instead of showing it.
     */
    private boolean shouldHideProgress;
    private boolean shouldShowProgressBar;
    /**
     * Set by bindAds and read only in onActivityCreated, so it must be set before the fragment's
     * activity is created.
     */
    private boolean mAdSupport;
    private ImageView live_audio_btn;
    private Intent audioServiceIntent;
    private AudioStreamService audioService;
    /**
     * Prefix for PDF links opened from the page; onBackPressed will not go back from a page whose
     * URL starts with it.
     */
    private final String googlePdfBaseUrl = "https://docs.google.com/gview?embedded=true&url=";
    /**
     * Replaced with a new connection on every live audio click.
     */
    private ServiceConnection audioServiceConnection;
    /**
     * When true, orientation is unlocked while the fragment is active and forced back to portrait
     * on pause.
     */
    private boolean manageOrientation= false;

    public WebViewFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Built here because bindLiveAudioService later sets an action on this same intent before
        // starting and binding the service.
        audioServiceIntent = new Intent(this.getActivity(), AudioStreamService.class);

        return layout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Undoes the portrait lock that onPause applies when manageOrientation is set.
        if( manageOrientation ) {
            getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        }

        if (mAdSupport)
        {
            // Places an ad into the layout's ad container, only when bindAds was called earlier.
            GlobalAdManager.INSTANCE.bindAd(5, getActivity(), (LinearLayout) getView().findViewById(R.id.adParentLayout), null, null, null);

        }

        mWebView = (VideoEnabledWebView) getView().findViewById(R.id.webview);
        mBtnBack = getView().findViewById(R.id.btnBack);
        mBtnForward = getView().findViewById(R.id.btnForward);
        mBtnReload = getView().findViewById(R.id.btnReload);
        mBtnShare = getView().findViewById(R.id.btnShare);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.webviewProgressBarLayout);
        live_audio_btn = (ImageView) getView().findViewById(R.id.liveaudio_btn);

        // The live audio button starts hidden; its click handler is the only path into
        // registerToLiveAudio.
        live_audio_btn.setVisibility(View.GONE);
        live_audio_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                registerToLiveAudio();
            }
        });

        getView().findViewById(R.id.controlsBar).setVisibility(useControlBar ? View.VISIBLE : View.GONE);

        // keep the web view hidden until the page has loaded
        mWebView.setVisibility(View.INVISIBLE);

        // Passing true clears disk files as well as memory, so each opening fetches the page
        // again.
        mWebView.clearCache(true);

        // Must run before any load so the first page gets these settings, the chrome client and
        // the URL handling.
        configureWebView();

        // A non-empty URL from a subclass wins over setUrl; null or empty keeps mUrl.
        if(!TextUtils.isEmpty(getRequestUrl())){
            mUrl = getRequestUrl();
        }

        if (mUrl != null)
        {
            if (mUrl.startsWith("www"))
            {
                mUrl = "http://" + mUrl;
            }

            if (mUrl.indexOf(".pdf") > 0 ) {
                mUrl = "http://docs.google.com/gview?embedded=true&url=" + mUrl;
            }

            Logger.d(mLogTag, String.format("Web view loading URL[%s]", mUrl));

            mWebView.loadUrl(mUrl);
        }
        else if (mData != null)
        {
            Logger.d(mLogTag, "Web view loading HTML Data");

            // When both mUrl and mData are null nothing loads, onPageFinished never runs and the
            // view stays invisible.
            mWebView.loadData(mData, "text/html", "UTF-8");
        }
    }

    /**
     * Subclasses may override to supply the URL to load instead of the one set with setUrl.
     */
    protected String getRequestUrl()
    {
        // The default null keeps the URL given to setUrl.
        return null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // mWebView is null before onActivityCreated and after onDestroyView, so every lifecycle
        // hook checks it.
        if (mWebView != null)
        {
            mWebView.onPause();
        }

        // Locks the activity to portrait whenever the fragment leaves the foreground.
        if( manageOrientation )
            getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mWebView != null)
        {
            mWebView.onResume();
        }
    }

    @Override
    public void onStop()
    {
        // Stops any load still in progress so it does not run on while the fragment is not
        // visible.
        if (mWebView != null)
        {
            mWebView.stopLoading();
        }

        super.onStop();
    }

    @Override
    public void onDetach()
    {
        if (mWebView != null)
        {
            mWebView.stopLoading();
        }

        super.onDetach();
    }

    public void manageOrientation( boolean manageOrientation )
    {
        this.manageOrientation= manageOrientation;
    }

    public void forkOnUrlOverride()
    {
        mForkNew = true;
    }

    public void setViewPort(boolean flag)
    {
        useViewportFromHTMLScale = flag;
    }

    public void shouldUserHeaders(boolean flag)
    {
        useHeaders = flag;
    }

    /**
     * Null-safe, since the bar only exists after onActivityCreated.
     */
    public void showProgressBar()
    {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar()
    {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    public void setTitle(boolean flag)
    {
        mSetTitle = flag;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView()
    {
        // Pages cannot open new windows on their own; pinch zoom works but the on-screen zoom
        // buttons are hidden.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false); // hide default zoom controls

        // The config flag overrides setViewPort(false), but only turns viewport mode on, never
        // off.
        if (Config.Instance.getConfigBoolVal(215))
        {
            useViewportFromHTMLScale = true;
        }

        if (useViewportFromHTMLScale)
        {
            // use scale specified according to viewport stored in html

            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);
        }
        else
        {
            // only fit content into view

            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            // A scale of 1 percent together with overview mode starts the page zoomed out to fit
            // its width.
            mWebView.setInitialScale(1);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        try
        {
            // Looked up by reflection so the call compiles and runs on platforms without the
            // method; getMethod then throws, and the catch below logs it.
            Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);

            if (null == m)
            {
                Logger.e("WebSettings", "Error getting setMixedContentMode method");
            }
            else
            {
                m.invoke(mWebView.getSettings(), 2); // 2 = MIXED_CONTENT_COMPATIBILITY_MODE

                Logger.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            }
        }
        catch (Exception ex)
        {
            Logger.e("WebSettings", "Error calling setMixedContentMode");
        }

        // The chrome client swaps the activity's nonVideoLayout and videoLayout for full-screen
        // video, so the hosting activity's layout must contain both ids.
        mWebChromeClient = new GeoWebChromeClient(getActivity().findViewById(R.id.nonVideoLayout), (ViewGroup) getActivity().findViewById(R.id.videoLayout), getActivity().getLayoutInflater().inflate(R.layout.view_loading_video, null), mWebView)
        {
            // Left empty, so page progress reports do nothing here; the progress UI is driven by
            // page start and finish instead.
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
            }
        };

        mWebChromeClient.setOnToggledFullscreen( new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen( boolean fullscreen )
            {
                // The callback can arrive after the fragment is detached, when getActivity would
                // be null.
                if( isAdded() ) {
                    Window window = getActivity().getWindow();
                    if (window!=null) {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        if( attrs != null ) {
                            if (fullscreen) {
                                // Full screen hides the status bar, keeps the screen on, dims the
                                // system bars and hides the action bar; leaving full screen clears
                                // each of these.
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                window.setAttributes(attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    View decor = window.getDecorView();
                                    if( decor != null )
                                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                                // Any exception, such as an activity that is not a BaseActivity or
                                // one without an action bar, is logged so the video still toggles.
                                try {
                                    ( (BaseActivity) getActivity( ) ).getSupportActionBar( ).hide( );
                                }
                                catch( Exception e ) {
                                    Logger.logException( e );
                                }
                            }
                            else {
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                window.setAttributes(attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    View decor = window.getDecorView();
                                    if( decor != null )
                                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                                try {
                                    ( (BaseActivity) getActivity( ) ).getSupportActionBar( ).show( );
                                }
                                catch( Exception e ) {
                                    Logger.logException( e );
                                }
                            }
                        }
                    }
                }
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new SSLTolerantWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (shouldShowProgressBar)
                {
                    showProgressBar();
                }

                Activity act = getActivity();

                if (null != act)
                {
                    act.setProgressBarIndeterminateVisibility(true);
                }

                // Dims reload for the length of the load; the click handler ignores taps while the
                // alpha is below 1.
                mBtnReload.setAlpha(0.25f);

                // The dialog is shown on every page start unless shouldHideProgress is set, in
                // which case any open dialog is closed.
                if (!isShouldHideProgress()) {
                    showProgressAnimation(true);
                }
                else {
                    showProgressAnimation(false);
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Activity act = getActivity();

                if (null != act)
                {
                    act.setProgressBarIndeterminateVisibility(false);
                }

                mBtnReload.setAlpha(1f);
                // Back and forward alphas are refreshed from the history only after the page has
                // finished loading.
                updateNavButtons();

                if (mSetTitle)
                {
                }
                // The dialog, the progress bar and the hidden view are all resolved one second
                // after the finish. The null check is needed because the view may be destroyed
                // within that second.
                mWebView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showProgressAnimation(false);

                        if (null != mProgressBar)
                        {
                            mProgressBar.setVisibility(View.GONE);
                        }

                        if (null != mWebView)
                        {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);

                super.onPageFinished(view, url);
            }

            // Used on Android 6.0 and later; errors are only logged and the page's own error
            // display is left as is.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // A null error logs code -1 and description "NULL" rather than throwing.
                Logger.d(mLogTag, String.format("OnReceivedError for URL[%s] errorCode[%d], description[%s]", request == null || request.getUrl() == null ? "NULL" : request.getUrl().toString(), error == null ? -1 : error.getErrorCode(), error == null || TextUtils.isEmpty(error.getDescription()) ? "NULL" : error.getDescription()));
            }

            // Older form of the error callback, used on platforms before 6.0; it only logs as
            // well.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Logger.d(mLogTag, String.format("OnReceivedError for URL[%s] errorCode[%d], description[%s]", TextUtils.isEmpty(failingUrl) ? "NULL" : failingUrl, errorCode, TextUtils.isEmpty(description) ? "NULL" : description));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                updateNavButtons();

                // Lowercased copy used only for matching; the original url is what gets loaded or
                // passed on.
                String lcaseUrl = url == null ? null : url.toLowerCase();

                if( lcaseUrl != null ) {
                    if( lcaseUrl.indexOf( ".pdf" ) > 0 && !lcaseUrl.contains( "docs.google.com/gview" ) ) {
                        url = googlePdfBaseUrl + url;
                        Logger.d(mLogTag, String.format("Launching activity with intent Url %s", url));
                        mWebView.loadUrl(url);
                        return true;
                    }
                    else if (lcaseUrl.startsWith("http:") || lcaseUrl.startsWith("https:")
                            || lcaseUrl.startsWith("www."))
                    {
                        //
                        // Config should take precedence over what is requested by opening this fragment
                        //
                        String configKicker = Config.Instance.getConfigStrVal(62);

                        if (configKicker != null && !configKicker.isEmpty() && lcaseUrl.contains(configKicker))
                        {
                            // Open an external browser
                            //
                            Intent browserInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            // Started from the web view's context, so the transition below needs
                            // the fragment still attached.
                            view.getContext().startActivity(browserInt);

                            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                            return true;
                        }
                        else {
                            if (mForkNew)
                            {
                                Logger.d(mLogTag, String.format("Forking a new browser to load Url %s", url));

                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                intent.setData(Uri.parse(String.format("%s://browser", CoreApplication.getInstance().getAppScheme())));
                                intent.putExtra("WEBLINK", url);

                                getActivity().startActivity(intent);

                                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                                return true;
                            }
                            else {
                                Logger.d(mLogTag, String.format("Loading Url %s", url));

                                Map<String, String> header = new HashMap<String, String>();
                                if (useHeaders)
                                {

                                    // The user agent set here stays for every later request of
                                    // this view, not just this one.
                                    mWebView.getSettings().setUserAgentString("Android");
                                    // User details are added only when the login state equals 1;
                                    // otherwise the URL loads with an empty header map.
                                    if (AuthManager.Instance.getLoginState() == 1)
                                    {
                                        header.put("X-EXP-NAME", AuthManager.Instance.getUserInfo().firstName + " " + AuthManager.Instance.getUserInfo().lastName);
                                        header.put("X-EXP-EMAIL", AuthManager.Instance.getUserInfo().email);
                                        header.put("X-EXP-PHONENUM",AuthManager.Instance.getUserInfo().phone);
                                    }

                                    // Returning true after loading stops the web view from also
                                    // loading the URL without headers.
                                    mWebView.loadUrl(url, header);
                                    return true;
                                }

                                // let the web view handle the url
                                return false;
                            }
                        }
                    }
                    else {
                        // Other schemes, e.g. "tel:" or "mailto:", go to an external app; true is
                        // returned whether or not one exists, so the web view never tries to load
                        // them itself.
                        if (isAdded())
                        {
                            try
                            {
                                Logger.d(mLogTag, String.format("Launching activity with intent Url %s", url));

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                PackageManager packageManager = getActivity().getPackageManager();
                                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                boolean isIntentSafe = activities.size() > 0;
                                if (isIntentSafe)
                                {
                                    startActivity(intent);

                                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                                    return true;
                                }

                                return true;
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                // Falls through to return false, leaving the link to the web view.
                                Logger.e(mLogTag, String.format("Error loading URL %s", url));
                            }
                        }
                    }
                }
                // Reached for a null url, for a detached fragment, and after a failed external
                // launch.
                return false;
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mWebView.goBack();
                updateNavButtons();
            }
        });

        mBtnForward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mWebView.goForward();
                updateNavButtons();
            }
        });

        mBtnReload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores reload taps while a page is loading, as onPageStarted dims the button to
                // 0.25.
                if (mBtnReload.getAlpha() == 1f)
                {
                    mWebView.reload();
                }
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SocialManager.Instance.shareText(getActivity(), mUrl, "");
            }
        });

        // Sets the initial alphas; a new view has no history, so both back and forward start
        // dimmed.
        updateNavButtons();
    }

    /**
     * Called after page loads, link taps and button taps; it touches mBtnBack and mWebView without
     * null checks, so it may run only while the view exists.
     */
    protected void updateNavButtons()
    {
        mBtnBack.setAlpha(mWebView.canGoBack() ? 1f : 0.25f);
        mBtnForward.setAlpha(mWebView.canGoForward() ? 1f : 0.25f);
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public void setData(String data)
    {
        mData = data;
    }

    /**
     * Returns true when the back press was used: first by the chrome client, otherwise by going
     * back in history. False tells the host activity to handle it, which also happens on a
     * viewer-wrapped PDF page.
     */
    public boolean onBackPressed()
    {
        if (mWebChromeClient == null || !mWebChromeClient.onBackPressed())
        {
            if (mWebView != null && mWebView.canGoBack() && !mWebView.getUrl().startsWith(googlePdfBaseUrl) )
            {
                mWebView.goBack();
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    public void setControlBarsVisiblity(boolean isVisible)
    {
        useControlBar = isVisible;
    }

    public boolean isShouldHideProgress()
    {
        return shouldHideProgress;
    }

    public void setShouldHideProgress(boolean shouldHideProgress)
    {
        this.shouldHideProgress = shouldHideProgress;
    }

    public void setShouldShowProgressBar(boolean shouldShowProgressBar)
    {
        this.shouldShowProgressBar = shouldShowProgressBar;
    }

    public void bindAds()
    {
        mAdSupport = true;
    }

    /**
     * Requires the fragment to be attached; the dialog is created once and then reused for every
     * later show and dismiss.
     */
    protected void showProgressAnimation(boolean show)
    {
        if( isAdded() )
        {
            if (show)
            {
                if (mProgressDialog == null)
                {
                    mProgressDialog = createProgressDialog();
                }

                if ((mProgressDialog != null) && (!mProgressDialog.isShowing()))
                {
                    mProgressDialog.show();
                }
            }
            else if ((mProgressDialog != null) && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }


    /**
     * Also assigns the field, so the caller's assignment stores the same object.
     */
    private ProgressDialog createProgressDialog()
    {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A message is only set before Android 5.0; later versions show just the indeterminate
        // spinner.
        if (Build.VERSION.SDK_INT < 21)
        {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }

        mProgressDialog.setCancelable(false);
        // Transparent background, so only the spinner appears over the page.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(true);

        return mProgressDialog;
    }

    /**
     * Each click makes a new connection and binds the service again through bindLiveAudioService.
     */
    private void registerToLiveAudio()
    {
        audioServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // The cast requires AudioStreamService to return this binder type from its bind
                // call.
                AudioStreamService.AudioStreamServiceBinder binder = (AudioStreamService.AudioStreamServiceBinder) service;

                audioService = binder.getService();

                // On Marshmallow and above the overlay permission has to be requested first
                //
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    // Without overlay permission the system settings screen for this package is
                    // opened; the stream then starts in onActivityResult.
                    if( !Settings.canDrawOverlays( CoreApplication.getInstance() ) )
                    {
                        // If the fragment was detached before the service connected, the service
                        // stays bound and no stream starts.
                        if( WebViewFragment.this.getActivity() == null )
                            return;
                        Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse( "package:" + WebViewFragment.this.getActivity().getPackageName() ) );
                        WebViewFragment.this.startActivityForResult( intent, DRAW_PERMISSION_INTENT_CODE );

                    }
                    else
                    {
                        // Start the audio stream
                        //
                        initializeAudioStream( true );
                    }
                }
                else
                {
                    // Start the audio stream
                    //
                    initializeAudioStream(true );
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                // Cleared so no further calls reach a service that is gone.
                audioService = null;
            }
        };

        bindLiveAudioService();

    }

    /**
     * Starting the service before binding lets it keep running after the connection is unbound;
     * both calls use the same intent and action.
     */
    private void bindLiveAudioService()
    {
        audioServiceIntent.setAction("com.symenix.audioservice.action.startforeground");

        //start the service by using the action
        getActivity().startService(audioServiceIntent);

        //bind the service using the ServiceConnection we've registered
        getActivity().bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Assumes audioService is connected; the flag records whether overlay permission was granted
     * and is written to the service after the stream is initialised.
     */
    private void initializeAudioStream(boolean isOverLayPermitted)
    {
        // TODO: This should be a config item
        //
        audioService.setAudioStreamURL( "http://audio.example/LIVE-MP3?testing", this.getActivity() );
        audioService.initAudioStream();

        audioService.isAudioIconInteractive= isOverLayPermitted;

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Settings.canDrawOverlays exists only on Android 6.0 and later, which matches the only
        // path that sends this request code.
        if( requestCode == DRAW_PERMISSION_INTENT_CODE )
        {
            // The stream starts either way; the result only decides whether the audio icon is
            // interactive.
            if( Settings.canDrawOverlays( this.getActivity() ) ) {
                // Start the audio stream
                //
                initializeAudioStream( true );
            }
            else {
                // Start the audio stream
                //
                initializeAudioStream( false );
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Child views are removed before destroy, and the field is nulled so the lifecycle hooks
        // and the delayed task after page load skip the released view.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;

        }
    }

    // Cancels every SSL error: a page with a certificate that fails its check is not loaded.
    private class SSLTolerantWebViewClient extends WebViewClient
    {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Logs both the page URL and the URL that failed the check, with "URL not known" when
            // either is missing.
            String mainUrl = view == null ? null : view.getUrl();

            Logger.e(mLogTag, String.format("SSL Error. Main URL:[%s] Error URL:[%s]", TextUtils.isEmpty(mainUrl) ? "URL not known" : mainUrl, error == null || TextUtils.isEmpty(error.getUrl()) ? "URL not known" : error.getUrl()));

            handler.cancel();
        }
    }

    /**
     * Adds a geolocation prompt to the video-capable chrome client; the three constructors only
     * pass their arguments on.
     */
    public class GeoWebChromeClient extends VideoEnabledWebChromeClient
    {
        public GeoWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView)
        {
            super(activityNonVideoView, activityVideoView);
        }

        public GeoWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView)
        {
            super(activityNonVideoView, activityVideoView, loadingView);
        }

        public GeoWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView)
        {
            super(activityNonVideoView, activityVideoView, loadingView, webView);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // Each permission request shows a dialog titled with the app's label. Both buttons
            // pass true as the last argument, so the web view keeps the answer for that origin and
            // does not ask again.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Build the Alert Dialog
            //
            builder.setTitle(getActivity().getApplicationInfo().labelRes);
            builder.setMessage(getActivity().getString(R.string.current_location_permission))
                    .setCancelable(true)
                    .setPositiveButton(getActivity().getString(R.string.allow), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            callback.invoke(origin, true, true);
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.dont_allow), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            callback.invoke(origin, false, true);
                        }
                    });

            // Closing the dialog by cancelling it calls neither button, so the callback is never
            // invoked.
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

}
