/*
 * Binds the generic service response to BusinessFeedBlock data.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericServiceResponse;

public class BusinessFeedBlockResponse extends GenericServiceResponse<BusinessFeedBlock> {
}
