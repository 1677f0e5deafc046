/*
 * Binds the generic paginated service response to DesignerEvent as its item type.
 */
package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

public class DesignerEventBlockResponse extends GenericPaginatedServiceResponse<DesignerEvent>{
}
