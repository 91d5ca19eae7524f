/*
 * Builds the media-style playback notification for MusicService. buildNotification reads the
 * current song from PlaylistManager and makes sure the notification channel exists on Android O
 * and later. It attaches three broadcast actions, plus a media session token when one is
 * available. The play/pause icon follows the state of the service's MediaPlayerHolder, and the
 * session comes from that holder or, while the service has none, from a new session created here.
 * Each call replaces the stored builder, which getBuilder returns alongside the system
 * NotificationManager.
 */
package com.selnevio.music.ui.play;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.ui.MainActivity;
import com.selnevio.music.util.Utils;
import com.wcc.framework.log.NLog;

class MusicNotificationManager {

    /**
     * Passed both to the builder and to createNotificationChannel; the two must match so the
     * builder posts into the channel created here.
     */
    private final String CHANNEL_ID = "insight.action.CHANNEL_ID";
    /**
     * Shared by all three action broadcasts and the content intent; the broadcasts still yield
     * distinct PendingIntents because their actions differ.
     */
    private final int REQUEST_CODE = 100;
    /**
     * Id that MusicService passes to startForeground together with the notification built here.
     */
    static final int NOTIFICATION_ID = 1001;

    /**
     * Each string serves as both the broadcast action and the action title in createAction.
     */
    static final String ACTION_PLAYPAUSE = "insight.action.PLAYPAUSE";
    static final String ACTION_NEXT = "insight.action.NEXT";
    static final String ACTION_PREV = "insight.action.PREV";

    private final NotificationManager notificationManager;

    @NonNull
    private final MusicService service;

    final NotificationManager getNotificationManager() {
        return notificationManager;
    }

    final NotificationCompat.Builder getBuilder() {
        return builder;
    }

    private NotificationCompat.Builder builder;
    private Context context;

    MusicNotificationManager(@NonNull MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Base context of the service, used for string, color and fallback session lookups.
        context = service.getBaseContext();
    }

    private PendingIntent createActionIntent(String action) {
        Intent actionIntent = new Intent();
        actionIntent.setAction(action);
        // The intent carries only an action. FLAG_UPDATE_CURRENT refreshes an existing
        // PendingIntent for the same action, and FLAG_IMMUTABLE keeps receivers from altering it.
        return PendingIntent.getBroadcast(service,
                REQUEST_CODE,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @NonNull
    private NotificationCompat.Action createAction(String action) {
        int resId;
        switch (action) {
            case ACTION_PREV:
                resId = R.drawable.ic_control_previous;
                break;
            case ACTION_PLAYPAUSE:
                // Any holder state other than 3 shows the pause icon, while no holder or state 3
                // shows play. The icon is fixed when the notification is built and changes only on
                // the next build.
                if (service.getMediaPlayerHolder() != null && service.getMediaPlayerHolder().getState() != 3) {
                    resId = R.drawable.ic_control_pause;
                } else {
                    resId = R.drawable.ic_control_play;
                }
                break;
            case ACTION_NEXT:
                resId = R.drawable.ic_control_next;
                break;
            // Unknown actions fall back to the previous icon instead of failing.
            default:
                resId = R.drawable.ic_control_previous;
                break;
        }

        return new NotificationCompat.Action.Builder(resId, action,
                createActionIntent(action)).build();
    }

    Notification buildNotification() {

        // May be null, in which case the title becomes an empty string and the artist becomes the
        // unknown label.
        Song song = PlaylistManager.getInstance().getCurrentSong();

        // A fresh builder on every call, kept in the field so getBuilder returns the latest one.
        builder = new NotificationCompat.Builder(service, CHANNEL_ID);

        // Channels exist only from O on; older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        final Intent openUi = new Intent(service, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        openUi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, REQUEST_CODE, openUi, PendingIntent.FLAG_IMMUTABLE);

        String artistName = context.getString(R.string.unknown);

        // A null or empty artist name keeps the unknown label.
        if (song != null && !TextUtils.isEmpty(song.artistName)) {
            artistName = song.artistName;
        }

        // An exception while getting or creating the session is logged and leaves mediaSession
        // null, so the notification still builds below without a session token.
        MediaSessionCompat mediaSession = null;
        try {
            if (service.getMediaPlayerHolder() != null) {
                mediaSession = service.getMediaPlayerHolder().getMediaSession();
            } else {
                // Reached only before a MediaPlayerHolder exists; MusicService creates one on its
                // first bind.
                mediaSession = new MediaSessionCompat(context, "AudioPlayer");
                initMediaSession(mediaSession);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        // Set up the notification
        builder.setShowWhen(false)
                .setSmallIcon(R.drawable.music_notification)
                .setLargeIcon(Utils.getLargeIcon(service.getBaseContext()))
                .setColor(context.getResources().getColor(R.color.bg_black))
                .setContentTitle(song == null ? "" : song.title)
                .setContentText(artistName)
                .setContentIntent(pendingIntent)
                .addAction(createAction(ACTION_PREV))
                .addAction(createAction(ACTION_PLAYPAUSE))
                .addAction(createAction(ACTION_NEXT))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Indices 0, 1 and 2 refer to the actions in the order added above (previous, play/pause,
        // next), so reordering the addAction calls changes which buttons show when collapsed.
        if (mediaSession != null) {
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2));
        } else {
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2));
        }

        return builder.build();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Looked up first, so repeated calls to buildNotification create the channel only once.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

        // Low importance with lights, vibration and badge off lets playback updates appear without
        // sound or alerts.
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel( // initializing the notification channel if we don't have one yet.
                    CHANNEL_ID, // if we want more, create a new id for
                    service.getString(R.string.app_name), // the channel, else use this one over and over.
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(service.getString(R.string.app_name));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Activates a fallback session that claims transport controls and carries empty artist, album
     * and title, so the media style still gets a session token; this session is given no playback
     * state here.
     */
    private void initMediaSession(MediaSessionCompat mediaSession) {
        mediaSession.setActive(true);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "")
                .build();
        mediaSession.setMetadata(mediaMetadata);
    }

}
