/*
 * Carries the ID of the feed to refresh, set once through the constructor.
 */
package com.melvoto.android.core.sal.feed;

public class FeedRefreshRequest {
    public int feedid;

    public FeedRefreshRequest(int id) {
        this.feedid=id;
    }

}
