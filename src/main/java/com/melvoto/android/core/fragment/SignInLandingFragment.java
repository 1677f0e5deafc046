/*
 * Shows the sign-in landing screen: a looping background video on a TextureView, or a background
 * image from the local image store or the server, plus buttons to create an account, sign in,
 * skip, or log in with Facebook. A pending "nextintent" extra on the hosting activity's intent is
 * forwarded to the account and login screens. After a skip, that extra is either handed on or
 * launched directly by openNextScreen once an anonymous login succeeds. Facebook results from the
 * base class reach loginToCloud, which logs the user in or creates the account before calling
 * handleUserLogin. mProgress is shown while these asynchronous calls run.
 */
package com.melvoto.android.core.fragment;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.sal.auth.FacebookUser;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.CreateAccountActivity;
import com.melvoto.android.core.activity.LoginActivity;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInLandingFragment extends FacebookBaseFragment {

    /**
     * Loaded lazily by initConfig; applyRemoteImage reads its background color, so it must be set
     * before that method runs.
     */
    private SignInLandingActivityConfig mConfig;

    /**
     * Set to true when Skip shows the "log in to access content" dialog instead of logging in
     * anonymously, and reset in onResume. While it is true, openNextScreen ignores the pending
     * next intent.
     */
    private boolean clearNextIntent = false;
    /**
     * Holds only the anonymous-login failure dialog, which is tagged "DISMISS" so that onPause can
     * close it.
     */
    private ErrorDialog mNetworkDialog;

    private ProgressWidget mProgress;
    private MediaPlayer backgroundMediaPlayer;
    /**
     * Playback position in milliseconds, saved in onStop and passed to seekTo when a new player is
     * created. It is 0 on first display.
     */
    private int mCurrentVideoPosition;
    private TextureView videoTextureView;
    private ImageView landing_img;
    private ImageView iv_TeamLogo;
    /**
     * Screen ids read from a resource array; mapOfScreenImageIds works as a set of them, and only
     * key 1 is checked, in applyRemoteImage.
     */
    private int[] mServerImagesArray;
    private Map<Integer, Boolean> mapOfScreenImageIds;

    /**
     * Resolved when the fragment object is constructed; its push preference is passed to every
     * trackGoogleEvent call in this class.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // applied to a parent here.
        View v = inflater.inflate(R.layout.fragment_sign_in_landing, null, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initConfig has to run before applyRemoteImage, which can call mConfig.getBgColor().
        initConfig();
        videoTextureView = (TextureView) getView().findViewById(R.id.videoView);
        landing_img = (ImageView) getView().findViewById(R.id.landing_img);
        iv_TeamLogo = (ImageView) getView().findViewById(R.id.iv_TeamLogo);

        // The map has to be filled before applyRemoteImage runs. For example, an array of {1, 5}
        // gives keys 1 and 5, so the remote image branch is taken.
        mServerImagesArray = getResources().getIntArray(R.array.array_remote_images_screens);
        mapOfScreenImageIds = new HashMap<>();

        if (mServerImagesArray != null) {
            for (int key : mServerImagesArray) {
                mapOfScreenImageIds.put(key, true);
            }
        }
        // The order matters: bindWidgets creates mProgress before any click can use it, and
        // validateDynamicBgFromServer checks the video view's visibility, so the server image is
        // used only when the layout hides the video.
        bindWidgets();
        applyRemoteImage();
        resetInterstialRunOnce();
        playVideo();
        validateDynamicBgFromServer();
        loadAd();
    }

    /**
     * Binds the ad with slot argument 10 into adParentLayout; the remaining three arguments are
     * passed as null.
     */
    protected void loadAd(){
        GlobalAdManager.INSTANCE.bindAd(10,getActivity(),(LinearLayout)getView().findViewById(R.id.adParentLayout),null,null,null);
    }

    protected void validateDynamicBgFromServer(){
        // Runs only when config flag 2014 is on and the video view is not visible, so the
        // downloaded image never sits under a playing video.
        if(Config.Instance.getConfigBoolVal(2014) && videoTextureView.getVisibility() !=View.VISIBLE) {
            String loadingLandingImage = AssetsManager.getInstance().getAnAssetImageByType("Loading_Landing_Image");
            if (loadingLandingImage != null) {
                String imgURL = null;
                // If getDensitySpecUrl throws, imgURL stays null and is still passed to
                // displayImage.
                try {
                    imgURL = ImageManager.Instance.getDensitySpecUrl(loadingLandingImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Caching in memory and on disk lets later visits reuse the downloaded background
                // instead of fetching it again.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();

                ImageLoader.getInstance().displayImage(imgURL, landing_img, options);
            }
        }
    }

    /**
     * Runs each time the activity is created, so the interstitial guarded by
     * RunOnce.InterStitialAdShown may be shown again after this screen.
     */
    protected void resetInterstialRunOnce() {
        RunOnce.InterStitialAdShown.resetHasRun();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen-view tracking is gated by config flag 1010, the same flag that gates
        // reportAnalytics and the Facebook failure events.
        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LANDING.toString(), null);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Landing Page", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Landing Page", getActivity());
        }

        // Resetting here means that after the user returns from the skip dialog or another screen,
        // the next Skip tap evaluates the pending deep link again.
        clearNextIntent = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mNetworkDialog is only assigned in the anonymous-login failure path, where its tag is
        // set to "DISMISS", so only that dialog is closed when the screen pauses.
        if (mNetworkDialog != null && mNetworkDialog.isShowing() && mNetworkDialog.getTag().equals("DISMISS")) {
            mNetworkDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backgroundMediaPlayer != null) {
            // Only the position is saved here. The player is released in onDestroy or replaced
            // when a new surface becomes available, and it resumes from this position.
            mCurrentVideoPosition = backgroundMediaPlayer.getCurrentPosition();
        }
    }

    private void initConfig() {
        // Loads the config once per fragment instance; later calls keep the existing object.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_main_config, SignInLandingActivityConfig.class);
        }
    }


    private void applyRemoteImage() {
        // When screen id 1 is listed, stored image 3 becomes the full background. If that image is
        // absent, image 4 becomes the team logo and the background is painted with the configured
        // color. Any exception, including an unparsable color string, is caught and leaves the
        // views as they were.
        if (mapOfScreenImageIds.containsKey(1)) {
            Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            try {
                byte[] image2 = ImageManager.Instance.getImageFromDB(getActivity(),
                        3, contentUri, cr);
                if (image2 != null) {
                    Bitmap bitmap2 = BitmapFactory.decodeByteArray(image2, 0, image2.length);
                    BitmapDrawable dw2 = new BitmapDrawable(getResources(), bitmap2);
                    landing_img.setBackgroundDrawable(dw2);
                }else {
                    byte[] image1 = ImageManager.Instance.getImageFromDB(getActivity(),
                            4, contentUri, cr);
                    if (image1 != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image1, 0, image1.length);
                        BitmapDrawable dw = new BitmapDrawable(getResources(), bitmap);
                        iv_TeamLogo.setBackgroundDrawable(dw);
                        landing_img.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * btn_skip and rl_connect_google are optional in the layout and are null-checked.
     * rl_connect_email, btn_login, rl_connect_fb and tos are dereferenced directly, so the layout
     * must contain them.
     */
    private void bindWidgets() {
        mProgress = new ProgressWidget();
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.rl_parent));

        getView().findViewById(R.id.rl_connect_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAccountClicked();
            }
        });

        View v = getView().findViewById(R.id.btn_skip);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkipClicked();
                }
            });
        }

        getView().findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });

        v = getView().findViewById(R.id.rl_connect_fb);
        // Config flag 1001 decides whether the Facebook button is wired or removed from the layout
        // with GONE.
        if (Config.Instance.getConfigBoolVal(1001)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFacebookClicked();
                }
            });
        }
        else {
            v.setVisibility(View.GONE);
        }

        v = getView().findViewById(R.id.rl_connect_google);
        if (v != null) {
            // Config flag 1002 decides whether the Google button is shown; its handler does
            // nothing.
            if (Config.Instance.getConfigBoolVal(1002)) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGoogleClicked();
                    }
                });
            }
            else {
                v.setVisibility(View.GONE);
            }
        }

        // Turns the terms-of-service text into a link.
        WidgetHelper.makeTextViewLink(getActivity(), (TextView)getView().findViewById(R.id.tos), R.string.sign_in_landing_tos, true);
    }

    /**
     * Forwards any pending next intent to account creation without finishing this activity, so
     * Back returns to the landing screen.
     */
    private void onCreateAccountClicked() {
        Intent intent = new Intent(getActivity(), CreateAccountActivity.class);

        Intent nextIntent =  (Intent) getActivity().getIntent().getParcelableExtra("nextintent");
        if(nextIntent != null) {
            intent.putExtra("nextintent", nextIntent);
        }

        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    /**
     * Only registers a surface listener; the player is created once the TextureView's surface
     * exists. A returning screen gets a new surface, so this path also re-creates the player.
     */
    public void playVideo() {
        if(videoTextureView != null && videoTextureView.getVisibility() == View.VISIBLE) {
            videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells the TextureView not to release the SurfaceTexture
                    // itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                      int width, int height) {
                    try
                    {
                        // Releases any earlier player before creating a new one, so at most one
                        // player holds the surface.
                        destoryIntroVideo();
                        backgroundMediaPlayer = MediaPlayer.create(getActivity(), R.raw.background_video);
                        backgroundMediaPlayer.setSurface(new Surface(surface));
                        // Restores the position saved in onStop; it is 0 the first time.
                        backgroundMediaPlayer.seekTo(mCurrentVideoPosition);
                        backgroundMediaPlayer.setLooping(true);
                        backgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                    } catch(Exception e){
                        // A failure is only printed, and the screen stays without video.
                        System.err.println("Error playing intro video: "+ e.getMessage());
                    }
                }
            });
        }
    }

            /**
             * Reads the pending next intent and a login-state extra "data" that defaults to 2. If
             * a deep link is pending, has not been handled, and the state is 1, Skip shows a
             * dialog asking the user to log in and sets clearNextIntent. Otherwise it logs in
             * anonymously and then calls openNextScreen. For example, with no extras nextIntent is
             * null, so the anonymous login runs.
             */
            private void onSkipClicked() {

                final Intent nextIntent = (Intent) getActivity().getIntent().getParcelableExtra("nextintent");
                final int nextIntentLoginState = getActivity().getIntent().getIntExtra("data", 2);

                if (nextIntent != null && !clearNextIntent && nextIntentLoginState == 1) {
                    Logger.e("DEEP_LINK", "Landing page - SKIP - launching Next Intent.");
                    clearNextIntent = true;

                ErrorDialog errDlg = new ErrorDialog(getActivity());
                errDlg.setValues(R.string.SKIP, R.string.sign_in_landing_login_to_access_content);
                // Avoids showing a dialog on an activity that is already finishing.
                if(!getActivity().isFinishing()) {
                    errDlg.show();
                }
                } else {
                Logger.e("DEEP_LINK", String.format("Landing page - SKIP - Next Intent:%s clearNextIntent%s",
                        nextIntent == null ? "NULL" : "VALID", clearNextIntent ? "TRUE" : "FALSE"));
                mProgress.showProgress(true);
                AuthManager.Instance.loginAnonymousUser(new OperationListener() {
                    @Override
                    public void onOperationComplete(int errorCode, String msg) {
                        // The callback can arrive after the fragment has left its activity, when
                        // getActivity() and the resources are not available.
                        if (!isAdded()) {
                            return;
                        }

                        // Error code 0 is the success path; any other code shows the failure
                        // dialog.
                        if (errorCode == 0) {
                            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Anonymous", "Login Anonymous",
                                    null, null, null, null, null, 2, pushHelper.getUserPushPreference(),null,null);
                            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_ANONYMOUS.toString(), "success", null);

                            /**
                             * If Dynamic Background is enabled then download any new assets
                             */
                            if(Config.Instance.getConfigBoolVal(2014)) {
                                // With dynamic backgrounds on (flag 2014), new assets are fetched
                                // before navigating. Navigation happens whatever that fetch's
                                // error code is.
                                AssetsManager.getInstance().getAssetsFromApi(new OperationListener() {
                                    @Override
                                    public void onOperationComplete(int errorCode, String errorMsg) {
                                        mProgress.showProgress(false);
                                        openNextScreen(nextIntent, nextIntentLoginState);
                                    }
                                });
                            } else {
                                mProgress.showProgress(false);
                                openNextScreen(nextIntent, nextIntentLoginState);
                            }
                        } else {
                            mProgress.showProgress(false);
                            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Anonymous", msg,
                                     null, null, null,null, null, -1,pushHelper.getUserPushPreference(),null,null);
                            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_ANONYMOUS.toString(), "fail", msg);

                            // Kept in the field and tagged so that onPause dismisses it.
                            mNetworkDialog = new ErrorDialog(getActivity());
                            mNetworkDialog.setValues(R.string.SKIP, R.string.anonymous_login_error);
                            mNetworkDialog.setTag("DISMISS");
                            if(!getActivity().isFinishing()) {
                                mNetworkDialog.show();
                            }
                        }
                    }
                });
            }
        }

    /**
     * The default target is SportsSelectionActivity when favourite sports are supported and
     * show_category_selection_screen is true; otherwise it is the app's main activity. The
     * activity is finished afterwards so Back does not return here.
     */
    private void openNextScreen(Intent nextIntent, int nextIntentLoginState){
        if(!isAdded()){
            return;
        }
        Intent intent = new Intent(getActivity(),
                BaseApplication.theInstance().isFavouriteSportSupported() &&
                        getResources().getBoolean(R.bool.show_category_selection_screen) ?
                        SportsSelectionActivity.class : CoreApplication.getInstance().getMainActivity());

        if(nextIntent != null && !clearNextIntent) {
            // When favourite sports are supported, the next intent and its login state are
            // attached as extras, even when the bool sends the user straight to the main activity.
            if (BaseApplication.theInstance().isFavouriteSportSupported()) {
                // we're gonna pass along the nextIntent to one more activity (sports selection)
                intent.putExtra("nextintent", nextIntent); // Will be forwarded from
                // Sport selection to main screen.
                intent.putExtra("data", nextIntentLoginState);
                Logger.e("DEEP_LINK","Landing page - SKIP - Launching Sports selection with NEXT INTENT");
            } else if (resolvesToOwnPackage(nextIntent)) {
                // Nothing else left, just launch the next intent
                intent = nextIntent;
                // Masks off the read and write URI grant flags so the relaunched intent carries no
                // URI permission grants. For example, flags of 0x3 become 0.
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                Logger.e("DEEP_LINK","Landing page - SKIP - Launching NEXT INTENT");
            } else {
                Logger.e("DEEP_LINK","Landing page - SKIP - NEXT INTENT does not target this app, launching default screen");
            }
        }

        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        getActivity().finish();

    }

    private boolean resolvesToOwnPackage(Intent candidate) {
        // resolveActivity returns null when no activity matches, which counts as not belonging to
        // this package.
        ComponentName component = candidate.resolveActivity(getActivity().getPackageManager());
        return component != null && getActivity().getPackageName().equals(component.getPackageName());
    }

    private void onSignInClicked() {
        // An already logged-in user is only logged; LoginActivity still opens.
        if (AuthManager.Instance.getLoginState() == 1) {
            Logger.e("User is already logged in!");
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);

        Intent nextIntent =  (Intent) getActivity().getIntent().getParcelableExtra("nextintent");
        if(nextIntent != null) {
            intent.putExtra("nextintent", nextIntent);
        }


        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    private void onFacebookClicked() {
        // The progress is shown before loginToFacebook starts; the cancel and error handlers here
        // hide it again.
        mProgress.showProgress(true);
        loginToFacebook();
    }

    private void onGoogleClicked() {
        //Google sign-in is not implemented
    }

    @Override
    protected void onFacebookLoginCancelled() {

        // Cancellation only hides the progress and shows no dialog.
        Logger.d("The user has canceled the operation");

        handleUserFbCancelation();

    }

    @Override
    protected void onFacebookLoginError(FacebookException error) {

        // errorString is set to error_generic_fb_login on every path, so the user sees the generic
        // message while the exception details go only to the log and tracking.
        int errorString = 0;

        if (null ==  error) {
            Logger.d("Error in Facebook login");
        }
        else {
            Logger.d(error.toString());
            Logger.logException(error);
        }

        errorString =  R.string.error_generic_fb_login;

        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook", error == null ? null : error.toString(),
                    null, null, null,null, null, -1,pushHelper.getUserPushPreference(),null,null);
            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(errorString));
        }
        handleLoginError(getString(errorString));

    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken token, JSONObject user, GraphResponse response) {
        boolean error = false;

        // Proceeds only when the Graph response has no error and user JSON is present. Everything
        // else falls through to the shared error handling below.
        if (response.getError() == null && null != user) {
            Logger.d(String.format("Obtained FB user info:%s", String.valueOf(user)));

            String fbUserId = null;
            String fbToken = null;

            String fullusername = null;
            // zipCode is never assigned here, so loginToCloud receives null for it.
            String zipCode = null;

            try {
                fbToken = (token == null ? null : token.getToken());

                // getString throws when a key is missing. A missing "id" leaves fbUserId null,
                // which is caught by the check below. A missing "name" leaves fullusername null,
                // but login still proceeds.
                try {
                    fbUserId = user.getString("id");
                    fullusername =  user.getString("name");
                }
                catch (JSONException e) {
                    // a missing id is reported below
                }

                // Both the Facebook id and the access token are required before the server login
                // is attempted.
                if (fbUserId == null || fbToken == null) {
                    Logger.e("Error - invalid Facebook credentials.");
                    error = true;
                } else {
                    //Proceed to login
                    loginToCloud(fbUserId,fbToken,fullusername,zipCode);
                }
            } catch (Exception e) {
                Logger.e("Exception while logging in using Facebook.");
                Logger.logException(e);
                error = true;
            }
        } else {
            error = true;
            Logger.e("Error Getting FB user info...");
            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getErrorMessage())) {
                Logger.e(response.getError().getErrorMessage());
            }
        }

        // Every failure in this method ends in the same generic Facebook error dialog, with
        // tracking only when flag 1010 is on.
        if (error) {
            int errorString = 0;
            errorString =  R.string.error_generic_fb_login;

            if(Config.Instance.getConfigBoolVal(1010)) {
                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook",
                        response.getError() == null ? null : response.getError().getErrorMessage(),
                        null, null, null,null, null, -1,pushHelper.getUserPushPreference(),null,null);
                reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(errorString));
            }

            handleLoginError(getString(errorString));
        }
    }

    /**
     * Logs in with type 1 and the Facebook id and token. Code 0 leads to handleUserLogin, after an
     * extra AppetizeManager login when that SDK is in use; that login's result only changes which
     * analytics are recorded. Code 6 leads to creating a new account from the same credentials,
     * which then follows the same path. Any other code shows an error string mapped by
     * ServerManager, with the generic Facebook message as the fallback.
     */
    private void loginToCloud(final String fbUserId, final String fbToken,
                              final String fullusername, final String zipCode) {
        AuthManager.Instance.loginUser(1, fbUserId, fbToken, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String msg) {
                if (errorCode == 0) {
                    if(CoreApplication.getInstance().usingAppetizeSDK()){
                        // The AppetizeManager credentials are derived from the Facebook id rather
                        // than from user input.
                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), fbUserId, fbUserId + "<APPETIZE_PASSWORD_SUFFIX>", new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String msg) {
                                if(errorCode== 0){
                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook", "Login Success",
                                             null, null, null,null, null, 1,pushHelper.getUserPushPreference(),null,null);
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);
                                } else {
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB_APPETIZE.toString(),"failure",null);
                                }
                                handleUserLogin();
                            }
                        });
                    } else {
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook", "Login Success",
                                 null, null, null,null, null, 1,pushHelper.getUserPushPreference(),null,null);
                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);
                        handleUserLogin();
                    }
                } else if (errorCode == 6) {
                    // Error code 6 does not produce an error dialog; it creates an external user
                    // built from the Facebook id and token.
                    final NewExternalUser newUser = new NewExternalUser(new FacebookUser(fbUserId, fbToken));
                    AuthManager.Instance.createUser(newUser, new OperationListener() {
                        @Override
                        public void onOperationComplete(int errorCode, String msg) {
                            if (errorCode == 0) {
                                if(CoreApplication.getInstance().usingAppetizeSDK()){
                                    AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(), newUser.getExternalId(),newUser.getExternalId() + "<APPETIZE_PASSWORD_SUFFIX>", fullusername, zipCode, new OperationListener() {
                                        @Override
                                        public void onOperationComplete(int errorCode, String msg) {
                                            if(errorCode == 0) {
                                                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", "Registration Success",
                                                         null, null, null,null, null, 1,pushHelper.getUserPushPreference(),null,null);
                                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);
                                            } else{
                                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION_APPETIZE.toString(),"failure",null);
                                            }
                                            handleUserLogin();
                                        }
                                    });
                                } else {
                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", "Registration Success",
                                             null, null, null,null, null, 1,pushHelper.getUserPushPreference(),null,null);
                                    reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);
                                    handleUserLogin();
                                }
                            } else {
                                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", msg,
                                         null, null, null,null, null, -1,pushHelper.getUserPushPreference(),null,null);
                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "fail", msg);
                                // getString needs an attached fragment, so the dialog is skipped
                                // if the fragment has already been detached.
                                if (isAdded()) {
                                    handleLoginError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)));
                                }
                            }
                        }
                    });
                } else {
                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", msg);
                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook", msg,
                             null, null, null,null, null, -1,pushHelper.getUserPushPreference(),null,null);
                    if (isAdded()) {
                        handleLoginError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)));
                    }
                }
            }
        });
    }

    private void handleUserFbCancelation() {
        // Hides the progress only; no message is shown.
        mProgress.showProgress(false);
        //the user has cancelled the operation.
    }

    /**
     * The dialog is built in every case but shown only while the fragment is added.
     */
    private void handleLoginError(String msg) {
        mProgress.showProgress(false);
        ErrorDialog errDlg = new ErrorDialog(getActivity());
        errDlg.setValues(R.string.Sign_In, msg);

        if(isAdded()) {
            errDlg.show();
        }
    }



    /**
     * Adds only non-empty values. For example, ("event", "fail", null) records params
     * {result=fail}. Nothing is recorded unless flag 1010 is on.
     */
    private void reportAnalytics(final String event, final String result, final String msg) {
        if(Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();
            if (!TextUtils.isEmpty(result)) {
                params.put(AnalyticsEventProperty.result, result);
            }
            if (!TextUtils.isEmpty(msg)) {
                params.put(AnalyticsEventProperty.msg, msg);
            }

            AnalyticsManager.Instance.recordFlurryAnalytics(event, params);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the media player when the fragment is destroyed.
        destoryIntroVideo();
    }

    /**
     * Stops, releases and nulls the player, so a repeated call, or a call before any video was
     * created, does nothing.
     */
    private void destoryIntroVideo() {
        if (backgroundMediaPlayer != null) {
            backgroundMediaPlayer.stop();
            backgroundMediaPlayer.release();
            backgroundMediaPlayer = null;
        }
    }
}
