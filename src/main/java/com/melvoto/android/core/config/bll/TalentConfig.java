/*
 * Settings for a talent list: feed name, detail view class name, an int type, page count, whether
 * images are drawn circular (default true) and whether ads are shown (default false).
 */
package com.melvoto.android.core.config.bll;

public class TalentConfig
{
    private int version;
    private String feedName;
    private String detailViewClass;
    private int type;
    private int pageCount;
    private boolean useCircularImage = true;
    private boolean adsSupported = false;

    /**
     * Plain int constants, DEFAULT 0 and DRIVER 1, so they compare directly with the int returned
     * by getType.
     */
    public interface TalentType
    {
        int DEFAULT =      0;
        int DRIVER =       1;
    }

    public int getVersion()
    {
        return version;
    }

    public String getFeedName()
    {
        return feedName;
    }

    public String getDetailViewClass() {
        return detailViewClass;
    }

    public int getType()
    {
        return type;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public boolean isUseCircularImage()
    {
        return useCircularImage;
    }


    public boolean areAdsSupported()
    {
        return adsSupported;
    }
}
