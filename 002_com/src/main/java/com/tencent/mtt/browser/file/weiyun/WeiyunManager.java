/*
 * Runs the browser's cloud-upload feature. Work only proceeds behind a login that is not a WX
 * account, and the manager lazily builds a cache database, a network requester and an upload
 * queue. Requester results come back through the Callback methods here, which update the cache and
 * queue and then post messages to a main-looper handler that fans them out to TaskListeners.
 * Account changes go to AccountCallbacks, which are kept or dropped after firing according to
 * their handled flag. Most public methods call ensureInitialized first so the three lazy
 * components exist before use.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;
import MTT.FileTypeInfo;
import MTT.GetFileTypeRsp;
import MTT.GetListRsp;
import MTT.GetUploadInfoRsp;
import MTT.TipsMsg;
import MTT.VerifyIndependentPasswordRsp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WeiyunManager implements AccountManager2.HeadImageListener,
		AccountObserver, WeiyunRequester.Callback, Loadable, ShutdownHandler {

	/**
	 * Created on first getInstance call and shared by every caller.
	 */
	static WeiyunManager instance = null;
	/**
	 * Resource id of the error dialog now showing, or 0 when none; showError uses it to suppress
	 * duplicates.
	 */
	public int dialogCode = 0;
	public String currentUser = null;
	private boolean initialized = false;
	/**
	 * Set once ensureInitialized has reloaded tables and tasks; onUserSwitch and onAccountChanged
	 * clear it so the next ensureInitialized reloads for the new account.
	 */
	public boolean loading = false;
	private Set<AccountCallback> accountCallbacks = new HashSet<AccountCallback>();
	/**
	 * Created on the first addOperation call, so readers must check for null.
	 */
	private Set<OperationListener> operationListeners;
	Set<TaskListener> taskListeners = new HashSet<TaskListener>();
	WeiyunUploadQueue taskQueue;
	private WeiyunRequester transfer;
	
	private WeiyunCacheDb fileList;
	/**
	 * Static per-key booleans shared across instances; cleared on user switch so cached "fresh"
	 * markers do not leak between accounts.
	 */
	private static HashMap<String, Boolean> flagMap = new HashMap<String, Boolean>();
	public static final String titleKey = "title_" + ResourceHelper.getStringById(R.string.x1);
	/**
	 * Bound to the main looper, so notify* and resetUpload can be called from any thread while
	 * listeners and dialogs run on the UI thread.
	 */
	public Handler handler = new WeiyunHandler(Looper.getMainLooper());
	
	public class WeiyunHandler extends Handler {

		public WeiyunHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * Routes by what: 0 resets account state, 2 shows an error dialog (arg1 is the string id,
		 * obj an optional Runnable), 6 starts the next pending upload, and 3, 4 and 5 forward an
		 * Integer or Boolean payload to every TaskListener.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:
					onAccountChanged();
					break;
				case 2:
					showError(msg.arg1, (Runnable) msg.obj);
					break;
				case 6:
					startNextUpload();
					break;
				case 3:
					int progress = (Integer) msg.obj;
					for (TaskListener listener: taskListeners) {
						listener.onProgress(progress);
					}
					break;
				case 4:
					int count = (Integer) msg.obj;
					for (TaskListener listener: taskListeners) {
						listener.onCountChanged(count);
					}
					break;
				case 5:
					boolean state = (Boolean) msg.obj;
					for (TaskListener listener: taskListeners) {
						listener.onStateChanged(state);
					}
					break;
			}
		}
	}
	
	public static interface TaskListener {
		public void onStateChanged(boolean started);
		public void onProgress(int progress);
		public void onCountChanged(int count);
	}
	
	public static interface OperationListener {
		public void onOperationResult(boolean isSuccess, int code);

		public void onOperationDone(boolean success);

		public void onErrorCode(int errorCode);
		
	}
	
	private WeiyunManager() {}
	
	/**
	 * Lazy creation without synchronization, so it relies on being first reached from one thread.
	 */
	public static WeiyunManager getInstance() {
		if (instance == null) {
			instance = new WeiyunManager();
		}
		return instance;
	}
	
	public static void putFlag(String key, boolean value) {
		flagMap.put(key, value);
	}
	
	/**
	 * Missing keys read as false, the same as an explicit false.
	 */
	public static boolean getFlag(String key) {
		if (flagMap.containsKey(key)) {
			return flagMap.get(key).booleanValue();
		} else {
			return false;
		}
	}
	
	public static void clearFlags() {
		flagMap.clear();
	}
	
	/**
	 * True when nobody is logged in or the current account is a WX account; both cases need a
	 * fresh login before cloud work.
	 */
	public boolean needsLogin() {
		AccountManager2 manager = BrowserEngine.getInstance().getAccountManager();
		return !manager.isLogined2() || manager.getCurrentAccount().isWXAccount();
	}
	
	private void showWxAccountDialog() {
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(R.string.aus);
		builder.setTitle((String) null);
		builder.setButton1(R.string.aur, CommonDialog.ButtonType.GREEN);
		builder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button id 100 opens the login window as login() does and registers for
				// head-image callbacks; id 101 reports a failed login to pending callbacks.
				if (v.getId() == 100) {
					Bundle bundle = new Bundle();
					bundle.putInt(ResourceHelper.getStringById(R.string.ao1),
							ResourceHelper.getInteger(R.integer.g));
					bundle.putBoolean(ResourceHelper.getStringById(R.string.ao8), false);

					FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
					BrowserEngine.getInstance().getAccountManager().addHeadImageListener(WeiyunManager.getInstance());
				} else if (v.getId() == 101) {
					onLoginFailed(1, "cancel switch to qq");
				}
			}
		});
		builder.setButton2(R.string.be);
		builder.build().show();
	}
	
	/**
	 * When a login is needed, a one-shot callback re-enters this method after login, and the
	 * upload is deferred until then. Null input does nothing. Sync is enabled only if the queue
	 * accepted at least one path, so duplicate or rejected paths leave it off.
	 */
	public void uploadFiles(final String[] paths) {
		if (paths == null) return;
		
		if (needsLogin()) {
			// 未登录或为微信账号时需先登录
			login(new AccountCallback() {
				@Override
				public void onLogin() {
					uploadFiles(paths);
				}
			}, true);
			return;
		}
		
		if (paths.length > 1) {
			StatCollector.getInstance().recordAction(451);
		}
		
		boolean isSomeUploaded = false;
		ensureInitialized();
		for (String path: paths) {
			if (taskQueue.addUploadFile(path)) {
				isSomeUploaded = true;
			}
		}
		if (isSomeUploaded) {
			AccountManager2.setSyncEnabled(true);
		}
	}
	
	public LinkedList<FileTypeInfo> getFileTypes() {
		ensureInitialized();
		return fileList.loadCategories();
	}
	
	public int getTaskCount(String typeId) {
		ensureInitialized();
		return taskQueue.countTasksByName(typeId);
	}
	
	/**
	 * The first part runs once, when fileList is still null, and also registers this object for
	 * user switches, so onUserSwitch can rely on transfer and taskQueue existing. The second part
	 * runs whenever loading is false and a usable login exists, and sets loading so it runs once
	 * per account session.
	 */
	public void ensureInitialized() {
		if (fileList == null) {
			currentUser = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
			fileList = new WeiyunCacheDb();
			transfer = new WeiyunRequester();
			transfer.setUserId(currentUser);
			transfer.callback = this;
			taskQueue = new WeiyunUploadQueue(this);
			BrowserEngine.getInstance().getAccountManager().addUserSwitchListener(this);
		}
		if (!loading && !needsLogin()) {
			fileList.recreateTables();
			// Categories are counted as complete only when the first cached entry carries an
			// extension list; an empty or null cache leaves initialized false, so setSyncEnabled
			// later forces a full type request.
			List<FileTypeInfo> cache = fileList.loadCategories();
			// 缓存的分类已带扩展名列表时视为已初始化
			initialized = cache != null
					&& !cache.isEmpty()
					&& cache.get(0).extensions != null;
			loading = true;
			taskQueue.reloadTasks();
		}
	}
	
	public void addAccountCallback(AccountCallback callback) {
		if (callback != null) {
			accountCallbacks.add(callback);
		}
	}
	
	/**
	 * With shouldPop false and a non-WX login, every pending callback fires at once. A WX login
	 * shows the switch-account dialog instead. Otherwise the login window opens, and the result
	 * arrives later through onLoginSuccess or onLoginFailed.
	 */
	public void login(AccountCallback callback, boolean shouldPop) {
		// 处理此次调用后删除该回调
		callback.handled = true;
		addAccountCallback(callback);
        AccountManager2 manager = BrowserEngine.getInstance().getAccountManager();
    	if (manager.isLogined2() && !shouldPop) {
    		if (manager.getCurrentAccount().isWXAccount()) {
    			// 提示重新切换账号
    			showWxAccountDialog();
    		} else {
    			// The set is swapped out before iterating so callbacks that add or remove
    			// callbacks do not touch the set being walked. Handled callbacks fire once and are
    			// dropped; the rest stay for the next login event.
    			Set<AccountCallback> oldSet = accountCallbacks;
    			accountCallbacks = new HashSet<AccountCallback>();
    			for (AccountCallback c: oldSet) {
    				// 没有被删除的回调等待下次唤醒
    				if (!c.handled) accountCallbacks.add(c);
    				c.onLogin();
    			}
    		}
    	} else {
    		Bundle bundle = new Bundle();
    		bundle.putInt(ResourceHelper.getStringById(R.string.ao1), ResourceHelper.getInteger(R.integer.g));
    		bundle.putBoolean(ResourceHelper.getStringById(R.string.ao8), false);
    		FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
    		manager.addHeadImageListener(this);
    	}
	}

	@Override
	public void onLoginSuccess() {
		ensureInitialized();
		Set<AccountCallback> oldSet = accountCallbacks;
		accountCallbacks = new HashSet<AccountCallback>();
		for (AccountCallback c: oldSet) {
			if (!c.handled) accountCallbacks.add(c);
			c.onLogin();
		}
		BrowserEngine.getInstance().getAccountManager().removeHeadImageListenerAsync(this);
	}

	@Override
	public void onLoginFailed(int code, String msg) {
		Set<AccountCallback> oldSet = accountCallbacks;
		accountCallbacks = new HashSet<AccountCallback>();
		for (AccountCallback c: oldSet) {
			if (!c.handled) accountCallbacks.add(c);
			c.onFailed();
		}
	}

	@Override
	public void onGetHeadImage(String userName, byte[] data) {

	}

	@Override
	public void onUserSwitch(String oldUserID, String newUserID) {
		// Acts only when the new id differs from the tracked user. It disables sync, points the
		// requester at the new user, drops static flags, releases the queue and clears loading so
		// the next ensureInitialized reloads data.
		if (!TextUtils.equals(currentUser, newUserID)) {
			AccountManager2.setSyncEnabled(false);
			currentUser = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
			transfer.setUserId(currentUser);
			clearFlags();
			taskQueue.release();
			loading = false;
		}
	}

	public LinkedList<FileInfo> getFileList(String pdir, int start, int end) {
		ensureInitialized();
		return fileList.queryCacheItems(pdir, start, end);
	}

	public int getItemCount(String pdir) {
		ensureInitialized();
		return fileList.getCategoryTotal(pdir);
	}

	@Override
	public void onFileTypeResult(GetFileTypeRsp rsp, boolean canRefresh) {
		if (rsp != null) {
	    	ensureInitialized();
	    	if (canRefresh) {
	    		fileList.clearCategories();
	    	}
	    	if (rsp.fileTypes != null && !rsp.fileTypes.isEmpty()) {
	    		for (FileTypeInfo info: rsp.fileTypes) {
	    			fileList.saveCategory(info);
	    		}
	    		notifyProgress(0);
	    		if (!initialized && rsp.fileTypes.get(0).extensions != null) {
	    			taskQueue.refreshTaskCategories();
	        		initialized = true;
	        	}
	    		if (canRefresh && rsp.fileTypes.get(0).extensions == null) {
	    		}
	    	}
		} else {
			notifyResult(1);
		}
	}
	
	@Override
	public void onListResult(GetListRsp rsp, String dir, int start) {
		if (rsp != null && rsp.files != null) {
	    	ensureInitialized();
	    	int oldTotal = fileList.getCategoryTotal(dir);
	    	fileList.updateCategoryTotal(dir, rsp.total);
	    	fileList.saveCacheList(rsp.files, dir, start);
	    	notifyProgress(start);
	    	if (start == 0) {
	    		refresh();
	    	}
	    	if (oldTotal != rsp.total) {
	    		putFlag(titleKey, false);
	    	}
		} else {
			notifyResult(1);
		}
	}
	
	public void requestShare(String username) {
		// Verify kind 5; its answer arrives in onPasswordVerifyResult and goes to
		// onOperationResult.
		transfer.verifyIndependentPassword((byte) 5, username);
	}

	@Override
	public void onUploadInfoResult(GetUploadInfoRsp rsp, final UploadItem task) {
		ensureInitialized();
		taskQueue.onUploadInfoReceived(rsp, task);
	}
	
	/**
	 * Starts the next task before checking idleness, so sync is disabled only when nothing else
	 * was queued. It then resets the title flag and this task's typeId_ flag and publishes the
	 * active-task count.
	 */
	public void onUploadFinished(UploadItem task) {
		ensureInitialized();
		taskQueue.startNextTask();
		if (taskQueue.isAllIdle()) {
			AccountManager2.setSyncEnabled(false);
		}
		putFlag(titleKey, false);
		putFlag("typeId_" + task.remotePath, false);
		WeiyunTaskCounter.instance.updateTaskCount("weiyun_upload",
				taskQueue.countActiveTasks());
	}
	
	public void onTaskStopped(UploadItem task) {
		ensureInitialized();
		taskQueue.startNextTask();
		if (taskQueue.isAllIdle()) {
			AccountManager2.setSyncEnabled(false);
		}
	}
	
	/**
	 * Pauses the given task and lets the queue pick the next one to run.
	 */
	public void retryTask(UploadItem task) {
		ensureInitialized();
		taskQueue.pauseTask(task);
		taskQueue.startNextTask();
	}
	
	public void pauseTask(UploadItem task) {
		ensureInitialized();
		taskQueue.pauseTask(task);
	}

	public void resumeTask(UploadItem task) {
		ensureInitialized();
		taskQueue.resumeTask(task);
	}
	
	/**
	 * Despite the method name, this only asks the queue to remove the listener for the id.
	 */
	public void cancelTask(int taskId) {
		taskQueue.removeListener(taskId);
	}

	@Override
	public void onPasswordVerifyResult(VerifyIndependentPasswordRsp rsp, byte verifyKind) {
		if (verifyKind == 4) {
			int result = rsp.result ? 1 : 2;
			BrowserEngine.getInstance().getSettings().setIndependentPasswordState(result);
			if (operationListeners != null) {
				for (OperationListener listener : operationListeners) {
					listener.onOperationDone(rsp.result);
				}
			}
		} else if (verifyKind == 5) {
			BrowserEngine.getInstance().getSettings().setIndependentPasswordVerified(rsp.result);
			if (operationListeners != null) {
				for (OperationListener listener : operationListeners) {
					listener.onOperationResult(rsp.result, 0);
				}
			}
		}
	}

	@Override
	public void shutdown() {
		if (fileList != null) {
			taskQueue.release();
			transfer.callback = null;
			fileList.clearDbHelper();
		}
	}

	@Override
	public void load() {
		if (needsLogin()) {
			return;
		}
		WeiyunCacheDb db = new WeiyunCacheDb();
		db.createUploadTable();
		boolean uploading = false;
		for (UploadItem task: db.loadUploadItems()) {
			if (task.uploadState == 1) {
				uploading = true;
				break;
			}
		}
		if (uploading) {
			boolean wifi = Apn.isWifiMode();
			if (wifi) {
				handler.sendEmptyMessageDelayed(6, 60000);
			} else if (Apn.isNetworkAvailable()) {
				TipsMsg msg = new TipsMsg();
				msg.title = ResourceHelper.getStringById(R.string.yy);
				msg.content = ResourceHelper.getStringById(R.string.yx);
				msg.type = 1;
				msg.url = "qb://filesystem/collectfile?continueinterrupted";
				BrowserEngine.getInstance().getTipsController().sendTips(0, 0, 0L, msg);
			}
		}
	}

	 public void uploadFile(String localPath, int userId, int type, TaskListener listener) {
		 addTaskListener(listener);
		 transfer.requestFileList(localPath, userId, type);
	 }

	public void setSyncEnabled(boolean fast) {
		// A full type list is forced whenever categories are not yet known, even if fast is false.
		transfer.requestFileType(fast || !initialized);
	}

	public ArrayList<UploadItem> getTasks(String typeId) {
		return taskQueue.findTasksByName(typeId);
	}

	public void startNextUpload() {
		ensureInitialized();
		// The queue picks the task; nothing happens when none is pending. A stat action is
		// recorded before resuming.
		UploadItem task = taskQueue.getNextPendingTask();
		if (task != null) {
			StatCollector.getInstance().recordAction(455);
			taskQueue.resumeTask(task);
		}
	}
	
	public void cancelFirst() {
		ensureInitialized();
		UploadItem task = taskQueue.getNextPendingTask();
		if (task != null) {
			taskQueue.pauseTask(task);
		}
	}

	public void refresh() {
		ensureInitialized();
		taskQueue.clearFinishedTasks();
	}

	public void addTaskListener(TaskListener listener) {
		if (listener != null) {
			taskListeners.add(listener);
		}
	}

	/**
	 * Sent as message 4, so task listeners receive the result through onCountChanged.
	 */
	public void notifyResult(int result) {
		handler.sendMessage(handler.obtainMessage(4, result));
	}

	public void notifyProgress(int p) {
		handler.sendMessage(handler.obtainMessage(3, p));
	}
	
	public void notifyStateChanged(boolean started) {
		handler.sendMessage(handler.obtainMessage(5, started));
	}
	
	public boolean shouldWarnMobile() {
		// True unless the password state is exactly 1 and the password has also been verified.
		return (BrowserEngine.getInstance().getSettings().getIndependentPasswordState() != 1 || !BrowserEngine.getInstance().getSettings().isIndependentPasswordVerified());
	}

	@Override
	public void onRequestError(WUPRequestBase request, int code, String message) {
		switch (request.getType()) {
		case 0:
		case 1:
		case 3:
			if (code == 5) resetUpload();
			notifyResult(code);
			break;
		case 2:
			UploadItem task = null;
			// The failing upload is recovered only from a bound RequestContext of kind 2;
			// otherwise task stays null and the queue gets the error without a task.
			if (request.getBindObject() instanceof WeiyunRequester.RequestContext) {
				WeiyunRequester.RequestContext context = (WeiyunRequester.RequestContext) request.getBindObject();
				if (context.requestKind == 2) {
					task = context.uploadTask;
				}
			}
			if (code == 5) {
				resetUpload();
			} else {
				// Code 19 with a known task is passed to the queue as a rename and leaves early,
				// so no result is reported for it.
				if (code == 19 && task != null) {
					ensureInitialized();
					taskQueue.sendRenameMessage(task);
					break;
				}
				if (code == 15) {
					// The three-int obtainMessage overload puts the string id in arg1 and leaves
					// obj null, so the dialog opens with no button action.
					handler.sendMessage(handler.obtainMessage(
							2,
							R.string.zn, 0));
				}
				taskQueue.onUploadError(task, code, message);
			}
			notifyResult(code);
			break;
		case 4:
			if (code == 5) {
				resetUpload();
			} else if (operationListeners != null) {
				for (OperationListener listener : operationListeners) {
					listener.onErrorCode(code);
				}
			}
			break;
		case 5:
			if (code == 5) {
				resetUpload();
			} else if (operationListeners != null) {
				for (OperationListener listener : operationListeners) {
					listener.onOperationResult(false, code);
				}
			}
			break;
		}
	}
	
	/**
	 * Runs on the main thread via message 0. QQ accounts are logged out, loading is cleared for a
	 * later reload, and every callback gets onLogout under the same keep-or-drop rule.
	 */
	public void onAccountChanged() {
		AccountManager2 am = BrowserEngine.getInstance().getAccountManager();
		if (am.getCurrentAccount().isQQAccount()) {
			am.logout();
		}
		loading = false;
		Set<AccountCallback> oldSet = accountCallbacks;
		accountCallbacks = new HashSet<AccountCallback>();
		for (AccountCallback c: oldSet) {
			if (!c.handled) accountCallbacks.add(c);
			c.onLogout();
		}
	}

	public void resetUpload() {
		transfer.setUserId(null);
		handler.sendEmptyMessage(0);
	}

	public void removeAccountCallback(AccountCallback callback) {
		accountCallbacks.remove(callback);
	}

	public void removeTaskListener(TaskListener listener) {
		taskListeners.remove(listener);
	}

	public void removeUploadListener(UploadListener listener) {
		taskQueue.removeListenerByRef(listener);
	}
	
	/**
	 * Creates the set on first use; null listeners are not filtered out here.
	 */
	public void addOperation(OperationListener listener) {
		if (operationListeners == null) {
			operationListeners = new HashSet<OperationListener>();
		}
		operationListeners.add(listener);
	}
	
	public void removeOperationListener(OperationListener listener) {
		if (operationListeners != null) {
			operationListeners.remove(listener);
		}
	}
	
	/**
	 * The task is removed before the next one starts so it cannot be picked again. The counter is
	 * then updated with the remaining active count.
	 */
	public void finishUpload(UploadItem task) {
		ensureInitialized();
		taskQueue.removeTask(task);
		putFlag(titleKey, false);
		taskQueue.startNextTask();
		WeiyunTaskCounter.instance.updateTaskCount("weiyun_upload",
				taskQueue.countActiveTasks());
	}

	/**
	 * handled marks a one-shot callback. login sets it, and the dispatch loops drop such callbacks
	 * after their first call.
	 */
	public abstract static class AccountCallback {
		public boolean handled = false;
		public void onLogout() {}
		public void onLogin() {}
		public void onFailed() {}
	}
	
	public void cancelTaskWith(int taskId, UploadListener listener) {
		taskQueue.addListener(taskId, listener);
	}
	
	public void cancelAll() {
		// Verify kind 4 with no user name; its answer updates the password state in
		// onPasswordVerifyResult.
		transfer.verifyIndependentPassword((byte) 4, null);
	}
	
	public boolean isTaskRunning(UploadItem task) {
		return transfer.requestUpload(task);
	}
	
	public void showError(final int stringId, final Runnable action) {
		// Skips a second dialog for the same string id; the dismiss listener resets dialogCode to
		// 0 so the message can show again later.
		if (dialogCode == stringId) return;
		dialogCode = stringId;
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(ResourceHelper.getStringById(stringId));
		builder.setTitle((String) null);
		builder.setButton1(R.string.bd);
		if (action != null) {
			builder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100:
						action.run();
						break;
					}
				}
			});
		}
		CommonDialog dialog = builder.build();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialogCode = 0;
			}
		});
		dialog.show();
	}
	
	public boolean hasExtension(String name, ArrayList<String> exts) {
		// Extensions are compared case-insensitively, so "a.PDF" matches a list holding "pdf". A
		// null extension or an empty or null list yields false.
		String ext = FileUtils.getFileExt(name);
		if (ext != null && exts != null && !exts.isEmpty()) {
			for (String e: exts) {
				if (ext.equalsIgnoreCase(e)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first category whose extension list matches the path. It returns "other" when
	 * categories exist but none match, and "unknown" when no categories are cached yet.
	 */
	public String getFileType(String path) {
		
		ensureInitialized();
		List<FileTypeInfo> categories = fileList.loadCategories();
		if (categories != null && !categories.isEmpty()) {
			for (FileTypeInfo info: categories) {
				if (hasExtension(path, info.extensions)) {
					return info.typeId;
				}
			}
			return "other";
		}
		return "unknown";
	}

	public WeiyunCacheDb getFileListManager() {
		ensureInitialized();
		return fileList;
	}

	public boolean hasPendingUploads() {
		ensureInitialized();
		return taskQueue.isUploading();
	}
}
