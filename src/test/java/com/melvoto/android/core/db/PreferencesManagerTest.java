/*
 * Stores values of three types and a map of flags in one preferences group, then reads them back,
 * including keys never written, which give the caller's default. A second test checks the URL
 * formats the college stats manager builds from config, each filled in with String.format.
 */
package com.melvoto.android.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvoto.android.core.bll.CollegeStatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Preferences stored and read back by type, and the college stats URLs from their config. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void valuesAreReadBackByTypeAndAbsentKeysGiveTheDefault() {
        PreferencesManager prefs = PreferencesManager.Instance;
        assertTrue(prefs.storeKeyValue(Integer.class, "test", "count", 7));
        assertTrue(prefs.storeKeyValue(Boolean.class, "test", "on", true));
        assertTrue(prefs.storeKeyValue(String.class, "test", "name", "Swarm"));

        assertEquals(Integer.valueOf(7), prefs.retrieveValue(Integer.class, "test", "count", 0));
        assertTrue(prefs.retrieveValue(Boolean.class, "test", "on", false));
        assertEquals("Swarm", prefs.retrieveValue(String.class, "test", "name", null));
        // Group other was never written, so the default 3 comes back.
        assertEquals(Integer.valueOf(3), prefs.retrieveValue(Integer.class, "other", "count", 3));

        Map<String, Boolean> flags = new HashMap<>();
        flags.put("a", true);
        assertTrue(prefs.storeKeyValueList(Boolean.class, "test", flags));
        Map<String, Boolean> read = prefs.retrieveValueList(Boolean.class, "test", new String[] {"a", "b"});
        assertTrue(read.get("a"));
        // Key b was never stored: the Boolean list read gives false for it, while the String list
        // read below gives null.
        assertFalse(read.get("b"));
        assertNull(prefs.retrieveValueList(String.class, "test", new String[] {"missing"}).get("missing"));
    }

    @Test
    public void collegeStatsUrlsComeFromTheirConfig() {
        CollegeStatsManager stats = CollegeStatsManager.INSTANCE;
        assertEquals("georgiaswarm", stats.getEndPointKey());
        assertEquals("http://host/api/v2/georgiaswarm/stats/currentgame",
                String.format(stats.getCurrentGameV2Url(), "http://host"));
        // The schedule URL is relative and takes the sport name as its one argument.
        assertEquals("api/v2/georgiaswarm/stats/schedule/lacrosse", String.format(stats.getScheduleUrlV2(), "lacrosse"));
        assertTrue(stats.isV2ScoreSupported());
        assertFalse(stats.isV3ScoreSupported());
    }
}
