/*
 * Runs the music player's notification as a foreground service while it is bound. The player
 * reaches it through binder's call with a Message wrapped in a Bundle, and handle applies each
 * message to the stored notification and reposts it. The player's callback arrives through
 * registerListener. The play/pause and close broadcasts from the notification are forwarded to
 * that callback; before one is registered they are dropped. The receiver is registered in onCreate
 * and unregistered in onDestroy, which also removes the foreground notification.
 */
package com.tencent.mtt.external.reader.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.browserirob.R;

/**
 * Keeps the music player's notification while music plays: the player sends it messages through
 * MusicPlayerService (10011 the notification to show, 10012 playing, 10013 paused, 10015 the
 * track's title and artist, 10016 both a new notification and the track), and the notification's
 * play/pause and close buttons are passed back to the player's callback.
 */
public class MusicNotificationService extends Service {
    static final int NOTIFICATION_ID = 10010;
    static final String ACTION_PLAY_PAUSE = "STATUS_BAR_ACTION_PLAY_AND_PAUSE";
    static final String ACTION_CANCEL = "STATUS_BAR_ACTION_CANCEL";

    private MusicPlayerCallback callback;
    private Notification notification;

    /**
     * Messages with a null bundle or no "CALL_MSG" entry are ignored.
     */
    private final MusicPlayerService.Stub binder = new MusicPlayerService.Stub() {
        @Override
        public void call(Bundle bundle) {
            Message msg = bundle == null ? null : (Message) bundle.getParcelable("CALL_MSG");
            if (msg != null) {
                handle(msg);
            }
        }

        @Override
        public void registerListener(MusicPlayerCallback playerCallback) {
            // Each registration replaces the previous callback, and only the latest one receives
            // button presses.
            callback = playerCallback;
        }
    };

    private final BroadcastReceiver buttons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is read once, so the null check and the call use the same callback.
            MusicPlayerCallback target = callback;
            if (target == null) {
                return;
            }
            try {
                if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
                    target.play();
                } else if (ACTION_CANCEL.equals(intent.getAction())) {
                    target.stop();
                }
            } catch (RemoteException e) {
                // The player is gone.
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_PLAY_PAUSE);
        filter.addAction(ACTION_CANCEL);
        registerReceiver(buttons, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Bundle info = intent == null ? null : intent.getBundleExtra("MusicInfo");
        // A MusicInfo bundle updates the track text only once handle has stored a notification; on
        // a fresh service there is none yet, so the bundle is ignored.
        if (info != null && notification != null) {
            showTrack(info);
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(buttons);
        // Removes the notification shown by startForeground in handle.
        stopForeground(true);
        super.onDestroy();
    }

    void handle(Message msg) {
        switch (msg.what) {
            case 10011:
                if (msg.obj instanceof Notification) {
                    notification = (Notification) msg.obj;
                    // The same ID is used by update, so later notify calls replace this
                    // notification instead of adding another.
                    startForeground(NOTIFICATION_ID, notification);
                }
                break;
            case 10012:
            case 10013:
                if (notification != null && notification.contentView != null) {
                    // Playing (10012) sets R.id.cm to the pause drawable, and paused (10013) sets
                    // it to the play drawable, then reposts.
                    notification.contentView.setImageViewResource(R.id.cm, msg.what == 10012
                            ? com.tencent.mtt.R.drawable.music_notify_pause_normal
                            : com.tencent.mtt.R.drawable.music_player_play);
                    update();
                }
                break;
            case 10016:
                if (msg.obj instanceof Bundle) {
                    // A bundle without "notification_object" keeps the current notification;
                    // either way the track text below is applied to it.
                    Notification replacement = ((Bundle) msg.obj).getParcelable("notification_object");
                    if (replacement != null) {
                        notification = replacement;
                    }
                }
                // fall through: the bundle also carries the track
            case 10015:
                if (msg.obj instanceof Bundle) {
                    showTrack((Bundle) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void showTrack(Bundle info) {
        if (notification == null || notification.contentView == null) {
            return;
        }
        String title = info.getString("MusicTitle");
        String author = info.getString("MusicAuthor");
        // "title - author" when an author is given, for example "Song - Band"; otherwise the title
        // alone.
        notification.contentView.setTextViewText(R.id.co, author == null || author.isEmpty() ? title : title + " - " + author);
        update();
    }

    private void update() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notification != null) {
            // Reposts under NOTIFICATION_ID, so the changed views replace the shown notification.
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
