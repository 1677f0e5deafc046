/*
 * Acts as the process-wide application object. The constructor builds the game and score intent
 * action strings from the package name, and onCreate runs initialize, which calls
 * initAppComponents to load Config and bring up logging, networking, the database, auth, images
 * and whichever optional services the config flags switch on. Any failure is recorded in mErr and
 * leaves isInitialized false. Many feature queries and helper getters read Config flags or return
 * manager singletons, so they rely on Config having been loaded. It also maps deep-link URIs or
 * paths to activities, launches the image gallery, caches screen size and density, and uses
 * activity lifecycle callbacks to post and cancel a delayed broadcast that removes an audio
 * floating icon.
 */
package com.melvoto.android.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdMobHelper;
import com.symenix.android.base.interfaces.AerServHelper;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.KeyStoreUtils;
import com.symenix.android.base.util.Logger;
import com.symenix.android.cbslive.CBSLiveLoginManager;
import com.symenix.android.cbslive.tracking.AdobeAnalyticsManager;
import com.symenix.android.cbslive.tracking.ComScoreManager;
import com.symenix.android.push.bll.PushNotificationManager;
import com.symenix.android.uber.UberManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.FacebookPlacesOfInterestActivity;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.MyProfileActivity;
import com.melvoto.android.core.activity.OfferActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.ActivityAdHelper;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.AdMobManager;
import com.melvoto.android.core.bll.AerServManager;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.CollegeStatsManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.bll.DfpManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.NetworkManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

/*
* Application object represents a single instance of Android application which holds the global state 
*/

public class CoreApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks{

    /*
     * Intent action strings, prefixed with the package name of this application.
     */
    public static String GAME_START = null;
    public static String GAME_END = null;
    public static String PERIOD_START = null;
    public static String PERIOD_END = null;
    public static String SCORE_CHANGE = null;

    /**
     * Sentinel for launchImageGallery's galleryPosition; when passed, no selected-position extra
     * is added.
     */
    protected int NO_SELECTION = -1;

    /**
     * Set only after initAppComponents returns without throwing; read through isInitialized.
     */
    private boolean mInitialized = false;

    /**
     * User-facing startup error message chosen by initialize; stays null when initialization
     * succeeds on the first try.
     */
    private String mErr;
    private boolean mStartupComplete = false;
    /**
     * Backs hasBluetoothPromptBeenShown; set to true by bluetoothPromptShown and never reset here.
     */
    private boolean mBoothPromptShown = false;
    /**
     * Density bucket from setupDisplayInfo, from 1 (below mdpi) up to 6; it is 0 until that method
     * runs.
     */
    private int mDisplayDensity = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private GeoHelper mGeoHelper = null;

    private final String mLogTag = "APP";

    /**
     * Starts as an empty data object, so getListenLiveData returns non-null unless a caller stores
     * null.
     */
    private ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();

    /**
     * Fills the static action strings, which stay null until the application object is
     * constructed; each is the package name plus a suffix, so a package com.example gives
     * com.example.GAME_START.
     */
    public CoreApplication(){
        GAME_START = BaseApplication.theInstance().getAppPackageName() + ".GAME_START";
        GAME_END = BaseApplication.theInstance().getAppPackageName() + ".GAME_END";
        PERIOD_START = BaseApplication.theInstance().getAppPackageName() + ".PERIOD_START";
        PERIOD_END = BaseApplication.theInstance().getAppPackageName() + ".PERIOD_END";
        SCORE_CHANGE = BaseApplication.theInstance().getAppPackageName() + ".SCORE_CHANGE";
    }

    public ListenLiveBroadcastData getListenLiveData() {
        return listenLiveData;
    }

    public void setListenLiveData(ListenLiveBroadcastData listenLiveData) {
        this.listenLiveData = listenLiveData;
    }

    /**
     * Null until a caller stores the running service through setAudioService.
     */
    private AudioStreamService audioService;

    public AudioStreamService getAudioService() {
        return audioService;
    }

    public void setAudioService(AudioStreamService audioService) {
        this.audioService = audioService;
    }

    /**
     * Casts the base singleton, so the application object registered with BaseApplication must be
     * a CoreApplication or this throws ClassCastException.
     */
    public static CoreApplication getInstance(){
        return  (CoreApplication)BaseApplication.theInstance();
    }

    @Override
    public void onCreate(){
        // Base class setup runs before the components are initialized.
        super.onCreate();

        //Initialize the application
        initialize();
    }





    @Override
    public String getAppVersionName() {
        // Returns null when the package info lookup throws, because the exception is swallowed.
        String retVal = null;

        try{
            retVal = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch(Exception e){
        }

        return retVal;
    }

    @Override
    public String getCoreVersionStr(){
        return getString(R.string.core_version_str);
    }

    @Override
    public int getCoreVersionCode(){
        return getResources().getInteger(R.integer.core_version_code);
    }

    @Override
    public String getCoreReleaseStr(){
        return getString(R.string.release_str);
    }

    @Override
    public int getCoreReleaseCode(){
        return getResources().getInteger(R.integer.release_code);
    }

    /*
     * Initialize all the component objects.
     */
    @Override
    public void initialize(){
        // Each failure path picks a message for mErr and logs, leaving mInitialized false; parse
        // errors and I/O errors get distinct messages. Logging is wrapped in its own try so a
        // failure inside the logger cannot escape initialize.
        try {

            initAppComponents();
            mInitialized = true;

        } catch (XmlPullParserException xmlEx){
            mErr = getResources().getString(R.string.startup_invalid_configuration_error);

            try{
                Logger.logException(mLogTag, xmlEx);
            }catch(Exception e){
                //ignore
            }

        } catch (IOException e){
            mErr = getResources().getString(R.string.startup_missing_configuration_error);

            e.printStackTrace();

            try{
                Logger.logException(mLogTag, e);
            }catch(Exception e1){
                //ignore
            }

        } catch (Exception e){
            e.printStackTrace();

            // An existing message is kept, so after an earlier parse or I/O failure a repeated
            // initialize still reports that first cause.
            if ( TextUtils.isEmpty(mErr) ){
                mErr = getResources().getString(R.string.startup_error_load_configuration);
            }

            try{
                Logger.logException(mLogTag, e);
            }catch(Exception e1){
                //ignore
            }
        }
    }

    @Override
    public boolean isInitialized(){
        return mInitialized;
    }

    @Override
    public String getInitError(){
        return mErr;
    }

    @Override
    public Class getLandingActivity() {
        return SignInLandingActivity.class;
    }

    @Override
    public NavigationMenuHelper getNavigationMenuHelper() {
        // Each call builds a new helper, unlike the singleton getters below; the same holds for
        // getDeepLinkManager and getNativeAdHelper.
        return new NavigationMenuHelperImpl();
    }

    @Override
    public DeepLinkHandler getDeepLinkManager(){
        return new DeepLinkManager();
    }

    @Override
    public NativeAdHelper getNativeAdHelper(FragmentActivity act) {

        return new ActivityAdHelper(act);
    }

    @Override
    public boolean isPushNotificationsSupported(){
        // Reads key 1005, the same key that gates PushNotificationManager initialization in
        // initAppComponents.
        return Config.Instance.getConfigBoolVal(1005);
    }

    @Override
    public boolean isFavouriteSportSupported(){
        return Config.Instance.getConfigBoolVal(2000);
    }

    @Override
    public boolean isDFPAdSupported() { return Config.Instance.getConfigBoolVal(5001);}

    @Override
    public boolean isAerServAdSupported() { return Config.Instance.getConfigBoolVal(5000); }

    @Override
    public boolean isAdMobAdSupported() { return Config.Instance.getConfigBoolVal(5002); }

    @Override
    public boolean usingUAPush() {
        return Config.Instance.getConfigBoolVal(1014);
    }

    @Override
    public boolean usingLemonSDK() {
        return Config.Instance.getConfigBoolVal(1012);
    }
    @Override
    public boolean usingPushWoosh() {
        // True only when key 1005 is set and neither the usingUAPush key (1014) nor the
        // usingLemonSDK key (1012) is set; for example, 1005 on with 1014 and 1012 off gives true,
        // and turning 1014 on gives false.
        return  Config.Instance.getConfigBoolVal(1005) && !Config.Instance.getConfigBoolVal(1014) && !Config.Instance.getConfigBoolVal(1012);
    }

    @Override
    public PushNotificationHelper getPushNotificationHelper(){ return PushNotificationManager.Instance; }

    @Override
    public DFPHelper getDFPHelper() { return DfpManager.INSTANCE; }

    @Override
    public AerServHelper getAerServHelper() { return AerServManager.INSTANCE; }

    @Override
    public AdMobHelper getAdMobHelper() { return AdMobManager.INSTANCE; }

    /**
     * Returns the GeoManager singleton whether or not initAppComponents initialized it, since that
     * step depends on key 1008.
     */
    @Override
    public synchronized GeoHelper getGeoHelper(){
        return GeoManager.Instance;
    }

    @Override
    public PreferencesHelper getPreferencesHelper() {
        return PreferencesManager.Instance;
    }

    @Override
    public CollegeStatsHelper getCollegeStatsHelper(){
        return CollegeStatsManager.INSTANCE;
    }


    @Override
    public AppEventAction processAppEvent(Context context, Intent intent){
        // The intent is not inspected; the result is always None.
        AppEventAction retVal = AppEventAction.None;

        return retVal;
    }

    @Override
    public String getAppEventName(String intentAction){
        // Returns the action unchanged, so event names equal intent actions.
        String retVal = intentAction;

        return retVal;
    }

    @Override
    public String getAppScheme(){
        return Config.Instance.getConfigStrVal(5);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load during initialize.
        MultiDex.install(this);
    }


    /***************************************************************************
     **
     **  Core Application functions
     ***************************************************************************/
    public boolean isStartupComplete(){
        // Only changed through setStartupComplete; initialize does not touch it.
        return mStartupComplete;
    }

    public void setStartupComplete(boolean complete){
        mStartupComplete = complete;
    }

    public String getDestinationID(){
        return Config.Instance.getConfigStrVal(2);
    }

    public String getChannelID(){
        return Config.Instance.getConfigStrVal(3);
    }

    public Class getMainActivity(){
        return MainActivity.class;
    }


    /*
     * Resolve the activity to launch based on the segments of the intent uri
     */
    public Class getLaunchActivityFromUri(IntentUri intentUri) {
        // Segments are checked in a fixed order and the first match wins, so a uri with both
        // settings and myprofile segments resolves to SettingsActivity. A null uri or one with no
        // matching segment gives null.
        Class clazz = null;

        if ( intentUri != null ){
            if (intentUri.containsSegment("browser") || intentUri.containsSegment("privacypolicy") || intentUri.containsSegment("termsofservice") ) {

                clazz = WebViewActivity.class;

            } else if (intentUri.containsSegment("settings")) {

                clazz = SettingsActivity.class;

            } else if (intentUri.containsSegment("myprofile")) {

                clazz = MyProfileActivity.class;

            } else if (intentUri.containsSegment("checkin")) {

                clazz = FacebookPlacesOfInterestActivity.class;

            }
        }
        return clazz;
    }

    public Class getLaunchActivityFromUriPath(String path){

        Class clazz = null;

        // Unlike the segment version, this is a case-insensitive substring match on the whole
        // path, so /help/SettingsInfo also maps to SettingsActivity; an empty or null path gives
        // null.
        if ( !TextUtils.isEmpty(path) ){
            String pathLower = path.toLowerCase();

            if (pathLower.contains("browser") || pathLower.contains("privacypolicy") || pathLower.contains("termsofservice") ) {

                clazz = WebViewActivity.class;

            } else if (pathLower.contains("settings")) {

                clazz = SettingsActivity.class;

            } else if (pathLower.contains("myprofile")) {

                clazz = MyProfileActivity.class;

            } else if (pathLower.contains("checkin")) {

                clazz = FacebookPlacesOfInterestActivity.class;

            }
        }

        return clazz;
    }

    /**
     * Only MyProfileActivity is login-gated; null or any other class gives false.
     */
    public boolean isActivityLoginGated(Class activityClass){
        boolean retVal = false;

        if ( activityClass!=null ) {
            if ( activityClass == MyProfileActivity.class )
                retVal = true;
        }
        return retVal;
    }

    /*
     * A user's device id.
     */
    public String getDeviceID(){
        // Read from Settings.Secure on each call rather than cached.
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppInstallID(){
        // Reuses the id stored under app_install_id in the Settings preference file, generating a
        // random UUID on first use or when the stored value is empty, and writes it back so later
        // calls return the same id. Any exception from the preference manager yields null.
        String retVal = null;

        try{
            String PREF_KEY_APP_INSTALL_ID = "app_install_id";
            String prefFile = "Settings";

            retVal = PreferencesManager.Instance.retrieveValue(String.class, prefFile, PREF_KEY_APP_INSTALL_ID, null);

            if ( TextUtils.isEmpty(retVal) ){
                retVal = UUID.randomUUID().toString();
            }

            PreferencesManager.Instance.storeKeyValue(String.class, prefFile, PREF_KEY_APP_INSTALL_ID, retVal);

        }catch(Exception ex){
            retVal = null;
        }

        return retVal;
    }

    /*
     * A user's device mac address.
     */
    public String getDeviceMAC(){
        // Null when NetworkManager throws.
        String retVal = null;

        try {
            retVal = NetworkManager.Instance.getMACAddress();
        } catch (Exception e) {
            //ignore
        }

        return retVal;
    }

    /**
     * Set the screen height and screen width properties.
     */
    public void setScreenHeightWidthInfo() {
        //Determine the screen height and width in pixels
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sizes come from the default display's metrics in pixels and reflect the orientation at
        // the time of the call, so they are not refreshed by rotation unless this runs again.
        Display display = wm.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;
    }

    public int getDisplayDensity() {
        return mDisplayDensity;
    }

    public void setupDisplayInfo(){
        setScreenHeightWidthInfo();

        // Thresholds are checked from highest down and the first match wins: a density of 2.625 is
        // below 3.0 but at least 2.0, so it maps to 4 (XHDPI), and anything under 1.0 keeps 1
        // (LDPI).
        float density = getResources().getDisplayMetrics().density;
        String densityStr = "LDPI";
        mDisplayDensity = 1;
        if (density>=4.0d){
            //xxxhdpi
            mDisplayDensity = 6;
            densityStr = "XXXHDPI";
        }else if (density>=3.0d){
            //xxhdpi
            mDisplayDensity = 5;
            densityStr = "XXHDPI";
        }else if (density>=2.0d){
            //xhdpi
            mDisplayDensity = 4;
            densityStr = "XHDPI";
        }else if (density>=1.5d){
            //hdpi
            mDisplayDensity = 3;
            densityStr = "HDPI";
        }else if (density>=1.0d){
            //mdpi
            mDisplayDensity = 2;
            densityStr = "MDPI";
        }

        Logger.d(String.format("Device display density: %f : %s", density, densityStr));
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * Delivers the intent only to receivers in this process; a failure is logged, not thrown.
     */
    public void localBroadcast(Intent localBroadcastIntent){
        try {
            LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcastIntent);
        }
        catch(Exception e){
            Logger.e("Exception in local broadcast");
        }
    }


    //Launch full screen image gallery
    public void launchImageGallery(Activity activity, int galleryMode, String galleryItemsJson, ImageView v){
        // A null activity only logs; nothing is started.
        if (activity == null) {
            Logger.e("Error - Cannot launch image gallery as the activity object is null");

        } else {

            // Mode 4 shows offers, the other modes show the gallery
            Class cls = galleryMode == 4 ? OfferActivity.class : GalleryActivity.class;

            // galleryItemsJson carries a single image URL in mode 3 and block JSON otherwise; mode
            // 4 opens OfferActivity instead of GalleryActivity, and only modes 1 and 3 get a
            // title.
            Intent i = new Intent(activity, cls);

            i.putExtra("GALLERY_MODE", galleryMode);

            //gallery mode that uses only a single image that must be full screen (no divider and no pager bar). The image url is passed in with the intent.
            if (galleryMode == 3) {
                i.putExtra("IMAGE_URL", galleryItemsJson);

            } else {
                i.putExtra("BLOCK_JSON", galleryItemsJson);
            }

            if (galleryMode == 1 || galleryMode == 3) {
                i.putExtra("TITLE", getString(R.string.Gallery_title));
            }

            // The scale-up animation grows from the tapped view's own bounds, (0, 0) to its width
            // and height, and needs a non-null view on Jelly Bean or later; otherwise the plain
            // start is used. Both branches then apply the slide transition.
            if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                //Use scale up animation from the bounds of the image view
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());

                Bundle b = options.toBundle();

                activity.startActivity(i, b);

                TransitionHelper.Instance.activitySlideRightToLeft(activity);

            } else {
                activity.startActivity(i);
                TransitionHelper.Instance.activitySlideRightToLeft(activity);
            }
        }
    }

    /**
     * This overload always targets GalleryActivity, including mode 4, and adds no title.
     * galleryPosition is forwarded only for modes other than 3.
     */
    public void launchImageGallery(Activity activity, int galleryMode, String galleryItemsJson, ImageView v, int galleryPosition){
        if (activity == null) {
            Logger.e("Error - Cannot launch image gallery as the activity object is null");

        } else {

            Intent i = new Intent(activity, GalleryActivity.class);

            i.putExtra("GALLERY_MODE", galleryMode);

            //gallery mode that uses only a single image that must be full screen (no divider and no pager bar). The image url is passed in with the intent.
            if (galleryMode == 3) {
                i.putExtra("IMAGE_URL", galleryItemsJson);

            } else {
                i.putExtra("BLOCK_JSON", galleryItemsJson);
                // Forwarded only when it differs from NO_SELECTION (-1); for example, 2 adds
                // GALLERY_SELECTED_POSITION=2, while -1 adds nothing.
                if(galleryPosition != NO_SELECTION)
                    i.putExtra("GALLERY_SELECTED_POSITION", galleryPosition);
            }

            if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                //Use scale up animation from the bounds of the image view
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());

                Bundle b = options.toBundle();

                activity.startActivity(i, b);

                TransitionHelper.Instance.activitySlideRightToLeft(activity);

            } else {
                activity.startActivity(i);
                TransitionHelper.Instance.activitySlideRightToLeft(activity);
            }
        }
    }


    public boolean usingAppetizeSDK() {
        // Same key 1013 that gates AppetizeManager initialization.
        return Config.Instance.getConfigBoolVal(1013);
    }

    public boolean hasBluetoothPromptBeenShown(){
        return mBoothPromptShown;
    }

    public void bluetoothPromptShown(){
        mBoothPromptShown = true;
    }

    /*
     * Implement app component objects (like database manager, push notification manager, analytics manager etc) initialization code.
     */
    private void initAppComponents() throws XmlPullParserException, IOException{

        //Initialize all the component objects.
        Logger.init(this, "Logger initialized");

        // Runs after Logger.init so each later step can log. Config.load must come before every
        // flag check below. A parse or I/O exception from any step propagates to initialize and
        // skips all remaining steps.
        Logger.i("Application version: " + getAppVersionName());

        //Compute the display density
        setupDisplayInfo();

        //Initialize the app configuration
        Config.Instance.load(this);

        //Initialize analytics if it is supported
        if ( Config.Instance.getConfigBoolVal(1010) ){

            // Analytics is gated on key 1010; when it is off, only a debug line is logged.
            AnalyticsManager.Instance.init(this);

        } else {
            Logger.d("Analytics support is not enabled for this application.");
        }

        //Http networking helper
        HttpHelper.init(getInstance());

        //Rest service helper
        ServiceHelper.init();

        //Database manager
        DatabaseManager.init(this);

        //Authentication initialization
        AuthManager.Instance.init(getInstance());

        //Initialize the ImageManager
        ImageManager.Instance.init(getInstance());

        //Initialize Push notifications only if push notification is supported for this application.
        if ( Config.Instance.getConfigBoolVal(1005) ) {

            //Initialize push notification manager
            PushNotificationManager.Instance.init(this);

        } else {
            Logger.d("Push notification support is not enabled for this application.");
        }

        // NetworkManager and SocialManager are initialized whenever this point is reached,
        // regardless of config.
        NetworkManager.Instance.initialize(this);

        SocialManager.Instance.initialize(this);

        if( Config.Instance.getConfigBoolVal(1008) ){

            GeoManager.Instance.initialize(this);
        }else{
            Logger.d("Geo locations support is not enabled for this application.");

        }

        if(Config.Instance.getConfigBoolVal(1013)) {
            AppetizeManager.Instance.init(getApplicationContext());
        }else {
            Logger.d("Appetize support is not enabled for this application.");
        }

        // These gates go through the same public flag queries and helper getters as other callers,
        // so a component is initialized exactly when its feature query reports support.
        if (isFavouriteSportSupported()) {
            getCollegeStatsHelper().init();
        }

        if (isDFPAdSupported()) {
            getDFPHelper().init();
        }

        if (isAerServAdSupported()) {
            getAerServHelper().init();
        }

        if (isAdMobAdSupported()){
            getAdMobHelper().init();
        }

        // initImageLoader checks its own key, 2014; when that key is off, the universal image
        // loader is not configured here.
        initImageLoader();

        if ( Config.Instance.getConfigBoolVal(6001) ){
            CBSLiveLoginManager.INSTANCE.init();
        }

        if ( Config.Instance.getConfigBoolVal(5003) ){
            UberManager.INSTANCE.init();
        }

        //Init comscore manager
        if( Config.Instance.getConfigBoolVal(1024) ){
            ComScoreManager.INSTANCE.init(getApplicationContext());
        }

        //Init adobe analytics manager
        if( Config.Instance.getConfigBoolVal(1023) ){
            AdobeAnalyticsManager.INSTANCE.init(getApplicationContext());
        }

        //KeyStoreUtils
        KeyStoreUtils.INSTANCE.loadKeyStore(this);

        //Init Ads Manager
        AdManager.Instance.init();

        //User Manager Init
        UserManager.Instance.initUser();

    }

    /**
     * Created with the application object on the main thread, so the delayed runnable below runs
     * on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Broadcasts the remove-floating-icon action. It is posted one second after any activity
     * pauses and cancelled by the next create, start or resume, so it fires only when no activity
     * returns within that second, for example when the user leaves the app.
     */
    private Runnable appExitThread = new Runnable() {
        public void run() {
            Context context = getApplicationContext();
            Intent intent = new Intent("com.symenix.audioservice.action.removefloatingicon");
            context.sendBroadcast(intent);
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler.removeCallbacks(appExitThread);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Cancels any pending removal and asks for the floating icon again. Moving between
        // activities pauses one and starts the next within the delay, so the icon is not removed.
        handler.removeCallbacks(appExitThread);
        Context context = getApplicationContext();
        Intent intent = new Intent("com.symenix.audioservice.action.addfloatingicon");
        context.sendBroadcast(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.removeCallbacks(appExitThread);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The 1000 ms delay gives the next activity time to start or resume and cancel this post.
        handler.postDelayed(appExitThread, 1000);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /*
     * Initialize Image loader
     */
    public void initImageLoader() {

        // Configures the universal image loader only when key 2014 is set, with a 50 MB disk cache
        // (50 * 1024 * 1024 = 52,428,800 bytes) and LIFO order so the most recently requested
        // images load first.
        if(Config.Instance.getConfigBoolVal(2014)) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);

            config.diskCacheSize(50 * 1024 * 1024);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(config.build());
        }
    }
}
