/*
 * Collects a user's favorite lists, each tagged by FavoriteType, with a user id and a
 * last-modified time in milliseconds that starts at 0. UserService.setUserFavorites stores the
 * whole object as Gson JSON.
 */
package com.melvoto.android.core.sal.user;

public class UserFavorites {
    private FavoriteList[] favorites;
    private String userId;
    private long lastModified;

    public UserFavorites() {
        lastModified = 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long timeMS) {
        lastModified = timeMS;
    }

    /**
     * Returns the internal array, not a copy, and is null until the first add.
     */
    public FavoriteList[] getFavorites() {
        return favorites;
    }

    /**
     * Returns the first list whose type matches, or null when none matches or the array is null or
     * empty.
     */
    public FavoriteList getFavoriteListByType(FavoriteType type) {
        if ((favorites != null) && (favorites.length > 0)) {
            for (int i = 0; i < favorites.length; i++) {
                if (favorites[i].getType() == type) {
                    return favorites[i];
                }
            }
        }

        return null;
    }

    /**
     * Replaces the array with one a slot longer and keeps the order of adds; for example, two
     * lists become three.
     */
    public void addFavorites(FavoriteList fav) {
        if ((favorites == null) || (favorites.length == 0)) {
            favorites = new FavoriteList[1];
            favorites[0] = fav;
        } else {
            FavoriteList[] newFavorites = new FavoriteList[favorites.length + 1];
            for (int i = 0; i < favorites.length; i++) {
                newFavorites[i] = favorites[i];
            }
            newFavorites[favorites.length] = fav;
            favorites = newFavorites;
        }
    }
}
