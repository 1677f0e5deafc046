/*
 * Holds a page of recipes in its own data array, on a non-generic paginated response.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

public class RecipeBlockResponse extends PaginatedServiceResponse {
	
	private Recipe[] data;
	
	public Recipe[] getData(){
		return this.data;
	}


}
