package com.melvoto.android.core.sal.listenLive;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Paginated response of listen-live FeedBlock data
 */
public class ListenLiveFeedBlockResponse extends GenericPaginatedServiceResponse<ListenLiveData> {

}
