/*
 * Drives a feed screen: a ListView backed by a CursorLoader over the feed content provider, whose
 * rows carry JSON feed blocks that become FeedBlockData models bound to layouts by a nested
 * CursorAdapter. Data flows from onCreateLoader to onLoadFinished, which copies the JSON column,
 * assigns native ads to ad rows and starts a background parse into mData, then swaps the cursor so
 * bindView can pick parsed models by row position. A local broadcast receiver and a Handler tie
 * the list to FeedManager refresh events and timed nudges; both are active only between onResume
 * and onPause. Scroll callbacks trigger next-page fetches, ad visibility tracking and delayed
 * viewed analytics. Clicks open web views, video players or image galleries, and subclasses supply
 * the feed manager, loader id and ad destination.
 */
package com.melvoto.android.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdHelper;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.TwitterCallback;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataExResponse;
import com.melvoto.android.core.sal.model1.ModelService;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.ui.FeedBlockLayout;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The fragment itself is the item-click listener, the loader callback and the scroll listener, so
 * onCreateView and runloader pass this same instance to setOnItemClickListener,
 * setOnScrollListener and initLoader.
 */
public abstract class ListGridFragmentFragment extends FacebookBaseFragment implements AdapterView.OnItemClickListener,LoaderManager.LoaderCallbacks<Cursor>,
		AbsListView.OnScrollListener{
    /**
     * The default internal used to determine if we should prefetch more items from the cloud.
     */
    private static final int EDGE_SCROLL_THRESHOLD = 5;
    /**
     * Used in two places, both in milliseconds: as the wait before the refresh nudge in onResume
     * when the list already has rows, and in reportAd as the minimum on-screen time before an ad
     * view is reported.
     */
    private static final long RESUME_NUDGE_DELAY = 3000L;
    /**
     * The only message code that ContentBlockViewedHandler acts on; startViewedHandler tags every
     * delayed message with it.
     */
    private final int CONTENT_BLOCK_RECORD_MSG_CODE = 1;
    protected String mLogTag = "FEED_LIST";

    /**
     * Host callbacks for empty-area clicks, tab bar display and scroll deltas. It stays null when
     * the activity does not implement IListGridHost and is cleared in onDetach, so every use
     * checks for null first.
     */
    private IListGridHost mListGridHost;
    protected ListView mListView;
    /**
     * Holds the feed_item_id of each row in cursor order, rebuilt in onLoadFinished; it stays all
     * zeros when the projection lacks that column and is null for an empty cursor.
     */
    protected int[] mIDArr;
    /**
     * Read from the host activity in onAttach only when supportTwitter() is true; used as the
     * prefix that marks incoming Twitter callback URIs and passed along with retweet, reply and
     * favourite calls.
     */
    private String mTwitterCallbackUrl;
    /**
     * Read from the host activity in onAttach only when supportInstagram() is true; used the same
     * way for Instagram callbacks and likes.
     */
    private String mInstagramCallbackUrl;

    /**
     * Created once in onCreate by getListAdapter and then fed cursors by the loader callbacks; the
     * adapter's own getItemViewType reads rows back through this field.
     */
    protected CursorAdapter mAdapter;

    protected FeedManager mFeedManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private FeedReceiver mFeedReceiver;
    /**
     * Carries timed refresh requests: what 0 asks FeedManager for a nudge and what 1 for a full
     * feed-info refresh. Both are removed in onPause so no refresh fires while the fragment is
     * paused.
     */
    protected RefreshHandler mRefreshHandler;
    /**
     * Set false whenever a feed update ends; onCreateOptionsMenu reads it together with
     * mFeedUpdating.
     */
    private boolean mNewContent;
    /**
     * True only while FeedManager reports LoadStatus.Loading. FeedReceiver mirrors it to the
     * activity's progress indicator and schedules the next auto refresh once it turns false.
     */
    private boolean mFeedUpdating;
    /**
     * Last state passed to onScrollStateChanged; onScroll only considers paging while this is not
     * idle.
     */
    private int mScrollState;
    /**
     * Created in onCreate only when config flag 501 is on, so all ad helper calls sit behind that
     * flag or a null check.
     */
    private AdHelper mAdHelper;
    private FeedBlockData mPendingData;
    /**
     * Parsed models indexed by cursor position, filled by the background task in
     * updateListWithNewData. onLoadFinished sets it to null first, so rows bound before the parse
     * ends are parsed one by one in instantiateModel.
     */
    protected FeedBlockData[] mData;
    /**
     * The parse task currently running; kept so a newer load can cancel it before its result
     * overwrites mData.
     */
    private AsyncTask<Integer, Integer, FeedBlockData[]> mParseTask;
    /**
     * Set true when instantiateModel has to parse rows itself because mData is not ready, and set
     * false when the background parse posts its result.
     */
    protected boolean mUpdating;
    /**
     * A deep-link intent that arrived while the fragment was not added; onAttach handles its
     * extras instead of the arguments and then clears it so it is handled only once.
     */
    protected Intent newIntent = null;
    /**
     * Offset added to each native ad slot index when ads are assigned. assignAds increments it
     * after every pass, and onPause steps it back by one, never below zero.
     */
    private int mAdRotation = 0;
    /**
     * Posts delayed viewed-analytics messages; startViewedHandler cancels and re-posts them each
     * time scrolling stops.
     */
    private ContentBlockViewedHandler mViewedHandler;
    /**
     * Maps a cursor row's _id to the Ad shown in that native-ad row; filled by assignAds and read
     * by bindAdImage. It exists only when config flag 501 is on.
     */
    private SparseArray<Ad> mAdMap;
    /**
     * Maps the id of each ad currently counted as on screen to the time in milliseconds when it
     * was first seen; manipulateAds replaces it on every check, and an entry that drops out is
     * reported through reportAds.
     */
    private SparseArray<Long> mActiveAdsMap;
    /**
     * Guards networkErrorDialog so at most one network error dialog is shown from this fragment.
     */
    private boolean isShowingerrorDlg = false;
    /**
     * Gson settings with a Date adapter, used by the fallback createModelFromJson(String) when the
     * plain parser throws a syntax error.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer(true));
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    /**
     * Top edge and identity of the list's first child at the previous scroll event; computeScroll
     * compares against them to measure movement.
     */
    float oldTopY = 0.0F;
    View oldTopView = null;

    /**
     * The adapter returned by getListAdapter by default. It overrides the base adapter's hooks to
     * place list-position ads, use the standard content-block layout, and fill the social header
     * for Twitter, Facebook and Instagram blocks.
     */
    protected class TeamInfoJsonCursorAdapter extends JsonCursorAdapter {
        /**
         * Standard constructor.
         *
         * @param context The context where the ListView associated with this
         *                SimpleListItemFactory is running
         * @param c       The database cursor. Can be null if the cursor is not available
         *                yet.
         * @param flags   Flags used to determine the behavior of the adapter; may be any
         *                combination of {@link #FLAG_AUTO_REQUERY} and
         *                {@link #FLAG_REGISTER_CONTENT_OBSERVER}
         */
        public TeamInfoJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

        }

        /**
         * Bind an existing view to the data pointed to by cursor
         *
         * @param view    Existing view, returned earlier by newView
         * @param context Interface to application's global information
         * @param cursor  The cursor from which to get the data. The cursor is already moved to
         *                the correct position.
         */
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Runs after the base binding for every row type, not just galleries;
            // bindGalleryPagers returns without change when the row has no galleryPager view or
            // the model has no assets.
            bindGalleryPagers(view, getViewHolder(view));
        }

        @Override
        protected boolean bindAds(int position, View view, int totalCount) {
            if (view != null) {
                // Hands the row's ad container, the ad screen id from getAdScreen (6 by default),
                // the position's targeting value and the total row count to GlobalAdManager, which
                // decides what to place at this position. Rows without the container view get a
                // null layout.
                GlobalAdManager.INSTANCE.bindListPositionAd(getAdScreen(), (LinearLayout) view.findViewById(R.id.adParentLayout), getCustomTargetingValue(position), position, totalCount);
            }
            // Returns false because the result of bindAds is not read by bindView.
            return false;
        }

        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            int retval = -1;
            if (modelType == ModelType.ContentBlock) {
                FeedBlockLayout layoutType = getContentBlockLayoutType(cursor);
                // Standard content blocks get feed_json_block_standard here instead of the layout
                // FeedBlockLayout maps to Standard; other content-block types, such as Segment,
                // still go through the enum mapping.
                retval = (layoutType == FeedBlockLayout.Standard) ? R.layout.feed_json_block_standard :
                        FeedBlockLayout.getLayoutFromType(layoutType);
            } else {
                retval = super.getLayoutForModel(modelType, cursor);
            }
            return retval;
        }

        /**
         * Hides the social header and the Twitter timestamp for blocks that are neither Twitter,
         * Instagram nor Facebook; bindModelDefinitionSpecificFields calls it in that case.
         */
        protected void hideSocialHeaderBlock(View view) {
            View twitterInstaBlock = view.findViewById(R.id.socialHeaderLayout);
            View twitterTimeStamp = view.findViewById(R.id.txt_timestamp);
            if (twitterInstaBlock != null) {
                twitterInstaBlock.setVisibility(View.GONE);

            }
            if (twitterTimeStamp != null) {
                twitterTimeStamp.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the shared social header for Twitter and Facebook blocks and falls back to the
         * base no-op for any other source. It returns false on both of its own paths, so a shown
         * header never counts as text content in bindView.
         */
        protected boolean bindSocialHeaderData(View view, ViewHolder viewHolder) {
            View feedback = view.findViewById(R.id.feedFooter);
            // The footer is hidden for every row passed here, including rows that then fall
            // through to the base method, and before bindView's own footer check runs.
            feedback.setVisibility(View.GONE);
            View twitterInstaBlock = view.findViewById(R.id.socialHeaderLayout);
            if (twitterInstaBlock != null && (viewHolder.getModel().isSourceTwitter() || viewHolder.getModel().isSourceFacebook())) {
                // With no name, no profile image and no handle there is nothing to show, so the
                // whole header is hidden.
                if (TextUtils.isEmpty(viewHolder.getModel().sourceName) && TextUtils.isEmpty(viewHolder.getModel().profileImageURL) && TextUtils.isEmpty(viewHolder.getModel().sourceHandle)) {
                    twitterInstaBlock.setVisibility(View.GONE);
                    return false;

                } else {
                    twitterInstaBlock.setVisibility(View.VISIBLE);
                    NetworkImageView socialImage = (NetworkImageView) view.findViewById(R.id.socialImage);
                    TextView socialHeading = (TextView) view.findViewById(R.id.socialHeading);
                    TextView socialText = (TextView) view.findViewById(R.id.socialText);
                    ImageView socialIcon = (ImageView) view.findViewById(R.id.socialIcon);
                    TextView txtTwitterTimeStamp = (TextView) view.findViewById(R.id.txt_timestamp);
                    View name = view.findViewById(R.id.name);
                    if (name != null) {
                        name.setVisibility(View.GONE);
                    }
                    // The source icon is forced visible for Twitter and Facebook headers, unlike
                    // the Instagram header, which hides it.
                    socialIcon.setVisibility(View.VISIBLE);
                    if (socialHeading != null && !TextUtils.isEmpty(viewHolder.getModel().sourceName)) {
                        socialHeading.setVisibility(View.VISIBLE);
                        socialHeading.setText(viewHolder.getModel().sourceName);
                    } else {
                        socialHeading.setVisibility(View.GONE);
                    }
                    // Twitter rows get the Twitter icon; every other row reaching this line is a
                    // Facebook row.
                    socialIcon.setImageResource(viewHolder.isTweetLayout() ? R.drawable.icon_twitter : R.drawable.ic_feed_facebook);

                    socialText.setVisibility(View.VISIBLE);

                    String sourceHandle = null;

                    if (viewHolder.isTweetLayout()) {
                        txtTwitterTimeStamp.setVisibility(View.VISIBLE);
                        // Twitter rows show the timestamp in the header's own text view, while
                        // Facebook rows put the timestamp into socialText further down instead.
                        txtTwitterTimeStamp.setText(getRequiredTimeStamp(viewHolder));

                        String handle = "";
                        // A bare handle gets an "@" prefix. For example, sourceHandle "speedway"
                        // becomes "@speedway", while "@speedway" or "#speedway" is kept as is with
                        // no prefix added.
                        if (!TextUtils.isEmpty(viewHolder.model.sourceHandle) && !viewHolder.model.sourceHandle.startsWith("@") && !viewHolder.model.sourceHandle.startsWith("#")) {
                            handle = "@";
                        }
                        // When a prefix was chosen and the block's source field starts with "#",
                        // the prefix becomes "#", so "speedway" with source "#racing" becomes
                        // "#speedway".
                        if (!TextUtils.isEmpty(handle) && !TextUtils.isEmpty(viewHolder.model.source) && viewHolder.model.source.startsWith("#")) {
                            handle = "#";
                        }
                        if (TextUtils.isEmpty(viewHolder.model.sourceHandle)) {
                            sourceHandle = "";
                        } else {
                            sourceHandle = handle + viewHolder.model.sourceHandle;
                        }
                    } else {
                        txtTwitterTimeStamp.setVisibility(View.GONE);
                    }
                    if (viewHolder.isFacebookLayout()) {
                        // For Facebook rows the second line shows the timestamp from the base
                        // formatter instead of a handle, replacing the handle worked out above.
                        sourceHandle = super.getRequiredTimeStamp(viewHolder);
                    } else {
                        if (TextUtils.isEmpty(sourceHandle)) {
                            sourceHandle = "";
                        }
                    }
                    socialText.setText(sourceHandle);
                    // Facebook rows without a profile image hide the picture; Twitter rows always
                    // show it.
                    if (viewHolder.isFacebookLayout() && TextUtils.isEmpty(viewHolder.getModel().profileImageURL)) {
                        socialImage.setVisibility(View.GONE);
                    } else {
                        socialImage.setVisibility(View.VISIBLE);
                        try {
                            // When profileImageURL is empty, a fixed literal URL is passed so
                            // setNetworkViewImage always gets a non-empty string; the default
                            // image resource is given as both the loading and the error image.
                            String imageUrl = TextUtils.isEmpty(viewHolder.getModel().profileImageURL) ? "http://asdfdaksjfdsf" : viewHolder.getModel().profileImageURL;
                            ImageManager.Instance.setNetworkViewImage(imageUrl, socialImage, R.drawable.feed_default_image, R.drawable.feed_default_image);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                return super.bindSocialHeaderData(view, viewHolder);
            }
            return false;
        }

        /**
         * Twitter timestamps are split on " - ", the first part is upper-cased and the second is
         * kept. For example, a helper result of "3h ago - Twitter" becomes "3H AGO - Twitter"; an
         * empty first part gives "". Other sources use the base formatter.
         */
        protected String getRequiredTimeStamp(ViewHolder viewHolder) {
            if (viewHolder.isTweetLayout()) {
                String dateInfo = DateTimeHelper.getTwiitterDate(viewHolder.getModel().startDate.getTime());
                return TextUtils.isEmpty(dateInfo.split(" - ")[0]) ? "" : dateInfo.split(" - ")[0].toUpperCase() + " - " + dateInfo.split(" - ")[1];
            } else {
                return super.getRequiredTimeStamp(viewHolder);
            }
        }

        /**
         * Instagram header: name and picture only, with the icon and the second line hidden. Rows
         * from other sources go to the base method, which returns false; a row without a
         * socialHeaderLayout view is left untouched.
         */
        protected boolean bindInstagramData(View view, ViewHolder viewHolder) {
            View twitterInstaBlock = view.findViewById(R.id.socialHeaderLayout);
            if (twitterInstaBlock != null) {
                if (viewHolder.getModel().isSourceInstagram()) {
                    // Unlike the Twitter and Facebook check, the handle is not considered here; a
                    // missing name and a missing image are enough to hide the header.
                    if (TextUtils.isEmpty(viewHolder.getModel().sourceName) && TextUtils.isEmpty(viewHolder.getModel().profileImageURL)) {
                        twitterInstaBlock.setVisibility(View.GONE);
                    } else {
                        twitterInstaBlock.setVisibility(View.VISIBLE);
                        NetworkImageView socialImage = (NetworkImageView) view.findViewById(R.id.socialImage);
                        TextView socialHeading = (TextView) view.findViewById(R.id.socialHeading);
                        TextView socialText = (TextView) view.findViewById(R.id.socialText);
                        ImageView socialIcon = (ImageView) view.findViewById(R.id.socialIcon);
                        View name = view.findViewById(R.id.name);
                        if (name != null) {
                            name.setVisibility(View.GONE);
                        }
                        socialIcon.setVisibility(View.GONE);
                        if (socialHeading != null && !TextUtils.isEmpty(viewHolder.getModel().sourceName)) {
                            socialHeading.setText(viewHolder.getModel().sourceName);
                            socialHeading.setVisibility(View.VISIBLE);
                        } else {
                            socialHeading.setVisibility(View.GONE);
                        }
                        socialText.setVisibility(View.GONE);
                        try {
                            String imageUrl = TextUtils.isEmpty(viewHolder.getModel().profileImageURL) ? "http://asdfdaksjfdsf" : viewHolder.getModel().profileImageURL;
                            ImageManager.Instance.setNetworkViewImage(imageUrl, socialImage, R.drawable.feed_default_image, R.drawable.feed_default_image);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    return super.bindInstagramData(view, viewHolder);
                }
            }
            return false;
        }

        /**
         * Overrides the base icon logic so only Instagram rows show a source icon, and only those
         * report it as social content.
         */
        protected boolean bindSourceIcon(View view, ViewHolder viewHolder) {
            ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);
            if (ivSource != null) {
                ivSource.setVisibility((viewHolder.model.isSourceInstagram()) ? View.VISIBLE : View.GONE);
                if (viewHolder.model.isSourceInstagram()) {
                    ivSource.setImageResource(R.drawable.ic_feed_instagram);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Base adapter: newView inflates a layout picked from the row's model type, and bindView
     * parses or looks up the row's model, then fills titles, images, type-specific fields, social
     * buttons and ads. It also handles clicks on the social and subscribe buttons.
     */
    public class JsonCursorAdapter extends CursorAdapter implements View.OnClickListener {
        /**
         * Cursor position of the last bound row; compared with the next one to pick an entry
         * animation by scroll direction.
         */
        private int lastPosition = -1;
        /**
         * Standard constructor.
         *
         * @param context The context where the ListView associated with this
         *                SimpleListItemFactory is running
         * @param c       The database cursor. Can be null if the cursor is not available
         *                yet.
         * @param flags   Flags used to determine the behavior of the adapter; may be any
         *                combination of {@link #FLAG_AUTO_REQUERY} and
         *                {@link #FLAG_REGISTER_CONTENT_OBSERVER}
         */
        public JsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

        }

        /**
         * Makes a new view to hold the data pointed to by cursor.
         *
         * @param ctx    Interface to application's global information
         * @param cursor The cursor from which to get the data. The cursor is already
         *               moved to the correct position.
         * @param root   The parent to which the new view is attached to
         * @return the newly created view.
         */
        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup root) {
            View retVal = null;

            LayoutInflater view = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ModelType modelType = getModelType(cursor);
            // The layout depends on the row's model_def_id and content type, and getItemViewType
            // reports the matching type so recycled views keep a compatible layout. Inflating with
            // a null parent means the layout's root params are not applied.
            retVal = view.inflate(getLayoutForModel(modelType, cursor), null);


            return retVal;
        }

        /**
         * Bind an existing view to the data pointed to by cursor
         *
         * @param view   Existing view, returned earlier by newView
         * @param ctx    Interface to application's global information
         * @param cursor The cursor from which to get the data. The cursor is already moved to
         *               the correct position.
         */
        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            // Reads the JSON and _id columns at the cursor's current row; the holder comes from
            // the view tag, or is new on a fresh view.
            String json = cursor.getString(cursor.getColumnIndex("json"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            ViewHolder viewHolder = getViewHolder(view);
            // Order matters: the model must be set before setModelType, because the holder's model
            // type is derived from the model's modelDefinitionID rather than from the cursor.
            instantiateModel(cursor, viewHolder, json);
            viewHolder.setJson(json);
            viewHolder.setModelType();
            ModelType modelType = viewHolder.getModelType();
            View contentLayout = null;
            if (modelType == ModelType.ContentBlock || modelType == ModelType.Gallery) {
                contentLayout = view.findViewById(R.id.contentLayout);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            boolean hasContent = bindTitles(view, viewHolder);
            bindImageViews(view, viewHolder);
            // Even or odd row parity, passed on to bindModelDefinitionSpecificFields for
            // subclasses.
            boolean isEven = ((cursor.getPosition() % 2) == 0);
            View feedFooter = null;
            if (modelType == ModelType.ContentBlock || modelType == ModelType.Gallery) {
                feedFooter = view.findViewById(R.id.feedFooter);
            }
            boolean hasSocial = bindSocialFooter(view, viewHolder);
            hasContent |= bindModelDefinitionSpecificFields(view, viewHolder, isEven, id);
            hasSocial |= bindSourceIcon(view, viewHolder);
            // Rows with social buttons, a source icon or a segment subscription always count as
            // having content, so their content layout stays visible.
            if (hasSocial || viewHolder.getContentType() == FeedManager.FeedContentType.Segment) {
                hasContent = true;
            }
            // When no title, subtitle or type-specific text was bound, the text area is collapsed
            // so no empty block takes up space.
            if (hasContent == false) {
                if (contentLayout != null) {
                    Logger.e(mLogTag, String.format("Hiding content layout[block ID:%d] as there is no textual content.", viewHolder.model == null ? 0 : viewHolder.model.getId()));
                    contentLayout.setVisibility(View.GONE);
                }
            }
            if (hasSocial == false) {
                if (feedFooter != null) {
                    Logger.e(mLogTag, String.format("Hiding social layout[block ID:%d] as there is no social content.", viewHolder.model == null ? 0 : viewHolder.model.getId()));
                    feedFooter.setVisibility(View.GONE);
                }
            }
            // Runs after the content binding, with the row position and total count, so
            // position-based ad placement can be decided per row.
            bindAds(cursor.getPosition(), view, cursor.getCount());
            if (isHomeFeedImageAnimationSupported()) {
                // When animation is on (config flag 1100), moving forward plays up_from_bottom and
                // moving back plays drop_from_top; for example, binding position 8 after position
                // 7 plays up_from_bottom.
                Animation animation = AnimationUtils.loadAnimation(ListGridFragmentFragment.this.getContext(), (cursor.getPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.drop_from_top);
                view.startAnimation(animation);
                lastPosition = cursor.getPosition();
            }
            // Stores the holder on the view so getViewHolder reuses it when the view is recycled
            // and onItemClick and manipulateAds can read it.
            view.setTag(viewHolder);
        }

        /**
         * Maps each row to a view-type index through ModelType.getViewType. Content blocks of
         * Segment content type become ModelType.Segment when config flag 1022 is on, matching the
         * Segment layout chosen in getContentBlockLayoutType; Unknown rows are logged and given
         * -1.
         */
        @Override
        public int getItemViewType(int position) {
            int retval = -1;
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            ModelType type = getModelType(cursor);
            switch (type) {
                case Unknown:
                    Logger.e(mLogTag, "Error - Unknown Model type being used in List");
                    retval = -1;
                    break;
                case ContentBlock:
                    switch (getContentType(cursor)) {
                        case Segment:
                            if (Config.Instance.getConfigBoolVal(1022)) {
                                type = ModelType.Segment;
                            }
                            break;
                        default:
                            break;
                    }
                    retval = type.getViewType();
                    break;
                default:
                    retval = type.getViewType();
                    break;
            }

            return retval;
        }

        @Override
        public int getViewTypeCount() {
            // The number of recycling buckets is one less than the number of ModelType constants;
            // the Adapter contract requires each getItemViewType result to be below this count.
            return ModelType.values().length - 1;
        }

        @Override
        public void onClick(View v) {
            try {
                // Every button wired by bindSocialButtonData or bindSegmentButton carries the
                // row's FeedBlockData as its tag, so the click handler needs no cursor lookup.
                FeedBlockData data = (FeedBlockData) v.getTag();
                if (data != null) {
                    int id = v.getId();
                    if (id == R.id.btnShare) {
                        if (!TextUtils.isEmpty(data.shareURL)) {
                            if (Config.Instance.getConfigBoolVal(1010)) {
                                AnalyticsEvent event = null;
                                // The share event type depends on the feed: the news feed loader
                                // records a news share, any other loader a social share.
                                if (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) {
                                    event = AnalyticsEvent.VIEW_NEWS_SHARE;
                                } else {
                                    event = AnalyticsEvent.VIEW_SOCIAL_SHARE;
                                }
                                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                map.put(AnalyticsEventProperty.feedid, String.valueOf(data.getId()));
                                AnalyticsManager.Instance.recordEvent(event, map);
                                String label = String.valueOf(data.getId());
                                AnalyticsManager.Instance.trackGoogleEventWithValue("Content", getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Share Social Content" : "Share Content", label, 0, 1, "0", false);
                            }
                            share(data);
                        }
                    } else if (id == R.id.btnSubscribe) {
                        String scheme = String.format("%s://home/subscribe", CoreApplication.getInstance().getAppScheme());
                        // Each signed-in action builds an app-scheme URL and calls ensureLogin; a
                        // login state of 1 lets the action run, and any other state shows the
                        // sign-in dialog instead.
                        int loginState = ensureLogin(scheme, data);
                        if (1 == loginState) {
                            subscribeToSegment(data);
                        }
                    } else if (id == R.id.btnLike) {
                        String scheme = String.format("%s://home/like", CoreApplication.getInstance().getAppScheme());
                        int loginState = ensureLogin(scheme, data);
                        if (1 == loginState) {
                            like(data);
                        }
                    } else if (id == R.id.btnComment) {
                        String scheme = String.format("%s://home/comment", CoreApplication.getInstance().getAppScheme());
                        int loginState = ensureLogin(scheme, data);
                        if (1 == loginState) {
                            comment(data);
                        }
                    } else if (id == R.id.btnRetweet) {
                        // Retweet, reply and star only act when the block carries a positive tweet
                        // id.
                        long tweetId = data.getTweetID();
                        if (tweetId > 0) {
                            String scheme = String.format("%s://home/retweet", CoreApplication.getInstance().getAppScheme());
                            int loginState = ensureLogin(scheme, data);
                            if (1 == loginState) {
                                SocialManager.Instance.retweet(getActivity(),mTwitterCallbackUrl,tweetId);
                            }
                        }
                    } else if (id == R.id.btnReply) {
                        final long tweetId = data.getTweetID();
                        if (tweetId > 0) {
                            String scheme = String.format("%s://home/reply", CoreApplication.getInstance().getAppScheme());
                            int loginState = ensureLogin(scheme, data);
                            if (1 == loginState) {
                                // Reply opens a dialog with a text box; the tweet is sent only if
                                // the text is not empty when the Tweet button is pressed, and the
                                // dialog is dismissed either way.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.dialog_twitter_status);
                                dialog.setTitle("Reply to Status");
                                final EditText etStatus = (EditText) dialog.findViewById(R.id.etStatus);
                                View view = dialog.findViewById(R.id.btnTweet);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String status = etStatus.getText().toString();
                                        dialog.dismiss();
                                        if (!TextUtils.isEmpty(status)) {
                                            SocialManager.Instance.replyToTweet(getActivity(),mTwitterCallbackUrl, tweetId, status);
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } else if (id == R.id.btnStar) {
                        if (data.getTweetID() > 0) {
                            String scheme = String.format("%s://home/star", CoreApplication.getInstance().getAppScheme());
                            int loginState = ensureLogin(scheme, data);
                            if (1 == loginState) {
                                SocialManager.Instance.addTweetToFavs(getActivity(),mTwitterCallbackUrl,data.getTweetID());
                            }
                        }
                    } else if (id == R.id.btnFavorite) {
                        // Instagram favourite only acts when the block has an Instagram id.
                        if (!TextUtils.isEmpty(data.getInstagramID())) {
                            String scheme = String.format("%s://home/favorite", CoreApplication.getInstance().getAppScheme());
                            int loginState = ensureLogin(scheme, data);
                            if (1 == loginState) {
                                SocialManager.Instance.likeOnInstagram(getActivity(), mInstagramCallbackUrl, data.getInstagramID());

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure in a button action, such as a tag that is not a FeedBlockData, is
                // caught and printed so a click never throws out of the listener.
                ex.printStackTrace();
            }
        }

        /**
         * Returns the holder stored on a recycled view, or a new one for a view that has not been
         * bound yet.
         */
        protected ViewHolder getViewHolder(View view) {
            ViewHolder viewHolder = null;

            Object tag = view.getTag();
            if (tag == null) {
                viewHolder = new ViewHolder();
            } else {
                viewHolder = (ViewHolder) tag;
            }

            return viewHolder;
        }

        /**
         * Picks the layout by model type: content blocks depend on their content type, galleries
         * use GalleryLeft, and native and plain ads use their own layouts; any other type falls
         * back to Standard.
         */
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            int retval = -1;
            FeedBlockLayout layoutType = FeedBlockLayout.Standard;
            switch (modelType) {
                case ContentBlock:
                    layoutType = getContentBlockLayoutType(cursor);
                    break;
                case Gallery:
                    layoutType = FeedBlockLayout.GalleryLeft;
                    break;
                case NativeAd:
                    layoutType = FeedBlockLayout.NativeAd;
                    break;
                case Ad:
                    layoutType = FeedBlockLayout.Ad;
                    break;
                default:
                    break;
            }
            retval = FeedBlockLayout.getLayoutFromType(layoutType);
            return retval;
        }

        protected FeedBlockLayout getContentBlockLayoutType(Cursor cursor) {
            FeedBlockLayout layoutType = FeedBlockLayout.Standard;
            FeedManager.FeedContentType contentType = getContentType(cursor);
            switch (contentType) {
                case Segment:
                    // Segment content gets its own layout only when config flag 1022 is on;
                    // otherwise it is shown as a standard block, matching getItemViewType.
                    layoutType = (Config.Instance.getConfigBoolVal(1022) ? FeedBlockLayout.Segment : FeedBlockLayout.Standard);
                    break;
                default:
                    layoutType = FeedBlockLayout.Standard;
                    break;
            }
            return layoutType;
        }

        /**
         * Gets the row's model either from mData, when the background parse has finished, or by
         * parsing the row's JSON right away. A syntax error in the plain parser retries with the
         * date-aware Gson, which returns null on failure.
         */
        protected FeedBlockData instantiateModel(Cursor cursor, ViewHolder viewHolder, String json) {
            if (mData == null) {
                if (mUpdating == false) {
                    mUpdating = true;
                }
                try {
                    viewHolder.model = createModelFromJson(getModelType(cursor), getFeedGroupType(cursor), json);
                } catch (JsonSyntaxException ex) {
                    Logger.logException(mLogTag, ex);
                    viewHolder.model = createModelFromJson(json);
                }
            } else {
                // mData is indexed by cursor position; a position past the end leaves the holder's
                // current model unchanged.
                if (cursor.getPosition() < mData.length) {
                    viewHolder.model = mData[cursor.getPosition()];
                }
            }

            return viewHolder.model;
        }

        /**
         * Shows the title unless it is empty or the model sets hidetitle, and shows the subtitle
         * when present. It returns true if either was shown, which bindView uses to decide whether
         * to collapse the text area.
         */
        protected boolean bindTitles(View view, ViewHolder viewHolder) {
            boolean hasData = false;
            viewHolder.tvName = (TextView) view.findViewById(R.id.name);
            if (viewHolder.tvName != null) {
                if (viewHolder.model != null && !TextUtils.isEmpty(viewHolder.model.title) && viewHolder.model.hidetitle == false) {
                    viewHolder.tvName.setVisibility(View.VISIBLE);
                    viewHolder.tvName.setText(viewHolder.model.title);
                    hasData = true;
                } else {
                    viewHolder.tvName.setVisibility(View.GONE);
                }
            }
            viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
            if (viewHolder.tvSubtitle != null) {
                if (viewHolder.model != null && !TextUtils.isEmpty(viewHolder.model.subtitle)) {
                    viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
                    viewHolder.tvSubtitle.setText(viewHolder.model.subtitle);
                    hasData = true;
                } else {
                    viewHolder.tvSubtitle.setVisibility(View.GONE);
                }
            }

            return hasData;
        }

        /**
         * Collects the image views for later binding: video rows hold the main and play images,
         * other known types hold the main image as a FeedImageView. Gallery and Unknown rows keep
         * whatever imageViews they had.
         */
        protected void bindImageViews(View view, ViewHolder viewHolder) {
            if (viewHolder.modelType != ModelType.Gallery) {
                if (viewHolder.isVideoLayout()) {
                    viewHolder.imageViews = new ImageView[]{
                            (ImageView) view.findViewById(R.id.mainImage),
                            (ImageView) view.findViewById(R.id.playImage)
                    };
                } else if (viewHolder.modelType == ModelType.Unknown) {
                    Logger.d(mLogTag, "Unknown model type - cannot bind image view.");
                } else {
                    viewHolder.imageViews = new FeedImageView[]{(FeedImageView) view.findViewById(R.id.mainImage)};
                }
            }
        }

        /**
         * Type-specific binding: galleries get a pager, native ads get their assigned ad image,
         * and content blocks get HTML, or an image, gradient, play overlays and a social header.
         * Only the HTML and social-header paths can report content.
         */
        protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder viewHolder, boolean isEven, int id) {
            boolean hasData = false;
            switch (viewHolder.modelType) {
                case Gallery:
                    bindGalleryPagers(view, viewHolder);
                    break;
                case ContentBlock:
                    if (viewHolder.isHtmlLayout()) {
                        hasData = bindHtml(view, viewHolder);
                    } else {
                        boolean hasImage = bindDisplayImage(viewHolder);

                        View gradient = view.findViewById(R.id.ivGradient);
                        View playButton = view.findViewById(R.id.ivPlayButton);
                        View playImage = view.findViewById(R.id.playImage);
                        if (gradient != null) {
                            // The gradient overlay is shown only when an image is shown.
                            gradient.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                        }
                        if (playButton != null) {
                            playButton.setVisibility(viewHolder.isVideoLayout() ? View.VISIBLE : View.GONE);
                        }
                        if (playImage != null) {
                            playImage.setVisibility(viewHolder.isVideoLayout() ? View.VISIBLE : View.GONE);
                        }
                        // Twitter and Facebook share one header binder and Instagram has its own;
                        // any other source gets its social header hidden.
                        if (viewHolder.isTweetLayout() || viewHolder.isInstagramLayout() || viewHolder.isFacebookLayout()) {
                            if (viewHolder.isTweetLayout() || viewHolder.isFacebookLayout()) {
                                hasData = bindSocialHeaderData(view, viewHolder);
                            }
                            if (viewHolder.isInstagramLayout()) {
                                hasData = bindInstagramData(view, viewHolder);
                            }

                        } else {
                            hideSocialHeaderBlock(view);
                        }
                        if (viewHolder.getContentType() == FeedManager.FeedContentType.Segment) {
                            // Segment blocks get a Subscribe button whose click runs
                            // subscribeToSegment after the login check.
                            bindSegmentButton(view, viewHolder);
                        }
                    }
                    break;
                case NativeAd:
                    bindAdImage(viewHolder, id);
                    break;
                default:
                    break;
            }

            return hasData;
        }

        /**
         * No-op in the base adapter; TeamInfoJsonCursorAdapter hides the social header here.
         */
        protected void hideSocialHeaderBlock(View view) {
        }

        /**
         * Base hook for list-position ads; returns false and does nothing.
         */
        protected boolean bindAds(int postion, View view, int total) {
            return false;
        }

        /**
         * Row entry animations are controlled by config flag 1100.
         */
        protected boolean isHomeFeedImageAnimationSupported() {
            return Config.Instance.getConfigBoolVal(1100);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private boolean bindHtml(View view, ViewHolder viewHolder) {
            boolean hasData = false;
            viewHolder.wvHtml = (WebView) view.findViewById(R.id.webView);
            if (viewHolder.wvHtml != null && viewHolder.isHtmlLayout()) {
                viewHolder.wvHtml.getSettings().setJavaScriptEnabled(true);
                viewHolder.wvHtml.loadData(viewHolder.model.detailsHTML, "text/html", "utf-8");
                hasData = true;
            }

            return hasData;

        }


        protected boolean bindSocialHeaderData(View view, ViewHolder viewHolder) {
            return false;
        }

        protected boolean bindInstagramData(View view, ViewHolder viewHolder) {
            return false;
        }

        /**
         * Loads the model's display image into the first image view through a density-specific
         * URL; a missing image path hides the view and, for video rows, the play image. It returns
         * true only when an image is set.
         */
        protected boolean bindDisplayImage(ViewHolder viewHolder) {
            boolean hasData = false;
            if (viewHolder != null && viewHolder.model != null && viewHolder.imageViews != null && viewHolder.imageViews.length > 0 && viewHolder.imageViews[0] != null) {
                FeedImageView mainImageView = (FeedImageView) viewHolder.imageViews[0];
                if (viewHolder.model.displayImage != null && !TextUtils.isEmpty(viewHolder.model.displayImage.path)) {
                    mainImageView.setVisibility(View.VISIBLE);
                    float aspectRatio = viewHolder.model.displayImage.aspectRatio;
                    try {
                        String imageUrl = ImageManager.Instance.getDensitySpecUrl(viewHolder.model.displayImage.path);
                        // A positive configured height (config value 510) fixes the image height,
                        // and the aspect ratio is then passed as 0; for example, a height of 300
                        // with ratio 0.56 sends ratio 0. With height 0 the model's ratio is used
                        // to size the image.
                        int imageHeight = Config.Instance.getConfigIntVal(510);
                        mainImageView.setImageHeight(imageHeight);
                        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
                        mainImageView.setLoadingImagePadding(padding, padding, padding, padding);
                        mainImageView.setImagePadding(0, 0, 0, 0);
                        aspectRatio = (imageHeight > 0) ? 0 : aspectRatio;
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.feed_loading, R.drawable.feed_loading, aspectRatio);
                    } catch (Exception ex) {
                        Logger.e(mLogTag, "Exception while loading image");
                    }
                    // Video rows also show the play image, the second entry that bindImageViews
                    // collects for them.
                    if (viewHolder.isVideoLayout() && viewHolder.imageViews[1] != null) {
                        viewHolder.imageViews[1].setVisibility(View.VISIBLE);
                    }
                    hasData = true;
                } else {
                    mainImageView.setVisibility(View.GONE);
                    if (viewHolder.isVideoLayout() && viewHolder.imageViews[1] != null) {
                        viewHolder.imageViews[1].setVisibility(View.GONE);
                    }
                }
            }

            return hasData;
        }

        /**
         * Builds the URL from the ImageBaseUrl server setting plus the image path; when the path
         * is missing or the result is not a valid URL, a fixed literal URL is passed instead, and
         * ic_default_recipe serves as both loading and error image.
         */
        protected boolean bindModelImage(ViewHolder viewHolder) {
            boolean hasData = false;
            if (viewHolder != null && viewHolder.model != null && viewHolder.imageViews != null && viewHolder.imageViews.length > 0 && viewHolder.imageViews[0] != null) {
                NetworkImageView mainImageView = (NetworkImageView) viewHolder.imageViews[0];
                mainImageView.setVisibility(View.VISIBLE);
                try {
                    String url = null;
                    if (viewHolder.model.displayImage != null && !TextUtils.isEmpty(viewHolder.model.displayImage.path)) {
                        url = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), viewHolder.model.displayImage.path);
                    } else {
                        url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    }
                    try {
                        new URL(url);
                    } catch (MalformedURLException e) {
                        url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    }
                    ImageManager.Instance.setNetworkViewImage(url, mainImageView, R.drawable.ic_default_recipe, R.drawable.ic_default_recipe);
                    hasData = true;
                } catch (Exception ex) {
                    Logger.e(mLogTag, "Exception while loading image");
                }
            }

            return hasData;
        }

        /**
         * Finds the Ad assigned to this row's _id, copies its id, title, URL and URL type into the
         * row model, and loads its feed image. A missing ad or image hides the image and logs.
         */
        private boolean bindAdImage(ViewHolder viewHolder, int id) {
            boolean hasData = false;
            if (viewHolder != null && viewHolder.model != null && viewHolder.imageViews != null && viewHolder.imageViews.length > 0 && viewHolder.imageViews[0] != null) {
                FeedImageView mainImageView = (FeedImageView) viewHolder.imageViews[0];
                Ad ad = mAdMap == null ? null : mAdMap.get(id);
                if (ad != null && ad.getFeedImage() != null && !TextUtils.isEmpty(ad.getFeedImage().path)) {
                    mainImageView.setVisibility(View.VISIBLE);
                    try {
                        float aspectRatio = ad.getFeedImage().aspectRatio;
                        String imageUrl = ImageManager.Instance.getDensitySpecUrl(ad.getFeedImage().path);
                        // Copying the ad's fields into the model means clicks, the viewed handler
                        // and ad reports later use the ad's id and target URL rather than the feed
                        // row's.
                        viewHolder.model.setId(ad.getId());
                        viewHolder.model.title = ad.getTitle();
                        viewHolder.model.detailsURL = ad.getAdUrl();
                        viewHolder.model.detailsURLType = ad.getAdUrlType();
                        // The subtitle carries the image's aspect ratio as text, so a ratio of 0.5
                        // shows as "0.5" wherever the subtitle is read.
                        viewHolder.model.subtitle = String.valueOf(ad.getFeedImage().aspectRatio);
                        int imageHeight = Config.Instance.getConfigIntVal(510);
                        mainImageView.setImageHeight(imageHeight);
                        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
                        mainImageView.setLoadingImagePadding(padding, padding, padding, padding);
                        mainImageView.setImagePadding(0, 0, 0, 0);
                        aspectRatio = (imageHeight > 0) ? 0 : aspectRatio;
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.feed_loading, R.drawable.feed_loading, aspectRatio);
                        if (viewHolder.isVideoLayout() && viewHolder.imageViews[1] != null) {
                            viewHolder.imageViews[1].setVisibility(View.VISIBLE);
                        }
                        hasData = true;
                    } catch (Exception ex) {
                        Logger.e(mLogTag, "Exception while loading image");
                    }
                } else {
                    Logger.d(mLogTag, "Error - Ad image is null");
                    mainImageView.setVisibility(View.GONE);
                    if (viewHolder.isVideoLayout() && viewHolder.imageViews[1] != null) {
                        viewHolder.imageViews[1].setVisibility(View.GONE);
                    }
                }
            }

            return hasData;
        }

        private FeedBlockLayout getContentLayoutType(FeedBlockData model) {
            FeedBlockLayout type = FeedBlockLayout.Standard;
            if (model.isSourceTwitter()) {
                type = FeedBlockLayout.Tweet;
            } else if (model.isHtml()) {
                type = FeedBlockLayout.Html;
            } else if (model.isArticle()) {
                type = FeedBlockLayout.Hero;
            } else if (model.isVideo()) {
                type = (new Random().nextInt() % 2) == 1 ? FeedBlockLayout.VideoRight : FeedBlockLayout.VideoLeft;
            } else if (model.isHero()) {
                type = FeedBlockLayout.Hero;
            }

            return type;
        }

        private int getDefTweetImageID() {
            return R.drawable.feed_twittericon;
        }

        /**
         * Sets the block as the Subscribe button's tag and the adapter as its listener, for the
         * btnSubscribe branch of onClick.
         */
        private void bindSegmentButton(View view, ViewHolder viewHolder) {
            Button btn = (Button) view.findViewById(R.id.btnSubscribe);
            if (btn != null) {
                btn.setOnClickListener(this);
                btn.setTag(viewHolder.model);
            }
        }

        /**
         * Shows the share button when the block has a share URL and allows sharing, Instagram
         * buttons when it has an Instagram id, Twitter buttons when it has a positive tweet id,
         * and a timestamp unless the model hides it; it returns true when any of them is shown.
         */
        private boolean bindSocialFooter(View view, ViewHolder viewHolder) {
            boolean hasData = false;
            // The row itself is made visible first, since a recycled view may arrive in any state.
            view.setVisibility(View.VISIBLE);
            boolean isTwitter = viewHolder.model == null ? false : viewHolder.model.getTweetID() > 0;
            boolean isInstagram = viewHolder.model == null ? false : !TextUtils.isEmpty(viewHolder.model.getInstagramID());
            boolean isFacebook = false;
            boolean canShare = viewHolder.model == null || TextUtils.isEmpty(viewHolder.model.shareURL) ? false : viewHolder.model.allowSharing;
            hasData = bindSocialButtonData(view, R.id.btnShare, viewHolder.model, canShare);
            View socialButtonsView = view.findViewById(R.id.img_social_buttons);
            if (socialButtonsView != null) {
                // The extra social buttons image appears only on tweet rows.
                socialButtonsView.setVisibility(viewHolder.isTweetLayout() ? View.VISIBLE : View.GONE);
            }
            if (bindSocialButtonData(view, R.id.btnFavorite, viewHolder.model, isInstagram)) {
                hasData = true;
            }
            if (bindSocialButtonData(view, R.id.btnRetweet, viewHolder.model, isTwitter)) {
                hasData = true;
            }
            if (bindSocialButtonData(view, R.id.btnReply, viewHolder.model, isTwitter)) {
                hasData = true;
            }
            if (bindSocialButtonData(view, R.id.btnStar, viewHolder.model, isTwitter)) {
                hasData = true;
            }
            if (bindSocialButtonData(view, R.id.btnComment, viewHolder.model, isFacebook)) {
                hasData = true;
            }
            if (bindSocialButtonData(view, R.id.btnLike, viewHolder.model, isFacebook)) {
                hasData = true;
            }
            viewHolder.tvTimestamp = (TextView) view.findViewById(R.id.timestamp);
            if (viewHolder.tvTimestamp != null) {
                // The timestamp needs a start date and must not be suppressed by the model;
                // getRequiredTimeStamp may be overridden, as the TeamInfo adapter does for tweets.
                if (viewHolder.model != null && viewHolder.model.startDate != null && !viewHolder.model.shouldHideTimestmp()) {
                    viewHolder.tvTimestamp.setVisibility(View.VISIBLE);
                    String timeStamp = getRequiredTimeStamp(viewHolder);
                    viewHolder.tvTimestamp.setText(timeStamp);
                    hasData = true;
                } else {
                    viewHolder.tvTimestamp.setVisibility(View.GONE);
                }
            }

            return hasData;
        }

        protected String getRequiredTimeStamp(ViewHolder viewHolder) {
            return DateTimeHelper.getFeedDateTimeString(viewHolder.model.startDate);
        }

        /**
         * Shows the button with its id when hasData is true, wiring the adapter as listener and
         * the model as tag, and hides it otherwise; it returns true only when the button exists
         * and is shown.
         */
        private boolean bindSocialButtonData(View view, int id, FeedBlockData model, boolean hasData) {
            boolean hasContent = false;
            ImageButton btn = (ImageButton) view.findViewById(id);
            if (btn != null) {
                if (hasData) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                    btn.setTag(model);
                    hasContent = true;
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            return hasContent;
        }

        protected boolean bindSourceIcon(View view, ViewHolder viewHolder) {
            boolean hasData = false;
            SourceType sourceType = viewHolder.getSourceType();
            ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);
            if (ivSource != null) {
                // The icon is hidden when there is no model, the source is not Facebook, Instagram
                // or Twitter, or the model hides its timestamp.
                boolean bHide = viewHolder.model == null || sourceType == SourceType.Unknown || viewHolder.model.shouldHideTimestmp();
                ivSource.setVisibility(bHide ? View.GONE : View.VISIBLE);
                if (!bHide) {
                    // Icons are chosen in order Facebook, then Twitter, then Instagram as the
                    // remaining case.
                    ivSource.setImageResource(viewHolder.model.isSourceFacebook() ? R.drawable.ic_feed_facebook : viewHolder.model.isSourceTwitter() ? R.drawable.ic_feed_twitter : R.drawable.ic_feed_instagram);
                    hasData = true;
                }
            }

            return hasData;
        }
    }

    /**
     * Receives local broadcasts registered in registerReceivers. Ad broadcasts are handled and
     * nothing more, while feed broadcasts update mFeedUpdating and mNewContent and then refresh
     * the progress indicator, the menu, the auto-refresh timer and the pull-to-refresh spinner.
     */
    private class FeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two ad actions are checked first and skip the post-update block below, so ad
            // rotation never changes the loading indicator or the refresh schedule.
            if (AdManager.ROTATE_IN_FEED_AD.equals(action)) {
                onRotateInFeedAd();
            } else if (AdManager.ADS_UPDATED.equals(action)) {
                onAdsUpdated();
            } else {
                if (FeedManager.FEED_ACTION_NEWCONTENT.equals(action)) {
                    onNewFeedContent();
                } else if (FeedManager.FEED_ACTION_UPDATE_ERROR.equals(action)) {
                    onFeedUpdateError();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND.equals(action)) {
                    onBackgroundFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL.equals(action)) {
                    onManualFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE.equals(action)) {
                    onInvalidateFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE.equals(action)) {
                    onPageFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATING.equals(action)) {
                    onFeedUpdating();
                } else if (FeedManager.FEED_ACTION_SEGMENT_SUSCRIBED.equals(action)) {
                    onSegmentSuscribed();
                } else if (FeedManager.FEED_ACTION_SEGMENT_UNSUSCRIBED.equals(action)) {
                    onSegmentUnsuscribed();
                }

                // The activity can be gone while a broadcast is in flight, so the progress
                // indicator and menu are updated only when it is present.
                FragmentActivity act = ListGridFragmentFragment.this.getActivity();
                if (act != null) {
                    act.setProgressBarIndeterminateVisibility(mFeedUpdating);
                    act.supportInvalidateOptionsMenu();
                }
                // Once no update is running, the next auto refresh is scheduled again and a
                // running pull-to-refresh spinner is stopped.
                if (mFeedUpdating == false) {
                    scheduleAutoRefresh();
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }
    }

    /**
     * Runs on the thread whose looper the handler was created on. The what code picks the
     * FeedManager call; any code other than 1 is treated as a nudge.
     */
    public class RefreshHandler extends Handler {
        protected RefreshHandler() {
        }

        /**
         * Refreshes the feed info on message 1, otherwise nudges the feed for a refresh.
         *
         * @param msg The scheduled message
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mFeedManager.refreshFeedInfo();
                    break;
                case 0:
                default:
                    mFeedManager.nudgeRefresh();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Fires after the delay set in startViewedHandler, records a viewed or ad event with its
     * properties and sends a Google Analytics impression. Only messages with
     * CONTENT_BLOCK_RECORD_MSG_CODE are recorded.
     */
    private class ContentBlockViewedHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            ViewHolder vh = (ViewHolder) msg.obj;
            AnalyticsEvent analyticsEvent = null;
            // Ad rows record AD_CLICK; other rows record a news or social view depending on the
            // loader id.
            if (vh.modelType == ModelType.Ad) {
                analyticsEvent = AnalyticsEvent.AD_CLICK;
            } else if (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) {
                analyticsEvent = AnalyticsEvent.VIEW_NEWS_CONTENT;
            } else {
                analyticsEvent = AnalyticsEvent.VIEW_SOCIAL_CONTENT;
            }
            if (vh != null) {
                switch (msg.what) {
                    case CONTENT_BLOCK_RECORD_MSG_CODE:
                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                        // Ad rows carry only the ad id; content rows also carry the action VIEW,
                        // id, title, the label from generateLabel and the source.
                        if (vh.modelType == ModelType.Ad) {
                            map.put(AnalyticsEventProperty.adid, String.valueOf(vh.model.getId()));
                        } else {
                            String content = generateLabel(vh);
                            map.put(AnalyticsEventProperty.action, "VIEW");
                            map.put(AnalyticsEventProperty.feedid, String.valueOf(vh.model.getId()));
                            map.put(AnalyticsEventProperty.itemName, String.valueOf(vh.model.getTitle()));
                            map.put(AnalyticsEventProperty.msg, content);
                            map.put(AnalyticsEventProperty.source, String.valueOf(vh.model.source));
                        }
                        AnalyticsManager.Instance.recordEvent(analyticsEvent, map);

                        Logger.i("Record block with id: " + vh.model.getId() + ", " + vh.model.getSubtitle() + " as viewed.");
                        Logger.i("analyticsEvent type: " + analyticsEvent.name() + " source: " + vh.model.source);
                        try {
                            // Category and action for the impression: "Ads"/"Ad Impression" for ad
                            // rows, otherwise "Content" with a social or plain "Content
                            // Impression" by loader id. Failures are logged so an analytics error
                            // does not stop message handling.
                            String cat = vh.modelType == ModelType.Ad ? "Ads" : "Content";
                            String action = vh.modelType == ModelType.Ad ? "Ad Impression" : (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content Impression" : "Content Impression");
                            String label = String.valueOf(vh.model.getId());
                            AnalyticsManager.Instance.trackGoogleEventWithValue(cat, action, label, 0, 1, "0", true);
                        } catch (Exception ex) {
                            Logger.logException(mLogTag, ex);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    public ListGridFragmentFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The subclass's FeedManager is fetched and initialized before the adapter is built, since
        // later calls from onCreateView and onResume use it.
        mFeedManager = getFeedManager();
        mFeedManager.initialize();
		mAdapter = getListAdapter();
        this.setHasOptionsMenu(true);
        mFeedReceiver = new FeedReceiver();
        mRefreshHandler = new RefreshHandler();
        // Native-ad support, including the ad helper and the row-to-ad map, is set up only when
        // config flag 501 is on; the other ad paths check the same flag or mAdMap.
        if (Config.Instance.getConfigBoolVal(501)) {
            mAdHelper = new AdHelper();
            mAdHelper.init();
            mAdMap = new SparseArray<Ad>();
        }
        mViewedHandler = new ContentBlockViewedHandler();
	}

	/**
     * Called when the fragment attaches to its host activity
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     * @param act The activity that hosts the Fragment
     */
    @Override
    public void onAttach(Activity act) {
        // Host interfaces are read here, before super.onAttach; the deep links handled at the end
        // of this method depend on them and on the callback URLs.
        Intent intent = act.getIntent();
        try {
            // IListGridHost is optional: without it the cast fails, a log line is written and
            // mListGridHost stays null.
            mListGridHost = (IListGridHost)act;
        } catch (ClassCastException ex) {
            Logger.d(mLogTag, "Hosting activity should implement IListGridHost to return the list's callbacks.");
        }
        // Twitter support is required of the host once the subclass enables it; a host without
        // TwitterCallback makes attachment fail with IllegalArgumentException. A launch intent
        // carrying a URI is checked as a possible Twitter callback.
        if (supportTwitter()) {
            try {
                mTwitterCallbackUrl = ((TwitterCallback) act).getTwitterCallbackUrl();
                if (intent != null && intent.getData() != null) {
                    processTwitterCallback(intent.getData());
                }
            } catch (ClassCastException cce) {
                throw new IllegalArgumentException("Host Activity must implement TwitterCallbackUrl to use the ListGridFragment");
            }
        }
        if (supportInstagram()) {
            try {
                mInstagramCallbackUrl = ((InstagramCallback) act).getInstagramCallbackUrl();
                if (intent != null && intent.getData() != null) {
                    processInstagramCallback(intent.getData());
                }
            } catch (ClassCastException cce) {
                throw new IllegalArgumentException("Host Activity must implement InstagramCallbackUrl to use the ListGridFragment");

            }
        }
        // A pending intent saved by onActivityNewIntent takes priority over the fragment
        // arguments, and is cleared after use so the same deep link does not open twice.
        if (newIntent == null) {
            handleDeepLinks(getArguments());
        }else {
            handleDeepLinks(newIntent.getExtras());
            newIntent = null;
        }
        super.onAttach(act);
    }


    /**
     * Called when the fragment detaches from its host activity.
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        // Cleared so no host callback reaches a detached activity.
        mListGridHost = null;

        super.onDetach();
    }

    /**
     * Performs the resuming operations for the list: activates the feed manager, registers the
     * receivers, nudges the feed for a fresh copy of the data (after a short delay when the list
     * already has items) and schedules the auto refresh.
     */
    public void onResume() {
        // Activates the feed manager and starts listening to broadcasts before any refresh is
        // requested, so the resulting events are received.
        mFeedManager.activate();
        registerReceivers();
        // With rows already shown, the nudge waits RESUME_NUDGE_DELAY (3000 ms); an empty list is
        // nudged at once so content appears as soon as possible.
        if (mListView.getCount() > 0) {
            scheduleDelayedNudge();
        } else {
            scheduleImmediateNudge();
        }
        scheduleAutoRefresh();
        if (Config.Instance.getConfigBoolVal(501)) {
            registerForNativeAds();
        }
        super.onResume();
    }

    /**
     * Reverses onResume: deactivates the manager, stops broadcasts and removes both pending
     * refresh messages. With ads enabled it also stops tracking, reports ads still on screen and
     * steps the rotation back by one.
     */
    public void onPause() {
        mFeedManager.deActivate();
        unregisterReceivers();
        cancelDelayedRefresh();
        if (Config.Instance.getConfigBoolVal(501) && mAdHelper != null) {
            mAdHelper.unregisterFromAds();
            clearOutAds();
            // Each onResume leads to a new load and a new assignAds pass, which increments
            // mAdRotation; stepping back one here keeps that offset from rising by two per
            // pause-resume cycle.
            if (mAdRotation > 0) {
                mAdRotation--;
            }
        }
        super.onPause();
    }

    /**
     * Deep links arriving while attached are handled at once; otherwise the intent is kept until
     * onAttach.
     */
    public void onActivityNewIntent(Intent intent) {
        Logger.d("DEEP_LINK", "on ListGrid new intent.");
        if (isAdded()) {
            handleDeepLinks(intent.getExtras());
        } else {
            newIntent = intent;
        }
    }

    /**
     * Returns the abstract manager for the list
     * @return
     */
    public abstract FeedManager getFeedManager();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Expects the layout to contain a ListView with android.R.id.list; the swipe layout is
		// optional.
		View view = inflater.inflate(getFragmentLayout(), container, false);
		mListView = (ListView)view.findViewById(android.R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshNews);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// forceRefresh reports whether a refresh actually starts; when it does not,
					// the spinner is stopped right away, otherwise FeedReceiver stops it when the
					// update ends.
					boolean bWillRefreshStart = mFeedManager.forceRefresh();
					if (!bWillRefreshStart) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}
			});
		}

        // The pin-post header hook runs before setAdapter, since ListView header views are
        // normally added before the adapter is set.
        initializePinPostHeader();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setSmoothScrollbarEnabled(true);
        // Animation and scrolling caches are off for the list.
        mListView.setAnimationCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(this);
		// The loader is started after the adapter is attached, so onLoadFinished always finds
		// mAdapter and mListView ready.
		runloader();
		return view;
	}

    protected void initializePinPostHeader(){}

    protected void runloader(){
		// initLoader reuses an existing loader with this id and delivers its last result, so
		// recreating the view does not query the database again.
		LoaderManager loaderManager = getActivity().getSupportLoaderManager();
		loaderManager.initLoader(getLoaderId(), null, this);
	}
    /**
     * Gets the id of the loader used by the list
     * @return The loader ID as int
     */
    public abstract int getLoaderId();

	/**
	 * Clears the options menu when the fragment requests its items.
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 * @param menu The menu to display
	 * @param inflater The inflator to use
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if (mFeedUpdating || !mNewContent) {
		}
	}

    /**
	 * Event handler. Invoked when the user selects on an option from the options menu.
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 * @param item The selected item.
	 * @return true if the menu item is handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The refresh menu item forces a FeedManager refresh; the result of forceRefresh is not
		// checked here.
		if (item.getItemId() == R.id.action_refresh) {
			mFeedManager.forceRefresh();
			handled = true;
		}
		return handled;
	}

    /**
	 * Invoked to start the content block handler that waits before a content block's
	 * viewed event is counted, to make sure the block is truly being viewed: two seconds
	 * for a single block, three seconds when several blocks are visible.
	 * Counts still pending from a previous call are cancelled.
     *
	 * @param arrViews Array of views to record for the viewed event.
	 */
	public void startViewedHandler(ArrayList<ViewHolder> arrViews) {
		Message msg = new Message();
		int i=2;
		// Pending counts from earlier calls are dropped first, so a block counts as viewed only if
		// it stays on screen until the next scroll stop.
		mViewedHandler.removeCallbacksAndMessages(null);
		if (arrViews.size() > 1) {
			i++;
		}
		for (ViewHolder v : arrViews) {
			msg = new Message();
			msg.what = CONTENT_BLOCK_RECORD_MSG_CODE;
			msg.obj = v;
			Logger.d(String.valueOf(v.model.getId()) + String.format(") Content block will be counted in %d seconds. Title:", i) + v.model.getSubtitle());
			mViewedHandler.sendMessageDelayed(msg, (i * 1000));
		}
	}
    /**
	 * Call back for list items that were clicked by the user.
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * @param parent The AdapterView that was clicked.
	 * @param view The item view that was clicked.
	 * @param position The position of the item in the list.
	 * @param idFromClick The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long idFromClick) {
		// The tapped row's holder comes from the view tag set in bindView. With config flag 1010
		// on, a Flurry event is recorded before navigation: AD_CLICK with the ad id for ads, or a
		// news or social view with id, CLICK, title, subtitle and source.
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		if (Config.Instance.getConfigBoolVal(1010)) {
			int id = (viewHolder.model == null) ? 0 : viewHolder.model.getId();
			AnalyticsEvent event;
			if (viewHolder.modelType == ModelType.Ad) {
				event = AnalyticsEvent.AD_CLICK;
			} else if (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) {
				event = AnalyticsEvent.VIEW_NEWS_CONTENT;
			} else {
				event = AnalyticsEvent.VIEW_SOCIAL_CONTENT;
			}
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			if (viewHolder.modelType == ModelType.Ad) {
				map.put(AnalyticsEventProperty.adid, String.valueOf(id));
			} else {
				map.put(AnalyticsEventProperty.feedid, String.valueOf(id));
				map.put(AnalyticsEventProperty.action, "CLICK");
				if (viewHolder.model != null) {
					generateLabel(viewHolder);
					map.put(AnalyticsEventProperty.itemName, String.valueOf(viewHolder.model.getTitle()));
					map.put(AnalyticsEventProperty.msg, String.valueOf(viewHolder.model.getSubtitle()));
					map.put(AnalyticsEventProperty.source, String.valueOf(viewHolder.model.source));
				}
			}
			AnalyticsManager.Instance.recordFlurryAnalytics(event.toString(), map);
		}
		

		// Navigation by row type: galleries open the image gallery, content blocks open their
		// destination, native ads report a click and open the ad's destination, and other types do
		// nothing.
		switch (viewHolder.modelType) {
			case Gallery:
				onGalleryClicked(viewHolder);
				break;
			case ContentBlock:
				onContentBlockClicked(viewHolder);
				break;
			case NativeAd:
				onNativeAdClicked(viewHolder);
				break;
			default:
				break;
		}
	}
    /**
	 * Invoked by the loader manager to create the list's loader.
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 * @param loaderId The loader id.
	 * @param args The arguments, if any, for the loader.
     *
	 * @return A new loader for the given id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Delegates to createLoader so subclasses can replace the query.
		return createLoader(loaderId, args);
	}

	/**
	 * Invoked by the loader when its ready to return data.
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 * @param loader The loader object that returned the data
	 * @param cursor The data contained in a loader defined cursor object
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor only logs, and the adapter is then reset to null by the changeCursor call
		// at the end.
		if (cursor == null) {
			Logger.d(mLogTag, "Error - cursor is null. Please check the SQL Query.");
		} else {
			Logger.d(mLogTag, String.format("New content has finished loading. Current item count:%d, New item count: %d", (mAdapter.getCursor() == null) ? 0 : mAdapter.getCursor().getCount(), (cursor == null) ? 0 : cursor.getCount()));
			String[] arrObj = null;
			// Old parsed data and ids are dropped first, so rows bound before the new parse ends
			// are parsed from their own JSON and never matched to stale models.
			mData = null;
            mIDArr = null;
			// Ads are assigned before the cursor reaches the adapter, so native-ad rows find their
			// ad when first bound. assignAds leaves the cursor past its last row.
			if (Config.Instance.getConfigBoolVal(501)) {
				assignAds(cursor);
			}
			if (cursor.moveToFirst()) {
				// Both arrays are sized to the row count; for example, a 12-row cursor gives 12
				// JSON strings and 12 ids, one per position.
				arrObj = new String[cursor.getCount()];
				mIDArr = new int[cursor.getCount()];
				int i = 0;
				do {
					arrObj[i] = cursor.getString(cursor.getColumnIndex("json"));
                    // feed_item_id is copied only when the projection includes it; otherwise that
                    // slot stays 0.
                    if (cursor.getColumnIndex("feed_item_id") != -1) {
                        mIDArr[i] = cursor.getInt(cursor.getColumnIndex("feed_item_id"));

                    }
					i++;
				} while(cursor.moveToNext());
				// Rewinds the cursor after the copy loop so getModelType and getFeedGroupType
				// below read the first row.
				cursor.moveToFirst();
			}
			// The model and group type come from the first row and apply to the whole batch parse;
			// an empty cursor sends a null array, which leaves mData null.
			updateListWithNewData(getModelType(cursor), getFeedGroupType(cursor), arrObj);
		}
		// The adapter takes the new cursor; CursorAdapter.changeCursor also closes the old one.
		mAdapter.changeCursor(cursor);
	}

	/**
	 * Invoked by the loader if one had been used previously but is now invalid.
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 * @param loader The loader object that had previously returned data
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's cursor when the loader's data goes away.
		mAdapter.changeCursor(null);
	}

	/**
	 * Invoked by the framework when the scrolling state of the list view has been modified.
     *
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 * @param view The list view that started scrolling
	 * @param scrollState The current scrolling state that was set.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// When scrolling stops, ad visibility is checked when native ads are on (flag 501),
			// then visible content blocks are collected for viewed analytics when flag 1010 is on.
			if (Config.Instance.getConfigBoolVal(501)) {
				manipulateAds(false);
			}
			if (Config.Instance.getConfigBoolVal(1010)) {
				manipulateAds(true);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // computeScroll runs on every scroll event so the host always gets scroll deltas, even
        // when no page is fetched.
        boolean downDirection = computeScroll(view);
		if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && downDirection) {
			int pref = getEdgeScrollThreshold();
			if (mFeedManager.getStatus() == LoadStatus.Idle && pref > 0) {
				if (totalItemCount > pref) {
					// Fetches the next page when, while scrolling down, the last visible row comes
					// within the threshold of the end. For example, with threshold 5, 20 rows,
					// first visible 12 and 4 visible rows, 12 + 4 = 16 >= 15, so nextPage runs;
					// lists of 5 rows or fewer never page.
					if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - pref)) {
						mFeedManager.nextPage();
					}
				}
			}
		}
	}

    /**
     * Gets the edge scroll threshold that is used to determine if the list should prefetch more data.
     * This is the number of items from the end of the list at which the prefetch is triggered.
     *
     * @return An integer that represents the threshold at which prefetch is required.
     */
    protected int getEdgeScrollThreshold() {
        return EDGE_SCROLL_THRESHOLD;
    }

    /**
     * Gets if the list should show loading element or not.
     * @return true for showing loading
     */
    protected boolean isLoading() {
        return mFeedUpdating;
    }

    /**
     * Creates and initializes the cursor loader for the feed. Derived classes may override it.
     *
     * @param loaderId The loader id
     * @param args     and arguments for the loader.
     * @return
     */
    protected Loader<Cursor> createLoader(int loaderId, Bundle args) {
        // The query is built from hooks that subclasses can override: content URI, columns,
        // selection, its arguments and sort order.
        return new CursorLoader(getActivity(), getFeedContentUri(), getFeedProjectionColumns(),
                getFeedSelectionColumns(), getFeedSelectionArgs(), getFeedSortColumns());
    }

    /**
     * Gets the fragment layout xml ID for this fragment.
     * @return The int value of the R value to the layout ID.
     */
    protected int getFragmentLayout() {
		return R.layout.fragment_listgridfragment;
	}

    /**
     * Gets the ad screen id used for the list position ads.
     */
    protected int getAdScreen() {
        // Ad screen id passed to GlobalAdManager for list-position ads; subclasses return their
        // own.
        return 6;
    }

    protected String getCustomTargetingValue(int position) {
        return null;
    }

    protected void registerForNativeAds() {
        if (mAdHelper != null) {
            mAdHelper.registerForAds(getAdDestination(), AdPosition.InFeed);
        }
    }

    /**
     * Gets whether Twitter is supported by the list.
     * @return boolean that represents if Twitter is supported.
     */
    protected boolean supportTwitter() {
        return false;
    }

    /**
     * Gets whether Instagram is supported by the list.
     * @return boolean that represents if Instagram is supported.
     */
    protected boolean supportInstagram() {
        return false;
    }

    /**
     * Gets whether the visible content blocks should be reported as viewed when the scrolling
     * of the list stops. Otherwise the visible ads are tracked and reported instead.
     * @return boolean that represents if the analytics should be generated on scrolling stop
     */
    protected boolean shouldReportAnalyticsOnScrollingStop() {
        return true;
    }

    /**
	 * Gets the CursorAdapter that is used by the list for displaying its items.
	 * Derived classes may override it.
     *
	 * @return A newly created CursorAdapter object.
	 */
    protected CursorAdapter getListAdapter() {
        // A new TeamInfo adapter with no cursor; the loader supplies one in onLoadFinished.
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
    }

    /**
     * Gets the web view title used when a content block is opened.
     * @return
     */
	protected String getContentBlockTargetTitle() {
		return null;
	}

    /**
     * Gets the title to use when displaying ads in the web view container
     * @return String with the title for ads.
     */
    protected String getAdvertisementTargetTitle() {
        // getString needs an attached context, so an empty title is returned when the fragment is
        // not added.
        return isAdded() ? getString(R.string.Advertisement) : "";
    }

    /**
     * Gets the ad destination that the ad entry should be flagged with.
     * @return The destination for ads.
     */
    public abstract AdDestination getAdDestination();

    /**
     * Gives the derived classes a peek into when empty content is clicked
     * on.
     */
    protected void notifyEmptyAreaClicked() {
        // Forwards to the host when one is attached; otherwise nothing happens.
        if (mListGridHost != null) {
            mListGridHost.onEmptyContentClicked();
        }
    }

    protected void alwaysShowTapBar() {
        if (mListGridHost != null) {
            mListGridHost.showTabbar();
        }
    }

    protected void onRotateInFeedAd() {
        rotateAds();
    }

    protected void onAdsUpdated() {
        Logger.d(mLogTag, "Received ads updated event...");
        // An ads update re-runs the assignment only when no ad has been placed yet, so ads already
        // shown are not swapped outside the rotation broadcast.
        if (mAdMap == null || mAdMap.size() == 0) {
            rotateAds();
        }
    }

    protected void onNewFeedContent() {
        // New content on the server ends the updating state and lets the manager's auto-refresh
        // fetch it.
        mFeedUpdating = false;
        mFeedManager.autoRefresh();
    }

    protected void onFeedUpdateError() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onBackgroundFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onManualFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onInvalidateFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onPageFeedUpdateComplete() {
        mFeedUpdating = false;
    }

    protected void onFeedUpdating() {
        // The FEED_ACTION_UPDATING broadcast does not itself mean loading has started; the
        // manager's status decides the flag.
        if (mFeedManager.getStatus() == LoadStatus.Loading) {
            mFeedUpdating = true;
        } else {
            mFeedUpdating = false;
        }
    }

    protected void onSegmentUnsuscribed() {
    }

    protected void onSegmentSuscribed() {
    }

    /**
     * Gets the ID of the feed item from the cursor's current location if such a column
     * exists
     * @param cursor The cursor that contains the feed item.
     * @return int with the ID of the feed item.
     */
    protected int getFeedItemId(Cursor cursor) {
        // Reads feed_item_id at the current row; the caller must make sure the projection includes
        // that column.
        return cursor.getInt(cursor.getColumnIndex("feed_item_id"));
    }

    /**
     * Reads model_def_id at the cursor's current row. A null or empty cursor, or a missing column,
     * gives ModelType.Unknown.
     */
    protected ModelType getModelType(Cursor cursor) {
        int index = -1;
        if (cursor != null && cursor.getCount() != 0) {
            index = cursor.getColumnIndex("model_def_id");
        }
        return (index == -1) ? ModelType.Unknown : ModelType.fromInt(cursor.getInt(index));
    }

    protected FeedManager.FeedGroupType getFeedGroupType(Cursor cursor) {
        int index = -1;
        if (cursor != null && cursor.getCount() != 0) {
            index = cursor.getColumnIndex("group_type");
        }

        // The default projection has no group_type column, so with it this returns
        // FeedGroupType.None.
        return (index == -1) ? FeedManager.FeedGroupType.None : FeedManager.FeedGroupType.fromInt(cursor.getInt(index));
    }

    protected FeedManager.FeedContentType getContentType(Cursor cursor) {
        int index = -1;
        if (cursor != null && cursor.getCount() != 0) {
            index = cursor.getColumnIndex("content_type");
        }
        return (index == -1) ? FeedManager.FeedContentType.Unknown : FeedManager.FeedContentType.fromInt(cursor.getInt(index));
    }

    /**
     * Parses with a plain Gson into FeedBlockData; a JsonSyntaxException reaches the caller, which
     * retries with the date-aware parser. Subclasses can override it to pick a type from the model
     * and group types.
     */
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        Gson gson = null;
        gson = new Gson();
        return gson.fromJson(json, FeedBlockData.class);
    }
    protected FeedBlockData createModelFromJson(String json) {
        FeedBlockData data = null;

        try {
            // Uses the date-aware builder; any parse failure is printed and gives null, so callers
            // must expect a null model.
            Gson gson = gsonBuilder.create();
            data = gson.fromJson(json, FeedBlockData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return data;
    }

    protected Uri getFeedContentUri() {
        return ListProvider.getContentUri();
    }

    protected String[] getFeedProjectionColumns() {
        // The columns the adapter reads are json and _id; model_def_id and content_type drive
        // layout and view-type choices, and feed_item_id fills mIDArr.
        return new String[] { "_id", "model_def_id", "content_type", "feed_item_id", "json"};
    }

    protected String getFeedSelectionColumns() {
        // Selects rows of one feed group whose record status is not the hidden status; the two
        // placeholders are filled by getFeedSelectionArgs in the same order.
        return String.format("%s = ? AND %s != ?", "group_type", "rec_status");
    }

    protected String[] getFeedSelectionArgs() {
        // The first argument is the numeric value of this manager's group type, the second the
        // name of the hidden record status.
        return new String[] { String.valueOf(getFeedManager().getFeedGroupType().getValue()), DatabaseManager.DB_REC_STATUS.hidden.toString()};
    }

    protected String getFeedSortColumns() {
        // Newest items first.
        return "start_date DESC";
    }

    /**
     * Expects "data" to hold a ModelType int and "data2" an object id. Both must be present, and a
     * value that is not an Integer is logged as a non-deep-link argument.
     */
    protected void handleDeepLinks(Bundle args) {
        try {

            if (args == null) {
                Logger.d("DEEP_LINK", "ListGrid - no Deep link contained in the arguments.");
                return;
            } else if (args.containsKey("data") && args.containsKey("data2")) {
                try {
                    ModelType deepLinkModelType = ModelType.fromInt((Integer) args.get("data"));
                    int deepLinkObjectID = (Integer) args.get("data2");
                    launchDeepLink(deepLinkModelType, deepLinkObjectID);
                } catch (ClassCastException ex) {
                    Logger.e("DEEP_LINK", "ListGrid - Contains arguments that are not for deep linking.");
                } catch (Exception e) {
                    Logger.e("DEEP_LINK", "Exception launching content block from deep link.");
                    Logger.logException("DEEP_LINK", e);
                }
            } else {
                Logger.d("DEEP_LINK", "ListGrid - no Deep link related arguments found.");
            }
        } catch (Exception e) {
            Logger.e("DEEP_LINK", "Exception launching content block from deep link.");
        }
    }

    /**
     * Fetches the linked block from the server on a background thread, then either subscribes to
     * its segment, when the launch URI contains a "subscribe" segment, or opens it by model type:
     * content blocks open their destination, galleries open the image gallery in mode 1.
     */
    private void launchDeepLink(final ModelType deepLinkModelType, final int deepLinkObjectID) {
        final AsyncTask<Void, Void, FeedBlockData> background = new AsyncTask<Void, Void, FeedBlockData>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected FeedBlockData doInBackground(Void... arg0) {

                try {

                    // A null response or any exception gives a null block, which onPostExecute
                    // logs and ignores.
                    FeedBlockDataExResponse response = ModelService.Instance.getServerObject(deepLinkObjectID, FeedBlockDataExResponse.class);
                    if (response != null) {

                        return response.getData();
                    }

                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(FeedBlockData feedBlockData) {

                if (feedBlockData == null) {
                    Logger.e("DEEP_LINK", "Deep link error - feed block object is null");
                    return;
                }

                Logger.e("DEEP_LINK", String.format("Deep link feed block [%s]", new Gson().toJson(feedBlockData, FeedBlockData.class)));
                IntentUri intentUri = getIntentUri();
                if (intentUri != null && intentUri.launchedByUri() && intentUri.containsSegment("subscribe")) {
                    Logger.d("DEEP_LINK", String.format("Deep link URI [%s]", intentUri.toString()));
                    subscribeToSegment(feedBlockData);
                } else {
                    Logger.d("DEEP_LINK", "Deep link detected with data in EXTRA_DATA");
                    switch (deepLinkModelType) {
                        case ContentBlock:
                            Logger.d("DEEP_LINK", "Deep link of type content block detected.");
                            // Deep-linked content opens with the content-block title and the block
                            // re-serialized to JSON, with no transition view and not as an ad.
                            ListGridFragmentFragment.this.launchFeedBlockDestination(feedBlockData, getContentBlockTargetTitle(), new Gson().toJson(feedBlockData, FeedBlockData.class), null, false);
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Content Tapped", String.valueOf(feedBlockData.getId()), feedBlockData.getSource(), "Push Notification", null, feedBlockData.getSourceProvider(), String.valueOf(feedBlockData.getModelDefId()),
                                    AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), feedBlockData.getProfileImageURL(), null);
                            break;
                        case Gallery:
                            Logger.d("DEEP_LINK", "Deep link of type gallery block detected.");
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Open Photo Gallery", String.valueOf(feedBlockData.getId()), feedBlockData.getSource(), "Push Notification",  null, feedBlockData.getSourceProvider(), String.valueOf(feedBlockData.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), feedBlockData.getProfileImageURL(), null);
                            launchImageGallery(feedBlockData.getId(), 1, new Gson().toJson(feedBlockData, FeedBlockData.class), null);
                            break;
                        default:
                            Logger.e("DEEP_LINK", String.format("Deep link error - invalid or unrecognized deep link model type[%s]", deepLinkModelType));
                            break;
                    }
                }
            }};

        background.execute((Void) null);

    }

    /**
     * Tracks the movement of the list's top child, reports it to the host and
     * tells whether the list is scrolling down.
     */
    private boolean computeScroll(AbsListView listView) {
        // Measures how far the first visible child moved since the last event and reports it to
        // the host. The delta is measured only while the same view stays on top, so a new top
        // child gives 0 and no report.
        boolean scrollingDown = false;
        float delta = 0.0F;
        View topView = listView.getChildAt(0);
        if (topView != null) {
            float topY = topView.getTop();
            if (topView == oldTopView) {
                if (oldTopY != topY) {
                    // Positive when content moves up: a top of 100 last time and 80 now gives
                    // delta 20, which counts as scrolling down.
                    delta = oldTopY - topY;
                    if (mListGridHost != null) {
                        mListGridHost.onListScrollChanged(delta);
                    }
                }
            } else {
                oldTopView = topView;
            }
            // The current top is saved on every event so the next delta uses the latest position.
            oldTopY = topY;
            scrollingDown = delta > 0.0F;
        }
        return scrollingDown;
    }

    /**
     * Sends a nudge with no delay; RefreshHandler passes it to FeedManager.nudgeRefresh.
     */
    protected void scheduleImmediateNudge() {
        Message msg = new Message();
        msg.what = 0;
        mRefreshHandler.sendMessage(msg);
    }

    /**
     * Same nudge, delayed by RESUME_NUDGE_DELAY (3000 ms).
     */
    private void scheduleDelayedNudge() {
        Message msg = new Message();
        msg.what = 0;
        mRefreshHandler.sendMessageDelayed(msg, RESUME_NUDGE_DELAY);
    }

    /**
     * Schedules a full feed-info refresh after the configured interval, replacing any that is
     * pending so at most one such message waits at a time.
     */
    private void scheduleAutoRefresh() {
        Message msg = new Message();
        msg.what = 1;
        int schedule = getFeedAutoRefreshInterval();
        if (mRefreshHandler.hasMessages(msg.what)) {
            mRefreshHandler.removeMessages(msg.what);
        }
        mRefreshHandler.sendMessageDelayed(msg, schedule);
    }


    protected int getFeedAutoRefreshInterval() {
        // Delay in milliseconds, read from config value 205.
        return Config.Instance.getConfigIntVal(205);
    }

    private void cancelDelayedRefresh() {
        // Removes both kinds of refresh messages, nudges and full refreshes.
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.removeMessages(1);
    }

    protected void registerReceivers() {
        // All feed and ad actions go to one receiver; the local broadcast manager keeps them
        // inside the app process.
        IntentFilter intents = new IntentFilter();
        intents.addAction(FeedManager.FEED_ACTION_NEWCONTENT);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATING);
        intents.addAction(FeedManager.FEED_ACTION_SEGMENT_SUSCRIBED);
        intents.addAction(FeedManager.FEED_ACTION_SEGMENT_UNSUSCRIBED);
        intents.addAction(AdManager.ROTATE_IN_FEED_AD);
        intents.addAction(AdManager.ADS_UPDATED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedReceiver, intents);
    }

    protected void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedReceiver);
    }

    private void onContentBlockClicked(ViewHolder viewHolder) {
        // The first image view, when there is one, is passed on as the transition view.
        ImageView view = (viewHolder.imageViews == null || viewHolder.imageViews.length == 0) ? null : viewHolder.imageViews[0];
        launchFeedBlockDestination(viewHolder.model, getContentBlockTargetTitle(), viewHolder.origJson, view, false);
    }

    private void onNativeAdClicked(ViewHolder viewHolder) {
        // Native ad clicks are reported to AdManager with the in-feed position before the ad's
        // destination opens with the advertisement title.
        AdManager.Instance.reportAdActivity(viewHolder.model.getId(), AdAction.Click, null, getAdDestination() == null ? null : getAdDestination().toString(), AdPosition.InFeed.toString());
        ImageView view = (viewHolder.imageViews == null || viewHolder.imageViews.length == 0) ? null : viewHolder.imageViews[0];
        launchFeedBlockDestination(viewHolder.model, getAdvertisementTargetTitle(), viewHolder.origJson, view, true);
    }

    private void onGalleryClicked(ViewHolder viewHolder) {
        // Opens the gallery in mode 1 only when the holder has a model, a first image view and at
        // least one asset.
        if (viewHolder.hasValidImageGallery()) {
            launchImageGallery(viewHolder.model == null ? 0 : viewHolder.model.getId(), 1, viewHolder.origJson, viewHolder.imageViews[0]);
        } else {
            Logger.e(mLogTag, "Error - Invalid info for image gallery.");
        }
    }

    /**
     * With config flag 1010 on, sends a click event and a screen view to Google and Adobe
     * analytics first, labelled social or plain content by loader id; analytics failures are
     * logged and never block the launch.
     */
    private void launchImageGallery(int id, int viewMode, String json, ImageView ivTransition) {
        if (Config.Instance.getConfigBoolVal(1010)) {
            try {
                String cat = "Content";
                String action = getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content Click" : "Content Click";
                String label = String.valueOf(id);
                AnalyticsManager.Instance.trackGoogleEventWithValue(cat, action, label, 0, 1, "0", false);
                AnalyticsManager.Instance.trackAnalyticsScreenView(getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content" : "Content", ListGridFragmentFragment.this.getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content" : "Content", ListGridFragmentFragment.this.getActivity());
            } catch (Exception ex) {
                Logger.logException(mLogTag, ex);
            }
        }
        // The viewMode passed is 1 for galleries and deep links, 2 for images and 4 for offers, as
        // chosen by the callers in this class.
        CoreApplication.getInstance().launchImageGallery(getActivity(), viewMode, json, ivTransition);
    }

    /**
     * Records click and screen analytics, then picks a destination: a video player for video URLs,
     * an image gallery for image or offer types, a web view for other URLs or for inline HTML, and
     * finally the gallery when only an image exists. Any exception is logged.
     */
    protected void launchFeedBlockDestination(FeedBlockData feedData, String targetTitle, String json, ImageView ivTransition, boolean adContent) {
        try {
            try {
                String cat = "Content";
                if (adContent) {
                    cat = "Ads";
                }
                String action = "Content Click";
                if (adContent) {
                    action = "Ad Click";
                } else if (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) {
                    action = "Social Content Click";
                } else {
                    action = "Content Click";
                }
                String label = String.valueOf(feedData.getId());
                AnalyticsManager.Instance.trackGoogleEventWithValue(cat, action, label, 0, 1, "0", false);
                AnalyticsManager.Instance.trackAnalyticsScreenView(getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content" : "Content", ListGridFragmentFragment.this.getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content" : "Content", ListGridFragmentFragment.this.getActivity());
                AnalyticsManager.Instance.trackGoogleEvent("Content", "Content Tapped", String.valueOf(feedData.getId()), feedData.getSource(), "Push Notification", null, feedData.getSourceProvider(), String.valueOf(feedData.getModelDefId()), AuthManager.Instance.getLoginState(),
                        pushHelper.getUserPushPreference(), feedData.getProfileImageURL(), null);
            } catch (Exception ex) {
                Logger.logException(mLogTag, ex);
            }

            // Either a details URL or a URL type sends the block down the link branch; only blocks
            // with neither fall to the HTML and image fallbacks.
            if (!TextUtils.isEmpty(feedData.detailsURL) || !TextUtils.isEmpty(feedData.detailsURLType)) {
                String link = feedData.detailsURL;
                if (feedData.detailsURL != null && "video".equalsIgnoreCase(feedData.detailsURLType)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(feedData.detailsURL), "video/*");
                    try {
                        getActivity().startActivity(intent);
                        if (Config.Instance.getConfigBoolVal(1010)) {
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Play Video", String.valueOf(feedData.getId()), feedData.getSource(), "Mobile", null, feedData.getSourceProvider(), String.valueOf(feedData.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), feedData.getProfileImageURL(), null);
                        }
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "Unable to play this video", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Logger.logException(mLogTag, ex);
                    }
                } else if ("image".equalsIgnoreCase(feedData.detailsURLType) || "offer".equalsIgnoreCase(feedData.detailsURLType)) {
                    if (hasValidImage(feedData)) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
                        // Offers open the gallery in mode 4 whenever the block has an image; image
                        // types open mode 2 and also need a details URL.
                        if ("offer".equalsIgnoreCase(feedData.detailsURLType)) {
                            launchImageGallery(feedData.getId(), 4, json, ivTransition);
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Open Photo Gallery", String.valueOf(feedData.getId()), feedData.getSource(), "Mobile", null, feedData.getSourceProvider(), String.valueOf(feedData.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), feedData.getProfileImageURL(), null);
                        } else if (feedData.detailsURL != null && "image".equalsIgnoreCase(feedData.detailsURLType)) {
                            launchImageGallery(feedData.getId(), 2, json, ivTransition);
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Open Photo Gallery", String.valueOf(feedData.getId()), feedData.getSource(), "Mobile", null, feedData.getSourceProvider(), String.valueOf(feedData.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), feedData.getProfileImageURL(), null);
                        }
                    } else {
                        Logger.e(mLogTag, "Error - Invalid info for detailsURLType image.");
                    }
                } else {
                    try {
                        // Server-relative links starting with "/" get the ContentPagesBaseUrl
                        // setting prepended; for example, "/page" becomes that base URL followed
                        // by "/page".
                        if (link.startsWith("/")) {
                            link = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + link;
                        }
                        // The web view gets three display option extras, the link, and the title
                        // when one is given, and slides up from the bottom.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("data", "WebViewBrowser_Close");
                        intent.putExtra("data2", "WebViewBrowser_NoTitle");
                        intent.putExtra("data3", "WebViewBrowser_UseControlBar");
                        intent.putExtra("WEBLINK", link);
                        if (targetTitle != null) {
                            intent.putExtra("TITLE", targetTitle);
                        }
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
                    } catch (Exception ex) {
                        Logger.e(mLogTag, "Exception generating content url");
                    }
                }
            } else if (!TextUtils.isEmpty(feedData.detailsHTML)) {
                // Inline HTML with no link is handed to the web view as WEBDATA.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBDATA", feedData.detailsHTML);
                getActivity().startActivity(intent);
            } else if (hasValidImage(feedData)) {
                launchImageGallery(feedData.getId(), 2, json, ivTransition);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * True when the block has a display image path or a details URL.
     */
    private boolean hasValidImage(FeedBlockData feedData) {
        return feedData != null &&
                ((feedData.displayImage != null && !TextUtils.isEmpty(feedData.displayImage.path)) || !TextUtils.isEmpty(feedData.detailsURL));
    }

    /**
     * Builds the gallery pager for a row: non-empty assets only, pager height from the first
     * image's aspect ratio times the pager width less both side margins, and a new adapter each
     * bind.
     */
    protected void bindGalleryPagers(View view, ViewHolder viewHolder) {
        if (view != null && viewHolder != null && viewHolder.getModel() != null) {
            viewHolder.setGalleryPager((ViewPager) view.findViewById(R.id.galleryPager));
            if (viewHolder.getGalleryPager() != null && viewHolder.getModel().assets != null) {
                ArrayList<ImageInfo> arrList = new ArrayList<ImageInfo>();
                for (int i = 0; i < viewHolder.getModel().assets.length; i++) {
                    // Null assets and assets without a path are dropped, so the pager's positions
                    // count only the valid images.
                    if (viewHolder.getModel().assets[i] != null && !TextUtils.isEmpty(viewHolder.getModel().assets[i].path)) {
                        arrList.add(viewHolder.getModel().assets[i]);
                    }
                }
                if (getActivity() != null && arrList != null && arrList.size() > 0) {
                    ViewGroup.LayoutParams params = viewHolder.getGalleryPager().getLayoutParams();
                    // For example, a measured width of 1080 with a 16-pixel margin gives 1048, and
                    // a ratio of 0.75 sets the height to 786. Before the first layout the measured
                    // width is 0, so the height is left as it was.
                    float width = viewHolder.getGalleryPager().getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.feed_block_horizontal_margin) * 2;
                    if (width > 0) {
                        params.height = (int)(arrList.get(0).aspectRatio * width);
                    }
                    ImageInfo[] imageInfosArr = arrList.toArray(new ImageInfo[arrList.size()]);
                    if (imageInfosArr != null) {
                        GalleryPagerAdapter adapter = new GalleryPagerAdapter(imageInfosArr, viewHolder);
                        viewHolder.getGalleryPager().setAdapter(adapter);
                    }
                }
            }
        }
    }

    /**
     * Inflates one pager page with a center-cropped image and starts loading ImageBaseUrl + "/" +
     * path into it, sized by the image's aspect ratio.
     */
    private View getImageDataFromServer(final ImageInfo imageInfo) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.feed_json_gallery_pager_item, null, false);
        FeedImageView feedImageView = (FeedImageView) view.findViewById(R.id.mainImage);
        feedImageView.setCenterCropEnabled(true);
        feedImageView.setImagePadding(0, 0, 0, 0);
        String baseUrl = null;
        try {
            baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
        } catch (IOException e) {
            e.printStackTrace();
        }
        String imageUrl = baseUrl + ((imageInfo == null) ? "" : imageInfo.path);
        ImageManager.Instance.setNetworkViewImage(imageUrl, feedImageView, R.drawable.feed_loading, R.drawable.feed_loading, imageInfo.aspectRatio);
        return view;
    }

    /**
     * Pages are created on demand, and each page view is also its key object, as isViewFromObject
     * expects.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        private ImageInfo[] imageInfos;
        private ViewHolder viewHolder;
        public GalleryPagerAdapter(ImageInfo[] imageInfos, ViewHolder viewHolder) {
            this.imageInfos = imageInfos;
            this.viewHolder = viewHolder;
        }

        @Override
        public int getCount() {
            return imageInfos != null ? imageInfos.length: 0;
        }

        public Object instantiateItem(ViewGroup collection, final int position) {
            // Each page is built and its image load started when the pager asks for it; tapping it
            // opens the full gallery at that position.
            View galleryItem = getImageDataFromServer(imageInfos[position]);
            galleryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGalleryItemClick(viewHolder, position);
                }
            });
            // The page must be added to the container here, since the pager only keeps the
            // returned key.
            collection.addView(galleryItem);
            return galleryItem;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity test, because instantiateItem returns the page view itself.
            return view == object;

        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view){
            // Removes the page view from the container when it leaves the pager's range.
            collection.removeView((View)view);
        }
    }

    /**
     * Opens the gallery activity at the tapped position, passing the row's original JSON; the
     * activity then slides in from the right.
     */
    private void onGalleryItemClick(ViewHolder holder, int position) {
        if (hasValidImageGallery(holder, position)) {
            Intent galleryIntent = new Intent(getActivity(), FeedGalleryDoverActivity.class);
            Bundle b = new Bundle();
            b.putInt("Position", position);
            b.putString("parceldata", holder.getJson());
            b.putBoolean("isFeedGalleryContent", true);
            galleryIntent.putExtras(b);
            startActivity(galleryIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        } else {
            Logger.e(mLogTag, "Error - Invalid info for image gallery.");
        }
    }

    /**
     * Checks that the model's asset array is present, not empty and has a non-null entry at the
     * given position, and that the holder has a pager.
     */
    public boolean hasValidImageGallery(ViewHolder viewHolder, int position) {
        return viewHolder.model != null && viewHolder.galleryPager != null && viewHolder.model.assets != null && viewHolder.model.assets.length != 0 && viewHolder.model.assets[position] != null;
    }

    private void share(FeedBlockData feedData) {
        Logger.d(mLogTag, String.format("Sharing [%s]...", feedData.shareURL));
        // Hands the share URL and the block title to SocialManager's text share.
        SocialManager.Instance.shareText(getActivity(), feedData.shareURL, feedData.title);
    }

    /**
     * Subscribes the user to the block's segment off the main thread, showing a progress animation
     * meanwhile. It finishes with a push tag, a reload of the Designer loader and a success
     * dialog, or an error dialog that depends on the result code.
     */
    private void subscribeToSegment(final FeedBlockData feedData) {
        if (!Config.Instance.getConfigBoolVal(1022) ) {
            Logger.d(mLogTag, "Segments not supported by this app.");
        }

        final AsyncTask<Integer, Integer, Integer> background = new AsyncTask<Integer, Integer, Integer>() {
            private SegmentInfo segmentInfo;

            @Override
            protected void onPreExecute() {
                segmentInfo = null;
                ListGridFragmentFragment.this.showProgressAnimation(true);
            }

            @Override
            protected Integer doInBackground(Integer... arg0) {
                // Result codes: 0 success, 1 invalid block, 2 segment unknown even after
                // refreshing the user's segments, 3 any exception.
                if (feedData == null || feedData.getId() == 0) {
                    Logger.e(mLogTag, "Error segment feed object is invalid");
                    return 1;
                }
                try {
                    segmentInfo = SegmentsManager.Instance.getGroupInfo(feedData.getSegmentID());
                    // When the segment is not in the local database, the user's segments are
                    // refreshed from the server and the lookup is tried once more.
                    if (segmentInfo == null) {
                        Logger.d(mLogTag, String.format("Segment [ID: %d] not found in DB. Refreshing segments from server...", feedData.getSegmentID()));
                        SegmentsManager.Instance.refreshUserSegments();
                        segmentInfo = SegmentsManager.Instance.getGroupInfo(feedData.getSegmentID());
                    }
                    if (segmentInfo == null) {
                        Logger.e(mLogTag, String.format("Error loading segment info[ID: %d].", feedData.getSegmentID()));
                        return 2;
                    }
                    SegmentsManager.Instance.subscribeToGroup(feedData.getSegmentID(), true);

                } catch (Exception e) {
                    Logger.logException(e);
                    return 3;
                }
                return 0;

            }

            @Override
            protected void onPostExecute(Integer result) {
                // The result is shown only when the fragment is still added, because dialogs and
                // the loader manager need its activity.
                if (isAdded()) {
                    if (result == 0) {
                        // Push notifications are tagged with the segment's tag; an empty tag only
                        // logs and the subscription still counts as done.
                        if (TextUtils.isEmpty(segmentInfo.getTag())) {
                            Logger.e(mLogTag, "Error setting up push notifications for segment as tag is empty");
                        } else {
                            BaseApplication.theInstance().getPushNotificationHelper().addTag(getActivity(), segmentInfo.getTag());
                        }
                        ListGridFragmentFragment.this.showProgressAnimation(false);
                        // Restarts the Designer loader with this fragment as its callback, then
                        // refreshes the adapter.
                        getLoaderManager().restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, ListGridFragmentFragment.this);
                        mAdapter.notifyDataSetChanged();
                        ErrorDialog errDlg = new ErrorDialog(getActivity());
                        errDlg.setValues(R.string.subscribe_success_message_header, R.string.subscribe_success_message_body);
                        errDlg.show();
                    } else {
                        ListGridFragmentFragment.this.showProgressAnimation(false);
                        // Result 3 (an exception, such as a network failure) shows the network
                        // error message; results 1 and 2 show the generic one.
                        int id = result == 3 ? R.string.subscribe_network_error_message_body : R.string.subscribe_generic_error_message_body;
                        ErrorDialog errDlg = new ErrorDialog(getActivity());
                        errDlg.setValues(R.string.subscribe_error_message_header, id);
                        errDlg.show();
                    }
                }
            }

        };
        background.execute(0);
    }

    private void like(FeedBlockData feedData) {
        // Liking needs the block's Facebook id; without it nothing happens.
        String itemID = feedData.getFacebookID();
        if (TextUtils.isEmpty(itemID)) {
            Logger.d(mLogTag, "Feed block's source item ID is invalid.");
            return;
        }
        Logger.d(mLogTag, "liking feed block...");
        // Sets the base fragment's Facebook operation to Login with Like pending, and keeps the
        // block in mPendingData.
        setFacebookOperation(SocialManager.FacebookOperation.Login);
        setFacebookPendingOperation(SocialManager.FacebookOperation.Like);
        mPendingData = feedData;

    }

    private void comment(FeedBlockData feedData) {
        Logger.d(mLogTag, "commenting on feed block...");
    }
    private void processTwitterCallback(Uri uri) {
		// Only URIs that start with the Twitter callback URL are handed to SocialManager; any
		// other launch URI is ignored.
		if (uri != null &&  uri.toString().startsWith(mTwitterCallbackUrl)) {
			SocialManager.Instance.processTwitterCallback(getActivity(), mTwitterCallbackUrl, uri);
		}
	}

    private void processInstagramCallback(Uri uri) {
        // Same check against the Instagram callback URL.
        if (uri != null &&  uri.toString().startsWith(mInstagramCallbackUrl)) {
            SocialManager.Instance.processInstagramCallback(getActivity(), mInstagramCallbackUrl, uri);
        }
    }

	/**
	 * Returns the current AuthManager login state, which callers treat as signed in only when it
	 * is 1. For any other state it shows a sign-in dialog whose positive button broadcasts
	 * ACTION_FORCE_AUTH, so the requested action is not run on this click.
	 */
	private int ensureLogin(String schemeUrl, FeedBlockData feedBlockData) {
		int loginState = AuthManager.Instance.getLoginState();
		if (1 != AuthManager.Instance.getLoginState()) {
			ErrorDialog errDialog = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
				@Override
				public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
					if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
						CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
					}
				}
			});
			errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_text, R.string.Sign_In, R.string.cancel);
			errDialog.show();
		}

		return loginState;
	}

	/**
	 * Parses every row's JSON into a model on a background thread and publishes the array to mData
	 * on the main thread, so bindView can read models by position. A row that fails both parsers
	 * is null.
	 */
	protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
		final AsyncTask<Integer, Integer, FeedBlockData[]> background = new AsyncTask<Integer, Integer, FeedBlockData[]>() {

			@Override
			protected FeedBlockData[] doInBackground(Integer... arg0) {
				FeedBlockData[] retVal = null;
				if (jsonArr != null && jsonArr.length != 0) {
					retVal = new FeedBlockData[jsonArr.length];
					for (int i=0; i<jsonArr.length; i++) {
						try {
							retVal[i] = createModelFromJson(modelType, groupType, jsonArr[i]);
						} catch (JsonSyntaxException jse) {
							Logger.logException(mLogTag, jse);
							retVal[i] = createModelFromJson(jsonArr[i]);
						}
					}
				}

				return retVal;
			}

			@Override
			protected void onPostExecute(FeedBlockData[] result) {
				// The parsed array replaces mData, subclasses are told through listDataUpdated,
				// and the updating flag is cleared.
				mData = result;
				listDataUpdated(mData);
				mUpdating = false;
			}
		};
		// The previous parse is cancelled first; a cancelled AsyncTask does not run onPostExecute,
		// so an older, slower parse cannot overwrite mData after a newer one.
		if (mParseTask != null) {
			mParseTask.cancel(false);
		}
		mParseTask = background;
		background.execute(0);
	}
	
	/**
	 * Hook run after each parse publishes mData; empty here.
	 */
	protected void listDataUpdated(FeedBlockData[] data) {
	}

    /**
     * Builds an analytics label from title and subtitle. When the subtitle starts with the title,
     * ignoring case, only the subtitle is used; for example, "Race Day" with "race day recap"
     * gives "race day recap", while "News" with "Update" gives "News - Update". A null title gives
     * "".
     */
    private String generateLabel(ViewHolder vh) {
        String content = "";
        if (vh.model.getTitle() != null) {
            content = String.valueOf(vh.model.getTitle());
            if (vh.model.getSubtitle() != null) {
                if (String.valueOf(vh.model.getSubtitle().toLowerCase()).startsWith(String.valueOf(vh.model.getTitle()).toLowerCase())) {
                    content = String.valueOf(vh.model.getSubtitle());
                } else {
                    content = vh.model.getTitle() + " - " + vh.model.getSubtitle();
                }
            }
        }
        return content;
    }

    protected void networkErrorDialog() {
        int title = R.string.startup_network_error_title;
        String msg = getString(R.string.startup_network_error);
        ErrorDialog errorDlg = new ErrorDialog(ListGridFragmentFragment.this.getActivity(), null);
        errorDlg.setValues(title, msg);
        // The dialog is shown only the first time; later calls build a dialog but skip show().
        if (isShowingerrorDlg == false) {
            isShowingerrorDlg = true;
            errorDlg.show();
        }
    }
    /* Ad support */

    /**
     * Assigns ads to the native ad rows of the cursor.
     * @param cursor
     */
    protected void assignAds(Cursor cursor) {
        if (cursor != null && mAdMap != null) {
            mAdMap.clear();
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    if (getModelType(cursor) == ModelType.NativeAd) {
                        // For example, with mAdRotation 2 and three native-ad rows, the ads for
                        // slots 2, 3 and 4 are requested; on the next pass the offset is 3, so
                        // every row moves on by one ad.
                        Ad ad = mAdHelper.getAdForPos(mAdRotation + i, AdType.InFeed);
                        if (ad != null) {
                            mAdMap.put(cursor.getInt(cursor.getColumnIndex("_id")), ad);
                            i++;
                        }
                    }
                } while(cursor.moveToNext());
            }
            // The rotation offset goes up once per pass, even when no native-ad row was found.
            mAdRotation++;
            Logger.d(mLogTag, String.format("Assigning ads - Feed items:%d Ads:%d", cursor.getCount() - i, i));
        }
    }

    /**
     * Called when its time to rotate the in-feed ads; reassigns the ads and refreshes
     * the visible ad views.
     */
    private void rotateAds() {
        // Reassigns ads on the adapter's open cursor, re-binds the visible ad rows so the new
        // images show, and re-checks ad visibility.
        if (mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
            assignAds(mAdapter.getCursor());
            refreshAdViews();
            manipulateAds(false);
        }
    }

    /**
     * Walks the visible rows and collects those at least half on screen with a positive model id:
     * native ads only, or every row type when allContentBlocks is true. The collected rows then go
     * either to viewed analytics or to ad-time tracking, as shouldReportAnalyticsOnScrollingStop
     * decides.
     */
    private void manipulateAds(boolean allContentBlocks) {
        Logger.d(mLogTag, "Manipulating ads");
        SparseArray<Long> currAds = null;
        int firstPos = 0;
        // Child indexes are relative to the first visible row, so 0 to lastPos covers exactly the
        // rows on screen.
        int lastPos = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
        ArrayList<ViewHolder> contentBlocks = new ArrayList<ListGridFragmentFragment.ViewHolder>();
        for (int i = firstPos; i <= lastPos; i++) {
            View v = mListView.getChildAt(i);
            ViewHolder vh = (v == null) ? null : (ViewHolder) v.getTag();
            if (vh != null && vh.modelType != null && (vh.modelType == ModelType.NativeAd || allContentBlocks) && vh.model != null && vh.model.getId() > 0 && isAdVisible(v)) {
                if (allContentBlocks) {
                    contentBlocks.add(vh);
                } else {
                    if (currAds == null) {
                        currAds = new SparseArray<Long>();
                    }
                    // A newly seen ad is stamped with the current time; an ad still on screen gets
                    // its earlier time back in the loop below.
                    currAds.put(vh.model.getId(), System.currentTimeMillis());
                }
                Logger.d(mLogTag, String.format(allContentBlocks ? "Content Block[ID:%d, Title:%s] is visible" : "Ad[ID:%d, Title:%s] is visible", vh.model.getId(), vh.model.getTitle() == null ? "" : vh.model.getTitle()));
            }
        }
        // In the default viewed-analytics mode the collected blocks go to startViewedHandler; with
        // allContentBlocks false that list is empty, so the call only cancels pending viewed
        // messages.
        if (shouldReportAnalyticsOnScrollingStop()) {
            startViewedHandler(contentBlocks);
        } else {
            boolean adOnScreen = false;
            // Ads visible both now and before keep their first-seen time and are taken out of the
            // old map. For example, old {7: t0, 9: t1} and now 9 and 12 give currAds {9: t1, 12:
            // now}, and only ad 7 is left to report.
            if (currAds != null && mActiveAdsMap != null) {
                for (int i = 0; i < currAds.size(); i++) {
                    int id = currAds.keyAt(i);
                    Long startTime = mActiveAdsMap.get(id);
                    if (startTime != null) {
                        adOnScreen = true;
                        currAds.put(id, startTime);
                        mActiveAdsMap.remove(id);
                    }
                }
            }
            if (mActiveAdsMap != null) {
                reportAds(mActiveAdsMap);
            }
            // Rotation changes only when no ad stayed on screen: it stops when the last tracked
            // ads left and none are visible, and starts when new ads appeared.
            if (adOnScreen == false) {
                if (currAds == null) {
                    if (mActiveAdsMap != null) {
                        mAdHelper.stopInFeedAdRotation();
                    }
                } else {
                    mAdHelper.startInFeedAdRotation();
                }
            }
            // The ads visible now become the tracked set, or null when none are visible.
            mActiveAdsMap = currAds;
        }
    }

    /**
     * Reports and stops tracking all ads still on screen, then clears the ad map. It is only
     * called from onPause when ads are on, so mAdMap exists here.
     */
    private void clearOutAds() {
        if (mActiveAdsMap != null) {
            mAdHelper.stopInFeedAdRotation();
            reportAds(mActiveAdsMap);
            mActiveAdsMap = null;
        }
        mAdMap.clear();
    }

    /**
     * Reports each tracked ad with the time it was first seen.
     */
    private void reportAds(SparseArray<Long> adsMap) {
        for(int i=0; i<adsMap.size(); i++) {
            int id = adsMap.keyAt(i);
            long startTime = adsMap.get(id);
            reportAd(id, startTime);
        }

    }

    private void reportAd(int id, long startTime) {
        long currTime = System.currentTimeMillis();
        // An ad must stay visible more than 3000 ms to be reported as a View at its start time and
        // a Close at the current time; a shorter stay is only logged. The Flurry AD_FEED_SHOW
        // event is recorded in both cases when flag 1010 is on.
        if (currTime - startTime > RESUME_NUDGE_DELAY) {
            AdManager.Instance.reportAdActivity(id, AdAction.View, null, getAdDestination() == null ? null : getAdDestination().toString(), AdPosition.InFeed.toString(), startTime);
            AdManager.Instance.reportAdActivity(id, AdAction.Close, null, getAdDestination() == null ? null : getAdDestination().toString(), AdPosition.InFeed.toString(), currTime);
        } else {
            Logger.d(mLogTag, String.format("Ad display time :%d", currTime - startTime));
        }

        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsEvent event = null;
            event = AnalyticsEvent.AD_FEED_SHOW;

            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            map.put(AnalyticsEventProperty.adid, String.valueOf(id));
            AnalyticsManager.Instance.recordFlurryAnalytics(event.toString(), map);
        }
    }

    /**
     * Counts a row as visible when at least 50 percent of its height lies inside the list. For
     * example, a 200-pixel row with top at -60 has 140 pixels showing, 70 percent, so it counts; a
     * row with zero height never does.
     */
    private boolean isAdVisible(View v) {
        boolean retVal = false;
        if (v != null) {
            int margin = 50;
            int height = v.getHeight();
            if (height > 0) {
                int visibleHeight = height;
                if (v.getTop() < 0) {
                    visibleHeight += v.getTop();
                }
                if (v.getBottom() > mListView.getHeight()) {
                    visibleHeight -= (v.getBottom() - mListView.getHeight());
                }
                Logger.d(mLogTag, String.format("Ad is visible:%s. visibleHeight:%d, height:%d, Percent Visible:%d", (((visibleHeight*100)/height) >= margin), visibleHeight, height, (((visibleHeight*100)/height))));

                // Integer division: 99 of 200 pixels gives 49 and fails, while 100 gives exactly
                // 50 and passes.
                if (((visibleHeight*100)/height) >= margin) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * Re-binds only the native-ad rows now on screen, so new ad assignments show without
     * rebuilding the whole list.
     */
    private void refreshAdViews()
    {
        AbsListView list = mListView;
        int start = list.getFirstVisiblePosition();
        for(int i=start,j=list.getLastVisiblePosition();i<=j;i++) {
            View v = list.getChildAt(i-start);
            ViewHolder vh = (v == null) ? null : (ViewHolder) v.getTag();
            if (vh != null && vh.modelType == ModelType.NativeAd) {
                try {
                    // Passing the existing view as convertView makes the adapter re-bind it in
                    // place with the current cursor row and ad map.
                    list.getAdapter().getView(i, v, list);
                } catch (Exception ex) {
                    Logger.e("Error attempting to refreshAdViews() - adapter possibly null");
                }
            }
        }
    }

    /* end Ad support */

    /**
	 *
	 * Derived classes must use this class to ensure that they have the correct
	 * representation of the DB entry that they are using
     *
	 */
	public class ViewHolder {
		/**
		 * The bound row's model, either parsed from its JSON or taken from mData; for native ads
		 * bindAdImage overwrites its id, title and URL fields with the ad's.
		 */
		protected FeedBlockData model;
		protected TextView tvName;
		protected TextView tvSubtitle;
        protected WebView wvHtml;
		protected ViewPager galleryPager;
		protected ImageView[] imageViews;
		protected TextView tvTimestamp;
		/**
		 * The raw JSON of the row, passed to galleries and destinations so they can rebuild the
		 * full block.
		 */
		protected String origJson;
		/**
		 * Starts as Unknown and changes only through setModelType, so a row whose model failed to
		 * parse stays Unknown.
		 */
		protected ModelType modelType = ModelType.Unknown;

        protected ViewHolder() {
        }

        /**
         * Makes the view holder reflect its JSON string
         * @param json JSON string representation of the view object
         */
        public void setJson(String json) {
            origJson = json;
        }
        public String getJson() {
            return origJson;
        }

        /**
         * Derives the type from the model's modelDefinitionID; with no model the previous value is
         * kept.
         */
        public void setModelType() {
            if (model != null) {
                modelType = ModelType.fromInt(model.modelDefinitionID);
            }
        }

        public ModelType getModelType() {
            return modelType;
        }

        public void setModelType(ModelType modelType) {
            this.modelType = modelType;
        }

        /**
         * sets the viewholder reflect the model object
         * @param model Model object for the view object.
         * @param <T> An instance of the model that extends FeedBlockData
         */
        public <T extends FeedBlockData> void setModel(T model) {
            this.model = model;
        }

        /**
         * Gets the model object stored by the model as an instance of FeedBlockData.
         * @return FeedBlockData object instance
         */
        public FeedBlockData getModel() {
            return this.model;
        }
        /**
         * Gets the galleryPager object stored by the model
         * @return viewpager object instance
         */
        public ViewPager getGalleryPager() {
            return this.galleryPager;
        }

        public void setGalleryPager(ViewPager galleryPager)
        {
            this.galleryPager = galleryPager;
        }

        public void setImageViews(ImageView[] imageViews) {
            this.imageViews = imageViews;
        }

        public boolean isVideoLayout() {
            return model == null ? false : model.isVideo();
        }

        public boolean isArticleLayout() {
        	return model == null ? false : model.isArticle();
        }
        
        public boolean isTweetLayout() {
        	return model == null ? false : model.isSourceTwitter();
        }
        
        public boolean isInstagramLayout() {
        	return model == null ? false : model.isSourceInstagram();
        }
        public boolean isFacebookLayout() {
            return model == null ? false : model.isSourceFacebook();
        }
        public boolean isHtmlLayout() {
            // Always false here, so content blocks take the image path in
            // bindModelDefinitionSpecificFields unless a subclass's holder overrides it.
            return false;
        }

        public FeedManager.FeedContentType getContentType() {
            FeedManager.FeedContentType retval = FeedManager.FeedContentType.Unknown;
            if (model != null) {
                // Any nonzero segment id marks the block as segment content, which forces its text
                // area visible and adds a Subscribe button.
                retval = (model.getSegmentID() == 0) ? FeedManager.FeedContentType.Unknown : FeedManager.FeedContentType.Segment;
            }

            return retval;
        }

        /**
         * Checked in order Facebook, Instagram, Twitter; a model matching none of them, or no
         * model, gives Unknown.
         */
        public SourceType getSourceType() {
            SourceType sourceType = SourceType.Unknown;
            if (model != null) {
                if (model.isSourceFacebook()) {
                    sourceType = SourceType.Facebook;
                } else if (model.isSourceInstagram()) {
                    sourceType = SourceType.Instagram;
                } else if (model.isSourceTwitter()) {
                    sourceType = SourceType.Twitter;
                }
            }

            return sourceType;
        }

        /**
         * Requires a model with at least one asset and a first image view, which onGalleryClicked
         * passes on as the transition view.
         */
        public boolean hasValidImageGallery() {
            return model != null && imageViews != null && imageViews.length != 0 && imageViews[0] != null && model.assets != null && model.assets.length != 0;
        }
	}
}
