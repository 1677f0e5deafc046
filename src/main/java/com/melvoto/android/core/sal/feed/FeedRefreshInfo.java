/*
 * Extends ServiceResponse with an array of object timestamps and the time the set was updated.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ObjectTimestamp;
import com.melvoto.android.core.sal.ServiceResponse;

import java.util.Date;

public class FeedRefreshInfo extends ServiceResponse {
    public ObjectTimestamp[] data;
    public Date updatedOn;

}
