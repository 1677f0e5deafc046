/*
 * Holds package-private request fields with fixed defaults (destination 0, dbStatus 1, isPinned 2,
 * contentType 0, pageSize 0, target 0); lastCmsItemID and lastPublishedDate start null and
 * resultDirection starts at 0.
 */
package com.melvoto.android.core.sal.feed;

public class FeedRequestInfo {
    Integer lastCmsItemID;

    int destination=0;
    String lastPublishedDate;
    int resultDirection;
    int dbStatus = 1;
    int isPinned = 2;
    int contentType = 0;
    int pageSize = 0;
    long target=0;

}
