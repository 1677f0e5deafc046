/*
 * Shows a scrolling list of feed blocks read through a CursorLoader from ListProvider, and drives
 * refreshes of that feed through the shared SocialFeedManager. Each cursor row's model_def_id
 * picks the row layout, and its json column is parsed with Gson into a FeedBlockData that fills
 * the row's text, images, web view and social buttons. A Handler turns message code 0 into a nudge
 * refresh and code 1 into a full refresh; onResume queues a nudge and onPause removes both codes.
 * Local broadcasts from the feed manager update the updating flag, the progress indicator and the
 * menu, and reschedule the next auto refresh. Scrolling near the end of the list asks for the next
 * page, and taps open a video player, the image gallery or a web view.
 */
package com.symenix.android.sports.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.google.gson.Gson;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.SocialFeedManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.ui.FeedBlockLayout;
import com.melvoto.android.core.ui.ModelType;

import java.util.Random;

/**
 * The fragment is its own list item click listener, loader callback target and scroll listener, so
 * list, loader and scroll events all land on its methods.
 */
public class GameTweetsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    /**
     * Used only when the list already has rows on resume; an empty list is nudged at once instead.
     */
    private static final long RESUME_NUDGE_DELAY = 3000L; //milliseconds
    /**
     * Serves twice: the list must hold more than this many rows before paging is checked, and the
     * next page is requested once the last visible row is within this many rows of the end.
     */
    private static final int EDGE_SCROLL_THRESHOLD = 5;

    private FeedManager mFeedManager;
    /**
     * Set and cleared by FeedReceiver; it drives the activity's progress indicator, hides the
     * refresh menu item, and blocks rescheduling of the auto refresh while an update runs.
     */
    private boolean mFeedUpdating;
    /**
     * Cleared by the error and finished broadcasts and read only in onCreateOptionsMenu.
     */
    private boolean mNewContent;
    private AbsListView mListView;
    private CursorAdapter mAdapter;
    private FeedReceiver mFeedReceiver;
    private RefreshHandler mRefreshHandler;
    /**
     * Last state passed to onScrollStateChanged; paging and the post-page smooth scroll both check
     * it against SCROLL_STATE_IDLE.
     */
    private int mScrollState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Singleton shared with the rest of the app; every refresh, paging and status call in this
        // fragment goes through it.
        mFeedManager = SocialFeedManager.getInstance();
        // Starts with no cursor; rows appear only once onLoadFinished hands it one. It lives as
        // long as the fragment and is attached to each list view that onCreateView inflates.
        mAdapter = new JsonCursorAdapter(getActivity(), null, 0);

        // With this false the framework does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(false);

        // initialize receiver
        mFeedReceiver = new FeedReceiver();

        // handles auto-refresh timing nudges
        mRefreshHandler = new RefreshHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The list view must already exist here, since onCreateView runs before onResume and is
        // where mListView is set.
        super.onResume();

        //initialize receiver
        registerReceivers();

        // schedule the first nudge
        if(mListView.getCount() > 0)
            scheduleDelayedNudge();
        else
            scheduleImmediateNudge();

        super.onResume();
    }

    @Override
    public void onPause() {
        // clear receiver
        unregisterReceivers();

        // clear handler
        cancelDelayedRefresh();
        super.onPause();
    }

    /**
     * Schedule feed nudge (no delay)
     */
    private void scheduleImmediateNudge() {
        // Code 0 reaches the default branch of RefreshHandler, which calls nudgeRefresh.
        Message msg = new Message();
        msg.what = 0; //nudge
        mRefreshHandler.sendMessage(msg);
    }

    /**
     * Schedule a feed nudge for later
     */
    private void scheduleDelayedNudge() {
        // Same nudge as scheduleImmediateNudge, delivered RESUME_NUDGE_DELAY milliseconds later.
        Message msg = new Message();
        msg.what = 0; //nudge
        mRefreshHandler.sendMessageDelayed(msg, RESUME_NUDGE_DELAY);
    }

    /**
     * Schedule an auto refresh of the feed info after the configured interval.
     */
    private void scheduleAutoRefresh() {
        // Code 1 makes RefreshHandler call refreshFeedInfo.
        Message msg = new Message();
        msg.what = 1; //auto refresh

        // Config key 205 is taken as milliseconds: it is the send delay below and is divided by
        // 1000 for the log. With integer division, 1500 logs as 1 second.
        int schedule = Config.Instance.getConfigIntVal(205);
        // Removing a pending code 1 before sending keeps at most one auto refresh queued, so each
        // call pushes the next refresh a full interval into the future.
        if (mRefreshHandler.hasMessages(msg.what)) {
            mRefreshHandler.removeMessages(msg.what);
            Logger.d(String.format("Rescheduling an auto refresh for the news feed. Next auto refresh in %d seconds.", schedule / 1000));
        } else {
            Logger.d(String.format("Scheduling an auto refresh for the news feed. Next auto refresh in %d seconds.", schedule / 1000));
        }
        mRefreshHandler.sendMessageDelayed(msg, schedule);
    }

    private void cancelDelayedRefresh() {
        // Both message codes are cleared; runnables posted to this handler are not.
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.removeMessages(1);
    }

    private void registerReceivers() {
        // Covers the seven actions FeedReceiver branches on; LocalBroadcastManager delivers only
        // broadcasts sent inside this app's process.
        IntentFilter intents = new IntentFilter();
        intents.addAction(FeedManager.FEED_ACTION_NEWCONTENT);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATING);
        // Needs an attached activity, which holds in onResume and onPause, the only callers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedReceiver, intents);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_tweets, container, false);

        // Any AbsListView subclass with the id android.R.id.list works, because only AbsListView
        // methods are used on it.
        mListView = (AbsListView)view.findViewById(android.R.id.list);
        // The same adapter instance is reused when the view is rebuilt, so it keeps its current
        // cursor.
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        // start loading content
        getActivity().getSupportLoaderManager().initLoader(StatsBaseFragment.LoaderID.GameTweetsFeed.getValue(), null, this);

        // The activity's tab bar, if its layout has one, is hidden while this view is shown; a
        // null result just means there is none.
        final View tabbar = getActivity().findViewById(R.id.tabbar);
        if(tabbar != null)
            tabbar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_main, menu);

        // While an update runs, the refresh action is removed so a second refresh can't be started
        // from the menu.
        if(mFeedUpdating) {
            //hide buttons
            menu.removeItem(R.id.action_refresh);
        } else {
            if(mNewContent) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Any other item returns false, leaving it for the activity or other fragments to handle.
        if(item.getItemId() == R.id.action_refresh) {
            mFeedManager.forceRefresh();
            handled =  true;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ViewHolder that bindView stored on the row. Only content blocks and
        // galleries react to taps; every other model type is ignored.
        ViewHolder holder = (ViewHolder)view.getTag();
        switch(holder.modelType) {
            case ContentBlock:
                onContentBlockClicked(holder);
                break;
            case Gallery:
                onGalleryClicked(holder);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // CursorAdapter needs the _id column. model_def_id chooses the layout and view type, and
        // json holds the whole block, parsed for each bind.
        final String[] FEED_PROJECTION = new String[] {"_id", "model_def_id", "json"};
        final String[] FEED_PROJECTION_ARGS = null;
        final String FEED_PROJECTION_SELECTION = null;
        // Rows come back in ascending _id order, which becomes list order.
        String sortOrder = "_id";

        // With no selection, every row of the list provider is loaded.
        return new CursorLoader(getActivity(), ListProvider.getContentUri(),
                FEED_PROJECTION,
                FEED_PROJECTION_SELECTION, FEED_PROJECTION_ARGS,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor, so the adapter never holds two cursors open at
        // once.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference before the loader closes the cursor.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, even when paging is not checked, so the remembered top
        // row stays current.
        boolean scrollingDown = computeScroll(listView);

        // Paging needs an active touch or fling, an idle feed manager so a page already loading is
        // not requested twice, and more than EDGE_SCROLL_THRESHOLD rows.
        if(mScrollState != SCROLL_STATE_IDLE && mFeedManager.getStatus() == LoadStatus.Idle && totalItemCount > EDGE_SCROLL_THRESHOLD) {
            if(scrollingDown) {
                // With 30 rows, first visible 20 and 6 visible: 26 >= 25, so nextPage runs.
                if(firstVisibleItem + visibleItemCount >= totalItemCount - EDGE_SCROLL_THRESHOLD) {
                    mFeedManager.nextPage();
                }
            } else {
                //scrolling up
            }
        }
    }

    /**
     * Top row view and its top edge from the previous computeScroll call, used to tell scroll
     * direction.
     */
    float oldTopY = 0;
    View oldTopView = null;
    /**
     * Returns true only when the same first child moved up since the last call. If its top was 0
     * and is now -40, dY is 40 and the list is moving down. When a different view becomes the
     * first child, dY stays 0 for that call and only the remembered view changes.
     */
    private boolean computeScroll(AbsListView listView) {

        float dY = 0;

        View topView = listView.getChildAt(0);
        if(topView != null) {
            float topY = 0;
            if(topView != null) {
                topY = topView.getTop();
            }

            if(topView == oldTopView) {
                // views still match, compute offset
                if(oldTopY != topY) {
                    dY = oldTopY - topY;
                }
            } else {
                oldTopView = topView;
            }
            oldTopY = topY;
        }

        return (dY > 0) ? true : false; //if dY > 0 then scrollDown.
    }

    /**
     * Middleman - caches ListItemViews, and starts asynchronous image loading on
     * display images
     * */
    private class JsonCursorAdapter extends CursorAdapter implements View.OnClickListener {
        /**
         * Flags 0 leave out the adapter's own content observer and auto-requery; fresh data
         * arrives through the loader instead.
         */
        public JsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup root) {

            final LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only content blocks need their JSON parsed here to pick a layout; galleries always
            // use GalleryLeft and every other model type uses Standard.
            int definitionId = cursor.getInt(cursor.getColumnIndex("model_def_id"));
            ModelType modelType = ModelType.fromInt(definitionId);
            FeedBlockLayout layoutType = FeedBlockLayout.Standard;
            switch(modelType) {
                case ContentBlock:
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    FeedBlockData blockData = (FeedBlockData)new Gson().fromJson(json, FeedBlockData.class);
                    layoutType = getContentLayoutType(blockData);
                    break;
                case Gallery:
                    layoutType = FeedBlockLayout.GalleryLeft;
                    break;
            }

            Logger.d(String.format("Model Definition[%d] = %s, Layout = %s", definitionId, modelType.toString(), layoutType.toString()));

            int layoutID = FeedBlockLayout.getLayoutFromType(layoutType);
            // Inflated with no parent; the list attaches the view itself once newView returns it.
            View view =	inflater.inflate(layoutID, null);
            return view;
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            String json = cursor.getString(cursor.getColumnIndex("json"));

            //parse json
            ViewHolder holder = null;
            // A recycled view brings back its ViewHolder through the tag, and every field is
            // overwritten below.
            Object restoreHolder = view.getTag();
            if(restoreHolder == null)
                holder = new ViewHolder();
            else
                holder = (ViewHolder)restoreHolder;

            holder.model = (FeedBlockData)new Gson().fromJson(json, FeedBlockData.class);
            holder.origJson = json;
            // The model type is taken from modelDefinitionID inside the JSON, not from the
            // cursor's model_def_id column.
            holder.setModelType();

            boolean evenblock = (cursor.getPosition() % 2 == 0);
            // Order matters: bindCommonFields sets tvName and tvSubtitle that bindTweetData
            // reuses, and bindImageViews fills imageViews before the image binding in
            // bindModelDefinitionSpecificFields reads it.
            bindCommonFields(view, holder);
            bindImageViews(view, holder);
            bindModelDefinitionSpecificFields(view, holder, evenblock);
            bindSocialButtons(view, holder);
            bindSourceIcon(view, holder);
            // Stored last, so onItemClick and the next bind of this view see the fully bound
            // holder.
            view.setTag(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // Types that no case handles fall back to view type 0.
            int type = 0;
            // getItem moves the adapter's cursor to this position before the column is read.
            Cursor cursor = (Cursor)mAdapter.getItem(position);
            int definitionId = cursor.getInt(cursor.getColumnIndex("model_def_id"));
            ModelType modelType = ModelType.fromInt(definitionId);
            switch(modelType) {
                case ContentBlock:
                    // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so content block rows are never
                    // recycled. This matters because their layout (Tweet, Html, Hero, Video and
                    // others) differs from row to row.
                    type = -1;
                    break;
                case LiveScoreboardBasketball:
                    type = 4;
                    break;

                case MapInfoPOI:
                    type = 5;
                    break;

                case OutOfTownScoreboard:
                    type = 6;
                    break;

                case SeatingChart:
                    type = 7;
                    break;

                case Segment:
                    type = 8;
                    break;

                case Multimedia:
                    type = 1;
                    break;

                case Gallery:
                    type = 3;
                    break;
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed the largest type returned: values 0 to 8 need a count of 9.
            return 9; //EVERY layout type in the ui
        }

        @Override
        public void onClick(View v) {
            try {
                // The tag is the FeedBlockData that bindSocialButtonData placed on the button. Any
                // exception from sharing is printed and swallowed, so a tap can't crash the list.
                final FeedBlockData data = (FeedBlockData)v.getTag();
                if (v.getId() == R.id.btnShare) {
                    if(data != null && !TextUtils.isEmpty(data.shareURL)) {
                        share(data);
                    }

                } else if (v.getId() == R.id.btnLike) {
                    if(data != null) {
                        like(data);
                    }

                } else if (v.getId() == R.id.btnComment) {
                    if(data != null) {
                        comment(data);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Checks run in order and the first match wins: a Twitter source beats HTML, which beats
         * article, video and hero. A block matching none gets Standard.
         */
        private FeedBlockLayout getContentLayoutType(FeedBlockData blockData) {
            FeedBlockLayout contentLayoutType = FeedBlockLayout.Standard;
            if(blockData.isSourceTwitter()) {
                contentLayoutType = FeedBlockLayout.Tweet;
            } else if(blockData.isHtml()) {
                contentLayoutType = FeedBlockLayout.Html;
            } else if(blockData.isArticle()) {
                contentLayoutType = FeedBlockLayout.Hero;
            } else if(blockData.isVideo()) {
                // VideoRight only when nextInt() % 2 is 1, that is a positive odd value; even or
                // negative values give VideoLeft. The pick is made again on every inflation, so it
                // is not fixed for a row.
                contentLayoutType = (new Random().nextInt() % 2 == 1) ? FeedBlockLayout.VideoRight : FeedBlockLayout.VideoLeft;
            } else if(blockData.isHero()) {
                contentLayoutType = FeedBlockLayout.Hero;
            }

            return contentLayoutType;
        }

        /**
         * Views are looked up on each bind and kept in the holder. The null checks allow layouts
         * that lack some of these views.
         */
        private void bindCommonFields(View view, ViewHolder holder) {
            //name
            holder.tvName = (TextView)view.findViewById(R.id.name);
            if(holder.tvName != null && holder.model.title != null) {
                holder.tvName.setText(holder.model.title);
            }

            //subtitle
            holder.tvSubtitle = (TextView)view.findViewById(R.id.subtitle);
            if(holder.tvSubtitle != null && holder.model.subtitle != null) {
                holder.tvSubtitle.setText(holder.model.subtitle);
            }

            //timestamp
            holder.tvTimestamp = (TextView)view.findViewById(R.id.timestamp);
            if(holder.tvTimestamp != null && holder.model.startDate != null) {
                // Shown relative to the current time, such as "5 minutes ago".
                CharSequence time = DateUtils.getRelativeTimeSpanString(holder.model.startDate.getTime());
                holder.tvTimestamp.setText(time);
            }
        }

        private void bindImageViews(View view, ViewHolder holder) {
            // Array size follows the kind of block: a gallery has three thumbnails, a video has
            // the main image plus a play overlay, and any other block has the main image alone. An
            // entry is null when the layout lacks that id.
            if(holder.modelType == ModelType.Gallery) {
                holder.imageViews = new NetworkImageView[3];
                holder.imageViews[0] = (NetworkImageView)view.findViewById(R.id.mainImage);
                holder.imageViews[1] = (NetworkImageView)view.findViewById(R.id.leftImage);
                holder.imageViews[2] = (NetworkImageView)view.findViewById(R.id.rightImage);
            } else if(holder.isVideoLayout()) {
                holder.imageViews = new ImageView[2];
                holder.imageViews[0] = (NetworkImageView)view.findViewById(R.id.mainImage);
                holder.imageViews[1] = (ImageView)view.findViewById(R.id.playImage);
            } else {
                holder.imageViews = new NetworkImageView[1];
                holder.imageViews[0] = (NetworkImageView)view.findViewById(R.id.mainImage);
            }
        }

        private void bindModelDefinitionSpecificFields(View view, ViewHolder holder, boolean evenBlock) {
            // Only content blocks and galleries bind extra fields; other model types skip this
            // step.
            switch(holder.modelType) {
                case ContentBlock:
                    if(holder.isHtmlLayout()) {
                        bindHtml(view, holder);
                    } else {
                        // The gradient over the image is shown only when an image path exists.
                        boolean hasImage = bindDisplayImage(holder);
                        View gradient = view.findViewById(R.id.ivGradient);
                        if(gradient != null) {
                            gradient.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                        }
                        if (holder.isTweetLayout()) {
                            bindTweetData(view, holder);
                        }
                    }
                    break;

                case Gallery:
                    bindGalleryThumbs(holder);
                    break;
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void bindHtml(View view, ViewHolder holder) {
            //html
            holder.wvHtml = (WebView)view.findViewById(R.id.webView);
            // JavaScript is enabled, and detailsHTML is loaded straight into the row's WebView as
            // UTF-8 text/html.
            if(holder.wvHtml != null && holder.isHtmlLayout()) {
                holder.wvHtml.getSettings().setJavaScriptEnabled(true);
                holder.wvHtml.loadData(holder.model.detailsHTML, "text/html", "utf-8");
            }
        }

        private void bindTweetData(View view, ViewHolder holder) {

            // Writes title and subtitle again into the views that bindCommonFields already found.
            if(holder.model != null) {
                //name
                if(holder.tvName != null && holder.model.title != null) {
                    holder.tvName.setText(holder.model.title);
                }
                //subtitle
                if(holder.tvSubtitle != null && holder.model.subtitle != null) {
                    holder.tvSubtitle.setText(holder.model.subtitle);
                }
            }
        }

        private boolean bindDisplayImage(ViewHolder holder) {
            boolean hasImage = false;

            if(holder != null && holder.model != null && holder.imageViews != null && holder.imageViews.length > 0 && holder.imageViews[0] != null) {
                // For non-gallery blocks the layout's mainImage must be a FeedImageView, or this
                // cast fails.
                FeedImageView mainImageView = (FeedImageView)holder.imageViews[0];

                // A missing image hides the main view and, for videos, the play overlay as well.
                if(holder.model.displayImage == null || TextUtils.isEmpty(holder.model.displayImage.path)) {
                    // bad image or missing image.  hide imageviews.
                    mainImageView.setVisibility(View.GONE);

                    if(holder.isVideoLayout()) {
                        holder.imageViews[1].setVisibility(View.GONE);
                    }
                } else {
                    //show imageview and start loading image.
                    holder.imageViews[0].setVisibility(View.VISIBLE);

                    float aspectRatio = holder.model.displayImage.aspectRatio;

                    try {
                        // The path is mapped to a URL for the screen density, and the block's
                        // aspect ratio is passed along with it.
                        String imageUrl = ImageManager.Instance.getDensitySpecUrl(holder.model.displayImage.path);
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.feed_loading, R.drawable.feed_loading, aspectRatio);
                    } catch (Exception ex) {
                        Logger.e("Exception while loading image");
                    }

                    if(holder.isVideoLayout() && holder.imageViews[1] != null) {
                        holder.imageViews[1].setVisibility(View.VISIBLE);
                    }

                    hasImage = true;
                }
            }

            return hasImage;
        }

        private int getDefTweetImageID() {
            return R.drawable.feed_twittericon;
        }

        /**
         * Thumbnail slot i shows assets[i]. A missing or empty entry reuses the last image already
         * set in this loop. With three slots and assets [A, null], every slot shows A; with [null,
         * B], slot 0 is hidden and slots 1 and 2 show B.
         */
        private boolean bindGalleryThumbs(ViewHolder holder) {
            boolean hasImage = false;

            if (holder != null && holder.model != null && holder.imageViews != null) {

                ImageInfo lastGoodImage = null;
                for (int i = 0; i < holder.imageViews.length; i++) {
                    if (holder.imageViews[i] != null) {
                        ImageInfo imageInfo = null;
                        if(holder.model.assets != null && i < holder.model.assets.length) {
                            imageInfo = holder.model.assets[i];
                        }

                        if (imageInfo == null || TextUtils.isEmpty(imageInfo.path)) {
                            // bad image or missing image.  use last good image.
                            imageInfo = lastGoodImage;
                        }

                        if (imageInfo == null) {
                            holder.imageViews[i].setImageDrawable(null);
                            holder.imageViews[i].setVisibility(View.GONE);
                        } else {
                            try {
                                // The full URL is the server's image base URL, a slash, then the
                                // asset path.
                                String imageServerUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
                                String inflatedPath = imageServerUrl + imageInfo.path;

                                ImageManager.Instance.setNetworkViewImage(inflatedPath, (NetworkImageView)holder.imageViews[i], R.drawable.feed_loading, R.drawable.feed_loading);
                                // Only an image whose load call did not throw becomes the fallback
                                // for later slots.
                                lastGoodImage = imageInfo;
                                hasImage = true;

                            } catch (Exception ex) {
                                Logger.e("Exception while loading image");
                            }
                        }
                    }
                }
            }

            return hasImage;
        }

        private void bindSocialButtons(View view, ViewHolder holder) {
            // The && binds before the ||, so Facebook buttons show either for a Facebook-sourced
            // item with a sourceItemID, or for any item with a facebookID; a null model gives
            // false.
            boolean isFacebookEnabled = (holder.model == null) ? false : (holder.model.isSourceFacebook() && !TextUtils.isEmpty(holder.model.sourceItemID) || !TextUtils.isEmpty(holder.model.facebookID)) ? true : false;

            // Retweet, reply and star appear only on tweet layouts. Share needs a shareURL and
            // allowSharing, and favorite appears on any non-tweet row with a model.
            bindSocialButtonData(view, R.id.btnRetweet, holder.model, holder.isTweetLayout());
            bindSocialButtonData(view, R.id.btnReply, holder.model, holder.isTweetLayout());
            bindSocialButtonData(view, R.id.btnStar, holder.model, holder.isTweetLayout());
            bindSocialButtonData(view, R.id.btnShare, holder.model, (holder.model == null || TextUtils.isEmpty(holder.model.shareURL)) ? false : holder.model.allowSharing); //story had a shareUrl
            bindSocialButtonData(view, R.id.btnComment, holder.model, isFacebookEnabled);
            bindSocialButtonData(view, R.id.btnLike, holder.model, isFacebookEnabled);
            bindSocialButtonData(view, R.id.btnFavorite, holder.model, (holder.isTweetLayout() || holder.model == null) ? false : true);
        }

        /**
         * A visible button is wired to the adapter's onClick and tagged with the block. Hidden
         * buttons are only set to GONE.
         */
        private void bindSocialButtonData(View view, int resId, FeedBlockData data, boolean scketchyTest) {
            ImageButton btn = (ImageButton)view.findViewById(resId);
            if(btn != null) {
                if(scketchyTest) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                    btn.setTag(data);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
        }

        private void bindSourceIcon(View view, ViewHolder holder) {
            // getSourceType checks Facebook, then Instagram, then Twitter, so a block flagged for
            // more than one source is reported as the first of these.
            SourceType source = holder.getSourceType();

            ImageView ivSource = (ImageView)view.findViewById(R.id.ivSource);
            if(ivSource != null) {
                ivSource.setVisibility((source == SourceType.Unknown) ? View.GONE : View.VISIBLE);

                if(source != SourceType.Unknown) {
                    // Any known source that is neither Facebook nor Twitter gets the Instagram
                    // icon.
                    ivSource.setImageResource(holder.model.isSourceFacebook()
                            ? R.drawable.ic_feed_facebook
                            : holder.model.isSourceTwitter() ? R.drawable.ic_feed_twitter : R.drawable.ic_feed_instagram);
                }
            }
        }
    }

    private void onContentBlockClicked(ViewHolder holder) {
        // A details URL takes precedence over inline HTML, and an image is opened only when the
        // block has neither.
        if(!TextUtils.isEmpty(holder.model.detailsURL)) {
            //link to url

            String url = holder.model.detailsURL;

            if("video".equalsIgnoreCase(holder.model.detailsURLType)) {
                // show video URL
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(holder.model.detailsURL), "video/*");
                try {
                    startActivity(i);
                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                    // Analytics run only when config flag 1010 is true, sending category "Videos",
                    // action "Play" plus the block id, the title as label and a value of 1.
                    if(Config.Instance.getConfigBoolVal(1010)) {
                        AnalyticsManager.Instance.trackGoogleEvent("Videos", TextUtils.isEmpty("Play" + String.valueOf(holder.model.getId())) ? "" : "Play" + String.valueOf(holder.model.getId()), TextUtils.isEmpty(String.valueOf(holder.model.getTitle())) ? "" : holder.model.getTitle(), 1, TextUtils.isEmpty(String.valueOf(holder.model.getId())) ? "" : String.valueOf(holder.model.getId()), false);
                    }
                } catch (ActivityNotFoundException anfex)
                {
                    Toast.makeText(getActivity(), "Unable to play this video", Toast.LENGTH_SHORT).show();
                }

            } else if("image".equalsIgnoreCase(holder.model.detailsURLType)) {
                // show image in gallery
                if(holder.hasValidImage()) {
                    // Content blocks open the gallery with mode 2 and galleries with mode 1; both
                    // pass the row's raw JSON.
                    launchImageGallery(2, holder.imageViews[0], holder.origJson);
                }
                else {
                    Logger.e("Error - Invalid info for detailsURLType image.");
                }
            } else {
                // show webpage
                try {
                    // generate URL
                    if (url.startsWith("/")) {
                        url = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + url;
                    }

                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("WEBLINK", url);
                    startActivity(i);
                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                }catch (Exception ex) {
                    Logger.e("Exception while generating content page url");
                }
            }
        } else if(!TextUtils.isEmpty(holder.model.detailsHTML)) {
            //show html in web view
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            // Inline HTML goes under WEBDATA, while URLs go under WEBLINK.
            i.putExtra("WEBDATA", holder.model.detailsHTML);
            startActivity(i);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else {
            if(holder.hasValidImage()) {
                launchImageGallery(2, holder.imageViews[0], holder.origJson);
            }
        }
    }

    private void onGalleryClicked(ViewHolder holder) {
        if(holder.hasValidImageGallery()) {
            launchImageGallery(1, holder.imageViews[0], holder.origJson);
        } else {
            //invalid info.  could not launch image gallery
            Logger.e("Error - Invalid info for image gallery.");
        }
    }

    /**
     * iv must be non-null; both callers check it first through hasValidImage or
     * hasValidImageGallery.
     */
    private void launchImageGallery(int mode, ImageView iv, String json) {
        Intent i = new Intent(getActivity(), GalleryActivity.class);
        i.putExtra("BLOCK_JSON", json);
        i.putExtra("GALLERY_MODE", mode);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and above the activity opens with a scale-up animation from the tapped
            // image's bounds. Both branches then apply the slide transition.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(iv, 0, 0, iv.getWidth(), iv.getHeight());
            getActivity().startActivity(i, options.toBundle());
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else {
            getActivity().startActivity(i);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    private void share(FeedBlockData feedData) {
        Logger.d(String.format("Sharing [%s]...", feedData.shareURL));
        // The share URL is sent as the text, together with the block's title.
        SocialManager.Instance.shareText(getActivity(), feedData.shareURL, feedData.title);
    }

    private void like(FeedBlockData feedData) {
        Logger.d("liking feed block...");
    }

    private void comment(FeedBlockData feedData) {
        Logger.d("commenting on feed block...");
    }

    /**
     * One per row view, kept in its tag. It holds the parsed block, the raw JSON for the gallery,
     * the model type and the views found during the last bind.
     */
    private class ViewHolder {
        private FeedBlockData model;
        private String origJson;
        /**
         * Stays Unknown until setModelType runs with a non-null model.
         */
        private ModelType modelType = ModelType.Unknown;
        public void setModelType() {
            if(model != null)
                modelType = ModelType.fromInt(model.modelDefinitionID);
        }

        private TextView tvName;
        private TextView tvSubtitle;
        private TextView tvTimestamp;
        private WebView wvHtml;
        private ImageView[] imageViews;

        /**
         * These layout checks are null-safe and return false when no model has been parsed.
         */
        public boolean isVideoLayout() {
            return (model == null) ? false : model.isVideo();
        }

        public boolean isTweetLayout() {
            return (model == null) ? false : model.isSourceTwitter();
        }
        public boolean isHtmlLayout() {
            return (model == null) ? false : model.isHtml();
        }

        public SourceType getSourceType() {
            if(model != null) {
                if(model.isSourceFacebook())
                    return SourceType.Facebook;

                if(model.isSourceInstagram())
                    return SourceType.Instagram;

                if(model.isSourceTwitter())
                    return SourceType.Twitter;
            }

            return SourceType.Unknown;
        }

        public boolean hasValidImage() {
            // All conditions must hold before launchImageGallery uses imageViews[0], so a tap on a
            // block without an image path does nothing.
            return (model != null && imageViews != null && imageViews.length != 0 && imageViews[0] != null && model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path));
        }
        public boolean hasValidImageGallery() {
            // Needs at least one asset and a non-null first image view.
            return (model != null && imageViews != null && imageViews.length != 0 && imageViews[0] != null && model.assets != null && model.assets.length != 0);
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages run on the main thread too. Code 1
     * is a full refresh, and any other code is treated as a nudge.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 : //auto refresh
                    mFeedManager.refreshFeedInfo();
                    break;

                default : //nudge
                    mFeedManager.nudgeRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Every action updates the flags, then the progress indicator and menu are refreshed. Whenever
     * no update is running, the auto refresh is scheduled again, so each finished or failed update
     * starts a fresh interval.
     */
    private class FeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(FeedManager.FEED_ACTION_NEWCONTENT.equals(action)) {
                mFeedUpdating = false;
                // New content makes the feed manager run its autoRefresh.
                mFeedManager.autoRefresh();
            } else if(FeedManager.FEED_ACTION_UPDATE_ERROR.equals(action)) {
                mFeedUpdating = false;
                mNewContent = false;
            } else if(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND.equals(action)) {
                mFeedUpdating = false;
                mNewContent = false;
            } else if(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL.equals(action)) {
                mFeedUpdating = false;
                mNewContent = false;
            } else if(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE.equals(action)) {
                mFeedUpdating = false;
                mNewContent = false;
            } else if(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE.equals(action)) {
                mFeedUpdating = false;
                //if at bottom of screen then smooth scroll...
                if(mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    mRefreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mScrollState == SCROLL_STATE_IDLE) {
                                final int lastPos = mListView.getLastVisiblePosition();
                                if(lastPos < mListView.getCount()) {
                                    mListView.smoothScrollToPosition(lastPos + 1);
                                }
                            }
                        }
                    }, 500L);

                }
            } else if(FeedManager.FEED_ACTION_UPDATING.equals(action)) {
                // The updating flag comes from the manager's current status, not from the
                // broadcast itself.
                if(mFeedManager.getStatus() == LoadStatus.Loading)
                    mFeedUpdating = true;
                else
                    mFeedUpdating = false;
            }

            //update progress indicator on fragment
            FragmentActivity act = getActivity();
            // Null when the fragment has been detached, in which case the indicator and menu are
            // left alone.
            if(act != null) {
                act.setProgressBarIndeterminateVisibility(mFeedUpdating);
                act.supportInvalidateOptionsMenu();
            }

            if(!mFeedUpdating) {
                scheduleAutoRefresh();
            }
        }
    }

}
