/*
 * Extends the shared activity settings with a background image and a logo, each with a URL and an
 * integer version, plus a background colour string.
 */
package com.melvoto.android.core.config.activity;

public class ImageBgActivityConfig extends ActivityBaseConfig {
    private String bgImageUrl = null;
    private int bgImageVersion = 0;
    private String logoUrl = null;
    private int logoVersion = 0;
    private String bgColor = null;

    public String getBgImageUrl() { return bgImageUrl; }
    public int getBgImageVersion() {
        return bgImageVersion;
    }
    public String getLogoUrl() { return logoUrl; }
    public int getLogoVersion() {
        return logoVersion;
    }
    public String getBgColor() {
        return bgColor;
    }

    /**
     * Only the background image URL and version can be changed after loading; logo and colour stay
     * read-only.
     */
    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setBgImageVersion(int bgImageVersion) {
        this.bgImageVersion = bgImageVersion;
    }
}
