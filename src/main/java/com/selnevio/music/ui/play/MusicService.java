/*
 * Hosts playback as a bound service. onBind lazily creates the MediaPlayerHolder and returns a
 * LocalBinder that hands out this instance, while onCreate builds the MusicNotificationManager and
 * may start in the foreground with its notification. The holder stays null until the first bind,
 * and MusicNotificationManager copes with that by creating its own media session. A subscriber on
 * "event_count_down_timer", registered in onCreate and removed in onDestroy, stops playback when
 * that event arrives.
 */
package com.selnevio.music.ui.play;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.music.util.Utils;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

public class MusicService extends Service {

    private MediaPlayerHolder mediaPlayerHolder;
    private final IBinder binder = new LocalBinder();
    private MusicNotificationManager notificationManager;
    private boolean foreground = false;
    private CountDownTimerSubscriber countDownTimerSubscriber;

    /**
     * Binder for in-process clients, which cast the result of onBind to reach getService.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Only changed through setForegroundState; onCreate does not update it even when
     * startForeground runs.
     */
    public final boolean getForeground() {
        return foreground;
    }

    public void setForegroundState(boolean active) {
        foreground = active;
    }

    public final MediaPlayerHolder getMediaPlayerHolder() {
        return mediaPlayerHolder;
    }

    public MusicNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before startForeground because the foreground notification is built from it.
        notificationManager = new MusicNotificationManager(this);

        // A failure to build or post the notification is only logged, so the service still
        // subscribes to the timer event below.
        try {

            // Start in the foreground with the playback notification
            if (Utils.shouldStartForeground()) {
                startForeground(MusicNotificationManager.NOTIFICATION_ID,
                        notificationManager.buildNotification());
            }

        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        countDownTimerSubscriber = new CountDownTimerSubscriber();
        NotificationCenter.getInstance().subscribe("event_count_down_timer", countDownTimerSubscriber);

    }


    @Override
    public void onDestroy() {

        if (mediaPlayerHolder != null) {
            mediaPlayerHolder.release();
        }

        notificationManager = null;

        if (countDownTimerSubscriber != null) {
            NotificationCenter.getInstance().unsubscribe("event_count_down_timer", countDownTimerSubscriber);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created lazily on the first bind and kept for later binds, with its receiver registered.
        if (mediaPlayerHolder == null) {
            mediaPlayerHolder = new MediaPlayerHolder(this);
            mediaPlayerHolder.setReceiverRegistered(true);
        }
        return binder;
    }

    private boolean isPlaying() {
        return mediaPlayerHolder != null && mediaPlayerHolder.isPlaying();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When nothing is playing and the task is removed, the service stops itself and clears the
        // current song; while playing it keeps running.
        if (!isPlaying()) {
            // clear playing song
            stopSelf();
            PlaylistManager.getInstance().setCurrentSong(null);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, and a started instance killed by the system is not recreated.
        return START_NOT_STICKY;
    }

    class CountDownTimerSubscriber implements TopicSubscriber<Object> {

        @Override
        public void onEvent(String topic, Object message) {
            // Only this topic stops playback, and the message is never read.
            if ("event_count_down_timer".equals(topic)) {
                if (mediaPlayerHolder != null) {
                    mediaPlayerHolder.stopPlayback();
                }
            }
        }
    }

}
