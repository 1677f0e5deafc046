/*
 * Supplies the live-events feed and the live audio stream that goes with it. As a FeedManager
 * subclass it names the feed, sets its page size, sorts entries by title and local start time, and
 * turns each server response into a FeedDataLoadTask, a status and a broadcast. For audio, callers
 * set audioServiceIntent, the stream URL and the titles first. registerToLiveAudio then binds
 * AudioStreamService, stores it on CoreApplication once connected and starts playback through
 * initializeAudioStream, asking for overlay permission on Android 6.0 and later when it is
 * missing.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;
import com.melvoto.android.core.sal.listenLive.ListenLiveFeedBlockResponse;
import com.melvoto.android.core.services.AudioStreamService;

import java.util.Date;

public class ListenLiveManager extends FeedManager {

    /**
     * Each server request asks for up to 500 entries.
     */
    private final int PAGE_COUNT = 500;
    private static ListenLiveManager instance;
    final int DRAW_PERMISSION_INTENT_CODE = 4280;
    public ServiceConnection audioServiceConnection;
    public Intent audioServiceIntent;
    private String listenLiveUrl;
    private  String title = "";
    private String subTitle = "";

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ListenLiveManager getInstance() {

        if (instance == null) {
            instance = new ListenLiveManager();
        }
        return instance;
    }

    @Override
    protected String getFeedName() {
        return "liveevents";
    }

    @Override
    protected int getServerRequestPageSize() {
        return PAGE_COUNT;
    }

    @Override
    protected boolean areFeedAdsSupported() {
        return false;
    }

    @Override
    protected String getSortText1ForBlock(FeedBlockData block) {
        return block instanceof ListenLiveData ? block.getTitle() : null;
    }

    @Override
    protected long getSortDate1ForBlock(FeedBlockData block) {
            // The start time is converted to device time and used as milliseconds; blocks that
            // aren't ListenLiveData, or whose conversion returns null, get 0.
            return block instanceof ListenLiveData && DateTimeHelper.convertUtcToDeviceTimeZone(((ListenLiveData)block).getEventStartTime())!= null? DateTimeHelper.convertUtcToDeviceTimeZone(((ListenLiveData)block).getEventStartTime()).getTime() : 0 ;

    }

    @Override
    public void autoRefresh() {

    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.ListenLive;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, int pageCount) {

        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, pageNumber, pageCount, ListenLiveFeedBlockResponse.class, new OperationDataListener<ListenLiveFeedBlockResponse>() {
            @Override
            public void onOperationComplete(int err, String message, ListenLiveFeedBlockResponse blocks) {

                // A pending request takes precedence: this response is dropped and the pending
                // request reloads the feed from the database.
                if (mPendingRequest != null) {

                    // server request is no longer required, pending request will reload feed from DB
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();

                } else if (blocks == null || !blocks.isSuccess) {

                    // error
                    setStatus(LoadStatus.Error);
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                } else {

                    ListenLiveData[] blks = blocks.getData();
                    // An empty response still counts as a refresh: the list timestamp is updated
                    // and status goes back to Idle without running a load task.
                    if (blks == null || blks.length == 0) {
                        updateListTimestamp();
                        setStatus(LoadStatus.Idle);
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    } else {

                        // Passes false for clearUnpopulatedFeedItems and the server's total count
                        // along with the response's blocks.
                        FeedDataLoadTask<ListenLiveData> feedDataLoadTask = new FeedDataLoadTask<>(ListenLiveData.class, requestType, feedName, getFeedGroupType(), targets, false, blocks.totalCount);
                        feedDataLoadTask.execute(blks);
                    }
                }
            }
        });

    }

    /**
     * register audio player service to the app controller for live stream
     */
    public void registerToLiveAudio(final Fragment fragment) {

        // A null fragment does nothing; the fragment is used only to ask for the overlay
        // permission.
        if (fragment != null) {
            audioServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    AudioStreamService.AudioStreamServiceBinder binder = (AudioStreamService.AudioStreamServiceBinder) service;
                    CoreApplication.getInstance().setAudioService(binder.getService());
                    // Before Android 6.0 overlay drawing needs no runtime grant, so playback
                    // starts at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        initializeAudioStream(true);
                    } else {
                        if (Settings.canDrawOverlays(CoreApplication.getInstance())) {
                            //overlay permission is granted - continue the flow normally
                            initializeAudioStream(true);
                        } else if (fragment.getActivity() != null) {
                            // need to request for permission
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + fragment.getActivity().getPackageName()));
                            // The result comes back to the fragment's onActivityResult under code
                            // 4280; if the fragment has no activity, neither playback nor the
                            // request happens here.
                            fragment.startActivityForResult(intent, DRAW_PERMISSION_INTENT_CODE);
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName arg0) {
                    // Drops the stored service when the connection is lost.
                    CoreApplication.getInstance().setAudioService(null);
                }
            };
            bindLiveAudioService();
        }
    }

    /**
     * bind audio streaming service to the service connection
     */
    private void bindLiveAudioService() {
        // Unless the caller has set audioServiceIntent, nothing is started or bound and the
        // connection never calls back.
        if (audioServiceIntent != null) {
            audioServiceIntent.setAction("com.symenix.audioservice.action.startforeground");
            // Starting the service before binding keeps it running after the binding is released,
            // as Android does for started services.
            CoreApplication.getInstance().startService(audioServiceIntent);
            CoreApplication.getInstance().bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * start audio streaming service if stream url is found
     */
    public void initializeAudioStream(boolean isInteractive) {
        // Without a URL nothing is played, so setListenLiveUrl and setStreamTitle must be called
        // before the service connects or this method runs.
        if (listenLiveUrl != null) {
            CoreApplication.getInstance().getAudioService().setAudioStreamURL(listenLiveUrl,CoreApplication.getInstance());
            CoreApplication.getInstance().getAudioService().setAudioStreamTitles(title,subTitle);
            CoreApplication.getInstance().getAudioService().isAudioIconInteractive = isInteractive;
            CoreApplication.getInstance().getAudioService().initAudioStream();
        }
    }

    public void setListenLiveUrl(String listenLiveUrl) {
        this.listenLiveUrl = listenLiveUrl;
    }

    public void setStreamTitle(String pTitle,String pSubTtile){
        this.title = pTitle;
        this.subTitle = pSubTtile;
    }
}
