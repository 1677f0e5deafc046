/*
 * One where-to-watch entry: type, home and away teams, watch start and end times, and station
 * names.
 */
package com.melvoto.android.core.sal.feed;

import java.util.Date;

/**
 * For Where to Watch feed.
 */
public class WhereToWatchInfo extends FeedBlockInfoBase {
    public String   type;
    public String   teamHome;
    public String   teamAway;
    public Date     watchStartTime;
    public Date     watchEndTime;
    public String[] stations;
}
