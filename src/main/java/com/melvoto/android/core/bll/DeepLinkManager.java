package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataExResponse;
import com.melvoto.android.core.sal.model1.ModelService;
import com.melvoto.android.core.ui.ModelType;

import java.util.Date;

/**
 * Routes a deep link by model type first; only when the type is neither Gallery nor ContentBlock
 * is the string content type consulted, compared ignoring case.
 */
public class DeepLinkManager implements DeepLinkHandler {
    protected final String mLogTag = "DLINK_MGR";

    @Override
    public void handleDeepLink(Activity activity, String deepLinkType, String deepLinkData, int deepLinkObjectType, int deepLinkObjectID)
            throws AppException {
        try {
            // Gallery and ContentBlock links go to the feed block path whatever deepLinkType
            // holds, so a "Person" type on a Gallery object still opens the gallery.
            switch (ModelType.fromInt(deepLinkObjectType)) {
                case Gallery:
                case ContentBlock:
                    handleFeedBlockDeepLink(activity, deepLinkObjectType, deepLinkObjectID);
                    break;
                default:
                    if (TextUtils.isEmpty(deepLinkType)) {
                        Logger.e(mLogTag, "Deep link error - empty content type.");
                    } else if ("Person".equalsIgnoreCase(deepLinkType)) {
                        handleStudentAthleteDeepLink(activity, deepLinkObjectID);
                    } else if ("Reward".equalsIgnoreCase(deepLinkType)) {
                        handleRewardDeepLink(activity, deepLinkObjectID);
                    } else if ("Section".equalsIgnoreCase(deepLinkType)) {
                        handleBasicDeepLink(activity, deepLinkData);
                    } else {
                        Logger.e(mLogTag, String.format("Deep link error - unrecognized content type[%s].", deepLinkType));
                    }
                    break;
            }
        } catch (JsonSyntaxException jse) {
            Logger.logException(mLogTag, jse);
            throw new AppException(new ErrorInfo(700, "Invalid JSON format in Deep link data."), jse);
        } catch (ActivityNotFoundException anf) {
            Logger.logException(mLogTag, anf);
            throw new AppException(new ErrorInfo(704, "Could not launch activity for Deep link data."), anf);
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    private void handleBasicDeepLink(Activity activity, String deepLinkData) {
        Intent landingIntent;
        boolean authRequired = false;

        Intent nextIntent = new Intent(Intent.ACTION_VIEW);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Uri uri = Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(), deepLinkData));
        nextIntent.setData(uri);

        // Only "myrewards" and "myprofile" (any case) count as needing sign-in.
        if ("myrewards".equalsIgnoreCase(deepLinkData)
                || "myprofile".equalsIgnoreCase(deepLinkData)) {
            authRequired = true;
        }

        // Login state 0 always goes through the sign-in landing; state 2 does so only for the
        // auth-required sections. Any other state opens the section directly.
        if ((AuthManager.Instance.getLoginState() == 0)
                || (authRequired && AuthManager.Instance.getLoginState() == 2)) {
            landingIntent = new Intent(activity, SignInLandingActivity.class);
            landingIntent.putExtra("nextintent", nextIntent);

            // Tells the landing screen the reason: 1 when the section needs auth, 2 when it does
            // not.
            int val = (authRequired) ? 1 : 2;
            landingIntent.putExtra("data", val);

            // The landing intent is both broadcast locally and started as an activity below, so
            // both receivers see the same "nextintent".
            CoreApplication.getInstance().localBroadcast(landingIntent);
        } else {
            landingIntent = nextIntent;
        }

        // Reached on every branch: either the landing screen carrying the real target, or the
        // target itself.
        activity.startActivity(landingIntent);
    }

    private void handleFeedBlockDeepLink(Activity activity, int deepLinkType, int deepLinkObjectID) {
        // Only login state 0 is sent through the landing activity; every other state fetches the
        // block right away.
        if (AuthManager.Instance.getLoginState() == 0) {
            Intent nextIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(),
                    activity.getString(R.string.host_feed)));
            nextIntent.setData(uri);
            // The feed host receives the model type as "data" and the object id as "data2" so it
            // can fetch the block after sign-in.
            nextIntent.putExtra("data", deepLinkType);
            nextIntent.putExtra("data2", deepLinkObjectID);

            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The flags are set on nextIntent before it is put into the landing intent and again
            // after; the second pair repeats the first.
            Intent landingIntent = new Intent(activity, BaseApplication.theInstance().getLandingActivity());
            landingIntent.putExtra("nextintent", nextIntent);

            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            activity.startActivity(landingIntent);
        } else {
            // The int is converted back to ModelType here, and the switch in onPostExecute picks
            // the destination from it.
            DeepLinkFeedBlockTask(activity, ModelType.fromInt(deepLinkType), deepLinkObjectID);
        }
    }

    // Fetch feed block data in an async task and redirect to destination if data is found.
    private void DeepLinkFeedBlockTask(final Activity activity, final ModelType deepLinkModelType, final int deepLinkObjectID) {
        new AsyncTask<Void, Void, FeedBlockData>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected FeedBlockData doInBackground(Void... params) {
                // Stays null when the server returns nothing or throws; the failure is logged and
                // not rethrown, so the caller never sees an AppException for it.
                FeedBlockData result = null;

                try {
                    // Retrieve the deep link feed block directly from the server
                    FeedBlockDataExResponse resultEx = ModelService.Instance.getServerObject(deepLinkObjectID, FeedBlockDataExResponse.class);
                    if (resultEx != null) {
                        result = resultEx.getData();
                    }
                } catch (Exception ex) {
                    Logger.logException(mLogTag, ex);
                }

                return result;
            }

            @Override
            protected void onPostExecute(FeedBlockData feedBlockData) {
                // A null block only logs; the user is not navigated anywhere.
                if (null == feedBlockData) {
                    Logger.e("DEEP_LINK", "Deep link error - feed block object is null");
                } else {
                    Logger.e("DEEP_LINK",
                            String.format("Deep link feed block [%s]", new Gson().toJson(feedBlockData, FeedBlockData.class)));

                    // deepLinkUri is always null here, so isUAHandled is always false and the
                    // EXTRA_DATA branch below always runs.
                    IntentUri deepLinkUri = null;

                    boolean isUAHandled = ((null != deepLinkUri)
                            && deepLinkUri.launchedByUri()
                            && deepLinkUri.containsSegment("subscribe"));

                    if (isUAHandled) {
                        Logger.d("DEEP_LINK", String.format("Deep link URI [%s]", deepLinkUri.toString()));
                    } else {
                        Logger.d("DEEP_LINK", "Deep link detected with data in EXTRA_DATA");

                        switch (deepLinkModelType) {
                            case ContentBlock:
                                Logger.d("DEEP_LINK", "Deep link of type content block detected.");

                                // The block is serialized to JSON again so the destination screen
                                // receives it as a string. The category and image view are null
                                // because a deep link has no list cell behind it.
                                launchFeedBlockDestination(activity, feedBlockData, null,
                                        new Gson().toJson(feedBlockData, FeedBlockData.class), null, false, false);
                                break;
                            case Gallery:
                                Logger.d("DEEP_LINK", "Deep link of type gallery block detected.");
                                // Feed type 1 is used for galleries opened from a deep link; 2 and
                                // 4 are used further down for image and offer blocks.
                                launchImageGallery(activity, feedBlockData.getId(), 1,
                                        new Gson().toJson(feedBlockData, FeedBlockData.class), null, false);
                                break;
                            default:
                                Logger.e("DEEP_LINK", String.format(
                                        "Deep link error - invalid or unrecognized deep link model type[%s]", deepLinkModelType));
                                break;
                        }
                    }
                }
            }
        }.execute((Void) null);
    }

    private void launchFeedBlockDestination(Activity activity, FeedBlockData feedBlock, String category,
                                            String feedBlockJson, ImageView imageView, boolean isListedFeed, boolean isAdFeed) {
        // Analytics failures are logged and do not stop navigation.
        try {
            AnalyticsManager.Instance.trackGoogleEventWithValue(isAdFeed ? "Ads" : "Content",
                    (isAdFeed ? "Ad Click" : (isListedFeed ? "Social Content Click" : "Content Click")),
                    String.valueOf(feedBlock.getId()), 0L, 1, "0", false);

            AnalyticsManager.Instance.trackAnalyticsScreenView(isListedFeed ? "Social Content" : "Content", activity);

            String contentTypeCat = (isListedFeed) ? "Social Content" : "Content";
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(contentTypeCat, activity);
        } catch (Exception ex) {
            Logger.logException("DLINK_MGR", ex);
        }

        try {
            // With no URL and no URL type, inline HTML takes precedence over the image gallery. If
            // neither is present, nothing opens.
            if (TextUtils.isEmpty(feedBlock.detailsURL) && TextUtils.isEmpty(feedBlock.detailsURLType)) {
                if (!TextUtils.isEmpty(feedBlock.detailsHTML)) {
                    Intent webIntent = new Intent(activity, WebViewActivity.class);
                    webIntent.putExtra("WEBDATA", feedBlock.detailsHTML);
                    activity.startActivity(webIntent);
                } else if (hasValidImage(feedBlock)) {
                    launchImageGallery(activity, feedBlock.getId(), 2,
                            feedBlockJson, imageView, isListedFeed);
                }
            } else {
                String contentURL = feedBlock.detailsURL;

                Intent intent;
                if ((contentURL != null) && "video".equalsIgnoreCase(feedBlock.detailsURLType)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(feedBlock.detailsURL), "video/*");
                    // This will open the device default video player.
                    try {
                        activity.startActivity(intent);
                        // The play event is tracked only after startActivity returns without
                        // throwing, and only when config flag 1010 is on.
                        if (Config.Instance.getConfigBoolVal(1010)) {
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Play Video",
                                    String.valueOf(feedBlock.getId()), 0, "0", false);
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Unable to play this video", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Logger.logException("DLINK_MGR", ex);
                    }
                } else if (("image".equalsIgnoreCase(feedBlock.detailsURLType)
                        || "offer".equalsIgnoreCase(feedBlock.detailsURLType))) {
                    if (hasValidImage(feedBlock)) {
                        // This builder is configured but never used; the gallery receives the JSON
                        // already built by the caller.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));

                        if ("offer".equalsIgnoreCase(feedBlock.detailsURLType)) {
                            launchImageGallery(activity, feedBlock.getId(), 4, feedBlockJson,
                                    imageView, isListedFeed);
                        } else if ((feedBlock.detailsURL != null) && "image".equalsIgnoreCase(feedBlock.detailsURLType)) {
                            launchImageGallery(activity, feedBlock.getId(), 2, feedBlockJson,
                                    imageView, isListedFeed);
                        }
                    } else {
                        Logger.e(mLogTag, "Error - Invalid info for detailsURLType image.");
                    }
                } else {
                    try {
                        // A null contentURL, possible when only detailsURLType is set, throws here
                        // and only logs "Exception generating content url".
                        if (contentURL.startsWith("/")) {
                            contentURL = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + contentURL;
                        }

                        intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("WEBLINK", contentURL);

                        if (category != null) {
                            intent.putExtra("TITLE", category);
                        }
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Logger.e(mLogTag, "Exception generating content url");
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * True when the block has a display image path or any detailsURL; false for a null block or
     * when both are empty.
     */
    private boolean hasValidImage(FeedBlockData feedBlockData) {
        return ((null == feedBlockData)
                || (((null == feedBlockData.displayImage) || TextUtils.isEmpty(feedBlockData.displayImage.path))
                && TextUtils.isEmpty(feedBlockData.detailsURL))) ? false : true;
    }

    private void launchImageGallery(Activity activity, int modelId, int feedType, String feedBlockData, ImageView imageView,
                                    boolean isListedFeed) {
        // Tracking happens only when config flag 1010 is on. The gallery launches either way.
        if (Config.Instance.getConfigBoolVal(1010)) {
            try {
                AnalyticsManager.Instance.trackGoogleEventWithValue("Content",
                        (isListedFeed ? "Social Content Click" : "Content Click"),
                        String.valueOf(modelId), 0L, 1, "0", false);
                AnalyticsManager.Instance.trackAnalyticsScreenView((isListedFeed ? "Social Content" : "Content"), activity);
                String contentTypeCat = isListedFeed ? "Social Content" : "Content";
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(contentTypeCat, activity);
            } catch (Exception ex) {
                Logger.logException(mLogTag, ex);
            }
        }
        CoreApplication.getInstance().launchImageGallery(activity, feedType, feedBlockData, imageView);
    }

    /**
     * Signed-out users (state 0) get a forced-auth broadcast carrying the detail intent. Otherwise
     * the detail screen opens and the current activity finishes.
     */
    private void handleStudentAthleteDeepLink(final Activity activity, final int deepLinkObjectID) {
        Intent intent = new Intent(activity, AtheleteDetailActivity.class);
        // The athlete id travels as "data2", the same key the feed and reward links use for object
        // ids.
        intent.putExtra("data2", deepLinkObjectID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (AuthManager.Instance.getLoginState() == 0) {
            Intent landingIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
            landingIntent.putExtra("nextintent", intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CoreApplication.getInstance().localBroadcast(landingIntent);
        } else {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    // Opens the reward redemption screen for the given reward id
    private void handleRewardDeepLink(Activity activity, int deepLinkDataID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(), "redeemreward"));
        intent.setData(uri);
        intent.putExtra("data2", deepLinkDataID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Redeeming needs a signed-in account: every state other than 1, anonymous included,
        // takes the forced-auth path.
        if (1 != AuthManager.Instance.getLoginState()) {
            Intent landingIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
            landingIntent.putExtra("nextintent", intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CoreApplication.getInstance().localBroadcast(landingIntent);
        } else {
            activity.startActivity(intent);
        }
    }
}
