/*
 * Enum of deep link kinds, each with a fixed integer id; fromInt turns a stored id back into a
 * constant, which lets DeepLinkBase keep the raw int and convert it on read.
 */
package com.symenix.android.base.interfaces;

/**
 * Deep link features - default value = 0 means the three members after this are irrelevant.
 *
 */
public enum DeepLinkType {
    Unknown(0),
    Basic(1),
    NewsContentFeedBlock(2),
    SocialContentFeedBlock(3),
    NewsGalleryFeedBlock(4),
    SocialGalleryFeedBlock(5),
    MyRewardsObject(6),
    StudentAthlete(7);

    /**
     * Stable id kept apart from the ordinal, so reordering the constants would not change which id
     * maps to which kind.
     */
    private final int id;
    DeepLinkType(int value){
        id = value;
    }

    public int getValue(){
        return id;
    }

    /**
     * Ids 0 to 7 map to the constant with that id; anything else, e.g. -1 or 8, returns Unknown,
     * so the result is never null and an unrecognised id reads the same as an explicit 0.
     */
    public static com.symenix.android.base.interfaces.DeepLinkType fromInt(int i){
        com.symenix.android.base.interfaces.DeepLinkType dl;
        switch (i){
            case 0:
                dl = com.symenix.android.base.interfaces.DeepLinkType.Unknown;
                break;
            case 1:
                dl = com.symenix.android.base.interfaces.DeepLinkType.Basic;
                break;
            case 2:
                dl = com.symenix.android.base.interfaces.DeepLinkType.NewsContentFeedBlock;
                break;
            case 3:
                dl = com.symenix.android.base.interfaces.DeepLinkType.SocialContentFeedBlock;
                break;
            case 4:
                dl = com.symenix.android.base.interfaces.DeepLinkType.NewsGalleryFeedBlock;
                break;
            case 5:
                dl = com.symenix.android.base.interfaces.DeepLinkType.SocialGalleryFeedBlock;
                break;
            case 6:
                dl = com.symenix.android.base.interfaces.DeepLinkType.MyRewardsObject;
                break;
            case 7:
                dl = com.symenix.android.base.interfaces.DeepLinkType.StudentAthlete;
                break;
            default:
                dl = com.symenix.android.base.interfaces.DeepLinkType.Unknown;
        }

        return dl;
    }
}
