/*
 * Fixes the type parameter of GenericServiceResponse to FeedBlockDataEx and adds no members of its
 * own.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericServiceResponse;

public class FeedBlockDataExResponse extends GenericServiceResponse<FeedBlockDataEx> {
}
