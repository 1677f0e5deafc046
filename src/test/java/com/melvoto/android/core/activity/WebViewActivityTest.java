/*
 * Each test opens WebViewActivity through a VIEW intent whose URI host names the page, then checks
 * the result on the shadowed WebView: the last loaded URL, the title, whether the activity is
 * finishing, or the intent it started. The BackendRule supplies a local server that serves the
 * pages, and page() fetches a loaded URL from it to prove it is really served. setUp signs in
 * before every test. Two tests load values into Config.Instance, the shared configuration that the
 * activity reads when it picks a host or an environment's resource.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.SparseArray;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.config.Config;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The in-app browser: the page each host names, and the environment's version of a page resource. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // The start signs in (anonymously, LoginOnDemand) before any screen opens.
        Thread login = new Thread(new Runnable() {
            @Override
            public void run() {
                AuthManager.Instance.loginAnonymousUser();
            }
        });
        // join() makes setUp wait until the sign-in has returned, so every test starts signed in.
        login.start();
        login.join();
    }

    @Test
    public void faqHostLoadsTheBackendsFaqPage() throws Exception {
        WebViewActivity activity = open("georgiaswarm://faq");

        assertEquals("FAQ", activity.getTitle().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // With the configuration the rule leaves in place, the activity picks the prod variant of
        // the FAQ resource.
        assertEquals(activity.getString(R.string.faq_url_prod), url);
        // The served HTML must carry the FAQ title, which shows that the resource's URL resolves
        // on the local backend.
        assertTrue(page(url).contains("<title>FAQ</title>"));
    }

    @Test
    public void configuredHostsLoadTheConfiguredPages() throws Exception {
        // Each pair holds a URI host and the title the screen must show for it.
        String[][] hosts = {{"termsofservice", "Terms of Service"}, {"privacypolicy", "Privacy Policy"},
                {"buytickets", "Buy Tickets"}, {"livevideo", "Live Video"}};
        for (String[] host : hosts) {
            WebViewActivity activity = open("georgiaswarm://" + host[0]);
            String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(host[1], activity.getTitle().toString());
            // Every configured page must be served from the backend's /pages/ path.
            assertTrue(url.startsWith(backend.server().baseUrl() + "/pages/"));
            // The returned text is ignored; the call only asserts that the server answers 200 for
            // the URL.
            page(url);
        }
    }

    @Test
    public void browserWithoutALinkCloses() {
        // The browser host with no weblink, or with a url_resource_id that names no resource, has
        // nothing to load, so the screen finishes at once.
        assertTrue(open("georgiaswarm://browser?title=Nothing").isFinishing());
        assertTrue(open("georgiaswarm://browser?url_resource_id=no_such_page").isFinishing());
    }

    @Test
    public void onlyContentPagesOpenInTheAppsBrowser() {
        String page = backend.server().baseUrl() + "/pages/venues/parking.html";
        WebViewActivity activity = open("georgiaswarm://browser?weblink=" + page);
        // A weblink under the backend's /pages/ loads in the app's own WebView, and the screen
        // stays open.
        assertFalse(activity.isFinishing());
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // The URI query splits at '&', so weblink is just the page URL and useHeaders is a
        // separate parameter that does not appear in the forwarded link.
        activity = open("georgiaswarm://browser?weblink=https://elsewhere.example/page.html&useHeaders=true");
        assertTrue(activity.isFinishing());
        // The outside link goes to an ACTION_VIEW intent with the same URL, and the screen
        // finishes.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page.html", browser.getDataString());
    }

    @Test
    public void aCertificateErrorStopsThePageEvenOnTheConfiguredHost() {
        SparseArray<String> values = new SparseArray<>();
        values.put(120, backend.server().baseUrl());
        // The backend base URL is loaded under config key 120 before the screen opens.
        Config.Instance.loadAppConfig(values);
        WebView web = (WebView) open("georgiaswarm://faq").findViewById(R.id.webview);
        final List<String> answers = new ArrayList<>();
        // The handler only records which of proceed or cancel the WebViewClient calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        String page = backend.server().baseUrl() + "/pages/faq.html";
        // The client's SSL error callback is invoked directly, with an untrusted-certificate error
        // for the backend's own FAQ page.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("127.0.0.1", "127.0.0.1", "", ""), page));
        // Exactly one answer, cancel, must be recorded; any proceed would show up in the list.
        assertEquals(Collections.singletonList("cancel"), answers);
    }

    @Test
    public void termsAndPrivacyRecordTheirOwnEvents() {
        open("georgiaswarm://termsofservice");
        open("georgiaswarm://privacypolicy");
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only log lines with the onboarding analytics prefix are kept, in log order, so the
            // assertion also checks that terms is recorded before privacy.
            if (item.msg.startsWith("Google Analytics Category[Onboarding]")) {
                events.append(item.msg).append('\n');
            }
        }
        assertEquals("Google Analytics Category[Onboarding] Action[Terms of Service] Label[Terms of Service]\n"
                + "Google Analytics Category[Onboarding] Action[Privacy Policy] Label[Privacy Policy]\n", events.toString());
    }

    @Test
    public void environmentPicksItsVersionOfAPageResource() {
        int[] envs = {1, 2, 3, 4, 5};
        int[] expected = {R.string.faq_url_dev, R.string.faq_url_demo, R.string.faq_url_staging, R.string.faq_url_prod, R.string.faq_url_prod};
        for (int i = 0; i < envs.length; i++) {
            SparseArray<String> values = new SparseArray<>();
            // Config key 200 takes values 1 to 5: 1 gives dev, 2 demo, 3 staging, and both 4 and 5
            // give prod.
            values.put(200, String.valueOf(envs[i]));
            Config.Instance.loadAppConfig(values);
            assertEquals(expected[i], WebViewActivity.getEnvSpecificUri("faq_url"));
        }
        // An empty name or a name with no matching resource gives 0.
        assertEquals(0, WebViewActivity.getEnvSpecificUri(""));
        assertEquals(0, WebViewActivity.getEnvSpecificUri("no_such_page"));
    }

    private static WebViewActivity open(String uri) {
        // setup() takes the activity through create, start and resume, so each check sees the
        // screen after its first load.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    /** The page as the backend serves it (the resource names the configured port; the test's backend may run on another). */
    private String page(String url) throws Exception {
        // Only the host:port part is swapped for the rule's actual port; url itself stays
        // unchanged for the assertion message.
        URL at = new URL(url.replace("127.0.0.1:8765", "127.0.0.1:" + backend.server().port()));
        HttpURLConnection c = (HttpURLConnection) at.openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes the whole response body a single token.
            return s.useDelimiter("\\A").next();
        }
    }
}
