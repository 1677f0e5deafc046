/*
 * Routes social actions to their providers. Facebook calls go straight to the Facebook SDK, while
 * Twitter and Instagram calls are passed to helper objects created in initialize. initialize must
 * run before any Twitter or Instagram method, because the helpers are null until then. Sharing
 * uses a plain system share intent and involves no provider.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.symenix.android.base.helper.TransitionHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Facade through which the app can interact with social media providers like
 * facebook/twitter and instagram.
 */
public enum SocialManager
{
    Instance;

    public enum TwitterOperation
    {
        None,
        Retweet,
        Reply,
        AddFav,
        RemoveFav,
    }

    public enum FacebookOperation
    {
        None,
        DetermineSessionState,
        Login,
        Logoff,
        RequestPermission,
        POI,
        Like,
        UnLike,
        Deauthorize,
        MeInfo,
        UpdateStatus,
    }

    public enum InstagramOperation
    {
        None,
        Like,
        Unlike,
    }

    /**
     * Permission sets chosen per Facebook operation by getPermissionStr.
     */
    private final List<String> mLoginPermission = Arrays.asList ("email");
    private final List<String> mLikePermission = Arrays.asList ("publish_actions");
    private final List<String> mPOIPermission = Arrays.asList ("user_location");

    private TwitterHelper mTwitterHelper;

    private InstagramHelper mInstagramHelper;

    /**
     * Initializes the Facebook SDK with the app context and replaces both helpers, so a second
     * call discards any state the earlier helpers held.
     */
    public void initialize (Context appContext) {
        FacebookSdk.sdkInitialize(appContext);

        mTwitterHelper = new TwitterHelper();
        mInstagramHelper = new InstagramHelper();
    }

    /**
     * The URL travels as the body text and the title as the subject. The chooser lets the user
     * pick any app that accepts plain text, and the slide transition is applied to act right after
     * the chooser opens.
     */
    public void shareText (Activity act, String shareUrl, String title) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.setType("text/plain");
        act.startActivity(Intent.createChooser(sendIntent, "Share with..."));
        TransitionHelper.Instance.activitySlideRightToLeft (act);
    }

    public void getPlacesOfInterest (AccessToken session, Location location, int radiusToSearch,
                                     int maxResultsToReturn, String searchText,
                                     GraphRequest.GraphJSONArrayCallback callback) {

        // Builds a Graph places search near location and runs it on an AsyncTask; results arrive
        // through callback, not as a return value.
        GraphRequest request = GraphRequest.newPlacesSearchRequest(session, location,
                radiusToSearch, maxResultsToReturn, searchText, callback);

        GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
        task.execute();
    }

    public boolean isLoggedIntoTwitter () {
        return mTwitterHelper.isLoggedIn();
    }

    public void logoutFromTwitter () {
        mTwitterHelper.logout ();
    }

    public void processTwitterCallback (Activity act, String callbackUrl, Uri responseUri) {
        mTwitterHelper.processTwitterLoginResponse (act, callbackUrl, responseUri);
    }

    public void retweet (Activity act, String callbackUrl, long tweetId) {
        mTwitterHelper.retweet (act, callbackUrl, tweetId);
    }

    public void replyToTweet (Activity act, String callbackUrl, long tweetId, String msg) {
        mTwitterHelper.reply (act, callbackUrl, tweetId, msg);
    }

    public void addTweetToFavs (Activity act, String callbackUrl, long tweetId) {
        mTwitterHelper.addToFav(act, callbackUrl, tweetId);
    }

    public void processInstagramCallback (Activity act, String callbackUrl, Uri responseUri) {
        mInstagramHelper.processLoginResponse (act, callbackUrl, responseUri);
    }

    public void likeOnInstagram (Activity act, String callbackUrl, String instagramId) {
        mInstagramHelper.like(act, callbackUrl, instagramId);
    }

    /**
     * Returns null for operations with no case here, such as Logoff or MeInfo. UpdateStatus shares
     * Like's publish permission.
     */
    private List<String> getPermissionStr (FacebookOperation op) {
        List<String> permission = null;

        switch (op) {
            case Login:
                permission = mLoginPermission;
                break;
            case Like:
            case UpdateStatus:
                permission = mLikePermission;
                break;
            case POI:
                permission = mPOIPermission;
                break;
        }

        return permission;
    }

    /**
     * True only for Like and UpdateStatus, the two operations that map to mLikePermission.
     */
    private boolean isPublishPermission (FacebookOperation op) {
        boolean publish=false;
        switch (op) {
            case Like:
            case UpdateStatus:
                publish=true;
                break;
        }

        return publish;
    }
}
