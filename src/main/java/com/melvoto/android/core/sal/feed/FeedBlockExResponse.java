/*
 * Fixes the type parameter of GenericPaginatedServiceResponse to FeedBlockDataEx and adds no
 * members of its own.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class FeedBlockExResponse extends GenericPaginatedServiceResponse<FeedBlockDataEx> {
}
