package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * FeedService Server return wrapper for the where to watch data.
 */
public class FeedServiceWhereToWatchResponse extends ServiceResponse {

    /**
     * Passed on directly as the success payload of the where-to-watch call.
     */
    public WhereToWatchInfo[] data;
}
