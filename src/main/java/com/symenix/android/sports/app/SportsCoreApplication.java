package com.symenix.android.sports.app;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.sports.bll.SportsDeepLinkManager;
import com.melvoto.android.core.app.CoreApplication;

/**
 * Application of the sports apps: CoreApplication with the sports deep-link manager and the live
 * scorecard switch.
 */
public class SportsCoreApplication extends CoreApplication {

    @Override
    public DeepLinkHandler getDeepLinkManager() {
        return new SportsDeepLinkManager();
    }

    /**
     * True unless the server config turns the live scorecard off (513: DisableLiveScorecard).
     */
    public boolean supportsLiveScorecard() {
        return !Config.Instance.getConfigBoolVal(513);
    }
}
