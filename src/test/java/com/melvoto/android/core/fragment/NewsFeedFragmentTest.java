/*
 * Exercises the home news feed, both through MainActivity and through NewsFeedManager instances
 * driven directly: listing, paging, change-count refresh, the in-feed ad slot and the subscribe
 * link. setUp clears the manager singleton by reflection, empties dynamic_feed and sets app config
 * 2000 to false so that home shows the news feed. Screens opened by open() are collected and
 * destroyed after each test. storedIds queries ListProvider for item ids without the ad row, and
 * await() waits until a manager leaves the Loading status.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.NewsFeedManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.symenix.android.base.config.Config;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;
import com.symenix.testing.ScreenDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The home news feed: loaded from the feed service into ListProvider, paged, refreshed by change counts, its actions. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Every activity opened through open() is kept here so tearDown can destroy each one.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh process: no feed manager loaded yet and no stored feed (Robolectric keeps both between tests).
        Field instance = NewsFeedManager.class.getDeclaredField("instance");
        // The field is private; making it accessible and setting it to null means the next
        // getInstance has no earlier manager to return.
        instance.setAccessible(true);
        instance.set(null, null);
        // Deletes every row of dynamic_feed, since the where clause is null.
        DatabaseManager.getWritableDatabase(RuntimeEnvironment.getApplication()).delete("dynamic_feed", null, null);
        // Home shows the news feed when favourite sports are off (with them on it shows the sports feed).
        setConfig(2000, "false");
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void homeListsTheNewsFeedNewestFirst() throws Exception {
        MainActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home")));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Waits up to 10 seconds for eight rows.
        MainLooper.runUntil(() -> list.getAdapter().getCount() >= 8, 10000);

        // Nine news items, one of them aimed at an arena target this device is not in.
        assertEquals("Offer: 20% off at the Swarm Shop", title(list.getAdapter().getView(0, null, list)));
        // Nine items minus the one for an arena target this device is not in leaves eight stored
        // ids.
        assertEquals(8, storedIds().size());
    }

    @Test
    public void inFeedAdTakesTheSlotTheServerConfigGives() throws Exception {
        // Two starts with the app's native-ad switch on: ServerManager applies its stored copy of the
        // server config before the server's answer, so the server's ad settings hold from the second start.
        for (int start = 0; start < 2; start++) {
            // The switch is set again before each load, as each start of the app would set it.
            setConfig(501, "true");
            Thread load = new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerManager.Instance.loadBackground();
                }
            });
            load.start();
            // join() makes each background load finish before the next one starts or the screen
            // opens.
            load.join();
        }
        MainActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home")));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        MainLooper.runUntil(() -> list.getAdapter().getCount() >= 6, 10000);
        // Runs the looper two more seconds after six rows appear, before the ad slot is read.
        MainLooper.runUntil(() -> false, 2000);

        // By this point the server's settings must have set config 502 to 3.
        int slot = Config.Instance.getConfigIntVal(502);
        assertEquals(3, slot);
        // The adapter item is a Cursor moved to that row, so the ad row is recognised by its
        // feed_item_id.
        Cursor row = (Cursor) list.getAdapter().getItem(slot);
        assertEquals(FeedManager.AD_ID_IN_FEED_TABLE, row.getInt(row.getColumnIndex("feed_item_id")));
        list.getAdapter().getView(slot, null, list);
        assertEquals("Swarm Shop - 20% off jerseys", title(list.getAdapter().getView(slot, null, list)));
    }

    @Test
    public void pagesStopAtTheServersTotal() throws Exception {
        // With config 202 at 2, the first forced refresh stores two items.
        setConfig(202, "2");
        NewsFeedManager manager = freshManager();

        manager.forceRefresh();
        await(manager);
        assertEquals(2, storedIds().size());

        // Four nextPage calls, for pages 2 to 5, against eight items: the stored count goes 4, 6,
        // 8, and the call for page 5 leaves the current page at 4.
        for (int page = 2; page <= 5; page++) {
            Thread.sleep(3100);
            manager.nextPage();
            await(manager);
        }
        // The page stays at 4 because 8 items, the server's total, are stored by then.
        assertEquals(4, manager.getCurrentPage());
        assertEquals(8, storedIds().size());
    }

    @Test
    public void newContentIsAnnouncedOnlyWhenTheChangeCountSaysSo() throws Exception {
        NewsFeedManager manager = freshManager();
        manager.forceRefresh();
        await(manager);
        // Config 205 is set to 0 only after the first load, so only the later refreshes run with
        // it.
        setConfig(205, "0");
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter(FeedManager.FEED_ACTION_NEWCONTENT);
        filter.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
        // Records every new-content and update-error broadcast; the list accumulates across both
        // refreshes.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        // The oldest change removed: the newest stored change is still the server's newest.
        delete(1001);
        // refreshFeedInfo checks the stored changes against the server; await waits until the
        // manager leaves Loading.
        manager.refreshFeedInfo();
        await(manager);
        assertTrue(actions.contains(FeedManager.FEED_ACTION_UPDATE_ERROR));
        assertFalse(actions.contains(FeedManager.FEED_ACTION_NEWCONTENT));

        // The newest change removed: the server counts the changes made after the newest one left.
        delete(1003);
        manager.refreshFeedInfo();
        await(manager);
        // The first check showed no new-content broadcast, so its presence now must come from the
        // second refresh.
        assertTrue(actions.contains(FeedManager.FEED_ACTION_NEWCONTENT));
    }

    @Test
    public void subscribeLinkJoinsTheItemsSegmentAndRefusesAnItemWithoutOne() throws Exception {
        // Per the test name, item 1004 has a segment to join while 1001 has none, so the two
        // dialogs differ.
        openSubscribeLink(1004);
        assertTrue(ScreenDriver.dialogTexts().contains("You are now subscribed to this group."));

        openSubscribeLink(1001);
        assertTrue(ScreenDriver.dialogTexts().contains("You could not be subscribed. Please try again."));
    }

    private void openSubscribeLink(int itemId) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home/subscribe"));
        // The int value of config 6 goes in the data extra and the feed item id in data2.
        intent.putExtra("data", Config.Instance.getConfigIntVal(6));
        intent.putExtra("data2", itemId);
        open(intent);
        // Runs the looper for 8 seconds so the subscribe request can answer and its dialog can
        // show.
        MainLooper.runUntil(() -> false, 8000);
    }

    private MainActivity open(Intent intent) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static NewsFeedManager freshManager() {
        // getInstance is called but its result is dropped; the tests drive a separately
        // constructed manager.
        NewsFeedManager.getInstance();
        return new NewsFeedManager();
    }

    private static void setConfig(int id, String value) {
        SparseArray<String> values = new SparseArray<>();
        // Each call loads a one-entry config, so the tests set ids one at a time.
        values.put(id, value);
        Config.Instance.loadAppConfig(values);
    }

    private static void await(FeedManager manager) throws InterruptedException {
        // Waits up to 10 seconds for the status to leave Loading, then runs the looper 200 ms more
        // so that work posted at the end of the load also runs.
        MainLooper.runUntil(() -> manager.getStatus() != LoadStatus.Loading, 10000);
        MainLooper.runUntil(() -> false, 200);
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[]{"feed_item_id"}, "group_type = ? AND feed_item_id != ?",
                new String[]{"0", String.valueOf(FeedManager.AD_ID_IN_FEED_TABLE)}, null);
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    private static void delete(int feedItemId) {
        // Removes a single stored change by its feed item id, directly in the database and not
        // through the provider.
        DatabaseManager.getWritableDatabase(RuntimeEnvironment.getApplication())
                .delete("dynamic_feed", "feed_item_id = ?", new String[]{String.valueOf(feedItemId)});
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(com.melvoto.android.core.R.id.name)).getText().toString();
    }


}
