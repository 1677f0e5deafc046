/*
 * Plays one network audio stream through a MediaPlayer for callers that bind to it. They call
 * setAudioStreamURL, then initAudioStream, which prepares asynchronously; onPrepared starts
 * playback and adds the floating icon. playOrPauseAudio toggles playback, stores the new state in
 * the app's ListenLiveBroadcastData and broadcasts it. A failed open, a player error or the end of
 * the stream leads to stopAudioService, which releases everything, resets the listen data,
 * broadcasts the stop and ends the service. The service enters the foreground only on the start
 * action.
 */
package com.melvoto.android.core.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.symenix.android.base.util.Logger;

/**
 * Plays one live audio stream with MediaPlayer, started in the foreground and bound by the screens
 * that drive it. While the app is in front and overlays are allowed (isAudioIconInteractive), a
 * floating icon pauses/resumes on tap. Play/pause and stop are reported
 * with a local REQUEST_PROCESSED broadcast, after the app's ListenLiveBroadcastData is updated.
 */
public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String ACTION_START_FOREGROUND = "com.symenix.audioservice.action.startforeground";
    /**
     * The add and remove actions are the two actions the receiver registered in onCreate listens
     * for.
     */
    private static final String ACTION_ADD_FLOATING_ICON = "com.symenix.audioservice.action.addfloatingicon";
    private static final String ACTION_REMOVE_FLOATING_ICON = "com.symenix.audioservice.action.removefloatingicon";
    /**
     * Local broadcast sent after a toggle or a stop; its extras carry the stream URL and which of
     * the two it was.
     */
    private static final String ACTION_REQUEST_PROCESSED = "com.symenix.audioservice.action.REQUEST_PROCESSED";
    private static final String EXTRA_RUNNING_STREAM_URL = "com.symenix.audioservice.action.RUNNING_STREAM_URL";
    private static final String EXTRA_PLAY_AND_PAUSE_CASE = "com.symenix.audioservice.action.play_and_pause_case";
    private static final String CHANNEL_ID = "audio_stream";
    private static final int NOTIFICATION_ID = 4281;
    private final String mLogTag = "AUDIO_STREAM";

    /**
     * Whether the floating icon may be shown, i.e. drawing over other apps is permitted.
     */
    public boolean isAudioIconInteractive;

    /**
     * getService returns this instance, so bound callers invoke its methods directly.
     */
    private final IBinder mBinder = new AudioStreamServiceBinder();
    private MediaPlayer mMediaPlayer;
    /**
     * True only from onPrepared until the next releasePlayer; it keeps pause and start from
     * running on a player that is still preparing.
     */
    private boolean mPrepared;
    /**
     * Set only by the start action; setAudioStreamTitles refreshes the notification only while
     * this is true.
     */
    private boolean mForeground;
    private String mStreamUrl;
    /**
     * Application context used as the player's data source context.
     */
    private Context mStreamContext;
    private String mTitle;
    private String mSubTitle;
    /**
     * Non-null exactly while the icon view is attached to the window manager.
     */
    private ImageView mFloatingIcon;

    private final BroadcastReceiver mFloatingIconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than add removes the icon; the filter admits only these two.
            if (ACTION_ADD_FLOATING_ICON.equals(intent.getAction())) {
                addFloatingIcon();
            } else {
                removeFloatingIcon();
            }
        }
    };

    public class AudioStreamServiceBinder extends Binder {
        public AudioStreamService getService() {
            return AudioStreamService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_ADD_FLOATING_ICON);
        filter.addAction(ACTION_REMOVE_FLOATING_ICON);
        // RECEIVER_NOT_EXPORTED exists from API 33; with it only broadcasts from this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mFloatingIconReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mFloatingIconReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action leaves the service out of the foreground.
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, buildNotification());
            mForeground = true;
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate; the player and icon are then
        // released in case no stop came first.
        unregisterReceiver(mFloatingIconReceiver);
        releasePlayer();
        removeFloatingIcon();
        super.onDestroy();
    }

    /**
     * Must be called before initAudioStream; any exception from opening a missing or bad URL is
     * caught there and stops the service.
     */
    public void setAudioStreamURL(String url, Context context) {
        mStreamUrl = url;
        mStreamContext = context.getApplicationContext();
    }

    /**
     * An empty title falls back to the stream_name string in the notification.
     */
    public void setAudioStreamTitles(String title, String subTitle) {
        mTitle = title;
        mSubTitle = subTitle;
        if (mForeground) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    /**
     * Opens the stream URL and starts playing once it is prepared; a stream that cannot be opened
     * stops the service.
     */
    @SuppressWarnings("deprecation")
    public void initAudioStream() {
        // Releasing first leaves a single player and resets mPrepared until the new one is
        // prepared.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            mMediaPlayer.setDataSource(mStreamContext, Uri.parse(mStreamUrl));
            // Returns at once; playback starts in onPrepared, or onError stops the service.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            stopAudioService();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before starting, so playOrPauseAudio accepts toggles from here on.
        mPrepared = true;
        mp.start();
        addFloatingIcon();
        // addFloatingIcon returns early when the icon already exists, so this call still switches
        // an existing icon to the pause image.
        updateFloatingIcon();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(mLogTag, String.format("Stream error %d/%d for %s", what, extra, mStreamUrl));
        stopAudioService();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAudioService();
    }

    /**
     * Pauses a playing stream or resumes a paused one; with no stream open it opens it again.
     */
    public void playOrPauseAudio() {
        // No player means it was never opened or was released by stopAudioStream; reopening here
        // sends no broadcast.
        if (mMediaPlayer == null) {
            initAudioStream();
            return;
        }
        // Taps while preparing are ignored.
        if (!mPrepared) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
        // Stores the state after the toggle: pausing a playing stream stores false.
        CoreApplication.getInstance().getListenLiveData().setCurrentGameStatus(mMediaPlayer.isPlaying());
        updateFloatingIcon();
        sendRequestProcessed(true);
    }

    /**
     * Stops and releases the player only; the caller takes care of the service and its state.
     */
    public void stopAudioStream() {
        // Leaves the icon, foreground state and listen data as they are; a later playOrPauseAudio
        // reopens the stream.
        releasePlayer();
    }

    /**
     * Ends playback: the app's listen state is cleared, the stop is broadcast so the binders let go,
     * and the service stops itself.
     */
    public void stopAudioService() {
        releasePlayer();
        removeFloatingIcon();
        stopForeground(true);
        mForeground = false;
        // The listen data is reset before the broadcast, so receivers read the cleared state.
        CoreApplication.getInstance().setListenLiveData(new ListenLiveBroadcastData());
        sendRequestProcessed(false);
        stopSelf();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * playAndPauseCase is true for a toggle and false for a stop.
     */
    private void sendRequestProcessed(boolean playAndPauseCase) {
        Intent intent = new Intent(ACTION_REQUEST_PROCESSED);
        intent.putExtra(EXTRA_RUNNING_STREAM_URL, mStreamUrl);
        intent.putExtra(EXTRA_PLAY_AND_PAUSE_CASE, playAndPauseCase);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Channels are required from API 26; creating the same channel id on each build updates
        // the existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.stream_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.stream_name) : mTitle)
                .setContentText(mSubTitle)
                .setOngoing(true);
        // With no launch intent the notification has no tap action; FLAG_IMMUTABLE is used from
        // API 23.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return builder.build();
    }

    @SuppressWarnings("deprecation")
    private void addFloatingIcon() {
        // No icon is added when one is shown, no player exists, the flag is off, or overlay
        // permission is missing from API 23.
        if (mFloatingIcon != null || mMediaPlayer == null || !isAudioIconInteractive
                || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this))) {
            return;
        }
        mFloatingIcon = new ImageView(this);
        mFloatingIcon.setBackgroundColor(0x99000000);
        mFloatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPauseAudio();
            }
        });
        updateFloatingIcon();
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; FLAG_NOT_FOCUSABLE keeps
        // key input with the window beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mFloatingIcon, params);
    }

    private void updateFloatingIcon() {
        if (mFloatingIcon != null) {
            // Any state other than a prepared, playing player shows the play image, including
            // while preparing.
            boolean playing = mPrepared && mMediaPlayer != null && mMediaPlayer.isPlaying();
            mFloatingIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void removeFloatingIcon() {
        // A second call finds the field null and does nothing, so stop and onDestroy can both call
        // it.
        if (mFloatingIcon != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mFloatingIcon);
            mFloatingIcon = null;
        }
    }
}
