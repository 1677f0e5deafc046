package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The in-app browser: the page each host names, and the environment's version of a page resource. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The rule starts a fresh backend for each test, and every page and sign-in below talks to it.
     */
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
        // Join before any test opens a screen, so every activity starts with the anonymous sign-in
        // already done.
        login.start();
        login.join();
    }

    @Test
    public void faqHostLoadsTheBackendsFaqPage() throws Exception {
        WebViewActivity activity = open("georgiaswarm://faq");

        assertEquals("FAQ", activity.getTitle().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // The FAQ link comes from the environment-specific string resource, which here is the prod
        // one.
        assertEquals(activity.getString(R.string.faq_url_prod), url);
        assertTrue(page(url).contains("<title>FAQ</title>"));
    }

    @Test
    public void configuredHostsLoadTheConfiguredPages() throws Exception {
        String[][] hosts = {{"termsofservice", "Terms of Service"}, {"privacypolicy", "Privacy Policy"},
                {"buytickets", "Buy Tickets"}, {"livevideo", "Live Video"}};
        for (String[] host : hosts) {
            WebViewActivity activity = open("georgiaswarm://" + host[0]);
            String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(host[1], activity.getTitle().toString());
            // The other hosts take their links from the backend's configuration, all served under
            // /pages/.
            assertTrue(url.startsWith(backend.server().baseUrl() + "/pages/"));
            // Called only for its status check, because page() fails on anything but 200.
            page(url);
        }
    }

    @Test
    public void browserWithoutALinkCloses() {
        // A browser link with no url to load finishes the screen at once.
        assertTrue(open("georgiaswarm://browser?title=Nothing").isFinishing());
    }

    @Test
    public void environmentPicksItsVersionOfAPageResource() {
        // Environments 1 to 5 map to dev, demo, staging, prod and prod, so both 4 and 5 give the
        // prod resource.
        int[] envs = {1, 2, 3, 4, 5};
        int[] expected = {R.string.faq_url_dev, R.string.faq_url_demo, R.string.faq_url_staging, R.string.faq_url_prod, R.string.faq_url_prod};
        for (int i = 0; i < envs.length; i++) {
            SparseArray<String> values = new SparseArray<>();
            // The value stored under 200 selects the environment that getEnvSpecificUri reads.
            values.put(200, String.valueOf(envs[i]));
            Config.Instance.loadAppConfig(values);
            assertEquals(expected[i], WebViewActivity.getEnvSpecificUri("faq_url"));
        }
        // An empty name or an unknown name gives 0, meaning no resource.
        assertEquals(0, WebViewActivity.getEnvSpecificUri(""));
        assertEquals(0, WebViewActivity.getEnvSpecificUri("no_such_page"));
    }

    private static WebViewActivity open(String uri) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    /** The page as the backend serves it (the resource names the configured port; the test's backend may run on another). */
    private String page(String url) throws Exception {
        URL at = new URL(url.replace("127.0.0.1:8765", "127.0.0.1:" + backend.server().port()));
        HttpURLConnection c = (HttpURLConnection) at.openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // "\A" makes the whole body one token. An empty body throws NoSuchElementException
            // here.
            return s.useDelimiter("\\A").next();
        }
    }
}
