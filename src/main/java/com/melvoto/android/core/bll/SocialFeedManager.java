/*
 * Feed manager for the social feed group, created lazily as one shared instance. It requests all
 * targets and reads its feed name from app config key 512, which ServerManager fills from the
 * server's SocialFeedName; it falls back to "social" when that is empty.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.symenix.android.base.config.Config;

public class SocialFeedManager extends FeedManager{
    private static SocialFeedManager instance;
    public static SocialFeedManager getInstance() {
        if (instance == null) {
            instance = new SocialFeedManager();
        }
        return instance;
    }
    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Social;
    }

    @Override
    public String getTargetsCSV() {
        return "all";
    }

    @Override
    protected  String getFeedName () {

        String feedName = Config.Instance.getConfigStrVal(512);
        if(TextUtils.isEmpty(feedName)){
            feedName =  "social";
        }
        return feedName;

    }
}
