/*
 * Paginated service response whose items are SportsTeam records.
 */
package com.melvoto.android.core.sal.feed.sports;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class SportsTeamArrayResponse extends GenericPaginatedServiceResponse<SportsTeam> {
}
