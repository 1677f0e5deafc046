/*
 * Shows a feed list of multimedia and other blocks read from a database cursor, and plays audio or
 * video when a multimedia row is tapped. The fragment supplies its list base class with the feed
 * manager, loader id, projection, a newest-first sort and the JSON-to-model mapping. Rows in the
 * Multimedia group are parsed into MultimediaFeedBlock, while every other row falls back to the
 * base behaviour. The inner cursor adapter picks the multimedia layout, binds date, access type,
 * media icon, live badge and play button, and loads either a main image or an icon. playMedia
 * optionally records an analytics event, then hands a MultimediaAsset to CBSLiveLoginManager,
 * whose callbacks hide the progress animation.
 */
package com.melvoto.android.core.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.cbslive.CBSLiveLoginManager;
import com.symenix.android.cbslive.MultimediaAsset;
import com.symenix.android.cbslive.PlayerWrapperListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.MultimediaFeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.MultimediaFeedBlock;
import com.melvoto.android.core.ui.ModelType;

import java.text.SimpleDateFormat;

public class MultimediaFeedFragment extends ListGridFragmentFragment {
    /**
     * Resolved once, when the fragment object is created, and used only for the analytics call in
     * playMedia.
     */
    final PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();

    @Override
    public MultimediaFeedManager getFeedManager() {
        return MultimediaFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.MultimediaFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.MultimediaFeed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked view's tag is read as a ViewHolder. Multimedia rows are played here, and
        // every other model type goes to the base click handling.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh.modelType == ModelType.Multimedia) {
            playMedia((MultimediaFeedBlock) vh.model);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_multimedia_feed;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        return new MultimediaJsonCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected String[] getFeedProjectionColumns() {
        return new String[]{"_id",
                "model_def_id",
                "content_type",
                "feed_item_id",
                "group_type",
                "json"};
    }

    @Override
    protected String getFeedSortColumns() {
        // Newest items first, ordered by the millisecond timestamp column feed_item_date_1_ms.
        return "feed_item_date_1_ms DESC";
    }

    @Override
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        FeedBlockData model;
        // Deserialize the json into a feed block object.
        Gson gson = new Gson();

        // The choice is made by group type, not model type: any row in the Multimedia group
        // becomes a MultimediaFeedBlock, and a JsonSyntaxException from Gson propagates to the
        // caller.
        if (groupType == FeedManager.FeedGroupType.Multimedia) {
            model = gson.fromJson(json, MultimediaFeedBlock.class);
        } else {
            model = super.createModelFromJson(modelType, groupType, json);
        }

        return model;
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        // Stored in the inherited mProgressDialog field as well as returned.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The loading message is set only below Lollipop; on newer versions the indeterminate
        // spinner shows without text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));

        mProgressDialog.setCancelable(false);
        Window window = mProgressDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(true);
        return mProgressDialog;
    }


    /**
     * Returns false for every block, so bindMultimediaFields always takes its not-playing branch.
     */
    private boolean isNowPlaying(MultimediaFeedBlock multimediaFeedBlock) {
        return false;
    }

    private void playMedia(final MultimediaFeedBlock feedBlock) {
        // Needs an attached fragment, because getActivity() and getString() are used below.
        if (isAdded() == false) return;

        // A block without a media link cannot be played: a short toast is shown and nothing else
        // happens, not even analytics.
        if (feedBlock == null || TextUtils.isEmpty(feedBlock.getMediaLink())) {
            Toast.makeText(getActivity(), getString(R.string.multimedia_invalid_metadata_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        // Analytics are sent only when config flag 1010 is set; any exception from building or
        // sending the event is logged, so playback still proceeds.
        if (Config.Instance.getConfigBoolVal(1010)) {
            try {
                String eventId = String.valueOf(feedBlock.getId());
                AnalyticsManager.Instance.trackGoogleEvent("Multimedia",
                        feedBlock.isVideo() ? "Video Content Tapped" : "Audio Content Tapped",
                        feedBlock.getMediaId(),
                        feedBlock.getSportName(),
                        "Mobile",
                        feedBlock.isFree() ? "CSL Free" : "CSL Premium",
                        feedBlock.sourceProvider,
                        feedBlock.isVideo() ? "Video" : "Audio",
                        AuthManager.Instance.getLoginState(),
                        pushNotificationHelper.getUserPushPreference(),
                        feedBlock.getMediaId(), null);
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        }
        // Every callback below that ends the attempt, and the catch block, turns this animation
        // off; onLoginDialogDismiss does not.
        showProgressAnimation(true);
        try {
            // The event date is passed as yyyy-MM-dd, or as an empty string when the block has no
            // date.
            CBSLiveLoginManager.INSTANCE.playMultimediaAsset(getActivity(),
                    new MultimediaAsset(feedBlock.isFree(), feedBlock.isLive(), feedBlock.getMediaLink(), feedBlock.isVideo(), feedBlock.hasAds(), feedBlock.getPID(), feedBlock.getMediaId(), feedBlock.getTitle(), feedBlock.getEventDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(feedBlock.getEventDate())),
                    new PlayerWrapperListener() {
                        @Override
                        public void onMultimediaStarted() {
                            showProgressAnimation(false);

                            // Stop the Audio Player if any audio is already playing
                            if (CoreApplication.getInstance().getAudioService() != null) {
                                CoreApplication.getInstance().getAudioService().stopAudioService();
                            }
                        }

                        @Override
                        public void onEntitlementSuccess() {
                            showProgressAnimation(false);
                        }

                        @Override
                        public void onEntitlementFailure() {

                            showProgressAnimation(false);
                            // Entitlement failure shows a dialog rather than a toast, with its
                            // title and message taken from resources.
                            ErrorDialog dlg = new ErrorDialog(getActivity());
                            dlg.setValues(R.string.multimedia_entitlement_error_title, R.string.multimedia_entitlement_error_msg);
                            dlg.show();
                        }

                    }, new CBSLiveLoginManager.LoginCancelListener() {
                        @Override
                        public void onLoginDialogDismiss() {
                        }

                        @Override
                        public void onLoginDialogCancel() {
                            showProgressAnimation(false);
                        }
                    });
        } catch (Exception e) {
            showProgressAnimation(false);
            Toast.makeText(getActivity(), getString(R.string.multimedia_player_exception_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Custom adapter that understands how to map multimedia models in the database to an appropiate list item view.
     */
    protected class MultimediaJsonCursorAdapter extends JsonCursorAdapter {
        public MultimediaJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            int layout;
            // Multimedia rows get their own layout; every other model type keeps the base layout.
            if (modelType == ModelType.Multimedia) {
                layout = R.layout.feed_json_block_multimedia;
            } else {
                layout = super.getLayoutForModel(modelType, cursor);
            }
            return layout;
        }

        @Override
        protected boolean isHomeFeedImageAnimationSupported() {
            return false;
        }

        @Override
        protected boolean bindModelDefinitionSpecificFields(View itemView, ViewHolder vh, boolean isEven, int mId) {
            // Returns false after binding multimedia fields; other types return whatever the base
            // class reports.
            boolean ret = false;
            switch (vh.modelType) {
                case Multimedia:
                    bindMultimediaFields(itemView, vh);
                    break;
                default:
                    ret = super.bindModelDefinitionSpecificFields(itemView, vh, isEven, mId);
            }
            return ret;
        }

        @Override
        protected void bindImageViews(View view, ViewHolder vh) {
            if (vh.modelType == ModelType.Multimedia) {
                // Order matters: index 0 is the main image and index 1 the icon, and
                // bindDisplayImage reads them by position.
                vh.imageViews = new ImageView[]{
                        (NetworkImageView) view.findViewById(R.id.mainImage),
                        (NetworkImageView) view.findViewById(R.id.icon)
                };
            } else {
                super.bindImageViews(view, vh);
            }
        }

        @Override
        protected boolean bindDisplayImage(ViewHolder vh) {
            boolean ret = true;

            if (vh.modelType == ModelType.Multimedia) {
                MultimediaFeedBlock feedBlock = (MultimediaFeedBlock) (vh == null ? null : vh.model);

                if (vh != null && vh.imageViews != null) {
                    // bind the image
                    if (vh.imageViews.length > 1) {
                        final NetworkImageView mImageView = (NetworkImageView) vh.imageViews[0];
                        final NetworkImageView mImageViewIcon = (NetworkImageView) vh.imageViews[1];

                        // A row counts as audio when the block is missing, has no display image
                        // path, or is audio. Then the icon shows and the main image hides; a
                        // non-audio block with a path gets the reverse.
                        final boolean isAudio = feedBlock == null || feedBlock.displayImage == null || TextUtils.isEmpty(feedBlock.displayImage.path) || feedBlock.isAudio();
                        mImageView.setVisibility(isAudio ? View.GONE : View.VISIBLE);
                        mImageViewIcon.setVisibility(isAudio ? View.VISIBLE : View.GONE);


                        try {
                            // Without an image path, a fixed literal string is passed instead of a
                            // density-specific URL; any exception while loading is logged and
                            // binding carries on.
                            String image = feedBlock == null || feedBlock.displayImage == null || TextUtils.isEmpty(feedBlock.displayImage.path) ? "http:/asdfadfjadfja;djf;daf;fasffaf" : ImageManager.Instance.getDensitySpecUrl(vh.model.displayImage.path);
                            // The placeholder and error drawables follow the same audio choice:
                            // the launcher icon for audio, feed_loading otherwise.
                            ImageManager.Instance.setNetworkViewImage(image, isAudio ? mImageViewIcon : mImageView,
                                    isAudio ? R.drawable.ic_launcher : R.drawable.feed_loading,
                                    isAudio ? R.drawable.ic_launcher : R.drawable.feed_loading);
                        } catch (Exception e) {
                            Logger.e(MultimediaFeedFragment.this.mLogTag, "Exception while loading image");
                        }
                    }
                }
            } else {
                ret = super.bindDisplayImage(vh);
            }
            return ret;
        }

        private void bindMultimediaFields(View itemView, ViewHolder vh) {
            // Binding stops if the fragment is detached, since getString is used below.
            if (MultimediaFeedFragment.this.isAdded() == false) return;

            MultimediaFeedBlock multimediaFeedBlock = vh == null ? null : (MultimediaFeedBlock) vh.getModel();

            TextView tvDate = (TextView) itemView.findViewById(R.id.date);
            if (tvDate != null) tvDate.setText(getCategoryAndDate(multimediaFeedBlock));

            TextView tvAccessType = (TextView) itemView.findViewById(R.id.accessType);
            // Access type shows the multimedia_free or multimedia_premium string, and is empty
            // when there is no model.
            if (tvAccessType != null)
                tvAccessType.setText(multimediaFeedBlock == null ? "" :
                        multimediaFeedBlock.isFree() ? getString(R.string.multimedia_free) : getString(R.string.multimedia_premium));

            ImageView ivMediaType = (ImageView) itemView.findViewById(R.id.mediaTypeIcon);
            if (ivMediaType != null) {
                if (multimediaFeedBlock != null) {
                    // Video is checked before audio; a block that is neither, or a missing block,
                    // clears the icon.
                    if (multimediaFeedBlock.isVideo()) ivMediaType.setImageResource(R.drawable.icon_watch_sm);
                    else if (multimediaFeedBlock.isAudio())
                        ivMediaType.setImageResource(R.drawable.icon_audio);
                    else ivMediaType.setImageDrawable(null);
                } else {
                    ivMediaType.setImageDrawable(null);
                }
            }

            if (isNowPlaying(multimediaFeedBlock)) {
                ImageView ivMain = (ImageView) itemView.findViewById(R.id.mainImage);
                if (ivMain != null) ivMain.setVisibility(View.GONE);

                ImageView ivGradient = (ImageView) itemView.findViewById(R.id.ivGradient);
                if (ivGradient != null) ivGradient.setVisibility(View.GONE);

                ImageView ivPlay = (ImageView) itemView.findViewById(R.id.playImage);
                if (ivPlay != null) ivPlay.setVisibility(View.GONE);

                TextView tvLive = (TextView) itemView.findViewById(R.id.live);
                if (tvLive != null) tvLive.setVisibility(View.GONE);

                TextView tvStatus = (TextView) itemView.findViewById(R.id.status);
                if (tvStatus != null) {
                    tvStatus.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows that are not playing hide the status text and gradient. They show the live
                // badge only for live blocks, and the play button only for video blocks that have
                // a media link.
                TextView tvStatus = (TextView) itemView.findViewById(R.id.status);
                if (tvStatus != null) {
                    tvStatus.setVisibility(View.GONE);
                }
                TextView tvLive = (TextView) itemView.findViewById(R.id.live);
                if (tvLive != null)
                    tvLive.setVisibility(multimediaFeedBlock == null ? View.GONE : multimediaFeedBlock.isLive() ? View.VISIBLE : View.GONE);
                ImageView ivGradient = (ImageView) itemView.findViewById(R.id.ivGradient);
                if (ivGradient != null) ivGradient.setVisibility(View.GONE);
                View vPlay = itemView.findViewById(R.id.playImage);
                if (vPlay != null)
                    vPlay.setVisibility(multimediaFeedBlock == null || multimediaFeedBlock.getMediaLink() == null || !multimediaFeedBlock.isVideo() ? View.GONE : View.VISIBLE);

                // Images are bound only on this branch; the now-playing branch hides the main
                // image instead.
                bindDisplayImage(vh);
            }
        }

        /**
         * Joins the sport name and the MM/dd/yy event date with a bullet. With both present the
         * result is name, bullet, date. With no sport name it is only the date, with no date only
         * the name, and with no block an empty string.
         */
        private String getCategoryAndDate(MultimediaFeedBlock feedBlock) {
            String s = "";
            if (feedBlock != null) {
                final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                final String d = feedBlock.getEventDate() == null ? "" : sdf.format(feedBlock.getEventDate());
                s = d;
                if (!TextUtils.isEmpty(feedBlock.getSportName())) {
                    s = TextUtils.isEmpty(d) ? feedBlock.getSportName() : String.format("%s %s %s", feedBlock.getSportName(), "\u2022", d);
                }
            }
            return s;
        }
    }
}
