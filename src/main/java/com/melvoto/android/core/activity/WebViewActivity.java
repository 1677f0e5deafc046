/*
 * Shows a web page or a block of string data in an embedded web view fragment, or hands the link
 * to another app through a VIEW intent. The onCreate method works in a fixed order. It loads the
 * link configuration into a static, host-keyed map the first time it runs. It then resolves the
 * URL, title and display flags from intent extras and from the launching URI's host. Next it picks
 * one of four screen layouts and finally finishes, forks, or configures the fragment. The static
 * map is shared by all instances in the process, and the useClose field set in onCreate later
 * decides how back presses end the screen.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.WebViewActivityConfig;
import com.melvoto.android.core.fragment.WebViewFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class extending {@link BaseActivity} describing WebView behavior.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Boolean flag used to determine whether forking should be disabled when loading a {@link WebViewFragment}
     */
    private boolean noForkingWhileURLOverride = false;
    /**
     * Private instance of {@link WebViewFragment} helper
     */
    private WebViewFragment mWebViewFragment;
    /**
     * Private instance of {@link WebViewActivityConfig}
     */
    private WebViewActivityConfig mConfig;
    /**
     * Private Static instance of Map containing String,{@link WebViewActivityConfig.WebViewLink} key
     * value pairs.
     */
    private static Map<String, WebViewActivityConfig.WebViewLink> sWebLinkMap;
    /**
     * Private member indicating if the close button should be shown
     */
    boolean useClose = false;

    /**
     * Performed as soon as the Activity is created.
     * This method further sets up the {@link WebViewFragment} associated with this Activity.
     *
     * @param savedInstanceState {@link Bundle} containing the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate and every setContentView call below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Runs before the URI host lookup below, which reads sWebLinkMap and needs it filled.
        initConfig();

        super.onCreate(savedInstanceState);
        PushNotificationHelper pushHelper = CoreApplication
                .getInstance()
                .getPushNotificationHelper();

        // At least one of url and data must end up non-null, or the activity finishes without
        // showing anything. A null title lets the fragment set its own title later.
        String url = null, data = null, title = null;
        Intent intent = getIntent();
        IntentUri intentUri = getIntentUri();
        // false default so we don't assume we need nav/backStack setup for web view
        boolean useNav = false, useUpIcon = false, requireFork = false, showDFPAds = false, removeTitle = false, useControlBar = false;
        // -1 default so we don't assume we need nondefault layout
        int layoutResourceId = -1;

        // Values are compared ignoring case, and any other value leaves both flags false. A single
        // string can turn on only one of the two modes.
        if (intent.hasExtra("data")) {
            String type = intent.getStringExtra("data");
            if (type != null) {
                useNav = (type.equalsIgnoreCase("WebViewBrowser_Nav"));
                useClose = (type.equalsIgnoreCase("WebViewBrowser_Close"));
            }
        }

        // Only the exact value WebViewBrowser_NoTitle hides the action bar title, and only on the
        // path that shows the fragment.
        if (intent.hasExtra("data2")) {
            String type = intent.getStringExtra("data2");
            if (type != null) {
                removeTitle = (type.equalsIgnoreCase("WebViewBrowser_NoTitle"));
            } else {
                removeTitle = false;
            }
        }

        // The resulting flag is passed unchanged to the fragment as its control bar visibility.
        if (intent.hasExtra("data3")) {
            String type = intent.getStringExtra("data3");
            if (type != null) {
                useControlBar = (type.equalsIgnoreCase("WebViewBrowser_UseControlBar"));
            } else {
                useControlBar = false;
            }
        }

        if (intent.hasExtra("parentactivity")) {
            String activity = intent.getStringExtra("parentactivity");
        }

        // A WEBLINK extra takes precedence over the URI, so configured hosts, their analytics and
        // their fork options are skipped. The WEBDATA and TITLE extras further down can still
        // replace data and title.
        if (intent.hasExtra("WEBLINK")) {
            // Full URL override passed directly in the extras
            url = intent.getStringExtra("WEBLINK");
        } else if (intentUri != null && intentUri.launchedByUri()) {
            // records analytics event if enabled.
            data = intentUri.getParameter("webdata");
            // Configured hosts are matched exactly, because HashMap keys are case-sensitive. The
            // built-in hosts further down are compared ignoring case.
            String host = intentUri.getHost();
            if (sWebLinkMap.containsKey(host)) {
                WebViewActivityConfig.WebViewLink webLink = sWebLinkMap.get(host);
                url = webLink.getUrl();
                title = webLink.getTitle();
                // 1010: analytics enabled
                if (Config.Instance.getConfigBoolVal(1010)) {
                    // The ANALYTICS_SUPPRESS extra set to true turns off every event on this
                    // screen, even when analytics are enabled in config.
                    boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    if (analytics && !TextUtils.isEmpty(webLink.getAnalyticsEvent())) {
                        AnalyticsManager.Instance.recordFlurryAnalytics(webLink.getAnalyticsEvent(),null);
                    }
                }
                // Left navigation takes precedence over the up icon. Only the presence of a
                // navigate-up intent string matters here, not its value.
                if (webLink.isLeftNavigationEnabled()) {
                    useNav = true;
                } else {
                    if (!TextUtils.isEmpty(webLink.getNavigateUpIntent())) {
                        useUpIcon = true;
                    }
                }
                // Only nofork and requirefork, in any case, have an effect; other values are
                // ignored. nofork stops the fragment from forking on URL overrides, and
                // requirefork sends the URL to an outside app instead.
                if (!TextUtils.isEmpty(webLink.getForkOption())) {
                    if ("nofork".equalsIgnoreCase(webLink.getForkOption()))
                        noForkingWhileURLOverride = true;
                    else if ("requirefork".equalsIgnoreCase(webLink.getForkOption())) {
                        requireFork = true;
                    }
                }
                // The ad flag from config is combined below with the showDfpAd URI parameter.
                showDFPAds = webLink.showDFPAds();
            } else {
                // The built-in hosts are reached only when the config map has no entry for the
                // host, so a configured link with the same host replaces them.
                if (host != null && host.compareToIgnoreCase("termsofservice") == 0) {
                    url = Config.Instance.getConfigStrVal(26);
                    title = getString(R.string.title_browser_tos);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                        if (analytics) {
                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_TERMS.toString(),null);

                            // The screen event records the login state and push preference current
                            // at viewing time.
                            AnalyticsManager.Instance.trackGoogleEvent(
                                    "Onboarding",
                                    "Terms of Service",
                                    "Terms of Service",
                                    null, null,
                                    null, null,
                                    null,
                                    AuthManager.Instance.getLoginState(),
                                    pushHelper.getUserPushPreference(),
                                    null, null);
                        }
                    }
                } else if (host != null && host.compareToIgnoreCase("privacypolicy") == 0) {
                    url = Config.Instance.getConfigStrVal(27);
                    title = getString(R.string.title_browser_privacy_policy);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                        if (analytics) {
                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_PRIVACY_POLICY.toString(),null);

                            AnalyticsManager.Instance.trackGoogleEvent(
                                    "Onboarding",
                                    "Privacy Policy",
                                    "Privacy Policy",
                                    null, null,
                                    null, null,
                                    null,
                                    AuthManager.Instance.getLoginState(),
                                    pushHelper.getUserPushPreference(),
                                    null, null);
                        }
                    }
                } else if (host != null && host.compareToIgnoreCase("buytickets") == 0) {
                    url = Config.Instance.getConfigStrVal(66);
                    title = getString(R.string.title_browser_buy_tickets);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                } else if (host != null && host.compareToIgnoreCase("livevideo") == 0) {
                    url = Config.Instance.getConfigStrVal(508);
                    title = getString(R.string.title_browser_live_video);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                        if (analytics) {
                            // The resolved stream URL goes into the source property, so the event
                            // records which URL was opened.
                            Map<AnalyticsEventProperty,String> params = new HashMap<>();
                            params.put(AnalyticsEventProperty.source,url);
                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LIVE_VIDEO.toString(),params);
                        }
                    }
                } else if (host != null && host.compareToIgnoreCase("guest_assist") == 0) {
                    // Two lookups take place here. The give_resource_url string supplies a base
                    // resource name, and getEnvSpecificUri turns it into the current environment's
                    // string resource, which is then read. The title comes from the URI.
                    url = getString(WebViewActivity.getEnvSpecificUri(getString(R.string.give_resource_url)));
                    title = intentUri.getParameter("title");
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                } else if (host != null && host.compareToIgnoreCase("faq") == 0) {
                    // Uses the same two-step, environment-specific lookup as above, starting from
                    // faq_resource_url.
                    url = getString(WebViewActivity.getEnvSpecificUri(getString(R.string.faq_resource_url)));
                    title = getString(R.string.title_faq);
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        boolean analytics = (intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                } else if (!TextUtils.isEmpty(intentUri.getParameter("url_resource_id"))) {
                    // A resource without this environment's version leaves no URL, and the screen closes.
                    int urlResId = WebViewActivity.getEnvSpecificUri(intentUri.getParameter("url_resource_id"));
                    // A resource id of 0 means no string exists for this environment, so url stays
                    // null.
                    url = urlResId == 0 ? null : getString(urlResId);
                    title = intentUri.getParameter("title");
                } else {
                    // When weblink is missing, url stays null and requireFork stays false, so the
                    // null check below finishes the screen instead of parsing a null URI.
                    url = intentUri.getParameter("weblink");
                    title = intentUri.getParameter("title");
                    // A link to a page off the app's content host opens in the device's browser.
                    requireFork = url != null && !isContentPage(url);
                }
            }
        }

        //if close button, dont use nav, rely on host or click close button for back

        if (useClose) {
            // Nothing earlier assigns layoutResourceId, so each of the four branches ends up with
            // activity_web_view. Only the chrome differs, checked in order: close, then navigation
            // menu, then up icon, then plain.
            if (layoutResourceId == -1) {
                layoutResourceId = R.layout.activity_web_view;
            }

            // Installs the layout with an up-enabled toolbar, which the next lines change into a
            // close button.
            setContentViewWithUp(layoutResourceId);

            //Put close icon on toolbar
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // Replaces the up arrow with the cancel icon. The screen looks like a dismissible
            // sheet rather than a child screen.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_icon);
            // A navigation tap finishes with the slide-down animation instead of going up, so
            // getSupportParentActivityIntent plays no part in this mode.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivityWithTransition();
                }
            });


        } else if (useNav) {
            if (layoutResourceId == -1) {
                layoutResourceId = R.layout.activity_web_view;
            }

            // Navigation mode is also the only mode in which the fragment may fork on URL
            // overrides, as shown further down.
            setContentViewWithNavigationMenu(layoutResourceId);
        } else if (useUpIcon) {
            if (layoutResourceId == -1) {
                layoutResourceId = R.layout.activity_web_view;
            }

            // Chosen when a configured link has no left navigation but has a navigate-up intent.
            setContentViewWithUp(layoutResourceId);

        } else {
            if (layoutResourceId == -1) {
                layoutResourceId = R.layout.activity_web_view;
            }

            setContentView(layoutResourceId);

        }

        // Overrides the configured fork option. parseBoolean treats anything except "true" (any
        // case) as false, so noFork=yes turns forking back on. The WEBFORK extra further down can
        // override this again.
        if (!TextUtils.isEmpty(intentUri.getParameter("noFork"))) {
            noForkingWhileURLOverride = Boolean.parseBoolean(intentUri.getParameter("noFork"));
        }

        // check just in case data extras are from intent directly and not from URI

        if (intent.hasExtra("WEBDATA")) {
            // These extras replace whatever the URI produced, including configured titles.
            data = intent.getStringExtra("WEBDATA");
        }
        if (intent.hasExtra("TITLE")) {
            title = intent.getStringExtra("TITLE");
        }

        // Screen views are tracked under the final title, after the TITLE extra has been applied.
        if (title != null) {
            if (Config.Instance.getConfigBoolVal(1010) && ((intent == null) || !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false))) {
                AnalyticsManager.Instance.trackAnalyticsScreenView(title, this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(title, this);
            }
            setTitle(title);
        }
        // Finishing here ends onCreate without looking up the fragment.
        if (url == null && data == null) {
            Logger.e("WebView Activity requires a URL or String data passed in the Intent Extras or data");
            finish();
        } else if (requireFork || !TextUtils.isEmpty(intentUri.getParameter("requireFork"))) {
            // this VIEW intent will cause a lookup of apps that can handle the url
            Intent retIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // The web view screen is finished right after the handoff, so it does not stay in the
            // back stack behind the outside app.
            startActivity(retIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
            finish();

        } else {
            // The fragment is declared in the layout set above, so this lookup only works after
            // setContentView. mWebViewFragment is assigned only on this path.
            mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);

            // Either value may be null here; at least one is not.
            mWebViewFragment.setUrl(url);
            mWebViewFragment.setData(data);

            // The URI parameter is tested only for being non-empty, so any value, including
            // "false", binds the ads.
            if (showDFPAds || !TextUtils.isEmpty(intentUri.getParameter("showDfpAd"))) {
                mWebViewFragment.bindAds();
            }

            // The WEBFORK extra has the last word on the fork flag. Without it, the value from
            // config or the noFork parameter stays.
            if (intent.hasExtra("WEBFORK")) {
                noForkingWhileURLOverride = intent.getBooleanExtra("WEBFORK", false);
            }
            // Close, up and plain modes never fork, whatever the flags are.
            if (useNav && !noForkingWhileURLOverride) {
                mWebViewFragment.forkOnUrlOverride();
            }
            // Passing true asks the fragment to supply the title itself, since none was resolved.
            if (TextUtils.isEmpty(title)) {
                mWebViewFragment.setTitle(true);
            }

            //Remove title
            if (removeTitle) {
                // Only hides the title on screen. The title set earlier is still used for
                // analytics.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // Comes from the data3 extra; false when that extra is absent or different.
            mWebViewFragment.setControlBarsVisiblity(useControlBar);


            // Optional override for using the viewport from the HTML scale
            if (!TextUtils.isEmpty(intentUri.getParameter("useViewportFromHTMLScale"))) {
                // Left at the fragment's default unless the URI parameter is present; parseBoolean
                // turns any value other than "true" into false.
                mWebViewFragment.setViewPort(Boolean.parseBoolean(intentUri.getParameter("useViewportFromHTMLScale")));
            }
            if (!TextUtils.isEmpty(intentUri.getParameter("useHeaders"))) {
                // Same rule: present and "true" enables it, any other non-empty value disables it.
                mWebViewFragment.shouldUserHeaders(Boolean.parseBoolean(intentUri.getParameter("useHeaders")));
            }

        }
    }

    /**
     * Lets the {@link WebViewFragment} handle back navigation first; otherwise falls back to the
     * default behavior and, when the close button is used, finishes with the slide-down transition.
     */
    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled the press itself, for example by going back in
        // its own history. Only otherwise does the activity's default back behavior run.
        if (!mWebViewFragment.onBackPressed()) {
            super.onBackPressed();

            // In close mode the exit also uses the slide-down animation, so a back press looks the
            // same as tapping the close button.
            if (useClose) {
                finishActivityWithTransition();
            }
        }
    }

    /**
     * Called whenever the Activity is accessed by a new Intent. Currently will finish and restart
     * the Activity with the new Intent.
     *
     * @param intent {@link Intent} that is accessing the Activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // onCreate reads getIntent only once, so the new intent takes effect by replacing this
        // instance with a fresh one instead of updating it.
        super.onNewIntent(intent);

        finish();
        startActivity(intent);

        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    /**
     * Builds the parent Intent from the "parentactivity" extra, if present.
     *
     * @return {@link Intent} representing the parent {@link android.app.Activity}
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        // Stays null when the extra is missing or names no loadable class, which leaves no parent
        // to navigate up to.
        Intent supportIntent = null;

        Intent intent = getIntent();
        String strActivity = intent.getStringExtra("parentactivity");
        if (strActivity != null) {
            try {
                // The extra must hold a fully qualified class name such as
                // com.example.app.MainActivity, because Class.forName resolves it.
                supportIntent = new Intent(this, Class.forName(strActivity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return supportIntent;
    }

    /**
     * Helper method to initialize the web link configuration.
     */
    private void initConfig() {

        // Because sWebLinkMap is static, only the first instance in the process loads the file.
        // Later instances skip the load and keep mConfig null.
        if (sWebLinkMap == null && mConfig == null) {

            // Parses the raw resource into a WebViewActivityConfig, which holds the list of links.
            mConfig = ConfigLoader.getConfigObject(
                    CoreApplication.getInstance(),
                    R.raw.activity_web_view_config,
                    WebViewActivityConfig.class);

            // Links with a null host, and null entries, are skipped. When two links share a host,
            // the later one replaces the earlier one.
            sWebLinkMap = new HashMap<>();
            WebViewActivityConfig.WebViewLink[] links = mConfig.getWebLinks();
            if (links != null) {
                for (WebViewActivityConfig.WebViewLink link : links) {
                    if (link != null && link.getHost() != null) {
                        sWebLinkMap.put(link.getHost(), link);
                    }
                }
            }
        }
    }

    /**
     * Helper function to allow different environment-specific versions of string resources.
     * Complete usage: in config, add String Resource "String_Env" with similarly-named REQUIRED
     * resource_dev, _staging, _demo, and _prod for each environment.
     *
     * @param id String id of resource (normal)
     * @return resource id of the environment-specific string, or 0 if none
     */
    public static int getEnvSpecificUri(String id) {
        // 200: current environment
        int env = Config.Instance.getConfigIntVal(200);
        int retResType = 0;
        // A null or empty id returns 0 without any lookup.
        if (!TextUtils.isEmpty(id)) {
            int intResId = 0;
            String resName = id + "_prod";
            if (env == 1) {
                resName = id + "_dev";
            } else if (env == 2) {
                resName = id + "_demo";
            } else if (env == 3) {
                resName = id + "_staging";
            }

            // getIdentifier returns 0 when the app package has no string with that name, so
            // callers receive 0 in that case.
            intResId = CoreApplication.getInstance().getResources().getIdentifier(resName, "string", CoreApplication.getInstance().getPackageName());
            retResType = intResId;
        }
        return retResType;
    }

    /**
     * Whether the URL is on the host of the server's content pages.
     */
    private static boolean isContentPage(String url) {
        try {
            String pagesUrl = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl);
            String host = Uri.parse(url).getHost();
            // An empty base URL, or a link with no host, gives false, so the link forks to an
            // outside app.
            return !TextUtils.isEmpty(pagesUrl) && host != null && host.equalsIgnoreCase(Uri.parse(pagesUrl).getHost());
        } catch (IOException e) {
            // When the base URL cannot be read, every link is treated as off-host and forks.
            return false;
        }
    }

    /**
     * Called for the close button and for back presses in close mode.
     */
    private void finishActivityWithTransition() {
        finish();
        // Must run right after finish, so that the stay/slide_down pair replaces the default exit
        // animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

}
