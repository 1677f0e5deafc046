/*
 * Paginated service response whose items are VenueBlockData blocks.
 */
package com.symenix.android.venueinfo.sal;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class VenueFeedBlockResponse extends GenericPaginatedServiceResponse<VenueBlockData>
{
}
