/*
 * Calls HttpHelper.getValidUrl and StringHelper.getCSV directly with edge inputs; no activity or
 * backend is involved.
 */
package com.symenix.android.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the base helpers carry: URL joining and CSV lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperRulesTest {

    @Test
    public void relativePathsAreJoinedToTheBaseWithOneSlash() {
        assertEquals("http://127.0.0.1:8765/images/a.png", HttpHelper.getValidUrl("a.png", "http://127.0.0.1:8765/images"));
        // A slash at the end of the base and another at the start of the path still produce a
        // single slash between them.
        assertEquals("http://127.0.0.1:8765/images/a.png", HttpHelper.getValidUrl("/a.png", "http://127.0.0.1:8765/images/"));
        // An absolute URL is returned unchanged, and the base is ignored.
        assertEquals("http://example.org/b.png", HttpHelper.getValidUrl("http://example.org/b.png", "http://127.0.0.1:8765/images"));
        // An empty base or an empty path gives null, not a partial URL.
        assertNull(HttpHelper.getValidUrl("a.png", ""));
        assertNull(HttpHelper.getValidUrl("", "http://127.0.0.1:8765/images"));
    }

    @Test
    public void csvJoinsValuesWithCommasOnly() {
        assertEquals("3,5,7", StringHelper.getCSV(new Object[] {3, 5, 7}));
        // An empty array gives an empty string, while a null array gives null.
        assertEquals("", StringHelper.getCSV(new Object[0]));
        assertNull(StringHelper.getCSV(null));
    }
}
