package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Encapsulates the RESTful response for the FeedBlockData
 */
public class MultimediaFeedServiceBlockResponse extends GenericPaginatedServiceResponse<MultimediaFeedBlock> {
}
