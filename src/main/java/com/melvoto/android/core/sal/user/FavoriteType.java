/*
 * Favorite categories with fixed integer codes: getValue gives a constant's code, and fromInt maps
 * a code back to its constant.
 */
package com.melvoto.android.core.sal.user;

public enum FavoriteType {
    Unknown(0), MyShows(1), RosterRebelFavorite(2), MyGroups(3);

    private final int id;
    private FavoriteType(int id) { this.id = id; }
    public int getValue() { return this.id; }

    /**
     * Codes 1 to 3 give their constants; every other value, 0 and negatives included, gives
     * Unknown.
     */
    public static FavoriteType fromInt(int val) {
        FavoriteType type;
        switch (val) {
            case 1:
                type = MyShows;
                break;
            case 2:
                type = RosterRebelFavorite;
                break;
            case 3:
                type = MyGroups;
                break;
            default:
                type = Unknown;
                break;
        }
        return type;
    }
}
