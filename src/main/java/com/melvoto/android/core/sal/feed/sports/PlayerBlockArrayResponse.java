/*
 * Paginated service response whose items are PlayerBlock records.
 */
package com.melvoto.android.core.sal.feed.sports;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class PlayerBlockArrayResponse extends GenericPaginatedServiceResponse<PlayerBlock> {
}
