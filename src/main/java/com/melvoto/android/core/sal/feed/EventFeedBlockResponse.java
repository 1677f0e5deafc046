/*
 * Binds the paginated service response to EventFeedBlock items.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class EventFeedBlockResponse extends GenericPaginatedServiceResponse<EventFeedBlock> {
}
