/*
 * Provides the news feed's name and group type to FeedManager. The group type and the fallback
 * name come from feed_config, which is loaded once into a static FeedConfig on the first
 * getInstance call.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.bll.FeedConfig;

/**
 * News (main) feed: the name is config 511, else feed_config's mainFeedName, else "full"; the group
 * type is feed_config's mainFeedGroupType.
 */
public class NewsFeedManager extends FeedManager {
    private static NewsFeedManager instance;
    private static FeedConfig mConfig;

    public static NewsFeedManager getInstance() {
        if (instance == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.feed_config, FeedConfig.class);
            instance = new NewsFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return mConfig.getMainFeedGroupType();
    }

    @Override
    protected String getFeedName() {
        // The server config value takes priority over the bundled feed_config, and an empty string
        // counts as unset at each step, e.g. config 511 empty and mainFeedName null gives "full".
        String feedName = Config.Instance.getConfigStrVal(511);
        if (TextUtils.isEmpty(feedName)) {
            feedName = mConfig.getMainFeedName();
        }
        if (TextUtils.isEmpty(feedName)) {
            feedName = "full";
        }
        return feedName;
    }
}
