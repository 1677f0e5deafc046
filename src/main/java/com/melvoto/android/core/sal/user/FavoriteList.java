package com.melvoto.android.core.sal.user;

/**
 * The favorite items of one type, with the latest update time among them.
 */
public class FavoriteList {
    private FavoriteType type;
    private FavoriteItem[] items;
    private long listUpdated;

    public FavoriteList(FavoriteType type) {
        this.type = type;
        this.listUpdated = 0;
    }

    public FavoriteType getType() {
        return type;
    }

    public FavoriteItem[] getItems() {
        return items;
    }

    public long getListUpdatedTime() {
        return listUpdated;
    }

    public void setListUpdatedTime(long timeMS) {
        listUpdated = timeMS;
    }

    /**
     * Grows the array by one; duplicates are kept.
     */
    public void addFavoriteItem(FavoriteItem item) {
        if ((items == null) || (items.length == 0)) {
            items = new FavoriteItem[1];
            items[0] = item;
        } else {
            // Each call copies into an array one slot longer, so adding n items copies O(n²)
            // references in all. An array already handed out by getItems is not changed.
            FavoriteItem[] newItems = new FavoriteItem[items.length + 1];
            for (int i = 0; i < items.length; i++) {
                newItems[i] = items[i];
            }
            newItems[items.length] = item;
            items = newItems;
        }
    }

    /**
     * Returns the first item with the given id, or null.
     */
    public FavoriteItem findItem(String itemId) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Null items and items without an id are skipped, so a null itemId matches
                // nothing.
                if (items[i] != null && items[i].getItemId() != null && items[i].getItemId().equals(itemId)) {
                    return items[i];
                }
            }
        }
        return null;
    }
}
