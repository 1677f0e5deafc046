/*
 * Exercises the app's three content providers through a ContentResolver, with no backend rule.
 * Rows are inserted and read back through the path suffixes the providers answer: count and
 * lastmodified, optionally followed by a group number. The feed provider is checked for per-group
 * counts and the newest modified value. The stats provider is checked for replacing an entry saved
 * twice with the same type and id. The ad table is checked for count and newest value. The feed
 * and ad tests clear their rows before and after, because all tests share one database.
 */
package com.melvoto.android.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three content providers over DatabaseManager, queried the way the managers query them. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataProvidersTest {
    /**
     * Taken from the Robolectric application, so queries reach the providers the manifest
     * registers.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Modified values are fourteen-digit strings from year down to second, so the larger string is
     * also the later time.
     */
    private static ContentValues feedItem(int id, int groupType, String modified) {
        ContentValues v = new ContentValues();
        v.put("feed_name", "mainfeed");
        v.put("feed_item_id", id);
        v.put("group_type", groupType);
        v.put("modified_date", modified);
        return v;
    }

    /**
     * A count query returns one row whose first column holds the count; try-with-resources closes
     * the cursor.
     */
    private int count(Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void feedRowsAreCountedAndDatedPerGroup() {
        // Clearing runs before and after, so feed rows left by other tests neither skew these
        // counts nor leak into later ones.
        ListProvider.clearFeedTable(RuntimeEnvironment.getApplication(), FeedManager.FeedGroupType.Designer);
        ListProvider.clearFeedTable(RuntimeEnvironment.getApplication(), FeedManager.FeedGroupType.DesignerEvent);
        cr.bulkInsert(ListProvider.getContentUri(), new ContentValues[]{
                feedItem(1, 8, "20261201120000"), feedItem(2, 8, "20261203120000"), feedItem(3, 9, "20261209120000")});

        // Group 8 holds rows 1 and 2, so the count is 2; row 3 belongs to group 9 and is excluded.
        assertEquals(2, count(Uri.withAppendedPath(ListProvider.getContentUri(), "count/8")));
        // Of group 8's two modified values the larger one is returned, even though group 9's row
        // has a larger one still.
        assertEquals("20261203120000", DBHelper.getLastModifiedTimestamp(Uri.withAppendedPath(ListProvider.getContentUri(), "lastmodified/8")));
        ListProvider.clearFeedTable(RuntimeEnvironment.getApplication(), FeedManager.FeedGroupType.Designer);
        ListProvider.clearFeedTable(RuntimeEnvironment.getApplication(), FeedManager.FeedGroupType.DesignerEvent);
    }

    @Test
    public void savingAStatAgainReplacesIt() {
        ContentValues stat = new ContentValues();
        stat.put("data_type", StatsRequestType.Player.toString());
        stat.put("data_id", "5001");
        stat.put("json", "{\"g\":1}");
        cr.insert(StatsProvider.getContentUri(), stat);
        stat.put("json", "{\"g\":2}");
        // A second insert with the same data_type and data_id replaces the first row. It returns
        // the URI for that type and id.
        Uri saved = cr.insert(StatsProvider.getContentUri(), stat);

        assertEquals(StatsProvider.getContentUri(StatsRequestType.Player, "5001"), saved);
        try (Cursor c = cr.query(saved, new String[]{"json"}, null, null, null)) {
            // One row only, holding the json from the second insert.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("{\"g\":2}", c.getString(0));
        }
    }

    @Test
    public void adTableAnswersCountAndNewestModifiedDate() {
        Uri ads = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Ads);
        // The selection "1" matches every row, so the table empties, and with no rows the
        // lastmodified query gives null.
        cr.delete(ads, "1", null);
        assertNull(DBHelper.getLastModifiedTimestamp(Uri.withAppendedPath(ads, "lastmodified")));
        ContentValues a = new ContentValues();
        a.put("ad_id", 8001);
        a.put("modified_date", "20261210080000");
        ContentValues b = new ContentValues();
        b.put("ad_id", 8002);
        b.put("modified_date", "20261211080000");
        cr.bulkInsert(ads, new ContentValues[]{a, b});

        // Two ads give a count of 2, and lastmodified returns the larger value, the one stored
        // with ad 8002.
        assertEquals(2, count(Uri.withAppendedPath(ads, "count")));
        assertEquals("20261211080000", DBHelper.getLastModifiedTimestamp(Uri.withAppendedPath(ads, "lastmodified")));
        // Later tests share the database: leave no made-up ads for the ad manager to take as loaded.
        cr.delete(ads, "1", null);
    }
}
