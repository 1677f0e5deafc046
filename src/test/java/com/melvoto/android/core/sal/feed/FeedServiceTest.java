/*
 * Drives FeedService against the backend that BackendRule provides and checks two things about the
 * main feed: how it is paged and how it reports changes since a timestamp. Each request hands in
 * an Answer listener. The helper then spins the main looper until that listener holds a code, and
 * requires the code to be 0 before it returns the data. Pages are asked for three items at a time,
 * so the feed's eight items come back as 3, 3 and 2 over pages one to three.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.ui.ModelType;
import com.melvoto.android.core.utils.TargetHelper;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news feed of the backend replacement through the app's FeedService, for the app's targets as FeedManager asks. */
@RunWith(RobolectricTestRunner.class)
public class FeedServiceTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void newsFeedComesInPages() throws Exception {
        // The ids go into a set, so an item repeated on two pages would shrink the count below
        // eight.
        Set<Integer> ids = new HashSet<>();
        FeedServiceBlockResponse first = page(1);
        FeedServiceBlockResponse second = page(2);
        FeedServiceBlockResponse last = page(3);

        // totalCount gives the size of the whole feed, not of the page; 8 items at 3 per page give
        // pages of 3, 3 and 2.
        assertEquals(8, first.totalCount);
        assertEquals(3, first.getData().length);
        assertEquals(3, second.getData().length);
        assertEquals(2, last.getData().length);
        for (FeedServiceBlockResponse r : new FeedServiceBlockResponse[] {first, second, last}) {
            for (FeedBlockData block : r.getData()) {
                ModelType type = ModelType.fromInt(block.modelDefinitionID);
                // modelDefinitionID is mapped through ModelType.fromInt; only content blocks and
                // galleries are accepted in this feed.
                assertTrue(type == ModelType.ContentBlock || type == ModelType.Gallery);
                ids.add(block.getId());
            }
        }
        assertEquals(8, ids.size());
    }

    @Test
    public void changeCountTellsWhetherTheFeedChangedSince() throws Exception {
        // A timestamp far in the past should see changes and one far in the future none;
        // DateTimeHelper converts each string before it is sent.
        assertTrue(changeCount("20000101000000") > 0);
        assertEquals(0, changeCount("21000101000000"));
    }

    private static FeedServiceBlockResponse page(int number) throws Exception {
        Answer<FeedServiceBlockResponse> answer = new Answer<>();
        FeedService.Instance.getFeedByName("mainfeed", TargetHelper.getTargetsCSV(), number, 3, answer);
        // Polls through MainLooper.runUntil until the listener has set a code, and fails if that
        // does not happen within the 10000 limit.
        assertTrue(MainLooper.runUntil(() -> answer.code != null, 10000));
        // A code of 0 is required here; the data is read only after this check.
        assertEquals(Integer.valueOf(0), answer.code);
        return answer.data;
    }

    private static int changeCount(String dbTimestamp) throws Exception {
        Answer<PaginatedServiceResponse> answer = new Answer<>();
        FeedService.Instance.getFeedChangeCount("mainfeed", DateTimeHelper.getServerChangecountTimestamp(dbTimestamp), TargetHelper.getTargetsCSV(), answer);
        assertTrue(MainLooper.runUntil(() -> answer.code != null, 10000));
        assertEquals(Integer.valueOf(0), answer.code);
        return answer.data.totalCount;
    }

    /**
     * Listener that keeps the last callback's result for the polling code to read; both fields are
     * volatile because the callback and the poll need not run on the same thread.
     */
    static class Answer<T> implements OperationDataListener<T> {
        volatile Integer code;
        volatile T data;

        @Override
        public void onOperationComplete(int errorCode, String errorMsg, T result) {
            // data is written before code, so once the poll sees a non-null code, the data written
            // with it is already visible.
            data = result;
            code = errorCode;
        }
    }
}
