/*
 * Configures a generic feed: a type, a version defaulting to 1, feed names with matching int group
 * types, an ads flag and a default page size of 100. getFeedGroupTypes converts the stored ints to
 * FeedManager.FeedGroupType values. getServerRequestPageSize reads its value from the shared
 * Config instance rather than from this object.
 */
package com.melvoto.android.core.config.bll;

import com.symenix.android.base.config.Config;
import com.melvoto.android.core.bll.FeedManager;

public class GenericFeed1Config
{
    private int type;
    private int version = 1;
    private String[] feedNames = null;
    private int[] feedGroupTypes = null;
    private boolean adsSupported = false;
    private int feedDefaultPageSize = 100;

    public int getType()
    {
        return type;
    }

    public int getVersion()
    {
        return version;
    }

    public String[] getFeedNames()
    {
        return feedNames;
    }

    /**
     * Returns null, not an empty array, when feedGroupTypes is null or empty. Otherwise it builds
     * a new array of the same length with each index mapped through fromInt, so {a, b} gives
     * {fromInt(a), fromInt(b)}.
     */
    public FeedManager.FeedGroupType[] getFeedGroupTypes()
    {
        FeedManager.FeedGroupType[] groupTypes = null;
        if((feedGroupTypes != null) && (feedGroupTypes.length != 0))
        {
            groupTypes = new FeedManager.FeedGroupType[feedGroupTypes.length];
            for (int i=0; i<feedGroupTypes.length; i++)
            {
                groupTypes[i] = FeedManager.FeedGroupType.fromInt(feedGroupTypes[i]);
            }
        }
        return groupTypes;
    }

    /**
     * Reads Config key 202 on every call without caching it here, so it can differ from
     * feedDefaultPageSize.
     */
    protected int getServerRequestPageSize()
    {
        return  Config.Instance.getConfigIntVal(202);
    }

    public boolean areAdsSupported()
    {
        return adsSupported;
    }

    public int getFeedDefaultPageSize()
    {
        return feedDefaultPageSize;
    }
}
