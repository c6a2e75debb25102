/*
 * Turns offline download push messages into task state changes and system notifications.
 * handleMessage decodes a message into OfflineMessage; a failure marks the task state 3 through
 * the content provider's task client and posts a one-off notification, while a success marks it
 * state 2 and updates a single shared notification that counts the tasks in that state.
 * showNotification builds both kinds with the same tap action.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.CommMsg;
import MTT.OfflineDownloadMessage;
import MTT.OfflineDownloadMessageFail;
import MTT.OfflineDownloadMessageSucceed;
import MTT.OfflineTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.PushJceCodec;

/* 微云离线下载任务通知管理器 */
public class OfflineNotifier {
	/**
	 * Single shared instance, so downloadNotifyId persists across messages.
	 */
	public final static OfflineNotifier instance = new OfflineNotifier( );
	OfflineNotifier( ) {}
	/**
	 * 0 means no id yet; notifyDownloading assigns one on first use and keeps it, so each later
	 * success notification replaces the previous one.
	 */
	int downloadNotifyId = 0;
	
	public static class OfflineMessage {
		String requestId = null;
		/** 0 下载成功， 1 下载失败
		 * @see OfflineDownloadMessage
		 * */
		int resultType = 0;
		OfflineTask task = null;
		
		public OfflineMessage( ) {
			
		}
		
		/**
		 * Decoding is two-stage: the envelope gives requestId and resultType, then its data is
		 * decoded as a success or failure struct. A failed decode or any other resultType leaves
		 * task null, which handleMessage treats as nothing to do.
		 */
		public OfflineMessage( CommMsg msg ) {
			OfflineDownloadMessage decoded = PushJceCodec.decodeStruct( OfflineDownloadMessage.class, msg.payload );
			if( decoded != null ) {				
				requestId = decoded.requestId;
				resultType = decoded.resultType;
				if( decoded.resultType == 0 /* succeed */ ) {
					OfflineDownloadMessageSucceed succeed = PushJceCodec.decodeStruct( OfflineDownloadMessageSucceed.class, decoded.data );
					if( succeed != null && succeed.task != null ) {
						task = succeed.task;
					}
				}
				else if( decoded.resultType == 1 /*fail*/ ) {
					OfflineDownloadMessageFail fail = PushJceCodec.decodeStruct( OfflineDownloadMessageFail.class, decoded.data );
					if( fail != null && fail.task != null ) {
						task = fail.task;
					}
				}
			}
		}
	}
	
	/**
	 * Using notifyId as the request code gives each id its own pending intent, and
	 * FLAG_UPDATE_CURRENT refreshes an existing one; if creating it throws SecurityException the
	 * notification is posted without a tap action.
	 */
	void showNotification( int notifyId, String content, String tickerText ) {
		Context context = BrowserEngine.getInstance( ).getContext( );
		Intent intent = new Intent( "com.android.browserirob.action.SHOW_WEIYUN_FILE" );
		
		PendingIntent pendingIntent = null;
		try {
			pendingIntent = PendingIntent.getActivity( 
					context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		} catch(SecurityException e) {
		}

		Notification notification = new NotificationBuilder( context )
		.setSmallIcon( R.drawable.common_notification_ticker_icon )
		.setLargeIcon( NotificationHelper.getLargeIcon( context ) )
		.setTicker( tickerText )
		.setWhen( 0L )
		.setAutoCancel( true )
		.setOngoing( false )
		.setContentText( content )
		.setContentIntent( pendingIntent )
		.build( );
		// Lets the content text wrap to at most two lines.
		int textViewId = NotificationBuilder.getContentTextViewId( );
		notification.contentView.setBoolean( textViewId, "setSingleLine", false );
		notification.contentView.setInt( textViewId, "setMaxLines", 2 );
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A SecurityException from posting is swallowed, so no notification appears.
        try {
        	nm.notify( notifyId, notification );
        } catch(SecurityException e) {
        	;
        }
	}
	
	/* 任务处理入口 */
	public void handleMessage( CommMsg msg ) {
		OfflineMessage message = new OfflineMessage( msg );
		// Messages without a task or task id are ignored.
		if( message.task == null || StringUtils.isEmpty( message.task.taskId ) ) {
			return;
		}
		if( message.resultType == 1 /* fail */ ) {
			notifyTaskFinished( message );
		} else if( message.resultType == 0 ) {
			notifyDownloading( message );
		}
	}
	
	void notifyTaskFinished( OfflineMessage message ) {
		WeiyunOfflineContentProvider.TaskClient helper = WeiyunOfflineContentProvider.taskClient;
		// Only tasks already known locally are updated; each failure gets a fresh notification id,
		// so several failures show separately.
		OfflineTaskInfo task = helper.getTask( message.task.taskId );
		if( task != null ) {
			helper.updateState( task.taskId, 3 );
			Context context = BrowserEngine.getInstance( ).getContext( );
			String tickerText = task.name + context.getString( com.android.browserirob.R.string.zf );
			
			showNotification( NotificationHelper.nextNotificationId( ), tickerText, tickerText );
		}
	}
	
	void notifyDownloading( OfflineMessage message ) {
		OfflineTask task = message.task;
		// Tasks with an empty name or id are skipped.
		if( !StringUtils.isEmpty( task.name ) && !StringUtils.isEmpty( task.taskId ) ) {
			
			if( downloadNotifyId == 0 ) {
				downloadNotifyId = NotificationHelper.nextNotificationId( );
			}
			
			WeiyunOfflineContentProvider.TaskClient helper = WeiyunOfflineContentProvider.taskClient;
			// The state is written before counting, so the count includes this task. Example: with
			// two other tasks already in state 2, count is 3 and the content shows 3 plus the
			// summary string, while the ticker still names this task.
			helper.updateState( task.taskId, 2 );
			int count = helper.countByState( 2 );
			
			Context context = BrowserEngine.getInstance( ).getContext( );
			final String tickerText = task.name + context.getString( com.android.browserirob.R.string.zd );
			String content = tickerText;
			if( count > 1 ) {
				content = Integer.toString( count ) + context.getString( com.android.browserirob.R.string.ze );
			}
			
			showNotification( downloadNotifyId, content, tickerText );
		}
	}
}
