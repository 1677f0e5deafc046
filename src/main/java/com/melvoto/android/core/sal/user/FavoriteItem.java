/*
 * Holds a favorite's id and an update time in milliseconds. The one-argument constructor starts
 * the time at 0, and only the time can change after construction.
 */
package com.melvoto.android.core.sal.user;

public class FavoriteItem {
    private String itemId;

    private long itemUpdated;

    public FavoriteItem(String id) {
        this.itemId = id;
        this.itemUpdated = 0;
    }

    public FavoriteItem(String id, long timeMS) {
        this.itemId = id;
        this.itemUpdated = timeMS;
    }

    public String getItemId() {
        return itemId;
    }

    public long getItemUpdatedTime() {
        return itemUpdated;
    }

    public void setItemUpdatedTime(long timeMS) {
        itemUpdated = timeMS;
    }
}
