/*
 * Logs a user in to Twitter through browser-based OAuth and then retweets, replies to or favorites
 * a tweet on their behalf, using Twitter4J. The public entry points record the activity, callback
 * URL, operation and tweet ID in fields, then start a TwitterTask. The task's background step
 * loads stored credentials on its first run. It then either opens the browser login (not logged
 * in, null URI) or exchanges the callback's verifier for an access token (not logged in, URI
 * given). Once logged in it runs the recorded operation, so an operation requested before login is
 * carried out when the callback arrives. Tokens and the login flag persist in the "Twitter"
 * preferences file, and each outcome is reported in a toast.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.db.PreferencesManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * This class encapsulates all Twitter related operations.
 */
public class TwitterHelper {

    /**
     * Name of the preferences file that holds the three keys below; the getters, setters and
     * reset() all read or write this file.
     */
    private final String mTwitterPrefFile = "Twitter";
    private final String PREF_KEY_TWITTER_LOGIN = "logged_in";
    private final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

    /**
     * Activity used by initiateTwitterLogin to open the browser; the operation entry points set
     * it, but processTwitterLoginResponse(Activity, …) does not.
     */
    private Activity mActivity;
    /**
     * Stays false until initialize() has run, so only the first task loads the stored credentials.
     */
    private boolean mInitialized;
    private String mCallbackUrl;
    /**
     * Request tokens waiting for their browser callback, keyed by the lowercased callback URL; an
     * entry is added when login starts and removed when its callback is processed. The map is
     * created in initialize().
     */
    private Map<String, RequestToken> mTwitterRequestTokens;

    /**
     * Null after reset(); a login start replaces it with a client that carries only consumer
     * credentials, and that same client later exchanges the request token.
     */
    private Twitter mTwitter;
    /**
     * In-memory copy of the stored login flag; setTwitterLoginStatus updates both together.
     */
    private boolean mLoggedIn;

    private long mTweetId;      // ID of any status/tweet for which an operation is pending.
    private String mTweetStatus;  // Status to be posted when replying to a tweet.

    /**
     * Operation the next TwitterTask runs once logged in; it is kept across the login round trip,
     * so a request made before login is performed after the callback.
     */
    private SocialManager.TwitterOperation mOperation = SocialManager.TwitterOperation.None ;

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /**
     * Clears the stored tokens and login flag; mInitialized stays true, so later tasks do not
     * reload credentials.
     */
    public void logout() {
        reset();
    }

    /**
     * Second half of the login: the callback URI carrying oauth_verifier is handed to the task,
     * which exchanges it and then performs whichever operation was last recorded.
     */
    public void processTwitterLoginResponse(Activity act, String callbackUrl, Uri authorizedTwitterUrl) {

        // Must match the URL used when login started, ignoring case, because it is the lookup key
        // into mTwitterRequestTokens.
        mCallbackUrl = callbackUrl;
        new TwitterTask(act).execute(authorizedTwitterUrl);

    }


    /**
     * A null URI tells the task there is no callback to process; if the user is not logged in, the
     * task starts the browser login instead and the retweet waits in mOperation.
     */
    public void retweet(Activity act, String callbackUrl, long tweetId) {
        mActivity = act;
        mCallbackUrl = callbackUrl;
        mOperation = SocialManager.TwitterOperation.Retweet;
        mTweetId = tweetId;
        new TwitterTask(act).execute((Uri)null);
    }


    /**
     * Same flow as retweet, with the reply text also stored; replyToTweet later prefixes that text
     * with the author's handle.
     */
    public void reply(Activity act, String callbackUrl, long tweetId, String statusMsg) {
        mActivity = act;
        mCallbackUrl = callbackUrl;
        mOperation = SocialManager.TwitterOperation.Reply;
        mTweetId = tweetId;
        mTweetStatus = statusMsg;
        new TwitterTask(act).execute((Uri)null);
    }


    /**
     * Same flow as retweet, recording the favorite operation instead.
     */
    public void addToFav(Activity act, String callbackUrl, long tweetId) {
        mActivity = act;
        mCallbackUrl = callbackUrl;
        mOperation = SocialManager.TwitterOperation.AddFav;
        mTweetId = tweetId;
        new TwitterTask(act).execute((Uri)null);
    }



    /**
     * Runs on the task's background thread because verifyCredentials makes a network call. It
     * builds an authenticated client when the stored flag or either stored token is present.
     */
    private void initialize() {
        mTwitterRequestTokens = new ConcurrentHashMap<String, RequestToken>();

        // Retrieve previously stored credentials, if any.
        mLoggedIn = getTwitterLoginStatus();
        String accessToken = getTwitterAccessToken();
        String accessSecret = getTwitterAccessTokenSecret();

        // Using last saved tokens, initialize Twitter4J instance.
        if (mLoggedIn || !TextUtils.isEmpty(accessToken) || !TextUtils.isEmpty(accessSecret)) {
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setDebugEnabled(true);

            cb.setOAuthConsumerKey(getTwitterConsumerKey());
            cb.setOAuthConsumerSecret(getTwitterConsumerSecret());
            cb.setOAuthAccessToken(accessToken);
            cb.setOAuthAccessTokenSecret(accessSecret);

            mTwitter = new TwitterFactory(cb.build()).getInstance();
            try {
                // Trying getting user details to ensure the credentials are still valid.
                User user = mTwitter.verifyCredentials();
                user.getName();
                // - User details successfully retrieved.
            } catch (TwitterException e) {
                // Stored credentials are cleared only when Twitter rejects them as unauthorized.
                if (e.getStatusCode() == 401) {
                    Logger.d("Loaded credentials are not valid, resetting them.");
                    reset();
                }
            }
        }

        // Set even after a non-401 verification failure, so later tasks skip the reload and keep
        // the loaded credentials.
        mInitialized = true;

    }

    /**
     * Starts the process of logging in to Twitter by launching a browser instance.
     * The browser performs the actual authentication, the callback url of this app is invoked
     * at the end of the process.
     * @throws TwitterException on Twitter communication failures.
     */
    private void initiateTwitterLogin() throws TwitterException {
        // Only consumer credentials are set, because no access token exists yet at this stage.
        ConfigurationBuilder builder = new ConfigurationBuilder();

        builder.setOAuthConsumerKey(getTwitterConsumerKey());
        builder.setOAuthConsumerSecret(getTwitterConsumerSecret());

        Configuration configuration = builder.build();

        TwitterFactory factory = new TwitterFactory(configuration);
        mTwitter = factory.getInstance();
        // A TwitterException here propagates to the task, which shows "Twitter login failed."
        RequestToken requestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
        // Key is lowercased so the callback lookup ignores case; a second login for the same URL
        // overwrites the earlier token.
        mTwitterRequestTokens.put(mCallbackUrl.toLowerCase(), requestToken);

        // Launching the default browser instance to perform Twitter login.
        // The callback URL of this application must be accessed when Twitter responds.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
        TransitionHelper.Instance.activitySlideRightToLeft(mActivity);

    }


    /**
     * Resets credentials stored in this object as well as in the file system.
     */
    private void reset()
    {
        // Stores empty strings rather than null; initialize() treats empty and missing tokens
        // alike through TextUtils.isEmpty.
        setTwitterAccessToken("");
        setTwitterAccessTokenSecret("");
        // Also clears mLoggedIn, so the next task starts a new login.
        setTwitterLoginStatus(false);

        // Drops the client, so processTwitterLoginResponse rejects callbacks until a new login
        // creates one; pending request tokens are left in the map.
        mTwitter = null;
    }

    /**
     * Tries to retweet the given status via Twitter.
     * @param tweetId The ID of the status to be retweeted.
     * @return <b>true</b> if successfully retweeted, <b>false</b> otherwise.
     */
    private boolean retweet(long tweetId) throws TwitterException {

        twitter4j.Status status = null;

        // Exceptions propagate to doInBackground, where handleTwitterException turns them into a
        // message; success also requires the returned status to report isRetweeted.
        status = mTwitter.retweetStatus(tweetId);
        if (status != null && status.isRetweeted()) {
            return true;
        } else {
            return false;
        }

    }

    private boolean replyToTweet(long tweetId, String statusMsg) throws TwitterException {

        twitter4j.Status status = null;

        status = mTwitter.showStatus(tweetId);

        if (status != null) {
            String msg = String.format("@%s %s", status.getUser().getScreenName(), statusMsg);
            StatusUpdate su = new StatusUpdate(msg);
            su.setInReplyToStatusId(tweetId);
            status = mTwitter.updateStatus(su);
        }


        // Success only when the posted status points back at tweetId; if showStatus returned null,
        // nothing is posted and the result is false.
        if (status != null && status.getInReplyToStatusId() == tweetId) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Success when the returned status reports itself as favorited.
     */
    private boolean addTweetToFavs(long tweetId) throws TwitterException {

        twitter4j.Status status = null;

        status = mTwitter.createFavorite(tweetId);

        if (status != null && status.isFavorited()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Success is the reverse check: the returned status must no longer be favorited.
     */
    private boolean removeTweetFromFavs(long tweetId) throws TwitterException {

        twitter4j.Status status = null;
        status = mTwitter.destroyFavorite(tweetId);

        if (status != null && !status.isFavorited()) {
            return true;
        } else {
            return false;
        }

    }


    //
    // Private getter and setter methods.
    //
    private String getTwitterConsumerKey() {
        return Config.Instance.getConfigStrVal(23); // Twitter consumer key config entry.
    }

    private String getTwitterConsumerSecret() {
        return Config.Instance.getConfigStrVal(24); // Twitter consumer secret config entry.
    }

    private String getTwitterAccessToken() {
        // Returns null when the key was never stored; after reset() the stored value is an empty
        // string.
        return PreferencesManager.Instance.retrieveValue(String.class, mTwitterPrefFile, PREF_KEY_OAUTH_TOKEN, null);
    }

    private String getTwitterAccessTokenSecret() {
        return PreferencesManager.Instance.retrieveValue(String.class, mTwitterPrefFile, PREF_KEY_OAUTH_SECRET, null);
    }

    private boolean getTwitterLoginStatus() {
        // Defaults to false when no login has been saved.
        return PreferencesManager.Instance.retrieveValue(Boolean.class, mTwitterPrefFile, PREF_KEY_TWITTER_LOGIN, false);
    }

    private void setTwitterAccessToken(String token) {
        PreferencesManager.Instance.storeKeyValue(String.class, mTwitterPrefFile, PREF_KEY_OAUTH_TOKEN, token);
    }

    private void setTwitterAccessTokenSecret(String secret) {
        PreferencesManager.Instance.storeKeyValue(String.class, mTwitterPrefFile, PREF_KEY_OAUTH_SECRET, secret);
    }

    private void setTwitterLoginStatus(boolean loggedIn) {
        // Updates the field alongside the stored value, so isLoggedIn and the running task see the
        // change at once.
        mLoggedIn = loggedIn;
        PreferencesManager.Instance.storeKeyValue(Boolean.class, mTwitterPrefFile, PREF_KEY_TWITTER_LOGIN, loggedIn);
    }


    /**
     * Process the authorized request token URL that was launced for authentication
     * in the context of the given callback URL.
     *
     * Processing involves saving the obtained token and secret in the file system and also updating
     * the login status.
     *
     * @param callbackUrl   The callback URL for which this handler was invoked.
     * @param authorizedTwitterUrl   The parameters that were appended to the authorized Twitter4J callback URL.
     * @throws TwitterException An exception obtained while making a call to Twitter library.
     */
    private void processTwitterLoginResponse(String callbackUrl, Uri authorizedTwitterUrl) throws TwitterException {
        // Removing the token lets each one be exchanged only once. A callback with no matching
        // token, or with no client (for example after reset), is rejected.
        RequestToken requestToken = mTwitterRequestTokens.remove(callbackUrl.toLowerCase());
        if (requestToken == null || mTwitter == null) {
            throw new TwitterException("No pending Twitter login for this callback");
        }
        // Uses the same client that issued the request token, passing the oauth_verifier query
        // parameter taken from the callback URI.
        AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, authorizedTwitterUrl.getQueryParameter("oauth_verifier"));

        String oauthToken = accessToken.getToken();
        String oauthSecret = accessToken.getTokenSecret();

        // Both token and secret must be non-empty before anything is saved; setting the login flag
        // lets doInBackground go straight on to the pending operation.
        if (accessToken != null && !TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthSecret)) {
            Logger.d("Twitter OAuth token received.");
            setTwitterAccessToken(oauthToken);
            setTwitterAccessTokenSecret(oauthSecret);
            setTwitterLoginStatus(true);
        } else {
            throw new TwitterException("Twitter logic callback had invalid tokens");
        }

    }

    /**
     * Turns a failure into a user message based on the operation and HTTP status; only 403 has a
     * specific text. For example, Reply with 403 gives "Error: Your reply is a duplicate.", while
     * Retweet with 500 gives the generic retweet error. Operation None falls to the
     * unsupported-request message.
     */
    private String handleTwitterException(TwitterException te, SocialManager.TwitterOperation operation) {

        String result = "";
        int errCode = te.getStatusCode();

        Logger.e(String.format("[%s] Twitter Exception[%d, %s] ", operation.toString(), errCode, te.getMessage()));

        switch (operation) {

            case Retweet:
                switch (errCode) {
                    case 403: // Forbidden.
                        result = "You have already retweeted this status.";
                        break;

                    default:
                        result = "An error occurred while retweeting this status.";
                        break;
                }
                break;

            case Reply:
                switch (errCode) {
                    case 403: // Forbidden.
                        result = "Error: Your reply is a duplicate.";
                        break;

                    default:
                        result = "Error while replying to this status.";
                        break;
                }
                break;

            case AddFav:
                switch (errCode) {
                    case 403: // Forbidden.
                        result = "You have already favorited this status.";
                        break;

                    default:
                        result = "Error while adding tweet to your favorites.";
                        break;
                }
                break;

            case RemoveFav:
                switch (errCode) {
                    case 403: // Forbidden.
                        result = "Error: This tweet is not in your favorites.";
                        break;

                    default:
                        result = "Error while removing tweet from your favorites.";
                        break;
                }
                break;

            default:
                result = "Error: An unsupported Twitter request was made.";
                break;
        }

        return result;
    }


    /**
     * Progress text shown after a successful callback; None and any other unlisted operation yield
     * an empty string.
     */
    private String getOperationDisplayText(SocialManager.TwitterOperation operation) {
        String result = "";

        switch (operation) {
            case Retweet:
                result = "Retweeting status...";
                break;

            case Reply:
                result = "Replying to status...";
                break;

            case AddFav:
                result = "Adding to favorites...";
                break;

            case RemoveFav:
                result = "Removing from favorites...";
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * AsyncTask that will handle Twitter oauth by launching an authentication screen
     * and then finishing authentication by processing the callback.
     */
    private class TwitterTask extends AsyncTask<Uri, Void, TwitterException>{

        /**
         * Created only in onPreExecute, when a login may be needed; it stays null when the user is
         * already logged in.
         */
        ProgressDialog mDialog;
        /**
         * Activity passed to this task, used for the dialog and the toast; it hides the helper's
         * field of the same name.
         */
        Activity mActivity;
        /**
         * Result text set on the background thread and shown by onPostExecute.
         */
        String mMsg;

        public TwitterTask(Activity act) {
            mActivity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String msg = null;

            // On the first run mInitialized is false, so the login dialog appears even when stored
            // credentials turn out to be valid.
            if (!mInitialized || !mLoggedIn)
            {
                msg = "Initiating Twitter login...";
            }

            if (!TextUtils.isEmpty(msg))
            {
                mDialog = new ProgressDialog(mActivity);
                mDialog.setMessage(msg);
                mDialog.setIndeterminate(false);
                mDialog.setCancelable(false);

                mDialog.show();
            }

        }
        @Override
        protected TwitterException doInBackground(Uri... params) {
            boolean operationRequested = false;  // will be set to true once the login callback has been processed.
            // Names the worker thread so that its log entries are easy to identify.
            Thread.currentThread().setName("TwitterAsyncTask");
            TwitterException te = null;

            // Ensure TwitterHelper is initialized.
            if (!mInitialized) {
                initialize();
            }

            // Handle any login/ callback processing.
            if (!mLoggedIn) {

                if (params[0] == null) {
                    // - Initiate Twitter login
                    try {
                        initiateTwitterLogin();
                    } catch (TwitterException ex) {
                        te = ex;
                        mMsg = "Twitter login failed.";
                        Logger.d("Error initiating Twitter login: " + ex.getErrorMessage());
                    }

                } else {
                    // - Process Twitter callback
                    try {
                        processTwitterLoginResponse(mCallbackUrl, params[0]);
                        // Marks that login finished in this call, so the dialog text switches from
                        // the login message to the operation's progress text.
                        operationRequested = true;
                    } catch (TwitterException ex) {
                        te = ex;
                        mMsg = "Twitter login failed.";
                        Logger.d("Error in Twitter login : " + ex.getErrorMessage());
                    }
                }

            }


            // - Logged in, perform the requested operation; on
            //   exception, update message and affected status.
            if (mLoggedIn) {

                // Reached both when already logged in and right after a successful callback in
                // this same call; after initiateTwitterLogin mLoggedIn stays false, so the
                // operation waits for the callback.
                if (operationRequested) {
                    // Goes through updateStatus, which posts the change to the UI thread, because
                    // the dialog must not be touched from this worker thread.
                    updateStatus(getOperationDisplayText(mOperation));
                }

                try {
                    switch (mOperation) {
                        case Retweet:
                            if (retweet(mTweetId)) {
                                mMsg = "Retweet successful.";
                            } else {
                                mMsg = "Retweet failed.";
                            }
                            break;

                        case Reply:
                            if (replyToTweet(mTweetId, mTweetStatus)) {
                                mMsg = "Successfully replied to status.";
                            } else {
                                mMsg = "Failed to reply to status.";
                            }
                            break;

                        case AddFav:
                            if (addTweetToFavs(mTweetId)) {
                                mMsg = "Successfully added status to favorites.";
                            } else {
                                mMsg = "Failed to add status to favorites.";
                            }
                            break;

                        case RemoveFav:
                            if (removeTweetFromFavs(mTweetId)) {
                                mMsg = "Successfully removed status from favorites.";
                            } else {
                                mMsg = "Failed to remove status from favorites.";
                            }
                            break;

                        default:
                            // Operation None ends up here, and the catch below maps it to the
                            // unsupported-request message.
                            throw new TwitterException("Unsupport Twitter operation requested.");
                    } // switch.
                }

                catch (TwitterException ex) {
                    te = ex;
                    // Replaces any earlier message with the operation-specific error text.
                    mMsg = handleTwitterException(ex, mOperation);
                }

            }

            return te;

        }
        @Override
        protected void onPostExecute(TwitterException exception) {

            // Runs on the UI thread; the dialog is dismissed before the toast so it does not stay
            // over the result.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // A toast is shown when there is a message or an exception; a login that only opened
            // the browser sets neither.
            if (!TextUtils.isEmpty(mMsg) || exception != null) {
                Toast.makeText(mActivity, mMsg, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Does nothing when no dialog was shown; otherwise it posts the new text to the UI thread.
         */
        protected void updateStatus(final String msg) {
            if (mDialog != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.setMessage(msg);
                    }
                });
            }
        }
    }

}
