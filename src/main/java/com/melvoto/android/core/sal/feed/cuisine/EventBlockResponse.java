package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Paginated response whose items are Event blocks.
 */
public class EventBlockResponse extends GenericPaginatedServiceResponse<Event> {

}
