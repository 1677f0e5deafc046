/*
 * Binds the paginated service response to BusinessFeedBlock items.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class BusinessFeedBlockArrayResponse extends GenericPaginatedServiceResponse<BusinessFeedBlock> {
}
