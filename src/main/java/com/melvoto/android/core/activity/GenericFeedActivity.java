/*
 * Hosts the multimedia feed screen inside a configurable activity shell. The base class obtains
 * its settings through the initConfig and getConfig pair, which lazily loads one JSON config from
 * a raw resource. onCreate adds the feed fragment once, and onResume reports a screen view when
 * config flag 1010 is on.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;
import com.melvoto.android.core.config.activity.GenericFeedActivityConfig;
import com.melvoto.android.core.fragment.MultimediaFeedFragment;

public class GenericFeedActivity extends ConfigurableActivity {

    /**
     * Used as the log tag for the load message, then replaced after it.
     */
    private String mLogTag = "GENERIC_FEED";    

    private GenericFeedActivityConfig mConfig;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Both analytics calls run on every resume, not only the first, whenever flag 1010 is set.
        if (Config.Instance.getConfigBoolVal(1010)){
            AnalyticsManager.Instance.trackAnalyticsScreenView("Multimedia Feed", this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Multimedia Feed", this);
        }
    }

    @Override
    protected int getActivityLayoutID() {
        
        return R.layout.activity_generic_feed;
    }

    @Override
    protected void initConfig() {
        // Loads only on the first call; later calls keep the same config object.
        if (mConfig == null){
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_generic_feed_config, GenericFeedActivityConfig.class);
        }
    }

    @Override
    protected ActivityBaseConfig getConfig() {        
        // Returns null until initConfig has run.
        return mConfig;
    }
    
    private void setupFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                
        // A new fragment is added only when none was already restored into the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainter);
        if (fragment == null) {
            fragment = new MultimediaFeedFragment();         
            trans.add(R.id.fragmentContainter, fragment);
        }

        // Committed even when nothing was added, which leaves the restored fragment in place.
        trans.commit();

        Logger.d(mLogTag, "Loaded " + "Multimedia feed fragment");                
        mLogTag = "MULTIMEDIA_FEED";
    }
}
