/*
 * Connects an in-process player to a bound notification service and relays play, stop and track
 * details between them. On the first updateNotification call it binds the service and passes the
 * track details in the intent. Once connected, onServiceConnected registers this object as the
 * service's callback and sends a built notification under code 10011. Later updateNotification
 * calls send the track details directly. The service calls back play() or stop(), which post codes
 * to a handler that toggles or stops the player. The fields service and bound are shared state and
 * decide which path each call takes.
 */
package com.tencent.mtt.external.reader.music;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.DeviceUtils2;

/**
 * Extends the callback stub, so the service can call play() and stop() on this object through its
 * binder.
 */
public class MusicPlayerController extends MusicPlayerCallback.Stub {
    Context context = null;
    MusicPlayerService service = null;
    MusicPlayerController2 player = null;
    /**
     * True after a successful bindService, cleared only when this class unbinds. It lets unbinding
     * happen exactly once.
     */
    boolean bound = false;

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared here. bound stays true, so disconnectService
            // or a stop message still unbinds.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MusicPlayerController.this.service = MusicPlayerService.Stub.asInterface(service);
                // Registration comes first, so the service can call back play() or stop() as soon
                // as it receives the 10011 message that follows.
                MusicPlayerController.this.service.registerListener(MusicPlayerController.this);
                
                Message msg = Message.obtain();
                msg.what = 10011;
                msg.obj = buildNotification();
                sendMessage(msg);
            } catch (RemoteException e) {
            }
        }
    };

    public MusicPlayerController(Context ctx, MusicPlayerController2 player) {
        super();
        this.context = ctx;
        this.player = player;
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs this controller.
     * Binder calls to play() and stop() therefore run the player work on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The steps run in this order: stop the player, finish the screen, then unbind. The
            // cast requires the controller's context to be an Activity, or it throws
            // ClassCastException.
            case 10014: {
                player.stopPlayback();
                Activity activity = (Activity) context;
                activity.finish();
                
                if (bound) {
                    context.unbindService(serviceConnection);
                    bound = false;
                    MusicPlayerController.this.service = null;
                }
            }
                break;
            // Toggles first and then reads the new state, so the service is told the state after
            // the toggle.
            case 10012:
            	player.onTogglePlay();
            	
            	Boolean bPlaying = player.isPlayingNow();
            	sendPlayState(bPlaying);
            	break;
            }
        }
    };

    @Override
    public void play() {
        Message msg = Message.obtain();
        msg.what = 10012;
        handler.sendMessage(msg);
    }

    @Override
    public void stop() {
        Message msg = Message.obtain();
        msg.what = 10014;
        handler.sendMessage(msg);
    }

    // Wraps the message in a bundle and hands it to the bound service.
    void sendMessage(Message msg) {
        // Sending across processes parcels the Message. Its obj must be Parcelable, as the
        // Notification and Bundle used here are. A RemoteException is dropped silently.
        Bundle b = new Bundle();
        b.putParcelable("CALL_MSG", msg);
        try {
            this.service.call(b);
        } catch (RemoteException e) {
        }
    }


    /**
     * true maps to 10012 and false to 10013. Nothing is sent until the service is connected.
     */
    public void sendPlayState(Boolean bPlaying) {
        Message msg = Message.obtain();
        if (bPlaying) {
            msg.what = 10012;
        } else {
            msg.what = 10013;
        }

        if (service != null) {
        	sendMessage(msg);
        }
	}


	/**
	 * Connected: the metadata goes straight to the service. Not connected: bindService with
	 * BIND_AUTO_CREATE starts the service, and the metadata rides along in the intent extra.
	 */
	public void updateNotification() {
    	String artistName = player.getArtistName();
		String musicTitle = player.getTrackTitle();
		String albumTitle = player.getAlbumName();
		Bundle b2 = new Bundle();
		b2.putString("MusicTitle", musicTitle);
		b2.putString("MusicAuthor", artistName);
		b2.putString("AlbumName", albumTitle);
		b2.putByteArray("AlbumCover", player.getCoverArt());

        if (service != null) {
            // Legacy devices also get a built notification inside the bundle under code 10016.
            // Other devices get only the metadata under 10015.
            if(DeviceUtils2.isLegacyNotify || DeviceUtils2.isLegacyNotifyAlt)
	        {
			b2.putParcelable("notification_object", buildNotification());
			Message msg = Message.obtain();
	            msg.what = 10016;
	            msg.obj = b2;
	            sendMessage(msg);
	        }  
	        else
	        {
	        	Message msg = Message.obtain();
	            msg.what = 10015;
	            msg.obj = b2;
	            sendMessage(msg);
			}
		}
		else
		{
            Intent intent = new Intent(context, MusicNotificationService.class);
            intent.putExtra("MusicInfo", b2);      
            // The OR keeps an earlier successful bind. If bound is already true and this
            // bindService returns false, bound stays true.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || bound;
		}
	}

    Notification buildNotification() {
        Notification notification = null;
        Intent intent2 = new Intent(context, MttFunctionActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every build.
        PendingIntent pendingintent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        if (null == notification)
        {
			if(DeviceUtils2.isLegacyNotify || DeviceUtils2.isLegacyNotifyAlt)
	        {
	            // The legacy layout a7 gets no click handlers and no color changes.
	            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.a7);
	            notification = new Notification(com.tencent.mtt.R.drawable.common_notification_ticker_icon ,  "", 0);
	            notification.setLatestEventInfo(context, "", "" , pendingintent2);
	            notification.contentView = remoteView;
	        }  
	        else
	        {
	            final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.a6);
				
				
				Notification.Builder builder = new Notification.Builder(context).setSmallIcon(com.tencent.mtt.R.drawable.common_notification_ticker_icon ).setWhen(0).setOngoing(true);
				builder.setContentIntent(pendingintent2); 
	            
	       	notification = builder.getNotification();

	            Intent intentPlay = new Intent("STATUS_BAR_ACTION_PLAY_AND_PAUSE");
	            // Both broadcasts use request code 0, but their actions differ, so the system
	            // keeps them as two separate PendingIntents.
	            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 0, intentPlay, 0);
	            remoteView.setOnClickPendingIntent(R.id.cm, pendingIntentPlay);

	            Intent intentClose = new Intent("STATUS_BAR_ACTION_CANCEL");
	            PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 0, intentClose, 0);
	            remoteView.setOnClickPendingIntent(R.id.cn, pendingIntentClose);

	            remoteView.setImageViewResource(R.id.cn, com.tencent.mtt.R.drawable.music_notify_close_normal);
	            // A new notification always starts with the pause image on button cm.
	            remoteView.setImageViewResource(R.id.cm, com.tencent.mtt.R.drawable.music_notify_pause_normal);

				// SDK above 20 (Android 5 and later) uses the Android 5 title color. Older vivo
				// devices use their own color. All others keep the layout's color.
				if(DeviceUtils2.getSdkVersion() > 20)
				{
					remoteView.setTextColor(R.id.co, context.getResources().getColor(com.tencent.mtt.R.color.music_player_title_color_android_5));
				}
				else
				{
					if (DeviceUtils2.isVivo) {
						remoteView.setTextColor(R.id.co, context.getResources().getColor(com.tencent.mtt.R.color.notification_title_vivo_s7)); 
					}
				}

				// Puts the custom layout in place of the builder's default content, inside the
				// framework container status_bar_latest_event_content. From Android 7 the builder
				// fills in no contentView, and the custom layout is the content itself.
				Resources r = Resources.getSystem();
				int id = r.getIdentifier("status_bar_latest_event_content", "id", "android");
				if (notification.contentView == null) {
					notification.contentView = remoteView;
				} else {
					notification.contentView.removeAllViews(id);
					notification.contentView.addView(id, remoteView);
				}
	        }		
		}
         
        return notification;
	}

	/**
	 * Unbinds only while a binding is held, so repeated calls do nothing.
	 */
	public void disconnectService() {
        // Clearing service makes the next updateNotification take the bind path again.
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
            service = null;
        }
    }
}
