/*
 * A developer test screen whose public View-taking handlers try out login, deep links, database
 * export, notifications, location, Gimbal, screen density and Twitter sign-in. onCreate binds the
 * widgets, then checks the launching intent for the Twitter callback URI. onResume refreshes every
 * label from AuthManager, GeoManager and SocialManager through setWidgetStates. Login state codes
 * 0, 1 and 2 drive both the button text and the path onLoginClicked takes. Two AsyncTasks hold a
 * non-cancelable progress dialog open while Twitter work runs off the UI thread.
 */
package com.melvoto.android.core.development;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gimbal.android.PlaceManager;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.LocationHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.LoginActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.FeedServiceBlockResponse;
import com.melvoto.android.core.utils.TargetHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DevelopmentActivity extends BaseActivity
{
    /**
     * processTwitterCallback matches the launch URI against this prefix, and every SocialManager
     * Twitter call receives it, so it has to match the callback URI the app is reopened with.
     */
    private final String TWITTER_CALLBACK_URL = "exampleteam://devtwittercallback";

    private Button mLoginBtn;
    private Button mSkipBtn;
    private TextView mLoginStatus;

    private TextView mFacebookLoginStatusText;
    private TextView mFacebookLikeCountText;
    private EditText mFacebookUpdateStatusEditText;
    private EditText mSocialObjectIDEditText;
    private Button mFacebookLoginBtn;
    private Button mFacebookLikeBtn;
    private Button mFacebookUpdateStatusBtn;
    private Button mTwitterLoginBtn;
    public Button mfashionBtn;



    /**
     * Read by onFacebookLoginBtnClicked; setFBWidgetStates sets it back to false on every call.
     */
    private boolean mFBLoggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development);
        // The widget fields must be bound here before onResume calls setWidgetStates, which
        // dereferences them.
        initWidgets();

        // getData is null for an ordinary launch, and processTwitterCallback does nothing in that
        // case.
        processTwitterCallback(getIntent().getData());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing on every resume shows login changes made while another activity was on top,
        // such as the LoginActivity started by onLoginClicked.
        setWidgetStates();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Opens a deep link with fixed sponsor IDs. With the et_val box empty it uses type "Content
     * Block" and path "settings". Any typed text switches to type "Section" with that text as the
     * path, so typing "news" opens Section/news. Any exception is caught and nothing is shown.
     */
    public void  onStatsTestClicked(View view)
    {
        try
        {
            EditText et = (EditText)findViewById(R.id.et_val);
            String contentType = "Content Block";
            String contentPath = "settings";
            int sponsorDefID = 1179;
            int sponsorId = 372130;

            if((et.getText() != null) && !TextUtils.isEmpty(et.getText().toString()))
            {
               contentType = "Section";
               contentPath = et.getText().toString();
            }

            DeepLinkManager deepLinkManager = new DeepLinkManager();
            deepLinkManager.handleDeepLink(DevelopmentActivity.this, contentType, contentPath, sponsorDefID, sponsorId);
        }
        catch (Exception e)
        {

        }
    }


    public void  onScheduleTestClicked(View view)
    {
    }

    /**
     * Copies the app's core.db into a subfolder of the public Downloads directory and reports the
     * outcome in a Toast. Any exception, including an IOException from copyFile, becomes a short
     * Toast carrying its message.
     */
    public void onCopyDBClicked(View view)
    {
        // Starts as granted so devices below M, which have no runtime permissions, skip the
        // request and go straight to the copy.
        int result = PackageManager.PERMISSION_GRANTED;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                result = PermissionHelper.Instance.onRequestWritePermission(this);
            }

            // Inside, the source path swaps "/files" in getFilesDir for "/databases/core.db", so
            // /data/data/pkg/files becomes /data/data/pkg/databases/core.db.
            if (result == PackageManager.PERMISSION_GRANTED)
            {
                //Open our database
                String srcFile = this.getFilesDir().toString().replace("/files", "/databases/core.db");
                String extStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                String destFolder = extStoragePath + "/AxonTeamApp";
                File path = new File(destFolder);
                // mkdirs runs only when the folder is missing. A false return then means it could
                // not be created, and the copy is not attempted.
                if (!path.isDirectory() && !path.mkdirs())
                {
                    Toast.makeText(this, "Error: cannot create destination directory.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String destFile = destFolder + "/core.db";
                    String ext_storage_state = Environment.getExternalStorageState();
                    String ext_storage_mounted = Environment.MEDIA_MOUNTED;
                    // The copy runs only while external storage reports MEDIA_MOUNTED.
                    if (ext_storage_mounted.equals(ext_storage_state))
                    {
                        copyFile(srcFile, destFile);
                        Toast.makeText(this, String.format("Copied DB to: %s", destFile), Toast.LENGTH_LONG).show();
                        Logger.d(String.format("Copied %s to %s", srcFile, destFile));
                    } else
                    {
                        Toast.makeText(this, "Error: SD card is not mounted", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            else
            {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, String.format("Exception: %s", e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the network and SIM operator names in a Toast. A null name is replaced by an empty
     * string, so the message never prints "null".
     */
    public void onTestCloudCallClicked(View view)
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String simName = manager.getSimOperatorName();

        if(carrierName == null)
            carrierName = "";
        if(simName == null)
            simName = "";
        Toast.makeText(DevelopmentActivity.this,String.format("Carrier: %s SIM: %s",carrierName,simName),Toast.LENGTH_LONG).show();

        if (carrierName == null){
            onPostNotificationClicked(view);
            Toast.makeText(this, "Testing cloud call", Toast.LENGTH_SHORT).show();

            final Thread tstThread = new Thread() {
                public void run() {
                }
            };
            tstThread.start();



            int pageNumber = 1;
            int pageSize = 30;
            FeedService.Instance.getFeedByName("mainfeed", TargetHelper.getTargetsCSV(), pageNumber, pageSize, new OperationDataListener<FeedServiceBlockResponse>()
            {
                @Override
                public void onOperationComplete(int status, String errorMessage, FeedServiceBlockResponse responseData)
                {
                    String message = status == 0 ? "Get  feed successful" : errorMessage;

                    Toast toast = Toast.makeText(DevelopmentActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }


    /**
     * Maps the display's densityDpi to its Android bucket name (120 ldpi, 160 mdpi, 240 hdpi, 320
     * xhdpi, 480 xxhdpi, 640 xxxhdpi) and shows it. Any other value, such as 420, shows "no value
     * found".
     */
    public void onFashionClicked(View view){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        String Value = "no value found";

        if (densityDpi == 480){
            Value = "xxhdpi";
        } else if (densityDpi == 120){
            Value = "ldpi";
        } else if (densityDpi == 160){
            Value = "mdpi";
        } else if (densityDpi == 240){
            Value = "hdpi";
        } else if (densityDpi == 320){
            Value = "xhdpi";
        } else if (densityDpi == 640){
            Value = "xxxhdpi";
        }

        if (densityDpi == 240){
            Toast.makeText(this, "Density is " + Value, Toast.LENGTH_LONG).show();
        } else if (densityDpi == 160){
            Toast.makeText(this, "Density is " + Value, Toast.LENGTH_LONG).show();
        } else if (densityDpi == 120){
            Toast.makeText(this, "Density is " + Value, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, "Density is " + Value, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * State 0 opens LoginActivity directly. Any other state logs out first. After a successful
     * logout an anonymous user (state 2) is sent on to LoginActivity, while any other user only
     * gets refreshed widgets. A failed logout shows errorMessage instead.
     */
    public void onLoginClicked(View view)
    {
        // Built once so the logout listener can start the same intent later.
        final Intent intent = new Intent(this, LoginActivity.class);

        // login states: 0 = not logged in, 1 = logged in, 2 = anonymous
        final int loginState = AuthManager.Instance.getLoginState();
        if(loginState == 0)
        {
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
        }
        else
        {
            AuthManager.Instance.logoutUser(new OperationListener()
            {
                @Override
                public void onOperationComplete(int status, String errorMessage)
                {
                    if(status == 0)
                    {
                        if (loginState == 2)
                        {
                            startActivity(intent);
                            TransitionHelper.Instance.activitySlideRightToLeft(DevelopmentActivity.this);
                        }
                        else
                            setWidgetStates();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(DevelopmentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }
    }

    public void onIRLClicked(View view)
    {

    }

    /**
     * Signs in anonymously. Widgets refresh only on status 0, but a Toast shows either way,
     * carrying errorMessage on failure.
     */
    public void onSkipClicked(View view)
    {
        AuthManager.Instance.loginAnonymousUser(new OperationListener()
        {
            @Override
            public void onOperationComplete(int status, String errorMessage)
            {
                if(status == 0)
                    setWidgetStates();
                String message = status == 0 ? "Anonymous Login successful" : errorMessage;

                Toast toast = Toast.makeText(DevelopmentActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Posts a fixed test notification under ID 1234, so repeated taps replace it instead of
     * stacking. Tapping the notification reopens this activity.
     */
    public void onPostNotificationClicked(View view)
    {
        NotificationManager mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_notify_sync;
        notification.tickerText = "Test App ticker";
        notification.when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(DevelopmentActivity.this, DevelopmentActivity.class);
        // FLAG_IMMUTABLE exists from M onward, so older versions pass 0 flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);

        String contentTitle = "Notification title";
        String contentText = "Context text";

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(1234, notificationBuilder.build());
    }

    public void onGimbalClicked(View view)
    {
        LocationHelper.getLastKnownLocation(this);
    }

    /**
     * Logs under the GEO_MGR_DEV tag, then starts place monitoring on PlaceManager's singleton.
     */
    public void onGimbalPermissionsClicked(View view)
    {
       Logger.d("GEO_MGR_DEV","Starting monitoring");
       PlaceManager.getInstance().startMonitoring();
    }

    /**
     * Acts only when the flag is set: it clears the flag and switches the Facebook widgets to
     * their logged-out look. Otherwise a tap does nothing.
     */
    public void onFacebookLoginBtnClicked(View view)
    {
       if(mFBLoggedIn)
       {
           mFBLoggedIn = false;
           setFBWidgetStates(false);
       }
    }

    public void onUpdateStatusBtnClicked(View view)
    {
    }

    public void onLikeBtnClicked(View view)
    {
    }

    /**
     * When Twitter is logged in, a tap logs out and resets the button label at once. Otherwise it
     * runs TwitterLoginTask behind a progress dialog.
     */
    public void onTwitterLoginBtnClicked(View view)
    {
        if(SocialManager.Instance.isLoggedIntoTwitter())
        {
            SocialManager.Instance.logoutFromTwitter();
            mTwitterLoginBtn.setText("Login to Twitter");
        }
        else
        {
            new TwitterLoginTask().execute("");
        }
    }

    /**
     * Every widget field is bound here from activity_development, and setWidgetStates and
     * setFBWidgetStates rely on these bindings.
     */
    private void initWidgets()
    {
        mLoginBtn = (Button) findViewById(R.id.btn_development_login);
        mSkipBtn = (Button) findViewById(R.id.btn_development_Skip);
        mLoginStatus = (TextView) findViewById(R.id.tv_development_LoginInfo);
        mFacebookLoginStatusText = (TextView) findViewById(R.id.tv_development_facebook_login_status);
        mFacebookLikeCountText =  (TextView) findViewById(R.id.tv_development_like_count);
        mFacebookUpdateStatusEditText =  (EditText) findViewById(R.id.et_development_facebook_status);
        mSocialObjectIDEditText = (EditText) findViewById(R.id.et_development_social_id);
        mFacebookLoginBtn = (Button) findViewById(R.id.btn_development_facebook_login);
        mFacebookLikeBtn = (Button) findViewById(R.id.btn_development_like);
        mFacebookUpdateStatusBtn = (Button) findViewById(R.id.btn_development_update_status);
        mTwitterLoginBtn = (Button) findViewById(R.id.btn_development_twitter_login);
        mfashionBtn = (Button) findViewById(R.id.btn_development_fashion);

    }

    /**
     * Rebuilds the screen from current state. The button reads Sign Out only for state 1, and Skip
     * is visible only for state 0. The status line shows one message per state, and any value
     * other than 0 or 2 reads as logged in.
     */
    private void setWidgetStates()
    {
        // login states: 0 = not logged in, 1 = logged in, 2 = anonymous
        final int loginState = AuthManager.Instance.getLoginState();
        mLoginBtn.setText(getResources().getText(loginState == 1 ? R.string.Sign_Out : R.string.Sign_In));
        mSkipBtn.setVisibility(loginState == 0 ? View.VISIBLE : View.GONE);
        String loginStr = "User is logged into the sports app.";
        if(loginState == 2)
            loginStr = "User is logged into the sports app with an anonymous account.";
        else if(loginState == 0)
            loginStr = "User is not logged into the sports app.";
        mLoginStatus.setText(loginStr);

        setGimbalButtonStates();

        // The Facebook widgets are always reset to the logged-out look here, whatever mFBLoggedIn
        // held.
        setFBWidgetStates(false);

        mTwitterLoginBtn.setText(SocialManager.Instance.isLoggedIntoTwitter() ? "Logout from Twitter" : "Login to Twitter");
    }

    /**
     * Both buttons follow GeoManager's proximity preference. The label switches between "Disable
     * Gimbal" and "Activate Gimbal", and the permissions button is shown only while the preference
     * is on.
     */
    private void setGimbalButtonStates()
    {
        Button gimbalBtn = (Button) findViewById(R.id.btn_development_gimbal);
        gimbalBtn.setText(GeoManager.Instance.doesUserWantProximityServices() ?  "Disable Gimbal" : "Activate Gimbal");
        Button gimbalPermissionsBtn = (Button) findViewById(R.id.btn_development_gimbal_permissions);
        gimbalPermissionsBtn.setVisibility(GeoManager.Instance.doesUserWantProximityServices() ? View.VISIBLE : View.GONE);
    }

    /**
     * openSession true enables the status box, the social ID box and the like and update buttons,
     * and shows logged-in text. False disables them and shows logged-out text. mFBLoggedIn ends as
     * false whichever value is passed.
     */
    private void setFBWidgetStates(boolean openSession)
    {
        mFacebookLoginStatusText.setText(openSession ? "Logged into FB" : "Logged out of FB");
        mFacebookLikeCountText.setText(openSession ? "Like count:0" : "Like count: unknown");
        mFacebookUpdateStatusEditText.setEnabled(openSession);
        mSocialObjectIDEditText.setEnabled(openSession);
        mFacebookLoginBtn.setText(openSession ? "Log off from FB" : "Login to FB");
        mFacebookLikeBtn.setEnabled(openSession);
        mFacebookUpdateStatusBtn.setEnabled(openSession);
        mFBLoggedIn = false;
    }

    /**
     * Streams srcFile to destFile in 4096-byte chunks, flushes, then asks the media scanner to
     * index the copy so it appears in the media store. An IOException is printed and rethrown to
     * the caller.
     */
    private void copyFile(String srcFile, String destFile) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            File src = new File(srcFile);
            File dest = new File(destFile);

            int len;
            byte[] buff = new byte[4096];
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dest));
            // read returns -1 at end of file, which ends the loop, and each pass writes only the
            // len bytes actually read.
            while ((len = in.read(buff)) > 0)
            {
                out.write(buff, 0, len);
            }
            out.flush();

            MediaScannerConnection.scanFile(this, new String[] { destFile }, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri) {}
            });
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            // Runs after success and failure alike. The null checks cover the case where opening a
            // stream threw before it was assigned.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException ioe)
            {
                throw ioe;
            }
        }
    }

    /**
     * Starts token processing only when the URI begins with TWITTER_CALLBACK_URL and Twitter is
     * not already logged in, so a relaunch after login does not repeat it.
     */
    private void processTwitterCallback(Uri intentData)
    {
       if((intentData != null) && intentData.toString().startsWith(TWITTER_CALLBACK_URL) && !SocialManager.Instance.isLoggedIntoTwitter())
       {
           new TwitterTokenTask().execute(intentData);
       }
    }

    /**
     * Finishes Twitter sign-in from the callback URI off the UI thread, then retweets, replies to
     * and favourites one fixed tweet ID as a test. A non-cancelable dialog blocks the screen
     * meanwhile.
     */
    class TwitterTokenTask extends AsyncTask<Uri, String, String>
    {
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mDialog = new ProgressDialog(DevelopmentActivity.this);
            mDialog.setMessage("Logging in to Twitter...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Uri... param)
        {
            // Names the worker thread so it can be told apart in thread dumps and logs.
            Thread.currentThread().setName("DevTwitterTokenAsyncTask");

            // param[0] is the URI passed from processTwitterCallback. Processing it runs first,
            // before the tweet actions that follow.
            SocialManager.Instance.processTwitterCallback(DevelopmentActivity.this, TWITTER_CALLBACK_URL, param[0]);

            long tweetId = 466257934234968065l;


            SocialManager.Instance.retweet(DevelopmentActivity.this, TWITTER_CALLBACK_URL, tweetId);
            SocialManager.Instance.replyToTweet(DevelopmentActivity.this, TWITTER_CALLBACK_URL, tweetId, "happy mothers day!");
            SocialManager.Instance.addTweetToFavs(DevelopmentActivity.this, TWITTER_CALLBACK_URL, tweetId);


            return "";
        }

        @Override
        protected void onPostExecute(final String file_url)
        {
            // onPostExecute already runs on the UI thread, so the dialog is dismissed directly.
            mDialog.dismiss();

            DevelopmentActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                }
            });
        }
    }

    /**
     * Shows the same blocking progress dialog, runs a background step that only names its thread
     * and returns, then dismisses the dialog.
     */
    class TwitterLoginTask extends AsyncTask<String, String, String>
    {
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mDialog = new ProgressDialog(DevelopmentActivity.this);
            mDialog.setMessage("Logging in to Twitter...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... param)
        {
            Thread.currentThread().setName("DevTwitterLoginAsyncTask");
            return "";
        }

        @Override
        protected void onPostExecute(final String file_url)
        {
            mDialog.dismiss();

            DevelopmentActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {


                }
            });
        }
    }
}
