package com.melvoto.android.core.sal.listenLive;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * One entry of the "liveevents" feed: a scheduled broadcast with its UTC start/end times and audio
 * stream URL.
 */
public class ListenLiveData extends FeedBlockData {
    /**
     * Start and end stay the raw UTC strings from the feed; nothing in this class parses them.
     */
    private String eventStartTime;
    private String eventEndTime;
    private String streamUrl;

    public String getEventStartTime() {
        return eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
