/*
 * Specialises the generic paginated service response to carry Restaurant items.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class RestaurantBlockResponse extends GenericPaginatedServiceResponse<Restaurant> {

}
