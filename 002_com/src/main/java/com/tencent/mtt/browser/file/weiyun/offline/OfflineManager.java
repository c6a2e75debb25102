/*
 * Keeps a local database of offline download types and tasks in step with server requests and
 * pushes, and reports changes back to the UI. Type info is fetched through setTypeChangeListener
 * and task pages through loadTasks or loadTasksAndNotify, with at most one pending page request
 * per type id held in pendingRequests. Every reply arrives in requestListener, which writes to
 * OfflineTaskDb, adjusts the stored per-type counts and then calls the type listener or the page
 * callback. Push messages go to the push handler, whose per-task events are routed through
 * taskListener to listeners registered by task id. A user switch clears the callbacks of every
 * outstanding request.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.CommMsg;
import MTT.OfflineTask;
import MTT.OfflineTypeInfo;

import android.os.Bundle;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.weiyun.WeiyunTaskCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 微云离线下载管理器，负责封装数据库操作，并触发请求。请求回来的结果缓存到DB，再将操作结果回调给 UI。 */
public class OfflineManager {
	/** 离线类型改变监听器，类型信息或类型任务数量变化时触发。
	 * @see OfflineManager#setTypeChangeListener(TypeChangeListener)
	 *  */
	public static interface TypeChangeListener {
		/** 离线类型改变，需要调用
		 * @see OfflineManager#getTasksByType(String)
		 *  重新获取数据 */
		public void onChanged( );
	}
	
	/**
	 * Single shared instance; the constructor is private, so all callers go through this field and
	 * share its request and listener state.
	 */
	public final static OfflineManager instance = new OfflineManager( );
	
	/**
	 * Instance field initializers run before this body, so userSwitchListener, syncHelper and
	 * taskListener are already set here; wiring taskListener into the push handler makes its
	 * per-task events flow through this manager.
	 */
	private OfflineManager( ) {
		BrowserEngine.getInstance( ).getAccountManager( ).addUserSwitchListener( userSwitchListener );
		syncHelper.taskListener = taskListener;
	}
	
	/* 当前请求 */
	ArrayList<OfflineRequester> activeRequests = new ArrayList<OfflineRequester>( );
	/**
	 * Type-info request started by setTypeChangeListener; only one is kept, and
	 * clearCurrentRequest detaches it.
	 */
	OfflineRequester currentRequest = null;
	
	/* 监听器 */
	TypeChangeListener changeListener = null;
		
	/**
	 * Reads the stored count for the type, lowers it by one and writes it back, then tells the
	 * type listener and refreshes the overall offline total; for example a stored 4 becomes 3.
	 */
	void decrementTypeCount( String typeId ) {
		int num = taskStore.getTaskNumByType( typeId );
		--num;
		taskStore.saveTaskNum( typeId, num );
		if( changeListener != null ) {
			changeListener.onChanged( );
		}
		WeiyunTaskCounter.instance.updateTaskCount( "weiyun_offline", taskStore.getTotalTaskNum( ) );
	}
	
	/**
	 * Besides detaching the current type request this also drops the type change listener, so a
	 * caller that wants one must set it again afterwards, as setTypeChangeListener does.
	 */
	public void clearCurrentRequest( ) {
		if( currentRequest != null ) {
			currentRequest.callback = null;
		}
		currentRequest = null;
		changeListener = null;
	}
	
	/**
	 * One outstanding page load for a type: its requester, the caller's callback and whether to
	 * show a toast when the page arrives.
	 */
	private class PendingRequest {
		public OfflineRequester request = null;
		public TaskLoadCallback callback = null;
		public boolean notifyUser = false;	// 任务拉取完成后是否提示用户 
	}
	
	/**
	 * Keyed by type id; loadTasksAndNotify cancels any earlier entry before adding a new one, so
	 * each type has at most one.
	 */
	final HashMap<String, PendingRequest> pendingRequests = new HashMap<String, PendingRequest>( );
	
	/* Push 处理器 */
	OfflinePushHandler syncHelper = new OfflinePushHandler( ); 
	
    /**
     * On account switch, requests started for the previous user are detached from requestListener
     * and forgotten: add-download requests, the type request and every pending page load.
     */
    AccountObserver userSwitchListener = new AccountObserver( ) {
		@Override
		public void onUserSwitch(String previousUin, String currentUin) {
			for( OfflineRequester requester : activeRequests ) {
				requester.callback = null;
			}
			activeRequests.clear( );
			clearCurrentRequest( );
			// cancelLoad 会修改 pendingRequests，遍历其键的副本
			for( String key : new ArrayList<String>( pendingRequests.keySet( ) ) ) {
				cancelLoad( key );
			}
		}
    };
	
	/** 任务数据库，只在该类内部使用。*/
	OfflineTaskDb taskStore = OfflineTaskDb.instance;
	
	/**
	 * Push messages are handed straight to the push handler; the task events they cause come back
	 * through taskListener.
	 */
	public void handleCommMsg( CommMsg msg ) {
		syncHelper.onPushMessage( msg );
	}
	
	/**
	 * Dispatches push-handler events to the listener registered for that task id in taskListeners;
	 * events for ids with no listener are dropped.
	 */
	OfflineTaskNotifier taskListener = new OfflineTaskNotifier( ) {
		@Override
		public void onTaskChanged( String taskId ) {
			OfflineTaskNotifier listener = taskListeners.get( taskId );
			if( listener != null ) {
				listener.onTaskChanged( taskId );
			}
		}

		@Override
		public void onTaskProgress( String taskId, long received, long total ) {
			OfflineTaskNotifier listener = taskListeners.get( taskId );
			if( listener != null ) {
				listener.onTaskProgress( taskId, received, total );
			}			
		}

		@Override
		public void onTaskCompleted( String taskId ) {
			// Completion is acted on only for tasks still in the database: the type count is
			// lowered first, then the task's listener is told; an unknown id does neither.
			OfflineTaskInfo task = taskStore.getTaskById( taskId );
			if( task != null ) {
				decrementTypeCount( task.typeId );
				OfflineTaskNotifier listener = taskListeners.get( taskId );
				if( listener != null ) {
					listener.onTaskCompleted( taskId );
				}
			}
		}
	};
	
	  // ================== 异步请求接口 ===========================================//

    abstract class AccountAdapter implements AccountManager2.HeadImageListener {

		/**
		 * Empty handlers, so subclasses only need to implement onLoginSuccess from the listener
		 * interface.
		 */
		@Override
		public void onGetHeadImage(String headImagePath, byte[] imageData) {
			
		}

		@Override
		public void onLoginFailed(int validCode, String validMessage) {
			
		}
    }
	
    /** 任务请求回调监听
     * @see OfflineManager#setTypeChangeListener(TypeChangeListener)
     * @see OfflineManager#loadTasks(String, int, int, TaskLoadCallback)
     * */
    OfflineRequester.OfflineCallback requestListener = new OfflineRequester.OfflineCallback( ) {
    	// Replaces the stored type list with the reply, then notifies the type listener and
    	// refreshes the total count.
    	@Override
    	public void onOfflineInfo(OfflineRequester requester, List<OfflineTypeInfo> typeList) {
    		taskStore.saveTypeInfos( typeList );
    		if( changeListener != null ) {
    			changeListener.onChanged( );
    		}
			WeiyunTaskCounter.instance.updateTaskCount( "weiyun_offline", taskStore.getTotalTaskNum( ) );
    	}
    	@Override
    	public void onTasksLoaded(OfflineRequester requester, String typeId, int offset, int requestNum, List<OfflineTask> tasks) {    		
    		// The pending entry is read before cancelLoad removes it, so its callback and
    		// notifyUser flag are still available for the rest of this method.
    		PendingRequest pending = pendingRequests.get( typeId );
    		TaskLoadCallback callback = pending != null ? pending.callback : null;    		
			// Removing the entry frees the type id for a new load and clears this requester's
			// callback.
			cancelLoad( typeId );
			
			taskStore.saveTasks( tasks, typeId, offset );
			// requestTaskNum is how many tasks are known up to the end of this page; the stored
			// count is replaced when it is smaller than that, or when the page came back null or
			// short, i.e. it is the last page. Example: offset 20, 10 tasks, requestNum 20 gives
			// 30, and since 10 < 20 the count is saved as 30; offset 0 with a full page of 20
			// against a stored 50 leaves 50.
			int requestTaskNum = offset;
			int storedTaskNum = taskStore.getTaskNumByType( typeId );
			if( tasks != null ) {
				requestTaskNum += tasks.size( );
			}
			if( storedTaskNum < requestTaskNum || tasks == null || tasks.size( ) < requestNum ) {
				taskStore.saveTaskNum( typeId, requestTaskNum );
				if( changeListener != null ) {
					changeListener.onChanged( );
				}
				WeiyunTaskCounter.instance.updateTaskCount( "weiyun_offline", taskStore.getTotalTaskNum( ) );
			}
			
			// The callback gets the page converted to local task info; nothing is delivered when
			// the page is null.
			if( callback != null && tasks != null ) {
				ArrayList<OfflineTaskInfo> list = new ArrayList<OfflineTaskInfo>( );
				for( OfflineTask src : tasks ) {
					list.add( new OfflineTaskInfo( src, typeId ) );
				}
				callback.onTasksLoaded( typeId, offset, list );
			}
			
			// Only loads started with notifyUser show this toast, for 3000 ms; tapping it opens
			// function window 105 with the history page unless that window is already active, then
			// hides the toast.
			if( pending != null && pending.notifyUser ) {
				final NotifyToast toast = new NotifyToast( ResourceHelper.getStringById( R.string.z7 ), ResourceHelper.getStringById( R.string.q3 ), 3000 );
				final View.OnClickListener listener = new View.OnClickListener( ) {
					@Override
					public void onClick(View view) {
						FunctionWindowManager funcWinMgr = FunctionWindowManager.getInstance( );
						if( !funcWinMgr.isActiveWindow( 105 ) ) {
							StatCollector.getInstance( ).recordAction( 462 );
							Bundle args = FileBrowserWindow.createParamBundle( FilePageParamFactory.createHistoryPageParam( true ), false );
					    	funcWinMgr.openFunctionWindow( 105, args );
						}
						toast.hideWindow( );
					}
				};
				toast.setOnClickListener( listener );
				toast.show( );
			}
    	}

    	// Retry and delete replies are ignored; startTask and deleteTask update the database
    	// themselves without waiting for them.
    	@Override
    	public void onRetryResult(OfflineRequester requester, String taskId, int errorCode) {
    	}

    	@Override
    	public void onDeleteResult(OfflineRequester requester, String taskId, int errorCode) {
		}

		@Override
		public void onDownloadResult(OfflineRequester requester, String requestId, int errorCode) {
			// A successful add reloads the first 50 tasks of type "other" with a toast and no
			// callback; any other code shows an error toast. Either way the requester, added by
			// AddDownloadOnLogin, leaves activeRequests.
			if( errorCode == 0 ) {
				loadTasksAndNotify( "other", 0, 50, null, true );
			} else {
				ToastHelper.showBottomToast( R.string.z8, 3000 );
			}
			activeRequests.remove( requester );
		}
    };
    
    /** 任务加载接口
     * @see TaskLoadCallback
     * @see OfflineManager#loadTasks(String, int, int, TaskLoadCallback)
     * @see OfflineManager#cancelLoad(String)
     * */
    public static interface TaskLoadCallback {
    	public void onTasksLoaded(String typeId, int offset, List<OfflineTaskInfo> tasks);
    }
    
    /** 获取离线下载任务类型
     * @see OfflineManager#clearCurrentRequest()
     * @see OfflineManager#setTypeChangeListener(TypeChangeListener)
     * */
    public void setTypeChangeListener( TypeChangeListener listener ) {
    	// Order matters: clearCurrentRequest resets changeListener, so assigning the new listener
    	// before it would lose it; the old type request is detached before the new one is sent.
    	clearCurrentRequest( );
    	changeListener = listener;
    	currentRequest = new OfflineRequester( );
    	currentRequest.callback = requestListener;
    	currentRequest.requestOfflineInfo( );
    }

    /** 任务加载接口
     * @see TaskLoadCallback
     * @see OfflineManager#cancelLoad(String)
     * @see TaskLoadCallback#onTasksLoaded(String, int, List)
     * */
    public void loadTasks(String typeId, int offset, int requestNum, TaskLoadCallback callback) {
    	// Same as loadTasksAndNotify without the completion toast.
    	loadTasksAndNotify( typeId, offset, requestNum, callback, false );
    }
    
    /**
     * Any earlier load for the same type is cancelled first, so only the newest request's reply
     * reaches a callback; the entry is stored before the request is sent.
     */
    public void loadTasksAndNotify(String typeId, int offset, int requestNum, TaskLoadCallback callback, boolean notifyUser ) {
    	cancelLoad( typeId );
    	PendingRequest pending = new PendingRequest( );
    	pendingRequests.put( typeId, pending );
    	pending.callback = callback;
    	pending.notifyUser = notifyUser;
    	pending.request = new OfflineRequester( );
    	pending.request.callback = requestListener;
    	pending.request.loadTasksPage( typeId, offset, requestNum );
    }
    
    /** 
     * @see OfflineManager#loadTasks(String, int, int, TaskLoadCallback)
     * @see TaskLoadCallback#onTasksLoaded(String, int, List)
     *  */
    public void cancelLoad( String typeId ) {
    	// Removes the type's pending entry and clears its requester's callback; unknown type ids
    	// are ignored.
    	PendingRequest pending = pendingRequests.get( typeId );
    	if( pending != null ) {
    		pendingRequests.remove( typeId );
    		if( pending.request != null ) {
    			pending.request.callback = null;
    		}
    	}
    }

    /* 注册下载任务监听 */
    final HashMap<String, OfflineTaskNotifier> taskListeners = new HashMap<String, OfflineTaskNotifier>( );
    /**
     * A task id holds one listener, so registering again replaces the earlier one; polling is
     * started for the task's type on each call.
     */
    public void registerTaskListener( OfflineTaskInfo task, OfflineTaskNotifier listener ) {
    	taskListeners.put( task.taskId, listener );
    	syncHelper.poller.startPolling( task.typeId );
    }
    
    /** 清除所有任务监听，并停止轮询 */
    public void clearAll( ) {
    	// Drops every per-task listener and stops the poller; a later registerTaskListener starts
    	// polling again.
    	taskListeners.clear( );
    	syncHelper.poller.stopPolling( );
    }
    
    // ================== 数据库存取接口 ===========================================//

	/** 获取任务数量 
	 * @see OfflineTaskDb#getTaskNumByType(String)
	 * */
	public int getTypeTaskCount( String typeId ) {
		return taskStore.getTaskNumByType( typeId );
	}

	/** 获取任务, 包括任务状态、任务名称等,
	 * @see OfflineTaskDb#getTasksByType(String)
	 * @see OfflineTaskInfo
	 * */
	public List<OfflineTaskInfo> getTasksByType(String type) {
		return taskStore.getTasksByType( type );
	}
	
	/** 请求删除任务，并从数据库中移除 */
	void deleteTask(String taskId) {		
		// The delete request is sent and the local row removed at once, without waiting for the
		// reply; the retry dialog lowers the type count separately.
		OfflineRequester requester = new OfflineRequester( );
		requester.callback = requestListener;
		requester.deleteDownloadTask( taskId );
		taskStore.deleteTask( taskId );
	}
	
	public void startTask( OfflineTaskInfo task ) {
		// Asks the server to retry, then resets the stored byte counts to "0;0" and sets the local
		// state to 1, the state that server state 0 maps to in OfflineTaskInfo.
		OfflineRequester requester = new OfflineRequester( );
		requester.callback = requestListener;
		requester.retryDownloadTask( task.taskId );
		taskStore.saveTaskTimes( task.taskId, 0L, 0L );
		taskStore.updateTaskState( task.taskId, 1 );
	}
	
	public void showRetryDialog( final OfflineTaskInfo task, final Runnable onDone ) {
		// No dialog for a null task or for any state other than 3, the local state that server
		// state 1 maps to and that notifyTaskFinished sets.
		if( task == null ) {
			return;
		}
		if( task.state != 3 ) {
			return;
		}
		String[] items = ResourceHelper.getStringArray( R.array.a3 );
		final ItemDialogBuilder builder = new ItemDialogBuilder( );
		builder.setTitle( ResourceHelper.getStringById( R.string.zc ) );
		builder.setLabels( items );
		// The last label starts selected; items 0 and 1 get their own colors.
		builder.setSelectedIndex( items.length - 1 );
		
		final ItemDialog dialog = builder.build( );
		dialog.setItemTextColor( 0, ResourceHelper.getColor( com.tencent.mtt.R.color.theme_common_color_b1 ) );
		dialog.setItemTextColor( 1, ResourceHelper.getColor( com.tencent.mtt.R.color.theme_common_color_c1 ) );
		dialog.setCancelable( true );
		dialog.setItemClickListener( new ButtonClickCallback( ) {
			@Override
			public void onItemClick(int buttonId) {
				// Item 0 retries the task; item 1 deletes it and lowers its type count. onDone
				// runs only after one of these two, while the dialog is dismissed for any click.
				if( buttonId >= 0 && buttonId < 2  ) {		
					switch( buttonId ) {
					case 0: {
						startTask( task );
						break;
					}
					case 1: {
						deleteTask( task.taskId );
						decrementTypeCount( task.typeId );
						break;
					}
					default:
						break;
					}
					onDone.run( );
				}
				dialog.dismiss( );
			}
		});
		dialog.show( );
	}

	/**
	 * Starts an add-download request once login succeeds; the fields must be set before that
	 * callback.
	 */
	static class AddDownloadOnLogin 
		extends OfflineManager.AccountAdapter
	{
		String url;
		String name;
		String savePath;
		long size;
		AccountManager2 accountManager;
		OfflineManager manager;

		/**
		 * AccountAdapter is an inner class of OfflineManager, so this static subclass passes the
		 * enclosing instance explicitly with outer.super().
		 */
		AddDownloadOnLogin( OfflineManager outer ) {
			outer.super( );
		}

		@Override
		public void onLoginSuccess() {
			// The requester stays in activeRequests until onDownloadResult removes it, and the
			// listener unregisters itself so the add is sent once.
			OfflineRequester requester = new OfflineRequester( );
			requester.callback = manager.requestListener;
			requester.addDownloadTask( url, name, savePath, size );
			manager.activeRequests.add( requester );
			accountManager.removeHeadImageListenerAsync(this);
		}
	}
}
