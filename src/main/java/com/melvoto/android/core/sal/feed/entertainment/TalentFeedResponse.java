/*
 * Binds the generic paginated service response to Talent as its item type.
 */
package com.melvoto.android.core.sal.feed.entertainment;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class TalentFeedResponse extends GenericPaginatedServiceResponse<Talent>{
}
