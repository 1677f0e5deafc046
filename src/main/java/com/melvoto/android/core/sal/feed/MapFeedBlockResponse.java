package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericServiceResponse;

/**
 * Encapsulates the RESTful response for the single MapFeedBlock
 */
public class MapFeedBlockResponse extends GenericServiceResponse<MapFeedBlock>{

}
