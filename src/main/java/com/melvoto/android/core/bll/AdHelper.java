/*
 * Keeps the ads for one destination so a feed or list can ask which ad belongs at a given
 * position, and uses a private Handler for two timed jobs. Each list delivered by AdManager is
 * stored, and ADS_UPDATED is broadcast. Registration also starts a refresh message that re-posts
 * itself and asks AdManager to check for updates. The rotation message is one-shot:
 * startInFeedAdRotation posts it and the handler only broadcasts ROTATE_IN_FEED_AD. init must run
 * before registering or starting rotation, since the handler it creates is used there.
 */
package com.melvoto.android.core.bll;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ads.Ad;

import java.util.List;

public class AdHelper
{
    protected AdPosition mAdPosition;
    protected AdDestination mAdDestination;
    protected AdManager.Callback mAdCB;

    private List<Ad> mAds;
    private AdHandler mAdHandler;

    /**
     * At most one message of each code is pending, because each post is preceded by removing any
     * earlier one of the same code.
     */
    private final int AD_ROTATION_MSG_CODE = 0, AD_REFRESH_MSG_CODE = 1;

    public void init()
    {
        mAdHandler = new AdHandler();
    }

    /**
     * Based on an ad destination, register for calls to getAdforPos on a regular basis
     *
     * @param adDestination   - Destination for banner ads
     * @param adPosition -Position on screen
     */
    public void registerForAds(AdDestination adDestination, AdPosition adPosition)
    {
        mAdPosition = adPosition;
        // The callback is null after this step in every case, so each call registers again; a held
        // callback is dropped first, along with pending messages and stored ads.
        if (mAdCB != null  ||  mAdDestination != adDestination)
            unregisterFromAds();

        if (mAdCB == null)
        {
            mAdDestination = adDestination;
            mAdCB = new AdManager.Callback()
            {
                @Override
                public void availableAds(List<Ad> ads)
                {
                    Logger.d("ADS", String.format("Received [%d] %s ads from Ad Manager",
                            ads == null ? 0 : ads.size(), mAdDestination == null ? mAdPosition : mAdDestination));
                    updateAds(ads);
                }

            };

            AdManager.Instance.registerForAds(mAdDestination, mAdCB);
            // scheduleAdRefresh replaces any pending refresh, so registering restarts the
            // countdown.
            scheduleAdRefresh();
        }
    }


    public void unregisterFromAds()
    {
        if (mAdCB != null)
        {
            AdManager.Instance.unregisterFromAds(mAdDestination, mAdCB);

            mAdCB = null;
            mAdDestination = null;
            // Both codes are removed, so no refresh or rotation broadcast fires after
            // unregistering.
            mAdHandler.removeMessages(AD_ROTATION_MSG_CODE);

            mAdHandler.removeMessages(AD_REFRESH_MSG_CODE);
            mAds = null;
            Logger.d("ADS", "Stopped ad rotation.");
        }
    }

    /**
     * Gets the Ad of the given type for a position.
     * @return the matching ad, or null if there is none
     */
    public Ad getAdForPos(int listPos, AdType _type)
    {
        if (mAds != null)
        {
            // list positions start at 0, ad ordering starts at 1
            int ordering   = listPos + 1;
            int found      = 0;
            // With two ads of the type and listPos 4, ordering is 5: the count reaches 1,2 on the
            // first pass, 3,4 on the second and 5 on the third, returning the first ad; if no ad
            // has the type, found stays 0 and the loop ends after one pass.
            boolean eachAd = true;
            // keeps cycling through the ads while any of the type exist, so positions wrap around
            while (eachAd || found > 0)
            {
                eachAd = false;
                for (Ad ad : mAds)
                {
                    if (ad.isAdType(_type))
                    {
                        found++;
                        if (found == ordering)
                        {
                            //we've found the ad that corresponds to the position we are asking for.
                            return ad;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void startInFeedAdRotation()
    {
        int secsRotateAgain = getAdRotationPeriod();
        Message msg = new Message();
        msg.what = AD_ROTATION_MSG_CODE;
        // Any pending rotation is removed first, so each call restarts the countdown; the handler
        // does not re-post it, so the next rotation needs another call.
        mAdHandler.removeMessages(msg.what);

        Logger.d("ADS", String.format("InFeed AD will be rotated in %d seconds.", secsRotateAgain));
        mAdHandler.sendMessageDelayed(msg, secsRotateAgain * 1000);
    }

    public void stopInFeedAdRotation()
    {
        mAdHandler.removeMessages(AD_ROTATION_MSG_CODE);
        Logger.d("ADS", "Stopped InFeed AD rotation.");
    }

    protected void updateAds(List<Ad> ads)
    {
        mAds = ads;
        // The broadcast tells listeners to query their positions again through getAdForPos.
        broadcastUpdate();
    }

    private void scheduleAdRefresh()
    {
        Message msg = new Message();
        msg.what = AD_REFRESH_MSG_CODE;
        int secsUntilRefresh = Config.Instance.getConfigIntVal(507);
        // Zero or negative values fall back to 300 seconds, posted below as a 300000 ms delay.
        if(secsUntilRefresh <= 0)
            secsUntilRefresh = 60 * 5; // fallback to 5 minutes

        if(mAdHandler.hasMessages(msg.what))
        {
            mAdHandler.removeMessages(msg.what);
            Logger.d("ADS", String.format("Rescheduling an ad refresh for the feed. Next ad refresh in %d seconds.", secsUntilRefresh));
        }
        else
            Logger.d("ADS", String.format("Scheduling an ad refresh for the feed. Next ad refresh in %d seconds.", secsUntilRefresh));

        mAdHandler.sendMessageDelayed(msg, secsUntilRefresh * 1000);
    }


    private int getAdRotationPeriod()
    {
        int secs;
        // Top and Bottom read config 504, InFeed reads 505, and any other position, including
        // null, reads 506; all are seconds.
        if(mAdPosition == AdPosition.Top || mAdPosition == AdPosition.Bottom)
            secs = Config.Instance.getConfigIntVal(504);
        else if(mAdPosition == AdPosition.InFeed)
            secs = Config.Instance.getConfigIntVal(505);
        else
            secs = Config.Instance.getConfigIntVal(506);

        return secs;
    }


    private void broadcastUpdate()
    {
        Intent intent = new Intent(AdManager.ADS_UPDATED);
        CoreApplication.getInstance().localBroadcast(intent);
    }

    private void broadcastRotation()
    {
        Intent intent = new Intent(AdManager.ROTATE_IN_FEED_AD);
        CoreApplication.getInstance().localBroadcast(intent);
    }

//------------------------------------------------------------------------------------------------------
//   AdHandler
//------------------------------------------------------------------------------------------------------
    private class AdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case AD_REFRESH_MSG_CODE:
                    // The next refresh is posted before checking for updates, so the cycle repeats
                    // every interval until unregisterFromAds removes it.
                    scheduleAdRefresh();
                    AdManager.Instance.checkForAdUpdates();
                    break;
                case AD_ROTATION_MSG_CODE:
                // Unknown codes are handled as rotation.
                default:
                    broadcastRotation();
                    break;
            } // switch

            super.handleMessage(msg);
        }

    }


}
