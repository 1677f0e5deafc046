/*
 * Runs the app's splash screen: it shows a logo and an ad, initializes the application, checks for
 * app updates, and then runs a queue of blocking startup tasks on a background thread before
 * routing to the sports selection, sign-in or main activity. The screen is left only when two
 * things are true: the startup queue has finished (mInitializationComplete) and a minimum display
 * timer has expired (mMinDisplayTimerComplete). Whichever of the two finishes second calls
 * advancePostLoad. A failure in the queue becomes a RunTaskError and ends in criticalExit's
 * dialog, which finishes the activity. When the app is opened from a push notification or a deep
 * link after startup has already completed, the splash is skipped and onStart handles the intent
 * directly, either from push JSON extras or through a Branch session.
 */
package com.melvoto.android.core.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AppManager;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.app.AppUpdateInfo;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.utils.UIHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ad listener to GlobalAdManager.bindAd in onCreate; its onAdLoad callback
 * does nothing.
 */
public class StartupActivity extends AppCompatActivity implements AdLoadedListenrer{

    private RelativeLayout mainLayout;
    private ImageView logo;
    private CustomTextView caption;

    /**
     * Set in onDestroy and checked by advancePostLoad and criticalExit, so a destroyed activity
     * never navigates or shows a dialog when a delayed timer or AsyncTask callback arrives late.
     */
    private boolean mDestroyed;
    /**
     * Set by startupComplete when every queued task ran without throwing. Both this flag and
     * mMinDisplayTimerComplete are written on the main thread (onPostExecute and a Handler
     * runnable), so the check of the other flag cannot interleave and advancePostLoad is reached
     * once the second flag is set.
     */
    private boolean mInitializationComplete;
    /**
     * Set when the Handler runnable posted by launchStartupTasks fires, that is, once the
     * remaining minimum splash time has elapsed.
     */
    private boolean mMinDisplayTimerComplete;
    private UIHelper uiHelper;
    /**
     * Loaded lazily by initConfig from a raw JSON resource. It must be non-null before
     * createStartupQueue (isCategoriesSportConfig) and applyRemoteImage (getBgColor) run.
     */
    private StartupActivityConfig mConfig;

    /**
     * Built by createStartupQueue and handed to processStartupQueue, which copies it into an array
     * for StartupAsyncTask; nothing else reads it afterwards.
     */
    private ArrayList<Runnable> mStartupQueue;
    /**
     * Set only inside loadCategories' response listener, on the background queue thread, and read
     * later by advancePostLoad on the main thread to decide whether to open
     * SportsSelectionActivity.
     */
    private boolean mCategoryChanged;
    private int[] mServerImagesArray;
    /**
     * Used as a set of the ids from mServerImagesArray; the value is always true. containsKey(1)
     * gates the startup-screen image logic and containsKey(2) gates the sign-in-screen image
     * refresh, and duplicate ids in the resource collapse to one entry.
     */
    private Map<Integer,Boolean> mapOfScreenImageIds;

    private LinearLayout adLayout;

    /**
     * Timing example with the defaults: the init runnable fires 1000 ms after onStart and computes
     * displayEndTime as now + (2000 - 1000). The earliest exit is therefore about 2000 ms after
     * onStart, or later if the update check or the queue takes longer.
     */
    private long INIT_DELAY_TIME = 1000; // delay initialization a bit
    /**
     * Not final: setupLoadAnimation raises it to 3000, and onStart's delayed runnable reads it
     * when it computes displayEndTime.
     */
    private long MIN_DISPLAY_TIME = 2000;// 2 seconds - min time for splash screen to be displayed, if no other server loading completes
    /** Deep link constants */
    private final String HOPSCOTCH_DEEPLINK_DATA = "hopscotch_data";
    private final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
    private final String PUSH_WOOSH_DATA_NODE = "u";

    /**
     * True for a normal cold launch. onCreate sets it to false when the intent is a push or deep
     * link and the application already reports startup complete; onStart then handles the intent
     * without showing the splash.
     */
    private boolean mSplash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads mConfig first because the splash path and the later startup tasks read it.
        initConfig();

        mServerImagesArray= getResources().getIntArray(R.array.array_remote_images_screens);

        mapOfScreenImageIds = new HashMap<Integer, Boolean>();
        // The resource array is iterated only when present, so a missing or empty array leaves the
        // map empty and every containsKey check below fails.
        if(mServerImagesArray!=null ) {
            for (int id : mServerImagesArray) {
                mapOfScreenImageIds.put(id,true);
            }
        }

        Intent activityIntent = this.getIntent();
        // The splash is skipped only when both conditions hold. A push or deep link on a cold
        // start (isStartupComplete false) still shows the splash, and advancePostLoad handles the
        // push intent after startup.
        if (activityIntent != null && (launchedFromPushNotification(activityIntent) || launchedFromDeepLink(activityIntent))
                && CoreApplication.getInstance().isStartupComplete()) {
            mSplash = false;
        }

        if (mSplash) {
            setContentView(R.layout.activity_startup);

            adLayout = (LinearLayout)findViewById(R.id.adParentLayout);

            // Each splash creation clears the RunOnce marker for the interstitial ad.
            RunOnce.InterStitialAdShown.resetHasRun();
            // Behind config flag 2014, the logo view is filled from an asset image of type
            // "Loading_Landing_Image", cached in memory and on disk.
            if (Config.Instance.getConfigBoolVal(2014)) {
                final String imagePath = AssetsManager.getInstance().getAnAssetImageByType("Loading_Landing_Image");
                if (imagePath != null) {
                    String imageURL = null;

                    try {
                        // On IOException imageURL stays null and displayImage is still called with
                        // that null URL.
                        imageURL = ImageManager.Instance.getDensitySpecUrl(imagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
                    ImageLoader.getInstance().displayImage(imageURL, (ImageView) findViewById(R.id.logo), options);
                }
            }

            // Binds ad slot 10 into adLayout with this activity as the load listener; this happens
            // only on the splash path, where the layout exists.
            GlobalAdManager.INSTANCE.bindAd(10,this,adLayout,null,null,this);
        }
    }

    /**
     * Creates mConfig only once, so repeated calls keep the first loaded instance.
     */
    private void initConfig() {
        if(mConfig==null)
            mConfig = (StartupActivityConfig) ConfigLoader.getConfigObject(CoreApplication.getInstance(),
                    R.raw.activity_startup_config, StartupActivityConfig.class);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (mSplash) {
            // postAtTime uses the uptimeMillis clock, so this runnable runs on the main thread
            // about INIT_DELAY_TIME (1000 ms) after onStart.
            new Handler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Subtracting INIT_DELAY_TIME accounts for the delay already spent waiting for
                    // this runnable. With 2000 and 1000 the splash must stay 1000 ms more, giving
                    // about 2000 ms in total.
                    long displayEndTime = (SystemClock.uptimeMillis() + (MIN_DISPLAY_TIME - INIT_DELAY_TIME));
                    CoreApplication.getInstance().initialize(); // we have to do this here instead of in the application instance because
                    // we need to make sure our intent has been initialized before calling this
                    if (CoreApplication.getInstance().isInitialized()) {
                        checkForAppUpdates(displayEndTime);
                    } else {
                        // unable to initialize - inform the user and exit
                        criticalExit(R.string.startup_error_title, CoreApplication.getInstance().getInitError());
                    }

                }
            }, SystemClock.uptimeMillis() + INIT_DELAY_TIME);
        } else {
            // Non-splash path: there is no layout or timer here. A deep link goes to Branch when
            // config flag 1019 is on (the Branch callback then finishes the activity), or the
            // activity finishes at once; a push intent is handled and the activity finishes
            // whether or not handling succeeded.
            Intent activityIntent = this.getIntent();
            if (activityIntent != null) {
                if (launchedFromDeepLink(activityIntent)) {
                    if(Config.Instance.getConfigBoolVal(1019))
                        initializeBranchIOSession();
                    else
                        finish();
                } else if (launchedFromPushNotification(activityIntent)) {
                    handlePushIntent(activityIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Replacing the stored intent lets later getIntent calls, such as the push check in
     * advancePostLoad or Branch's getData, see the newest launch intent.
     */
    @Override public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Runs the update lookup in an AsyncTask. Every outcome either shows the update dialog or
     * calls launchStartupTasks, except where the dialog's choice finishes the activity.
     */
    private void checkForAppUpdates(final long displayEndTime) {
        /** Check for app updates then launch startup tasks once the check is complete */
        new AsyncTask<Void, Void, Boolean>() {
            int versionCode = 0;
            @Override
            protected void onPreExecute() {
                // get version
                try {
                    // Runs on the main thread before the background work. If the lookup fails,
                    // versionCode stays 0 and is still passed to loadUpgradeInfo.
                    versionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
                } catch(Exception e) {
                    Logger.e("Error - unable to check for updates - exception while determining app version code!");
                    Logger.logException(e);
                }
            }

            @Override
            protected Boolean doInBackground(Void... runQueue) {
                // Config flag 67 turns the check off and goes straight to the startup tasks.
                if(Config.Instance.getConfigBoolVal(67)) {
                    Logger.d("****** WARNING: Checking for updates has been disabled for this app *****");
                    return false;
                }

                boolean haveUpdate = false;
                try {
                    AppManager.Instance.loadUpgradeInfo(versionCode);
                    // A mandatory update always wins. An optional update counts only if
                    // shouldShowOptionalUpdate allows it now, and any exception is logged and
                    // treated as no update.
                    if(AppManager.Instance.hasMandatoryUpdate()) {
                        Logger.d("App has a pending mandatory update!");
                        //NOTE: Only prompt for optional updates if there is no mandatory update
                        haveUpdate = true;
                    } else {
                        Logger.d("App does not have a mandatory update available.");
                        if(AppManager.Instance.hasOptionalUpdate()) {
                            if(AppManager.Instance.shouldShowOptionalUpdate()) {
                                Logger.d("App has a pending optional update - prompting now!");
                                haveUpdate = true;
                            } else {
                                Logger.d("App has a pending optional update - not prompting now.");
                            }
                        } else {
                            Logger.d("App does not have an optional update available.");
                        }
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                    Logger.e("Exception while checking for app updates!");
                }
                return haveUpdate;
            }

            @Override
            protected void onPostExecute(Boolean haveUpdate) {
                // Called on the main thread, so the dialog or launchStartupTasks can touch views
                // directly.
                if(haveUpdate) {
                    // prompt for update
                    try {
                        showUpdatePrompt(displayEndTime);
                    } catch(Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    // No update? Launch startup tasks
                    launchStartupTasks(displayEndTime);
                }
            }

            private void showUpdatePrompt(final long displayEndTime) {
                // Asked again on the main thread to pick which info object drives the dialog text,
                // buttons and URL.
                final boolean mandatoryUpdate = AppManager.Instance.hasMandatoryUpdate();
                final AppUpdateInfo info = mandatoryUpdate ?
                        AppManager.Instance.getMandatoryUpdate() : AppManager.Instance.getOptionalUpdate();

                // Missing info is treated as no update, so the splash continues normally.
                if(info == null) {
                    Logger.e("Error - Update info is null!");
                    // continue without an update
                    launchStartupTasks(displayEndTime);
                } else {
                    String title = getString(
                            mandatoryUpdate ? R.string.mandatory_update_title : R.string.optional_update_title);
                    String msg = null;
                    // An empty server message falls back to the default string for the update
                    // kind; a non-empty one is shown as is.
                    if(TextUtils.isEmpty(info.getUpgradeMessage())) {
                        msg = mandatoryUpdate ? getString(R.string.mandatory_update_default_msg) :
                                getString(R.string.optional_update_default_msg);
                    } else {
                        msg = info.getUpgradeMessage();
                    }
                    String positiveButtonText = getString(mandatoryUpdate ?
                            R.string.mandatory_update_positive_button_text : R.string.optional_update_positive_button_text);
                    String negativeButtonText = getString(mandatoryUpdate ?
                            R.string.mandatory_update_negative_button_text : R.string.optional_update_negative_button_text);
                    ErrorDialog errorDlg = new ErrorDialog(StartupActivity.this, new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            // Positive button: opens the update URL. After a mandatory update the
                            // activity always finishes. After an optional one it finishes only if
                            // the URL launched; otherwise startup continues.
                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                // launch update url
                                boolean doKillApp = info != null
                                        && info.getUpdateType() == AppUpdateInfo.UpdateType.MANDATORY;
                                String updateUrl = info == null ? null : info.getUpgradeUrl();

                                // If we have a mandatory update and an optional update that has a higher version code - use
                                // the update url from the optional update
                                if(doKillApp && AppManager.Instance.hasOptionalUpdate()) {
                                    AppUpdateInfo optionalUpdateInfo = AppManager.Instance.getOptionalUpdate();
                                    if(optionalUpdateInfo != null && info != null &&
                                            (optionalUpdateInfo.getVersionCode() > info.getVersionCode())) {
                                        updateUrl = optionalUpdateInfo.getUpgradeUrl();
                                    }
                                }
                                boolean success = launchAppUpdate(updateUrl);
                                if(!success) {
                                    // failed to update!
                                    Toast.makeText(StartupActivity.this,
                                            R.string.update_failed_msg, Toast.LENGTH_LONG).show();
                                }
                                // Outcome table: failure on an optional update continues startup;
                                // success on an optional update, or any result on a mandatory
                                // update, finishes the activity.
                                if(!success && !doKillApp) {
                                    // Continue
                                    launchStartupTasks(displayEndTime);
                                } else {
                                    finish();
                                }
                            } else {
                                // Negative clicked
                                boolean doKillApp = mandatoryUpdate;
                                if(doKillApp) {
                                    // finish
                                    finish();
                                } else {
                                    // continue
                                    launchStartupTasks(displayEndTime);
                                }

                            }
                        }
                    });
                    errorDlg.setValues(title, msg, positiveButtonText, negativeButtonText);
                    errorDlg.show();
                }
            }
        }.execute();
    }

    /**
     * Returns true only if an ACTION_VIEW activity was started. An empty URL is replaced by the
     * Google Play details page for this package name.
     */
    private boolean launchAppUpdate(String updateUrl) {
        boolean success = true;
        try {
            if(TextUtils.isEmpty(updateUrl))  {
                // Use default google play URL
                updateUrl = String.format("https://play.google.com/store/apps/details?id=%s",
                        this.getPackageName());
                Logger.e(String.format("No update url found. Directing to google play store:%s", updateUrl));
            }
            try {
                Logger.d(String.format("Launching update url:%s", updateUrl));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                // ActivityNotFoundException (no app can view the URI) is handled separately from
                // other exceptions, but both make the method return false.
                this.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                // Unable to view content
                Logger.e(String.format("Error: Unable to launch update url:%s",
                        updateUrl));
                success = false;
            }
        } catch(Exception e) {
            Logger.logException(e);
            success = false;
        }

        return success;
    }

    /**
     * Runs on the main thread after the update check has passed. It prepares the splash visuals,
     * starts the background queue, and arms the minimum-display timer; the queue and the timer
     * then race to call advancePostLoad.
     */
    private void launchStartupTasks(final long displayEndTime) {
        // Crashlytics is registered with Fabric only when config flag 2010 is on.
        if (Config.Instance.getConfigBoolVal(2010)) {
            // Crashlytics - initialize
            io.fabric.sdk.android.Fabric.with(StartupActivity.this, new Crashlytics());
        }

        applyRemoteImage();
        setupLoadAnimation();

        // once we're initialized, let's do some initialization
        mStartupQueue = createStartupQueue();

        // schedule the processing of the startup queue
        processStartupQueue(mStartupQueue);

        //once we have completed our work, we want to ensure we wait for some minimum time before displaying the screen
        // to show the app logo more (less jarring - more professional). If work completes earlier, we look at how long
        // our min display time is, and adjust our run time based on when our minimum display time is up.
        // If work completes later, then we continue on to the next screen immediately.
        long runtime = displayEndTime - SystemClock.uptimeMillis();
        // Waits at least 100 ms. If the update check and prompt ran past displayEndTime by 500 ms,
        // runtime is -500, which becomes 100. If 700 ms remain, the timer fires 700 ms from now.
        runtime = SystemClock.uptimeMillis() + ((runtime > 100) ? runtime : 100);
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // If the queue has not finished yet, startupComplete sees this flag later and
                // advances at that point.
                mMinDisplayTimerComplete = true;
                if (mInitializationComplete) {
                    advancePostLoad();
                }
            }
        }, runtime);
    }

    /**
     * Shows locally stored images for screen id 1. Stored image 3 becomes the layout background;
     * if it is missing, stored image 4 becomes the logo and the layout takes mConfig's background
     * color. Any exception leaves the layout's default look.
     */
    private void applyRemoteImage(){
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        logo = (ImageView) findViewById(R.id.logo);
        // Only apps whose image-screen resource lists id 1 read stored images here.
        if(mapOfScreenImageIds.containsKey(1)){
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                byte[] imageBg = ImageManager.Instance.getImageFromDB(this, 3, uri, contentResolver);
                if (imageBg != null) {
                    // decodeByteArray may return null for bytes it cannot decode, in which case
                    // the drawable has no bitmap.
                    Bitmap b = BitmapFactory.decodeByteArray(imageBg, 0, imageBg.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                    mainLayout.setBackgroundDrawable(bitmapDrawable);
                }
                else {
                    byte[] imageLogo = ImageManager.Instance.getImageFromDB(this, 4, uri, contentResolver);
                    if (imageLogo != null) {
                        Bitmap b = BitmapFactory.decodeByteArray(imageLogo, 0, imageLogo.length);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                        logo.setBackgroundDrawable(bitmapDrawable);
                        mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Creates a UIHelper, styles the main layout with it, and then, for screen id 1, places stored
     * image bytes from the provider as the background or the logo, with mConfig's color behind the
     * logo.
     */
    private void applyStyles(){

        uiHelper = new UIHelper(this);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        uiHelper.setStyle(mainLayout);

        logo = (ImageView) findViewById(R.id.logo);
        if(mapOfScreenImageIds.containsKey(1)){
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                byte[] imageBg = ImageManager.Instance.getImageFromDB(this, 3, uri, contentResolver);
                if (imageBg != null) {
                    Bitmap b = BitmapFactory.decodeByteArray(imageBg, 0, imageBg.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                    mainLayout.setBackgroundDrawable(bitmapDrawable);
                }
                else {
                    byte[] imageLogo = ImageManager.Instance.getImageFromDB(this, 3, uri, contentResolver);
                    if (imageLogo != null) {
                        Bitmap b = BitmapFactory.decodeByteArray(imageLogo, 0, imageLogo.length);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                        logo.setBackgroundDrawable(bitmapDrawable);
                        mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            }catch (Exception e){

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();
        // Marks the activity so pending Handler or AsyncTask callbacks skip navigation and
        // dialogs.
        mDestroyed = true;
    }


    /**
     * Behind config flag 59 and on API levels above 16, this fades in the logo and sets the
     * minimum display time to 3000 ms.
     */
    private void setupLoadAnimation() {
        if(Config.Instance.getConfigBoolVal(59)) {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            if (Build.VERSION.SDK_INT > 16 && logo != null) {

                /** Extend minimum display time for startup animation */
                MIN_DISPLAY_TIME = 3000; // 3 seconds

                // fade in content, AFTER it is built
                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                logo.startAnimation(anim1);
            }
        }
    }



    /**
     * Builds the ordered list of blocking tasks that StartupAsyncTask runs on one background
     * thread. Later tasks assume earlier ones succeeded, and any task that throws stops the rest.
     * Conditions on flags, image ids and login state are read now, when the queue is built, not
     * when each task runs.
     */
    private ArrayList<Runnable> createStartupQueue() {
        ArrayList<Runnable> runQueue = new ArrayList<Runnable>();

        // Order is important here - Basic requirement is to retrieve background info from server
        // No other action proceeds until the background information is retrieved and processed.
        runQueue.add(new Runnable() {
            @Override
            public void run() {
                // Retry delays in milliseconds: one attempt, then up to three more after sleeping
                // 100, 3000 and 5000 ms, so at most 8100 ms of sleeping and four attempts in
                // total.
                final int[] tries = { 100, 3000, 5000 };
                boolean success = ServerManager.Instance.loadBackground();
                if (!success) {
                    for (int i = 0; i < tries.length; ++i) {
                        try {
                            Logger.e(String.format("Error loading server configuration parameters. Will retry after %d ms...", tries[i]));
                            Thread.sleep(tries[i]);
                            success = ServerManager.Instance.loadBackground();
                            if (success) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!success) {
                        // still an error - bubble exception up
                        Logger.e("Error loading server configuration parameters. Failed!");

                        // Error code 3 produces a RuntimeException whose cause is an IOException;
                        // startupError uses that cause to pick the network-error dialog title.
                        // Every other code produces the generic configuration error.
                        if(ServerManager.Instance.getErrorCode() == 3) {
                            // Bubble "Network Error" up
                            throw new RuntimeException(
                                    StartupActivity.this.getString(R.string.startup_network_error), new IOException());
                        } else {
                            throw new RuntimeException(
                                    StartupActivity.this.getString(R.string.startup_error_load_configuration));
                        }

                    }
                }
            }
        });

        // Screen id 2 refreshes the sign-in screen image (stored record 1) from a remote config
        // file. The image is saved only when the stored version is lower than the remote one. The
        // background URL is checked first; the logo is used only when the background URL is empty.
        if(mapOfScreenImageIds.containsKey(2)) {
            runQueue.add(new Runnable() {
                @Override
                public void run() {
                    SignInLandingActivityConfig signInScreenConfig = (SignInLandingActivityConfig)ServerManager.Instance.loadRemoteConfigFile(
                            "sign_landing_activity_config.json", SignInLandingActivityConfig.class);
                    if(signInScreenConfig!=null) {

                        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                        ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
                        int currentVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this,1,uri,contentResolver);

                        if(!TextUtils.isEmpty(signInScreenConfig.getBgImageUrl())){

                            // Example: stored version 2 and remote background version 3 means the
                            // image is downloaded and saved; stored 3 and remote 3 means nothing
                            // is saved.
                            if (currentVersion < signInScreenConfig.getBgImageVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, signInScreenConfig, 1);
                            }
                        }
                        else if(!TextUtils.isEmpty(signInScreenConfig.getLogoUrl())){

                            if (currentVersion < signInScreenConfig.getLogoVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, signInScreenConfig, 1);
                            }

                        }
                    }
                }
            });

        }

        // Screen id 1 refreshes the startup screen image from startup_activity_config.json.
        // Background and logo versions are read from stored records 3 and 4, and a newer remote
        // version triggers a save.
        if(mapOfScreenImageIds.containsKey(1)){
            // get config
            runQueue.add(new Runnable() {
                @Override
                public void run() {
                    StartupActivityConfig startupActivityConfig = (StartupActivityConfig)ServerManager.Instance.loadRemoteConfigFile(
                            "startup_activity_config.json", StartupActivityConfig.class);

                    if(startupActivityConfig!=null){
                        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                        ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

                        if(!TextUtils.isEmpty(startupActivityConfig.getBgImageUrl())){
                            int currentVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this,3,uri,contentResolver);
                            if (currentVersion < startupActivityConfig.getBgImageVersion())
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, startupActivityConfig, 3);
                        }
                        else if(!TextUtils.isEmpty(startupActivityConfig.getLogoUrl())){
                            int currentVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this,4,uri,contentResolver);
                            if (currentVersion < startupActivityConfig.getLogoVersion())
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, startupActivityConfig, 3);
                        }
                    }
                }
            });
        }

        runQueue.add(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Config flag 1000 adds an anonymous login when the login state is 0. The task blocks on a
        // latch until the callback fires; await has no timeout, so the queue waits as long as the
        // callback takes.
        if(Config.Instance.getConfigBoolVal(1000)) {
            runQueue.add(new Runnable() {
                @Override
                public void run() {
                    int loginState = AuthManager.Instance.getLoginState();
                    if (loginState == 0) {
                        Logger.d("Trying to Log the user in anonymously...");
                        // login anonymously
                        final CountDownLatch latch = new CountDownLatch(1);
                        // A one-element array lets the anonymous listener record failure; the
                        // latch's countDown/await orders this write before the read below.
                        final boolean[] loginFailed = {false};
                        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
                            @Override
                            public void onOperationComplete(int resultCode, String resultDescription) {
                                // Any non-zero result code counts as failure and aborts the rest
                                // of the startup queue with a user-visible error.
                                if (resultCode != 0) {
                                    loginFailed[0] = true;
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            throw new RuntimeException(StartupActivity.this.getString(R.string.anonymous_login_failed));
                        }
                        if (loginFailed[0]) {
                            throw new RuntimeException(StartupActivity.this.getString(R.string.anonymous_login_failed));
                        }
                    }
                    else {
                        Logger.d("User is currently logged in.");
                    }
                }
            });
        }

        // Categories are loaded only when the startup config enables them. A false result, meaning
        // no categories from the server and none stored, aborts startup with the categories error.
        if(mConfig.isCategoriesSportConfig()){
            // set the global categories, in case the user hasn't set their favorites yet
            runQueue.add(new Runnable() {
                @Override
                public void run() {
                    if(loadCategories()==false)
                        throw new RuntimeException(StartupActivity.this.getString(R.string.get_categories_failed));
                }
            });
        }

        // The login state is read while building the queue, before the anonymous-login task has
        // run. On a first launch with state 0, assets are therefore not loaded in this pass even
        // if that login later succeeds.
        if (Config.Instance.getConfigBoolVal(2014) && AuthManager.Instance.getLoginState() != 0) {
            runQueue.add(new Runnable() {
                @Override
                public void run() {
                    loadAssets();
                }
            });
        }

        return runQueue;
    }

   /**
    * Blocks the background queue thread until SportSelectionManager reports through one of its two
    * listeners. It returns false only when neither the server response nor the local database has
    * any categories.
    */
   private  boolean loadCategories() {

       // Starts true and is cleared by whichever listener fires. With a latch count of 1, the
       // first countDown releases await, and a second call would have no effect.
       final boolean[] load = {true};
       final CountDownLatch mSportsGetLatch = new CountDownLatch(1);
       OperationListener opListener =  new OperationListener() {
           @Override
           public void onOperationComplete(int errorCode, String errorMessage) {
               // Used as an error or completion path with no response body: success depends only
               // on whether categories are already stored in the database.
               if (SportSelectionManager.Instance.getAllSportsCategoriesFromDb() != null && SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size() != 0) {
                   SportSelectionManager.Instance.setPushNotificationTags();
               }
               else{
                       load[0] = false;
               }
               mSportsGetLatch.countDown();


           }
       };

       Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {
           @Override
           public void onResponse(CategoryData response) {
               if (response != null && response.getCategories()!=null ) {
                   // The change flag is raised only when the user already has a saved sorted-id
                   // string and the new categories differ from it, so a first install with no
                   // saved order does not open sports selection.
                   if (!TextUtils.isEmpty(SportSelectionManager.Instance.getSavedSortedIdString()) && SportSelectionManager.Instance.isCategoriesChanged(response.getCategories())){
                       mCategoryChanged = true;
                   }
                   // A valid response is saved to the database, its ids are turned into the id
                   // string, and push tags are set, in that order, so the tags come from the saved
                   // categories.
                   SportSelectionManager.Instance.saveSportsToDb(response.getCategories());
                   SportSelectionManager.Instance.generateSportsIdsString(response.getCategories());
                   SportSelectionManager.Instance.setPushNotificationTags();
               }
               else
               {
                   if (SportSelectionManager.Instance.getAllSportsCategoriesFromDb() != null && SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size() != 0) {
                       SportSelectionManager.Instance.setPushNotificationTags();
                   }
                   else{
                       load[0] = false;
                   }
               }

               mSportsGetLatch.countDown();


           }
       };

       SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);

       try {
           // Interruption becomes the same RuntimeException as a failed load, so the startup queue
           // stops with the categories error.
           mSportsGetLatch.await();
       } catch (Exception e) {
           e.printStackTrace();
           throw new RuntimeException(StartupActivity.this.getString(R.string.get_categories_failed));
       }

       return load[0];

   }

    /**
     * Blocks until getAssetsFromApi calls back. The error code is ignored and an interrupted wait
     * just returns, so asset failures never stop startup.
     */
    private void loadAssets() {
        final CountDownLatch assetsGetLatch  = new CountDownLatch(1);
        AssetsManager.getInstance().getAssetsFromApi(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMessage) {
                assetsGetLatch.countDown();
            }
        });
        try {
            assetsGetLatch.await();
        } catch (Exception e) {
        }

    }

    /**
     * Holds the failing task and what it threw. StartupAsyncTask returns it to the main thread,
     * where startupError turns it into a dialog.
     */
    private class RunTaskError {
        Runnable errorRunnable;
        Throwable error; // runtime exception thrown

    }

    /**
     * Copies the list into an array because AsyncTask.execute takes varargs.
     */
    private void processStartupQueue(ArrayList<Runnable> queue) {
        Runnable[] runAll = new Runnable[queue.size()];
        queue.toArray(runAll);

        new StartupAsyncTask().execute(runAll);
    }


    /**
     * Runs the queued tasks in order on its worker thread. The first Throwable ends the loop and
     * the later tasks never run. Any Throwable counts, including Errors, not just
     * RuntimeException.
     */
    private class StartupAsyncTask extends AsyncTask<Runnable, Void, RunTaskError> {

        @Override
        protected RunTaskError doInBackground(Runnable... runQueue) {
            // time to call the runnable runQueue
            Thread.currentThread().setName("StartupAsyncTask");

            RunTaskError returnValue = null;
            for(Runnable task : runQueue) {
                // Reset for each task so a null result means every task completed.
                returnValue = null;
                try {
                    task.run();
                } catch (Throwable t) {
                    // exit early
                    returnValue = new RunTaskError();
                    returnValue.errorRunnable = task;
                    returnValue.error = t;
                    break;
                }
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(RunTaskError result) {
            // Runs on the main thread: null means success and moves on to the display-timer check,
            // and otherwise the error dialog is shown.
            if (result == null) {
                startupComplete();
            }
            else {
                startupError(result);
            }
        }
    }

    @Override
    public void onAdLoad(PublisherAdView mAdView) {

    }



    /**
     * Main-thread half of the rendezvous. If the minimum display timer already fired, it advances
     * now; otherwise the timer runnable will call advancePostLoad when it fires.
     */
    private void startupComplete() {

        mInitializationComplete = true;
        if (mMinDisplayTimerComplete) {
            // we just completed our work to load images, etc. AND our minimum display time for this
            // screen has been met. Time to move on.
            advancePostLoad();
        }
    }

    /**
     * The exception message becomes the dialog text, with criticalExit supplying a default when it
     * is empty. An IOException cause, as set by the background-load task, switches the dialog to
     * the network-error title.
     */
    private void startupError(RunTaskError result) {
        int titleResId = R.string.startup_error_title;

        String msg = result.error.getMessage();
        Throwable cause = result.error.getCause();

        if(cause != null && cause instanceof IOException) {
            // this was a network error
            titleResId = R.string.startup_network_error_title;
        }

        // Inform the user and exit
        criticalExit(titleResId, msg);

        result.error.printStackTrace();
    }

    /**
     * Navigates away from the splash exactly when both startup conditions are met. The guard drops
     * the call if the activity is finishing or destroyed by then.
     */
    private void advancePostLoad() {
        if (!isFinishing() && !mDestroyed) {

            // Analytics - Record Event - Landing Page
            if(Config.Instance.getConfigBoolVal(1010)) {
                // Record the new stats
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_LOADING);
                AnalyticsManager.Instance.trackAnalyticsScreenView("Loading",StartupActivity.this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Loading",StartupActivity.this);
            }

            // Marks startup done app-wide; onCreate checks this so later push or deep-link
            // launches skip the splash.
            CoreApplication.getInstance().setStartupComplete(true);

            Intent activityIntent = this.getIntent();
            // The activity finishes here only if the push deep link was actually launched. A push
            // whose JSON cannot be handled falls through to normal routing.
            if (activityIntent != null && launchedFromPushNotification(activityIntent)
                    && handlePushIntent(activityIntent)) {
                finish();
            } else {
                // Routing order: sports selection when favourite sports are supported, categories
                // changed and the login state is non-zero; else sign-in landing when config flag
                // 1000 is off and the login state is 0; else the application's main activity.
                if(BaseApplication.theInstance().isFavouriteSportSupported() && mCategoryChanged && AuthManager.Instance.getLoginState() != 0 ){
                    Intent mainIntent = new Intent(StartupActivity.this, SportsSelectionActivity.class);
                    startActivity(mainIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(StartupActivity.this);
                }
                else if(!Config.Instance.getConfigBoolVal(1000) && AuthManager.Instance.getLoginState() == 0) {
                    Intent mainIntent = new Intent(StartupActivity.this, SignInLandingActivity.class);
                    startActivity(mainIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(StartupActivity.this);
                    overridePendingTransition(0,0);
                }
                else
                {
                    Intent mainIntent = new Intent(StartupActivity.this, CoreApplication.getInstance().getMainActivity());
                    startActivity(mainIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(StartupActivity.this);
                }

                // With config flag 1019 on, finishing is left to the Branch init callback, so a
                // deep link can be launched on top of the activity started above.
                if(Config.Instance.getConfigBoolVal(1019)) {
                    initializeBranchIOSession();
                } else {
                    finish(); // done with this activity
                }
            }
        }
    }

    /**
     * Returns false unless one of the two push providers is active. For the first provider, either
     * deep-link extra or an action equal to the helper's opened action counts; for the second,
     * only the PUSH_RECEIVE_EVENT extra counts.
     */
    private boolean launchedFromPushNotification(Intent launchIntent){
        boolean launchedFromPushNotification = false;
        if (CoreApplication.getInstance().usingUAPush()) {
            PushNotificationHelper helper = CoreApplication.getInstance().getPushNotificationHelper();
            if (launchIntent.hasExtra(HOPSCOTCH_DEEPLINK_DATA) || launchIntent.hasExtra(PUSH_RECEIVE_EVENT) ||
                    helper.getPushNotificationOpenedAction().equals(launchIntent.getAction())) {
                launchedFromPushNotification = true;
            }
        } else if (CoreApplication.getInstance().usingPushWoosh()) {
            launchedFromPushNotification = launchIntent.hasExtra(PUSH_RECEIVE_EVENT);
        }
        return launchedFromPushNotification;
    }

    /**
     * Parses three nested JSON layers: the extra holds a root object, whose "u" member is a string
     * of JSON, whose "hopscotch_data" member is another string of JSON passed to launchDeepLink.
     * Returns true only if the deep-link manager accepted the link, and every error is logged and
     * yields false.
     */
    private boolean handlePushIntent(Intent activityIntent) {
        boolean handled = false;
        // The extra read depends on the active push provider, and null means neither provider is
        // active or the extra is absent.
        String json = getPushNotificationDeepLinkData(activityIntent);
        try {
            Logger.d(String.format("Received Push Intent [%s]", StringHelper.intentToString(activityIntent)));
            if(TextUtils.isEmpty(json)) {
                Logger.d("Error - deep link data is null.");
            } else {
                // parse json and handle deep link
                JSONObject jsonRootObject = new JSONObject(json);
                if(jsonRootObject.has(PUSH_WOOSH_DATA_NODE)) {
                    // getString followed by new JSONObject means the nested node must be a JSON
                    // string; a nested object instead of a string throws JSONException, which is
                    // logged.
                    JSONObject deepLinkObject = new JSONObject(jsonRootObject.getString(PUSH_WOOSH_DATA_NODE));
                    if(deepLinkObject.has("hopscotch_data")) {
                        Logger.d(String.format("Received Push Deeplink JSON [%s]",
                                deepLinkObject.getString("hopscotch_data")));
                        JSONObject dataObject = new JSONObject(deepLinkObject.getString("hopscotch_data"));
                        handled = launchDeepLink(dataObject);
                    } else {
                        Logger.e("Error - Invalid deep link JSON Data from Push Notification.");
                    }
                } else {
                    Logger.e("Error - Invalid Root element in JSON Data from Push Notification.");
                }
            }
        } catch(JSONException e) {
            Logger.e("JSON Error while getting deep link JSON Data from Push Notification.");
            Logger.logException(e);
        } catch(Exception e) {
            Logger.e("Error launching deep link from Push Notification.");
            Logger.logException(e);
        }
        return handled;
    }

    private String getPushNotificationDeepLinkData(Intent intent) {
        String deepLinkData = null; // null if tag does not exist

        if (CoreApplication.getInstance().usingUAPush()) {
            deepLinkData = intent.getStringExtra(HOPSCOTCH_DEEPLINK_DATA);
        } else if(CoreApplication.getInstance().usingPushWoosh()){
            deepLinkData = intent.getStringExtra(PUSH_RECEIVE_EVENT);
        }
        return deepLinkData;
    }

    /**
     * Delegates to IntentUri.launchedByUri, returning false if the wrapper's string form is null.
     */
    private boolean launchedFromDeepLink(Intent launchIntent) {
        // Check to see if android launched the app
        IntentUri intentUri = new IntentUri(launchIntent);

        return intentUri == null || intentUri.toString() == null ? false : intentUri.launchedByUri();
    }

    /**
     * Requires a non-empty "contentType". After that, "contentPath" and the "contentParam" object
     * are mandatory, and if either is missing the JSONException propagates to the caller. Missing
     * "modeldefinitionId" or "id" default to 0.
     */
    private boolean launchDeepLink(JSONObject dataObject) throws JSONException {
        boolean launched = false;

        // Check for valid content type
        if (dataObject.has("contentType")) {
            String type = dataObject.getString("contentType");
            if (TextUtils.isEmpty(type)) {
                // error
                Logger.e("Error - Invalid deep link - content type is empty.");
            } else {
                String path = dataObject.getString("contentPath");
                JSONObject paramObject = dataObject.getJSONObject("contentParam");
                int modelDefID = paramObject.has("modeldefinitionId") ? paramObject.getInt("modeldefinitionId") : 0;
                int id = paramObject.has("id") ? paramObject.getInt("id") : 0;
                try {
                    // An AppException from the deep-link manager is logged and leaves the result
                    // false; other exceptions propagate to the caller.
                    BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(this, type, path,
                            modelDefID, id);
                    launched = true;
                } catch (AppException appException) {
                    Logger.logException(appException);
                }
            }
        } else {
            Logger.e("Error - Invalid deep link JSON Data - missing content type.");
        }

        return launched;
    }

    /**
     * Starts a Branch session with the launch intent's data URI. The callback always finishes this
     * activity, whether or not a deep link was found or an error occurred. Any exception thrown
     * while starting the session is only logged.
     */
    private void initializeBranchIOSession() {
        try {
            Branch branch = Branch.getInstance();
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // NOTE: Unlike other deep links, we do not read the data from xtras - so handle separately
                    if (error == null) {
                        // The Branch identity is set only after a successful session init and only
                        // for login state 1.
                        setBranchUserInfo();
                        // params are the deep linked params associated with the link that the user clicked before showing up
                        if (referringParams == null) {
                            Logger.d("Successfully initialized BranchIO session. referringParams is null");

                        } else {
                            Logger.d(String.format("Successfully initialized BranchIO session. onInitFinished JSON:%s",
                                    referringParams.toString()));
                            // Handle the deeplink path, if exists
                            if (referringParams.has(HOPSCOTCH_DEEPLINK_DATA)) {
                                try {
                                    JSONObject deepLinkObject = referringParams.getJSONObject(HOPSCOTCH_DEEPLINK_DATA);
                                    if (deepLinkObject == null) {
                                        // error
                                        Logger.d("Error - deep link JSON Object is null.");
                                    } else {
                                        // launch deep link
                                        launchDeepLink(deepLinkObject);
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            } else if(referringParams.has("$deeplink_path")) {
                                // URL content path - contains current native activity path
                                try {
                                    String deepLink = referringParams.getString("$deeplink_path");
                                    if(TextUtils.isEmpty(deepLink)) {
                                        Logger.d("BranchIO deeplink is empty.");
                                    } else {
                                        // A null class means the path is not supported, and the
                                        // session just ends with finish.
                                        Class activityClass = CoreApplication.getInstance().getLaunchActivityFromUriPath(deepLink);
                                        if (activityClass == null) {
                                            // Unable to determine launch activity - unsupported
                                            Logger.d("No activity identified for BranchIO deeplink.");
                                        } else {
                                            try {
                                                launchDeepLinkActivity(activityClass);
                                            } catch (ActivityNotFoundException e) {
                                                Logger.e("Error launching activity for BranchIO deeplink.");
                                                Logger.logException(e);
                                            }

                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            }
                        }
                    } else {
                        Logger.e("Error initializing BranchIO session.");
                        Logger.i(error.getMessage());
                    }

                    // done
                    finish();
                }
            }, this.getIntent().getData(), this);
            Logger.d("Initializing BranchIO session...");
        } catch (Exception e) {
            Logger.e("Exception Initializing BranchIO session.");
            Logger.logException(e);
        }
    }

    /**
     * Failures here are only logged, so a Branch identity error never affects the deep-link
     * handling in the callback.
     */
    private void setBranchUserInfo() {
        try {
            if (AuthManager.Instance.getLoginState() == 1) {
                String userId = AuthManager.Instance.getUserId();
                Branch.getInstance().setIdentity(userId);
                Logger.d("Set user identity for BranchIO: " + userId);
            }
        } catch (Exception e) {
            Logger.d("Exception setting BranchIO User Identity");
        }
    }

    /**
     * Shows a one-way error dialog; any button closes it and finishes the activity. Nothing is
     * shown if the activity is already finishing or destroyed, and an empty message is replaced by
     * the generic unexpected-error text.
     */
    private void criticalExit(int titleResId, String message) {
        if (!isFinishing() && !mDestroyed) {
            ErrorDialog errorDlg = new ErrorDialog(StartupActivity.this, new ErrorDialog.ErrorDialogListener() {

                @Override
                public void onDismissed(com.symenix.android.base.activity.ErrorDialog.ErrorDialogButton buttonClicked) {
                    // finish this activity - sorry it did not work out
                    finish();
                }
            });

            if(TextUtils.isEmpty(message)) {
                // use default
                message = getString(R.string.unexpected_error_msg);
            }
            errorDlg.setValues(titleResId, message);
            errorDlg.show();
        }
    }

    /**
     * Opens the Branch-mapped activity. If the application marks the class as login-gated and the
     * login state is not 1, it opens SignInLandingActivity instead and passes the target intent as
     * the "nextintent" extra with "data" set to 1.
     */
    private void launchDeepLinkActivity(Class activityClass) {
        Intent i = null;
        if(CoreApplication.getInstance().isActivityLoginGated(activityClass) &&
                (1 != AuthManager.Instance.getLoginState())) {
            i = new Intent(this, SignInLandingActivity.class);
            Intent nexintent = new Intent(this, activityClass);
            i.putExtra("nextintent",nexintent);
            i.putExtra("data",1);
        } else {
            i = new Intent(this, activityClass);
        }
        // NEW_TASK together with CLEAR_TASK replaces the whole task with the target activity, so
        // back navigation does not return to the splash.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        TransitionHelper.Instance.activitySlideRightToLeft(StartupActivity.this);
        finish(); // done with this activity
    }
}
