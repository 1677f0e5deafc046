package com.symenix.android.event.schedule.bll;

import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.feed.cuisine.EventBlockResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The "schedule" feed of events, kept in the Event feed group.
 */
public class ScheduleFeedManager extends FeedManager {
    /**
     * Created on first call; later calls return the same instance whatever the type.
     */
    private static ScheduleFeedManager instance;

    /**
     * One schedule feed serves every schedule list type.
     */
    public static ScheduleFeedManager getInstance(int type) {
        if (instance == null) {
            instance = new ScheduleFeedManager();
        }
        return instance;
    }

    @Override
    protected String getFeedName() {
        return "schedule";
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Event;
    }

    @Override
    protected Class getFeedBlockClass() {
        return Event.class;
    }

    @Override
    protected Class getFeedResponseClass() {
        return EventBlockResponse.class;
    }

    /**
     * The schedule list shows no feed ads.
     */
    @Override
    protected boolean areFeedAdsSupported() {
        // Returning false keeps ads out of the schedule feed.
        return false;
    }

    /**
     * The start day as year + day of year in DateTimeHelper.timeZone, the value of the schedule
     * list's date filters.
     */
    @Override
    protected long getSortNumber1ForBlock(FeedBlockData block) {
        // The date is taken in DateTimeHelper.timeZone, so the day is the local one: an event
        // early in UTC can fall on the day before there.
        DateTime day = new DateTime(block.getFeedDate1()).toDateTime(DateTimeZone.forTimeZone(DateTimeHelper.timeZone));
        // For example, 10 February 2016 gives 2016 + 41 = 2057.
        return day.getYear() + day.getDayOfYear();
    }
}
