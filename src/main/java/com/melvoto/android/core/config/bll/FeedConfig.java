/*
 * Describes the main, social and multimedia feeds, each by a name and a stored int group type. On
 * every call the group-type getters turn that int into a FeedManager.FeedGroupType through
 * fromInt, so callers never see the raw int. Main and social start unset, with a null name and
 * type 0. Multimedia defaults to the name "multimedia" and the Multimedia enum value. Only the
 * main feed name has a setter.
 */
package com.melvoto.android.core.config.bll;

import com.melvoto.android.core.bll.FeedManager;

public class FeedConfig
{
    private int version = 0;
    private String mainFeedName = null;
    private int mainFeedGroupType = 0;
    private String socialFeedName = null;
    private int socialFeedGroupType = 0;
    private String multimediaFeedName = "multimedia";
    /**
     * Stored as the enum's int value so it converts back through fromInt in
     * getMultimediaGroupType.
     */
    private int multimediaFeedGroupType = FeedManager.FeedGroupType.Multimedia.getValue();


    public int getVersion()
    {
        return version;
    }

    public void setMainFeedName(String name)
    {
        this.mainFeedName = name;
    }
    public String getMainFeedName()
    {
        return mainFeedName;
    }

    public FeedManager.FeedGroupType getMainFeedGroupType()
    {
        return FeedManager.FeedGroupType.fromInt(mainFeedGroupType);
    }

    public String getSocialFeedName()
    {
        return socialFeedName;
    }

    public FeedManager.FeedGroupType getSocialFeedGroupType()
    {
        return FeedManager.FeedGroupType.fromInt(socialFeedGroupType);
    }

    public String getMultimediaFeedName()
    {
        return multimediaFeedName;
    }

    public FeedManager.FeedGroupType getMultimediaGroupType()
    {
        return FeedManager.FeedGroupType.fromInt(multimediaFeedGroupType);
    }
}
