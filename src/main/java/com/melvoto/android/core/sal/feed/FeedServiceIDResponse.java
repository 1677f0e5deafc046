package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

/**
 * Encapsulates the RESTful response for the FeedBlockItem
 */
public class FeedServiceIDResponse extends PaginatedServiceResponse {
    /**
     * Package-private, so only classes in this package can read the ids.
     */
    int[] data;
}
