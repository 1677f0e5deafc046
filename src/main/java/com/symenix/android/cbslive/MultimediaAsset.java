/*
 * Holds one playable item's flags, link and labels, all fixed at construction; only isFree,
 * isVideo and the media link can be read back.
 */
package com.symenix.android.cbslive;

/**
 * One audio or video item of the multimedia feed, as handed to the player.
 */
public class MultimediaAsset {
    private boolean isFree;
    private boolean isLive;
    private String mediaLink;
    private boolean isVideo;
    private boolean hasAds;
    private String pid;
    private String mediaId;
    private String title;
    private String date;

    /**
     * Three booleans come first and two more follow mediaLink, so swapped arguments still compile;
     * keep the order isFree, isLive, then isVideo, hasAds.
     */
    public MultimediaAsset(boolean isFree, boolean isLive, String mediaLink, boolean isVideo, boolean hasAds,
                           String pid, String mediaId, String title, String date) {
        this.isFree = isFree;
        this.isLive = isLive;
        this.mediaLink = mediaLink;
        this.isVideo = isVideo;
        this.hasAds = hasAds;
        this.pid = pid;
        this.mediaId = mediaId;
        this.title = title;
        this.date = date;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getMediaLink() {
        return mediaLink;
    }
}
