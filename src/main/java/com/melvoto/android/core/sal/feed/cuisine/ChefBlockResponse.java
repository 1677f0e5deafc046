/*
 * Specialises the generic paginated service response to carry Chef items.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class ChefBlockResponse extends GenericPaginatedServiceResponse<Chef> {

}
