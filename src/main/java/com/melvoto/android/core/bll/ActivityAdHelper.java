/*
 * Drives the banner and full-screen ads shown in one FragmentActivity, acting as its
 * NativeAdHelper. Banner ads arrive through an AdManager callback and are kept in a list. They are
 * shown one at a time in an AdBannerFragment, and a message on the private Handler rotates to the
 * least recently shown eligible ad after a configured number of seconds. Full-screen ads arrive
 * through a second callback and are only stored; scheduleFullScreenAd posts a short-delayed
 * message whose event name picks the ad shown in an AdFullScreenDialog. Both paths share the
 * handler, the show-timestamp ordering and the frequency rule, and report views to AdManager.
 */
package com.melvoto.android.core.bll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.AdFullScreenDialog;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.AdBannerFragment;
import com.melvoto.android.core.sal.ads.Ad;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityAdHelper implements NativeAdHelper
{
    /**
     * Local broadcast actions: ON is sent when a banner is shown, OFF when the banner fragment is
     * removed or no banner is available.
     */
    public static final String AD_DISPLAY_ON  = "com.symenix.android.core.adsReceivers.YesBannerADS";
    public static final String AD_DISPLAY_OFF = "com.symenix.android.core.adsReceivers.NoBannerADS";

    /**
     * Position and destination of the banner registration; both are sent as strings with every
     * banner activity report, and the position picks the fragment container.
     */
    protected AdPosition mAdPosition;
    protected AdDestination mAdDestination;
    protected FragmentActivity mActivity;

    /**
     * A non-null callback marks an active registration with AdManager and is the key passed back
     * when unregistering.
     */
    protected AdManager.Callback mAdBannerCB;
    protected AdManager.Callback mAdFullScreenCB;
    protected AdType[] mAdTypes;

    /**
     * Latest banner list delivered by AdManager; each delivery replaces it, and it is sorted in
     * place whenever the next banner is chosen.
     */
    private List<Ad> mBannerAds;
    /**
     * Created in the constructor without a Looper argument, so it posts to the Looper of the
     * thread that builds this helper; both message codes go through it.
     */
    private AdHandler mAdHandler;

    /**
     * Message codes for the handler; at most one of each is pending, because both schedulers check
     * hasMessages before posting.
     */
    private final int AD_ROTATION_MSG_CODE = 0;
    private final int DISPLAY_FULL_SCREEN_AD_MSG_CODE = 1;
    /**
     * Ad currently in the banner; null means no banner is showing, which is what lets
     * startBannerRotation begin a new rotation.
     */
    private Ad mCurrentBannerAd;
    private Ad mCurrentFullScreenAd;
    private AdBannerFragment mBannerFragment;

    /**
     * Reused for every ON/OFF broadcast; only its action is changed before each send.
     */
    Intent bIntent;


    private List<Ad> mFullScreenAds;

    /**
     * Keeps the activity used for fragments, intents and dialogs; nothing is registered until
     * registerForAds is called.
     */
    public ActivityAdHelper(FragmentActivity act)
    {
        mActivity = act;
        mAdHandler = new AdHandler();
        bIntent = new Intent();
    }

    @Override
    public void onAdBannerClick()
    {
        // Clicks are ignored when no banner is showing, for example after a rotation found the
        // list empty and cleared the current ad.
        if (mCurrentBannerAd == null)
            Logger.d("ADS", "Error - Banner ad object is null. Cannot respond to click event.");
        else
        {
            // The analytics event depends on config flag 1010 being true; the click itself is
            // handled either way.
            if(Config.Instance.getConfigBoolVal(1010))
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                map.put(AnalyticsEventProperty.adid, String.valueOf(mCurrentBannerAd.getId()));
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_CLICK, map);
            }

            handleBannerAdClick(mCurrentBannerAd);
        }
    }

    /**
     * Register for banner ads for a specific destination
     *
     * @param adDestination   - Destination for banner ads
     * @param adPosition -Position on screen
     */
    @Override
    public void registerForAds(AdDestination adDestination, AdPosition adPosition)
    {
        // The position is stored before unregistering, so a new position takes effect even when
        // the same destination is registered again.
        mAdPosition = adPosition;
        // After this step the banner callback is null in every case, so each call registers a
        // fresh callback; when one was held, the old banner, fragment and pending rotation are
        // dropped first.
        if (mAdBannerCB != null  ||  mAdDestination != adDestination)
            unregisterFromBannerAds();

        if (mAdBannerCB == null)
        {
            mAdDestination = adDestination;
            mAdBannerCB = new AdManager.Callback()
            {
                @Override
                public void availableAds(List<Ad> ads)
                {
                    // The log names the position instead when the destination is null.
                    Logger.d("ADS", String.format("Received [%d] %s ads from Ad Manager",
                            ads == null ? 0 : ads.size(), mAdDestination == null ? mAdPosition : mAdDestination));
                    // Every delivery replaces the banner list; an empty or null list leaves the
                    // current banner up until the next rotation finds the list empty.
                    displayAdBanners(ads);
                }

            };

            AdManager.Instance.registerForAds(mAdDestination, mAdBannerCB);
        }
    }


    /**
     * Register for full screen ads of the given types
     *
     * @param adTypes   - AdType[] for full screen ads
     */
    @Override
    public void registerForAds(AdType[] adTypes)
    {
        // The old full-screen registration is dropped only when the previous types were non-empty;
        // unregistering clears the types and the callback together.
        if (mAdTypes != null  &&  mAdTypes.length > 0)
            unregisterFromFullScreenAds();

        if (mAdFullScreenCB == null)
        {
            mAdTypes = adTypes;
            mAdFullScreenCB = new AdManager.Callback()
            {
                @Override
                public void availableAds(List<Ad> ads)
                {
                    Logger.d("ADS", String.format("Received [%d] ads from Ad Manager for ad types[%s].",
                            ads == null ? 0 : ads.size(), StringHelper.getCSV(mAdTypes)));
                    // Ads are only stored here; nothing is shown until scheduleFullScreenAd fires
                    // with an event that matches one of them.
                    mFullScreenAds = ads;
                }

            };

            AdManager.Instance.registerForAds(adTypes, mAdFullScreenCB);
        }
    }


    @Override
    public void unregisterFromAds()
    {
        unregisterFromBannerAds();
        unregisterFromFullScreenAds();
    }

    /**
     * Based on an event, determine the next Full Screen Ad that should be displayed
     * @param eventName - String containing the event name
     * @param eventID - String containing an ID associated with the event (i.e. Session ID, etc.)
     */
    @Override
    public void scheduleFullScreenAd(String eventName, String eventID)
    {
        // When a display is already pending, this event is discarded rather than queued, so only
        // the first event within the 50 ms window selects the ad.
        Message msg = new Message();
        msg.what = DISPLAY_FULL_SCREEN_AD_MSG_CODE;
        if(mAdHandler.hasMessages(msg.what))
            Logger.d("ADS", "Already has display of full screen ad scheduled");
        else
        {
            Logger.d("ADS", "Scheduling full screen ad rotation in 50 milliseconds.");

            Bundle bundle = new Bundle();
            bundle.putString("EventName", eventName);
            bundle.putString("EventID", eventID);
            msg.setData(bundle);
            mAdHandler.sendMessageDelayed(msg, 50); // delay 50ms before fetching ad.
        }
    }

    protected void unregisterFromBannerAds()
    {
        if (mAdBannerCB != null)
        {
            // The callback is unregistered with the destination it was registered for, which may
            // be null; handler messages, the fragment, the callback and ad state are all reset.
            {
                AdManager.Instance.unregisterFromAds(mAdDestination, mAdBannerCB);
                mAdDestination = null;


                mAdHandler.removeMessages(AD_ROTATION_MSG_CODE);
                removeBannerFragment();
            }

            mAdBannerCB = null;
            mCurrentBannerAd = null;
            mBannerAds = null;
            Logger.d("ADS", "Stopped ad Banners.");
        }
    }


    protected void unregisterFromFullScreenAds()
    {
        if (mAdFullScreenCB != null)
        {
            // Unregisters with the same types it registered with, which is why mAdTypes is cleared
            // only after this call.
            AdManager.Instance.unregisterFromAds(mAdTypes, mAdFullScreenCB);

            mAdTypes = null;
            // Removing the pending display message cancels a scheduled full-screen ad instead of
            // showing it after unregistering.
            mAdHandler.removeMessages(DISPLAY_FULL_SCREEN_AD_MSG_CODE);

            mAdFullScreenCB = null;
            mCurrentFullScreenAd = null;
            mFullScreenAds = null;
            Logger.d("ADS", "Stopped full screen Ads.");
        }

    }


    protected void handleBannerAdClick(Ad currAd)
    {
        String adURL = currAd.getAdUrl();
        // An empty or null URL stops here, so nothing is reported for this click.
        if(TextUtils.isEmpty(adURL))
            Logger.e("ADS", "Error - The Ad's URL is not valid");
        else
        {
            // The click is reported before any screen opens, so it is recorded even if no video
            // player exists or URL resolution fails below.
            AdManager.Instance.reportAdActivity(currAd.getId(), AdAction.Click, null,
                    mAdDestination == null ? null : mAdDestination.toString(),
                    mAdPosition == null ? null : mAdPosition.toString());

            String adURLType = currAd.getAdUrlType();
            // The URL type is matched case-insensitively: "video" opens an external player through
            // ACTION_VIEW, "image" opens the app's gallery, and anything else, including null, is
            // treated as a web link.
            if("video".equalsIgnoreCase(adURLType))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(adURL), "video/*");
 
                try
                {
                    mActivity.startActivity(intent);
                    TransitionHelper.Instance.activitySlideRightToLeft(mActivity);
                }
                catch (ActivityNotFoundException anfe)
                {
                    Toast.makeText(mActivity, "Unable to play this video", Toast.LENGTH_SHORT).show();
                }
            }
            else if("image".equalsIgnoreCase(adURLType) )
            {
                // show the image in the gallery
                CoreApplication.getInstance().launchImageGallery(mActivity, 3, adURL, null);
            }
            else
            {
                try
                {
                    // Resolves the ad URL against the server's content-pages base URL; a null
                    // result means no valid link, and any exception in this block is only logged.
                    String blogUrl = HttpHelper.getValidUrl(adURL, ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl));
                    if(blogUrl == null)
                        Logger.e("ADS", "Invalid URL for Ad content");
                    else
                    {
                        // open the web link provided
                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("WEBLINK", blogUrl);
                        // The TITLE extra is the generic Advertisement string, not the ad's own
                        // title, and it is set only when the ad has a title.
                        if(currAd.getTitle() != null)
                            intent.putExtra("TITLE", mActivity.getString(R.string.Advertisement));

                        mActivity.startActivity(intent);
                        TransitionHelper.Instance.activitySlideRightToLeft(mActivity);
                    }
                }
                catch (Exception e)
                {
                    Logger.e("ADS", "Exception generating Ad content url");
                }
            }
        }
    }


    private void displayAdBanners(List<Ad> ads)
    {
        // The list is stored even when empty, so the next rotation message sees the empty list and
        // removes the banner.
        mBannerAds = ads;
        if(mBannerAds == null || mBannerAds.isEmpty())
            return;

        // Rotation starts only when no banner is showing; otherwise the rotation already scheduled
        // picks up the new list.
        startBannerRotation();
    }


    private void startBannerRotation()
    {
        if(mCurrentBannerAd == null)
        {
            try
            {
                displayNextAdBanner(); // this will trigger another ad rotation
            }
            catch(Exception e)
            {
                Logger.e("EXCEPTION ON LOADING NEXT AD", e.getMessage());
            }
        }

    }


    private void displayNextAdBanner()
    {
        // The outgoing ad is reported closed and given its next show time before getNextAdBanner
        // runs, so its frequency already applies to the choice; with frequency 0 it stays eligible
        // but sorts last, since its last-show time is the newest.
        reportBannerClose(); // if we are replacing an existing ad banner it has been closed

        setAdNextShowTime(mCurrentBannerAd); // ensure we can respect ad show frequency
        mCurrentBannerAd = getNextAdBanner();
        // Nothing is eligible when every ad is waiting for its next show time or lacks a banner
        // image; the banner is then removed, but a rotation is still scheduled below, so a banner
        // returns once an ad's wait has passed.
        if(mCurrentBannerAd == null)
        {
            Logger.d("ADS", "No banner ads available for this screen.");
            removeBannerFragment();

            bIntent.setAction(AD_DISPLAY_OFF);
            CoreApplication.getInstance().localBroadcast(bIntent);
        }
        else
        {
            // The fragment is added before setBanner is called on it; addBannerFragment keeps the
            // existing fragment if there is one.
            addBannerFragment();
            if(Config.Instance.getConfigBoolVal(1010))
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();

                map.put(AnalyticsEventProperty.adid, String.valueOf(mCurrentBannerAd.getId()));
                // record analytics event
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_BANNER_SHOW, map);
                // record event to Google Analytics
                AnalyticsManager.Instance.trackGoogleEventWithValue("Ads",
                        "Display Banner Ad",
                        mCurrentBannerAd.getTitle(), 1L, 1, String.valueOf(mCurrentBannerAd.getId()), true);
            }

            mBannerFragment.setBanner(mCurrentBannerAd.getBannerImage());

            bIntent.setAction(AD_DISPLAY_ON);
            CoreApplication.getInstance().localBroadcast(bIntent);
            AdManager.Instance.reportAdActivity(mCurrentBannerAd.getId(), AdAction.View, null,
                    mAdDestination == null ? null : mAdDestination.toString(),
                    mAdPosition == null ? null : mAdPosition.toString());

            // The last-show time set here drives the comparator, moving this ad to the back of the
            // next sort.
            mCurrentBannerAd.setLastShowTimestamp(System.currentTimeMillis());
        } // else

        // The next rotation is scheduled whether or not a banner was found; with config 504 at 30
        // the message fires after 30000 ms.
        int secsUntilRotateAgain = getAdRotationPeriod();
        scheduleAdRotation(secsUntilRotateAgain);
    } // displayNextAdBanner


    private void addBannerFragment()
    {
        // Only one fragment is added at a time; it goes into the top container for AdPosition.Top
        // and the bottom one for any other position, including null.
        if(mBannerFragment == null)
        {
            mBannerFragment = new AdBannerFragment();
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(mAdPosition == AdPosition.Top ? R.id.TopBannerFragContainer : R.id.BottomBannerFragContainer, mBannerFragment)
                    .commit();
        }
    }


    private void removeBannerFragment()
    {
        // The close for the current ad is reported even when no fragment exists.
        reportBannerClose();

        if(mBannerFragment != null)
        {
            bIntent.setAction(AD_DISPLAY_OFF);
            CoreApplication.getInstance().localBroadcast(bIntent);
            mActivity.getSupportFragmentManager().beginTransaction().remove(mBannerFragment).commit();

            // Clearing the reference lets addBannerFragment create a new fragment for the next
            // banner.
            mBannerFragment = null;
        }
    }


    private int getAdRotationPeriod()
    {
        // The value is in seconds; scheduleAdRotation converts it to milliseconds.
        return Config.Instance.getConfigIntVal(504);
    }


    private void reportBannerClose()
    {
        if(mCurrentBannerAd != null)
            AdManager.Instance.reportAdActivity(mCurrentBannerAd.getId(), AdAction.Close, null,
                    mAdDestination == null ? null : mAdDestination.toString(),
                    mAdPosition == null ? null : mAdPosition.toString());
    }


    private Ad getNextAdBanner()
    {
        Ad currentAd = null;
        if(mBannerAds != null)
        {
            // Sorting by last-show time, ascending, puts the least recently shown ad first, so the
            // loop below picks it.
            Collections.sort(mBannerAds, getComparator());
            Ad ad;
            long currTime = System.currentTimeMillis();
            for (Iterator<Ad> i = mBannerAds.iterator(); i.hasNext();)
            {
                ad = i.next();
                // An ad is skipped if it is null, not a banner, still waiting for its next show
                // time, or has no banner image; the first that passes is returned.
                if (ad == null ||
                        ad.isBannerAd() == false ||
                        ad.getNextShowTimestamp() > currTime ||
                        ad.getBannerImage() == null)
                    continue;

                currentAd = ad;
                break;
            } // for ads available for the screen
        }

        return currentAd;
    }


    private void scheduleAdRotation(int secsUntilRotateAgain)
    {
        Message msg = new Message();
        msg.what = AD_ROTATION_MSG_CODE;
        // If a rotation is already pending this call does nothing, so the earlier timer keeps its
        // time.
        if(mAdHandler.hasMessages(msg.what))
            Logger.d("ADS", "Already has ad rotation scheduled");
        else
        {
            Logger.d("ADS", String.format("Scheduling ad rotation in %d seconds.", secsUntilRotateAgain));
            mAdHandler.sendMessageDelayed(msg, secsUntilRotateAgain * 1000);
        }
    }


    private Ad getNextFullScreenAd(String eventName)
    {
        Ad currentAd = null;
        if(mFullScreenAds != null)
        {
            // Same least-recently-shown ordering as for banners.
            Collections.sort(mFullScreenAds, getComparator());
            Ad ad;
            long currTime = System.currentTimeMillis();
            for (Iterator<Ad> i = mFullScreenAds.iterator(); i.hasNext();)
            {
                ad = i.next();
                if (ad == null  ||
                    ad.isFullScreenAd() == false  ||
                    ad.getNextShowTimestamp() > currTime  ||
                    ad.getFullScreenImage() == null)
                    continue;

                String[] adEvents = ad.getEvents();
                // An ad with no event list, or a call with a null event name, never matches; names
                // compare ignoring case, so a listed "Foo" matches event "foo".
                if(adEvents != null  &&  eventName != null)
                {
                    for(String adEvent : adEvents)
                    {
                        if(!TextUtils.isEmpty(adEvent) &&
                                adEvent.compareToIgnoreCase(eventName) == 0)
                        {
                            currentAd = ad;
                            break;
                        }
                    }

                    // The inner break only leaves the event loop; this one stops the outer loop at
                    // the first matching ad.
                    if(currentAd != null)
                        break;
                }
            } // for ads available for the screen
        }

        return currentAd;
    } // getNextFullScreenAd


    @SuppressWarnings({ "NewApi", "deprecation" }) private void displayNextFullScreenAd(String eventName, String eventID)
    {
        mCurrentFullScreenAd = getNextFullScreenAd(eventName);
        // Besides repeating the null-image test, this rejects an image whose path is empty.
        if(mCurrentFullScreenAd == null  ||
           mCurrentFullScreenAd.getFullScreenImage() == null  ||
           TextUtils.isEmpty(mCurrentFullScreenAd.getFullScreenImage().path))
        {
            Logger.d("ADS", String.format("No full screen ad currently available for event [%s].", eventName));
        }
        else
        {
            // Timestamps are updated and the view is reported before the dialog is built, so they
            // stand even if the URL lookup throws below and the ad is skipped.
            mCurrentFullScreenAd.setLastShowTimestamp(System.currentTimeMillis());
            // Reports the event name with no destination or position, unlike the banner reports.
            AdManager.Instance.reportAdActivity(mCurrentFullScreenAd.getId(), AdAction.View, eventName, null, null);

            setAdNextShowTime(mCurrentFullScreenAd); // ensure we can respect ad show frequency

            // attempt to display the ad
            try
            {
                // Maps the image path to a density-specific URL; an IOException here means no
                // dialog is shown.
                String adImageUrl = ImageManager.Instance.getDensitySpecUrl(mCurrentFullScreenAd.getFullScreenImage().path);
                AdFullScreenDialog ad = new AdFullScreenDialog(mActivity, adImageUrl, mCurrentFullScreenAd.getId(), eventName);
                ad.show();
            }
            catch(IOException e)
            {
                // non-fatal, we'll just skip the ad
            }
        } // else
    } // displayNextFullScreenAd


    private void setAdNextShowTime(Ad ad)
    {
        if(ad != null)
        {
            long freqMS = 0;
            // Frequency is a string of whole minutes: "15" gives 15 × 60000 = 900000 ms, while an
            // empty or unparsable value leaves 0, making the ad eligible again at once.
            if(TextUtils.isEmpty(ad.getFrequency()) == false)
            {
                try
                {
                    final int minute = 60 * 1000;
                    int frequencyMinutes = Integer.parseInt(ad.getFrequency());
                    // Casting to long before multiplying keeps large minute counts from
                    // overflowing int.
                    freqMS = (long)frequencyMinutes * minute;
                }
                catch(NumberFormatException e) { }
            }

            ad.setNextShowTimestamp(System.currentTimeMillis() + freqMS);
            AdManager.Instance.saveAd(ad);
        }
    }

    private Comparator<Ad> getComparator()
    {
        return new Comparator<Ad>()
        {
            @Override
            public int compare(Ad o1, Ad o2)
            {
                // Returns the sign of the long difference rather than casting it, which could flip
                // or lose the sign in int; older last-show times sort first.
                long order = o1.getLastShowTimestamp()- o2.getLastShowTimestamp();
                return order < 0 ? -1 : (order > 0 ? 1 : 0);
            }
        };
    }


//------------------------------------------------------------------------------------------------------
//   AdHandler
//------------------------------------------------------------------------------------------------------
    private class AdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A full-screen message needs a non-empty stored list and an event name in its bundle;
            // otherwise nothing is shown and nothing is re-posted.
            switch(msg.what)
            {
                case DISPLAY_FULL_SCREEN_AD_MSG_CODE:
                    if(mFullScreenAds == null  ||  mFullScreenAds.isEmpty())
                        Logger.d("ADS", "Available fulls screen ad list is empty - cannot display a full screen ad.");
                    else
                    {
                        Bundle b = msg.getData();
                        if(b == null  ||  TextUtils.isEmpty(b.getString("EventName")))
                            Logger.e("ADS", "Error - event name is not available to determine next Full Screen Ad.");
                        else
                            displayNextFullScreenAd(b.getString("EventName"), b.getString("EventID"));
                    }
                    break;

                case AD_ROTATION_MSG_CODE:
                // Unknown codes fall into banner rotation. With an empty list the banner is
                // removed and the current ad cleared without re-posting, so rotation stops until a
                // delivery with ads restarts it through startBannerRotation; otherwise
                // displayNextAdBanner schedules the next rotation itself.
                default:
                    if(mBannerAds == null  ||  mBannerAds.isEmpty())
                    {
                        Logger.d("ADS", "Available ad banner list is empty. Stopping banner rotation.");
                        removeBannerFragment();
                        mCurrentBannerAd = null;
                    }
                    else
                        displayNextAdBanner();
                    break;
            } // switch

            super.handleMessage(msg);
        }

    }


}
