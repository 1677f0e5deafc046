package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Encapsulates the RESTful response for the multiple MapFeedBlock
 */
public class MapFeedBlockArrayResponse extends GenericPaginatedServiceResponse<MapFeedBlock>{
  
}
