/*
 * Supplies the multimedia settings to the shared FeedManager logic. The feed name and group type
 * come from the feed_config resource, which is read once into a static FeedConfig, and the block
 * and response classes are the multimedia ones.
 */
package com.melvoto.android.core.bll;

import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.bll.FeedConfig;
import com.melvoto.android.core.sal.feed.MultimediaFeedBlock;
import com.melvoto.android.core.sal.feed.MultimediaFeedServiceBlockResponse;

/**
 * Multimedia (video/audio) feed named by feed_config's multimediaFeedName and group type.
 */
public class MultimediaFeedManager extends FeedManager {
    private static MultimediaFeedManager instance;
    private static FeedConfig mConfig;

    public static MultimediaFeedManager getInstance() {
        // The config is loaded in the same step that creates the instance, so an instance obtained
        // here finds mConfig already set when its getters run.
        if (instance == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.feed_config, FeedConfig.class);
            instance = new MultimediaFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return mConfig.getMultimediaGroupType();
    }

    @Override
    protected String getFeedName() {
        return mConfig.getMultimediaFeedName();
    }

    /**
     * The blocks keep their media fields (links, free/premium, event time) in the stored JSON.
     */
    @Override
    protected Class getFeedBlockClass() {
        return MultimediaFeedBlock.class;
    }

    @Override
    protected Class getFeedResponseClass() {
        return MultimediaFeedServiceBlockResponse.class;
    }
}
