/*
 * Loads the configs through the real application context, then reads a few ids back, one as an int
 * and the others as strings. An id with no entry comes back as null instead of throwing.
 */
package com.symenix.android.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's parts meet: Config reads the raw XML configs through the R that aapt made. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    @Test
    public void loadsCoreAndAppConfigForTheBuildEnvironment() throws Exception {
        // load has to run first, because the getters below read only what it filled in.
        Config.Instance.load(RuntimeEnvironment.getApplication());

        assertEquals(4, Config.Instance.getConfigIntVal(200));
        assertEquals("georgiaswarm", Config.Instance.getConfigStrVal(5));
        assertEquals("http://127.0.0.1:8765/feed", Config.Instance.getConfigStrVal(101));
        assertNull(Config.Instance.getConfigStrVal(99999));
    }
}
