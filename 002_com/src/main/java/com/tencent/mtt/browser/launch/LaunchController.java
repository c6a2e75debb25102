/*
 * Drives the browser's launch. A single shared instance holds one LaunchState and the current
 * LaunchStep, and a main-thread handler starts the steps passed to scheduleTask or
 * scheduleTaskDelayed. dispatchIntent records intents that arrive before any step runs. Later
 * intents go to handleDefaultBrowserIntent, the internal URL dispatcher or handleLaunchMode.
 * setModeFromIntent turns an intent's action and data into the numeric state.mode that
 * handleLaunchMode switches on, and that switch acts only while the current step's type is 2 to 4.
 * onActivityCreated stores the activity and resets startup flags; cleanUpLaunch, called directly
 * or through recoverFromAbnormal, resumes queued dialogs, releases the splash and starts deferred
 * work.
 */
package com.tencent.mtt.browser.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatStore;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.manager.DialogQueue;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.intent.IntentDispatcher;
import com.tencent.mtt.browser.setting.DefaultBrowserView;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.setting.ThemeSwitchPage;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadShare;
import com.tencent.mtt.browser.splash.SplashControl;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.urlhandler.QbUrlRouter;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;
import com.tencent.mtt.external.read.ReadPrefetchManager;

/**
 * Created lazily and shared; getState and getStartupInfo return the same LaunchState object, so a
 * change made through one is seen by every caller.
 */
public class LaunchController {
	
	/**
	 * Shared mutable launch state: setMode, setPendingIntent and dispatchIntent write it, and
	 * handleLaunchMode, shouldRestoreTask and cleanUpLaunch read it.
	 */
	LaunchState state = new LaunchState();
	
	private Activity activity;
	
	/**
	 * Null until startTask runs the first step; isTaskActive, isLaunching, isHomeTaskRunning and
	 * handleLaunchMode all depend on it and on its getType().
	 */
	private LaunchStep currentTask;
	
	private DialogQueue dialogManager = null;
	
	private static LaunchController instance = null;
	
	private static Object lock = new Object();
	
	/**
	 * Handler message codes: SHOW_LAUNCH carries a LaunchStep in obj, and the other two carry
	 * nothing and both lead to recoverFromAbnormal.
	 */
	private final static int SHOW_LAUNCH = 100000;
	
	private final static int SHOW_DIALOG = 100001;
	
	private final static int SHOW_SECURE_ALERT = 100002;
	
    private LaunchController() {
		
	}
    
    public static LaunchController getInstance() {
    	if (instance == null) {
    		synchronized (lock) {
    			// Checked again under the lock so that two threads passing the first test together
    			// still create only one instance.
    			if (instance == null) {
    				instance = new LaunchController();
    			}
    		}
    	}
    	return instance;
    }
    
    public static boolean isSpecialKeyCode(byte keyCode)
	{
    	// True if the byte is in either set; 121 appears in both.
    	return isPrimaryKeyCode(keyCode) || isSecondaryKeyCode(keyCode);
	}
    
    /*
     * 检测url是否为m.so.com，且系统默认桌面为com.qihoo360.launcher
     */
    public static boolean isLauncherHome(String url) {
    	// Any exception, including one from a null resolve result, ends in the catch and yields
    	// false.
    	try {
	    	// Only URLs starting with this fixed http host prefix go on to the home-screen check;
	    	// null or empty input gives false.
	    	if (TextUtils.isEmpty(url) || !url.startsWith("http" + "://" + "m." + "s" + "o." + "c" + "om")) {
	    		return false;
	    	}
	    	
	        Intent intent = new Intent("android.intent.action.MAIN");   
	        intent.addCategory("android.intent.category.HOME");   
	        
	        // Resolves the activity that answers a MAIN/HOME intent, i.e. the default home screen;
	        // a missing package name or the package "android" counts as no match.
	        ResolveInfo resolveInfo = BrowserEngine.getInstance().getContext().getPackageManager().resolveActivity(intent, 0);   
	        if(resolveInfo.activityInfo == null || 
	        		(TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) || 
	        		resolveInfo.activityInfo.packageName.equals("android")) {
	        	return false;
	        } else {
	        	String packageName = resolveInfo.activityInfo.packageName;
	        	// True only for one fixed launcher package; any other home app gives false.
	        	if (("com." + "qi" + "ho" + "o3" + "60." + "laun" + "cher").equals(packageName)) {
	        		return true;
	        	}
	        }
    	} catch (Throwable e){
    		
    	}
        return false;
		
    }
    
    public static boolean isPrimaryKeyCode(byte keyCode) {
		// Exact matches against six fixed byte values; 121 is shared with isSecondaryKeyCode.
		return keyCode == 9 || keyCode == 12
			|| keyCode == 38 || keyCode == 37
			|| keyCode == 121 || keyCode == 111;
	}
    
    private boolean isBrowserAction(String action) {
        // With non-empty data, these actions make setModeFromIntent choose mode 4; the app's own
        // VIEW action is not among them and gives mode 3 instead.
        return Intent.ACTION_VIEW.equals(action) ||
		       "com.android.browserirob.action.SHORTCUT".equals(action) || "com.tencent.qbx.action.SHORTCUT".equals(action) || "com.tencent.qbx5.action.SHORTCUT".equals(action) || "com.android.browserirob.action.VIEW_IN_CURRENT".equals(action)
			|| "com.android.browserirob.action.VIEW_IN_VALID_WND".equals(action) || "com.android.browserirob.action.SEARCH".equals(action) || Intent.ACTION_WEB_SEARCH.equals(action);
	}

	public static boolean isSecondaryKeyCode(byte keyCode)
	{
		return keyCode == 23 || keyCode == 17
			|| keyCode == 121 || keyCode == 122;
	}

	public static boolean isAltKeyCode(byte keyCode)
	{
		return keyCode == 18;
	}

	public static boolean isEmptyOrMainIntent(Intent intent)
	{
		// A null intent, a null action, MAIN in any letter case, or data in a deprecated scheme
		// all count as empty, and dispatchIntent then skips pending and default-browser handling.
		return (intent == null) || (intent.getAction() == null) || "android.intent.action.MAIN".equalsIgnoreCase(intent.getAction()) || UrlUtils.isDeprecatedSechema(intent.getDataString());
	}

	public static boolean hasLauncherFlags(Intent intent)
	{
		boolean flag = false;
		if (intent != null)
		{
			int i;
			
			i = DeviceUtils2.getSdkVersion() >= 14 ? 269500416 : 273678336;
			
			// The flags must equal one of two exact values, not merely contain them, so an intent
			// with any extra flag bit fails; which second value applies depends on whether the SDK
			// level is at least 14.
			if (intent.getFlags() == 269484032 || intent.getFlags() == i)
			{
				flag = true;
			}
		}
		return flag;
	}
	
	private void handleDefaultBrowserIntent(Intent intent) {
		// An intent with set_default_browser true opens function window 104 on its second view and
		// shows a toast that depends on whether this app is now the default browser; mode 14 has
		// no case in handleLaunchMode, so the later switch does nothing.
		if (intent.getBooleanExtra("set_default_browser", false)) {
			DefaultBrowserView.setDefaultRequested = false;
			Bundle params = new Bundle();
			params.putInt("ViewID", 1);
			params.putInt("showSecondView", 13);
			FunctionWindowManager.getInstance().openFunctionWindowAnimated(
					104, params, false);

			BrowserEngine.getInstance().getSettingManager().resetActivityOrientation(null, 5, 2);
			BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 64);
			this.setMode(14);
			
			if (!PackageUtils.isDefaultBrowser()) {
				ToastHelper.showBottomToast(
						R.string.a9e, 0);
			} else {
				ToastHelper.showBottomToast(
						R.string.a9d, 0);
			}
		} else {
			// Otherwise any open set-default request is ended: the overlay view is removed, the
			// bitmap recycled, and both references nulled so that a later intent does not touch
			// them again.
			if (DefaultBrowserView.setDefaultRequested) {
				DefaultBrowserView.setDefaultRequested = false;
				if (DefaultBrowserView.overlayView != null) {
					BrowserEngine.getInstance().getContentContainer()
							.removeView(DefaultBrowserView.overlayView);
					DefaultBrowserView.overlayView = null;
				}
				if (DefaultBrowserView.overlayBitmap != null) {
					DefaultBrowserView.overlayBitmap.recycle();
					DefaultBrowserView.overlayBitmap = null;
				}
				
				BrowserEngine.getInstance().getSettingManager().resetActivityOrientation(null, 5, 2);
				BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 64);
			}

			final BrowserEngine engine = BrowserEngine.getInstance();
			// A refresh intent reloads the page (engine message 7, as the address bar's refresh button),
			// does not replace currentIntent and leaves no earlier launch mode for handleLaunchMode to act on.
			if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(
					"com.android.browserirob.action.REFRESH")) {
				engine.getHandler().sendEmptyMessage(55);
				engine.reload();
				this.setMode(0);
			} else {
				// Every other intent becomes currentIntent, but the mode is recomputed only while
				// the home step (type 4) runs.
				state.currentIntent = intent;
				if (this.isHomeTaskRunning()) {
					this.setModeFromIntent(intent);
					HomeContentView contentView = BrowserEngine.getInstance().getTabManager().getTabContainer();
					if (contentView != null && contentView.hasHomePage()) {
						HomePageBase homePage = contentView.getHomePage();
						// A home page with a preferred height of 0 gets the saved account item
						// that matches the intent, if one exists; homePage is cast to
						// HomePageView, so it must be one.
						if (homePage.getPreferredHeight() == 0) {
							AccountInfo2 item = SnapshotManager.findItemByIntent(intent);
							if (item != null) {
								((HomePageView) homePage).addItem(item);
							}
						}
					}
				}
			}
		}
	}
	
	private void handleDownloadIntent(Intent intent) {
		String method = intent.getStringExtra("method");
		// Does nothing unless the intent has a non-empty method extra; the intent's data must be
		// set, because its toString is used as the URL.
		if (!StringUtils.isEmpty(method)) {
			String url = intent.getData().toString();
			// URLs that can be opened directly are opened and skip the download task.
			if (UrlUtils2.isDirectOpenUrl(url)) {
				FileOpenHelper.openLocalOrUrl(url, false);
			} else {
				byte[] postData = intent.getByteArrayExtra("postData");
				String userAgent = intent.getStringExtra("userAgent");
				String contentDisposition = intent.getStringExtra("contentDisposition");
				String mimeType = intent.getStringExtra("mimetype");
				long contentLength = intent.getLongExtra("contentLength", 0);
				String referer = intent.getStringExtra("referer");
				String prevUrl = intent.getStringExtra("urlBeforeRedirect");
				
				// The file name is guessed from the URL, content disposition and MIME type;
				// contentLength defaults to 0 when the extra is absent.
				String fileName = UrlUtils.guessFileName(url, contentDisposition,
						mimeType);
				DownloadTask task = new DownloadTask();
				task.url = url;
				task.fileName = fileName;
				task.fileSize = contentLength;
				task.referer = referer;
				task.mimeType = mimeType;
				task.fromSource = 0x4;
				task.originalUrl = url;
				task.redirectUrl = prevUrl;
				// For a POST, status gets bit 0x20000 and the body bytes become a String in the
				// platform default charset; an absent or empty body leaves postData unset.
				if (!StringUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
					task.status |= 0x20000;
					if (postData != null && postData.length > 0) {
						task.postData = new String(postData);
					}
				}
				// Queued on the same DownloadManager2 that handleLaunchMode checks for mode 1.
				BrowserEngine.getInstance().getPluginManager().addTask(task);
			}
		}
	}
	
	private DialogQueue getDialogManager() {
		if (dialogManager == null)
			dialogManager = new DialogQueue();
		return dialogManager;
	}
	
	void setMode(int mode) {
		state.mode = mode;
	}
	
	/*
	 * 保存activity并初始化启动状态
	 */
	public void onActivityCreated(Activity activity) {
		// The boot timing record starts here; MainInitState's markEnd closes it.
		StatStore.getInstance().markStart();
		this.activity = activity;
		// Both the settings and the preferences enter startup mode, and flag saving is suspended.
		BrowserEngine.getInstance().getSettings().setStartupMode(true);
		BrowserEngine.getInstance().getPreferences().setStartupMode(true);
		FlagSettings.setSuspendSave(true);
		state.isStarted = false;
		// isHomeTab follows FlagSettings flag 4.
		state.isHomeTab = FlagSettings.hasFlag(4);
		int screenWidth = DeviceUtils2.getScreenWidth();

		// Below SDK 11, needsFullscreen is false. Otherwise it becomes true, and window flag
		// 16777216 is set, when the screen is wider than 600 px with hardware acceleration
		// preferred, or whenever software rendering is not forced. If neither holds, the field
		// keeps its prior value.
		if (DeviceUtils2.getSdkVersion() < 11) {
			state.needsFullscreen = false;
		} else if ((screenWidth > 600 && BrowserEngine.getInstance().getSettings().isHardwareAccelerationPreferred())
				|| !EngineConfig.isSoftwareRenderingForced(activity)) {
			state.needsFullscreen = true;
			activity.getWindow().setFlags(
					16777216,
					16777216);
		}
		// Example: a width of 480 gives true; a width of 460 gives false.
		state.isLargeScreen = (screenWidth > 460);
		
	}
	
	public void showDialog(Dialog dialog)  {
		showDialog(dialog, -1);
	}
	
	public void showDialog(Dialog dialog, int flags) {
		// A null dialog is ignored, and flags pass to the queue unchanged (-1 from the
		// one-argument form); requestShowNext follows every enqueue, while dismissDialogs suspends
		// the queue and cleanUpLaunch resumes it.
		if (dialog != null) {
			DialogQueue manager = getDialogManager();
			manager.enqueue(dialog, flags);
			manager.requestShowNext();
		}
	}
	
	public void setPendingIntent(Intent intent) {
		state.pendingIntent = intent;
		// isFromOuter becomes true when the data is a local qb URL, and in that case
		// shouldRestoreTask returns false.
		state.isFromOuter = QbUrlRouter.isLocalQbUrl(intent.getDataString());
	}
	
	public void dispatchIntent(Intent intent, boolean clearExisting) {
		if (intent != null) {
			boolean launcher = hasLauncherFlags(intent);
			// Before any step runs, intents are only recorded: a launcher-flagged intent marks
			// isCleared, and any other non-empty intent becomes pendingIntent; both set launchType
			// to 0.
			if (!isTaskActive()){
				if (launcher) {
					state.launchType = 0;
					state.isCleared = true;
				} else if (!isEmptyOrMainIntent(intent)) {
					state.launchType = 0;
					state.isCleared = false;
					state.pendingIntent = intent;
				}
			} else if (launcher && BrowserEngine.getInstance().getTabManager().getCurrentWindow() != null) {
				return;
			} else {
				if(!isEmptyOrMainIntent(intent)){
					this.handleDefaultBrowserIntent(intent);
				}
			}
			// Local qb URLs go straight to the internal dispatcher and skip mode handling, and
			// currentIntent is cleared.
			if (QbUrlRouter.isLocalQbUrl(intent.getDataString())) {
				IntentDispatcher.getInstance().dispatch(intent, IntentDispatcher.SOURCE_INTERNAL, clearExisting);
				state.currentIntent = null;
				return;
			}
			// If a snapshot item matches, mode handling waits 300 ms on the engine handler;
			// otherwise it runs now. In both cases handleLaunchMode does nothing unless the
			// current step's type is 2 to 4.
			if (SnapshotManager.hasItemForIntent(intent)) {
				BrowserEngine.getInstance().getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						handleLaunchMode(intent);
					}
					
				}, 300);
			} else {
				handleLaunchMode(intent);
			}
		}
	}
	
	public void scheduleTask(LaunchStep task) {
		scheduleTaskDelayed(task, 0);
	}
	
	public void scheduleTaskDelayed(LaunchStep task, int delayMillis) {
		if (task != null) {
			// Any SHOW_LAUNCH message still waiting is removed first, so only the latest scheduled
			// step starts; even a delay of 0 goes through the main-thread queue and runs after the
			// current message.
			handler.removeMessages(SHOW_LAUNCH);
			Message message = handler.obtainMessage();
			message.what = SHOW_LAUNCH;
			message.obj = task;
			handler.sendMessageDelayed(message, delayMillis);
		}
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public void initIfNeeded(Activity activity) {
		// Shutdown is performed only when ShutManager's exit type is below 1; the activity
		// argument is not read.
		if (ShutManager.getExitType() < 1) {
            ShutManager.performShutdown();
        }
	}
    
	public void setModeFromIntent(Intent intent) {
		if (intent == null) {
			this.setMode(0);
		} else {
			String dataString = intent.getDataString();
			String action = intent.getAction();
			// For the two search actions, the text comes from an extra ("quary" for the app's own
			// action, "query" for the platform one) instead of the data URI.
			if ("com.android.browserirob.action.SEARCH".equals(action)) {
				dataString = intent.getStringExtra("quary");
			} else if (Intent.ACTION_WEB_SEARCH.equals(action)) {
				dataString = intent.getStringExtra("query");
			}
			if ("com.android.browserirob.action.SHOWVIDEODOWNLOAD".equals(action)) {
				// Bit 0x100000 (1048576) decides the mode: absent gives 2, present gives 0.
				// Example: flags 0x10100000 mask to 1048576, so the mode is 0.
				if ((intent.getFlags() & 0x100000) != 1048576) {
					this.setMode(2);
				} else {
					this.setMode(0);
				}
			} else if ("com.android.browserirob.action.SHOWDOWNLOAD".equals(action)) {
				// Same test as above: without bit 0x100000 the mode is 1, with it the mode is 0.
				if ((intent.getFlags() & 0x100000) != 1048576) {
					this.setMode(1);
				} else {
					this.setMode(0);
				}
			} else if ("com.android.browserirob.action.UPDATE".equals(action)) {
				this.setMode(5);
			} else if ("com.android.browserirob.action.SHOWFILEDIR".equals(action)) {
				this.setMode(16);
			} else if ("com.android.browserirob.action.SHARE".equals(action)) {
				this.setMode(11);
			} else if ("com.android.browserirob.action.FASTSPREAD".equals(action)) {
				this.setMode(17);
			} else if ("device_logout".equals(action)) {
				this.setMode(13);
			} else if ("com.android.browserirob.action.SHOW_WEIYUN_FILE".equals(action)) {
				this.setMode(15);
			} else {
				// The remaining actions need non-empty text. For example, ACTION_VIEW with data
				// gives 4, the app's VIEW action gives 3, and any other action or empty text gives
				// 0.
				if (!TextUtils.isEmpty(dataString)) {
					if (this.isBrowserAction(action)) {
						this.setMode(4);
					} else if ("com.android.browserirob.action.VIEW".equals(action)) {
						this.setMode(3);
					} else {
						this.setMode(0);
					}
				} else {
					this.setMode(0);
				}
			}
		}
	}
	
	void startTask(LaunchStep task) {
		// currentTask is set before execute, so code that execute reaches already sees the new
		// step.
		this.currentTask = task;
		task.execute();
	}
	
	public boolean isSimpleMode(int mode) {
		// Modes 0, 1, 2 and 15 get a current tab from ensureCurrentTab before handleLaunchMode's
		// switch.
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 15:
			return true;
		default:
			return false;
		}
	}
	
	public LaunchStep getCurrentTask() {
		return this.currentTask;
	}
	
	public void handleLaunchMode(Intent launchIntent) {
		if (this.currentTask != null) {
			int type = this.currentTask.getType();
			// Only steps of type 2, 3 or 4 handle the mode; with no step, or a step of any other
			// type, the intent is ignored.
			if (type > 1 && type < 5) {
				BrowserEngine engine = BrowserEngine.getInstance();
				if (isSimpleMode(state.mode)) {
					engine.ensureCurrentTab();
				}
				switch (state.mode) {
				case 0:
					if (launchIntent != null && "android.intent.action.SEND".equalsIgnoreCase(launchIntent.getAction())) {
						CollectHelper.getInstance().onShareIntent(launchIntent);
					}
					// The record type is 4 when dispatchIntent saw launcher flags (isCleared) and
					// 1 otherwise.
					if (state.isCleared)
						StatStore.getInstance().setRecordType(4);
					else
						StatStore.getInstance().setRecordType(1);

					engine.getWupContext().setActionType((byte) 0);
					break;
				case 1:
					DownloadManager2 manager = BrowserEngine.getInstance().getPluginManager();
					// An initialized manager either takes the download described by the method
					// extra or, with no method, closes function activities and opens window 102.
					// An uninitialized manager is initialized first and then given the intent,
					// which has an effect only if method is set.
					if (manager.isInitialized()) {
						if (!StringUtils.isEmpty(launchIntent.getStringExtra("method")))
							this.handleDownloadIntent(launchIntent);
						else {
							FunctionWindowManager.getInstance().closeAllFunctionActivities();
							FunctionWindowManager.getInstance().startFunctionWindow(102);
						}
					} else {
						manager.init();
						this.handleDownloadIntent(launchIntent);
					}
					break;
				case 2:
					// The video page opens only if the manager is already initialized; nothing
					// here initializes it.
					if (BrowserEngine.getInstance().getPluginManager().isInitialized())
						engine.openVideoPage();
					break;
				case 3:
					IntentDispatcher.getInstance().dispatch(launchIntent, IntentDispatcher.SOURCE_EXTERNAL, true);
					StatStore.getInstance().setRecordType(3);
					break;
				case 4:
					if (launchIntent != null) {
						String dataString = launchIntent.getDataString();
                        if(isLauncherHome(dataString)) {
                            launchIntent.setData(Uri.parse("qb://home"));
                            this.setMode(0);
                        }
                        if (launchIntent.getBooleanExtra("self_request", false)) {
                            this.setMode(0);
                        }
						IntentDispatcher.getInstance().dispatch(launchIntent, 0, true);
						AddressBarController.getInstance().resetState();
						BrowserEngine.getInstance().getKeyEventHelper().unregisterLast();
						StatStore.getInstance().setRecordType(2);
					}

					break;
				case 11: {
					engine.sendIntentMessage(launchIntent);
					break;
				}
				case 13: {
					FastSpreadManager.getInstance().dismissView(-1);
					break;
				}
				case 15: {
					FilePageParam param = FilePageParamFactory.createHistoryPageParam(true);
					Bundle bundle = FileBrowserWindow.createParamBundle(param, true);
					FunctionWindowManager.getInstance().openFunctionWindow(
							105, bundle);
					break;
				}
				case 16: {
					// The intent's data string is the path to show; the param is flagged
					// fromExternal and the bundle gets filefromwhere 13.
					FilePageParam param = FilePageParamFactory.createPathPageParam(launchIntent
							.getDataString(), true);
					param.fromExternal = true;
					Bundle bundle = FileBrowserWindow.createParamBundle(param, true);
					bundle.putInt("filefromwhere", 13);
					FunctionWindowManager.getInstance().openFunctionWindow(
							105, bundle);
					break;
				}
				case 17: {
					FastSpreadShare.handleShareIntent(launchIntent);
					break;
				}
				}
			}
		}
	}
	
	/**
	 * True until the launch reaches its main step (type 4) and the splash is gone.
	 */
	public boolean isLaunching() {
		// Example: a type-4 step while the splash is still showing gives true.
		return currentTask == null || currentTask.getType() < 4 || isSplashShowing();
	}

	/** Callers ask the same under these names. */
	public boolean isBusy() {
		return isLaunching();
	}

	public boolean isLaunchFinished() {
		return !isLaunching();
	}

	/** A launch step has started, so the main window and its page exist or are being made. */
	public boolean hasPage() {
		return isTaskActive();
	}

	public LaunchState getStartupInfo() {
		return state;
	}

	/** The type of the current launch step, 0 before the first. */
	public int getPageState() {
		return currentTask != null ? currentTask.getType() : 0;
	}

	/** The browser's main window is up (a launch step has started), so data is cleared through its live objects. */
	public boolean isNewUI() {
		return hasPage();
	}

	/** Sending files to the user's other devices; a switch of this build (EngineConfig.SWITCHES), on unless turned off. */
	public boolean isFastSpreadEnabled() {
		return EngineConfig.isSwitchOn(BrowserEngine.getInstance().getContext(), "fast_spread_enabled", true);
	}

	public LaunchConfig getConfig() {
		return new LaunchConfig();
	}

	public SnapshotConfig getSnapshotConfig() {
		return new SnapshotConfig();
	}

	/** The card-style window list keeps a picture of every window, more than a low-memory device holds. */
	public static class LaunchConfig {
		public final boolean supportsCardMode = !DeviceUtils2.isLowMemoryDevice();
	}

	/**
	 * The home page is saved as a picture on exit only where the next launch shows it: with no splash due
	 * (needSplash 0, large screens), as SplashLaunchState.applySnapshot asks.
	 */
	public static class SnapshotConfig {
		public final boolean enabled = BrowserEngine.getInstance().getSettings().getNeedSplash() == 0;
	}

	/**
	 * After startTask has run once, nothing in this class sets currentTask back to null.
	 */
	public boolean isTaskActive() {
		return currentTask != null;
	}
	
	public boolean isHomeTaskRunning() {
		return currentTask != null && currentTask.getType() == 4;
	}
	
	public boolean isSplashShowing() {
		SplashControl splash = this.state.splash;
		// A missing splash object counts as not showing.
		return splash != null ? splash.mIsSplashShowing : false;
	}
	
	public LaunchState getState() {
		return state;
	}
	
	public void startDefaultTask() {
		// Starts the splash step only if no step has run yet.
		if (currentTask == null && !isTaskActive()) {
			startTask(new SplashLaunchState(this));
		}
	}
	
    public void recoverFromAbnormal() {
    	AbnormalRecoveryManager AbnormalRecoveryManager = com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager.getInstance();
        // The downloads of a run that did not exit cleanly are loaded again (running ones come back
        // paused), unless a page recovery is running.
        if(!AbnormalRecoveryManager.isRecovering() && !AbnormalRecoveryManager.isCleanExit()) {
            BrowserEngine.getInstance().getDownloadManager().init();
        }
        
        // Only non-tablet devices get their orientation reset with arguments 3 and 2.
        if (!DeviceUtils2.isTablet()) {
			BrowserEngine.getInstance().getSettingManager().resetActivityOrientation(activity, 3, 2);
        }
        cleanUpLaunch();
    }
    
    public void cleanUpLaunch() {

		// Dialogs queued while the queue was suspended may show again.
		getDialogManager().resume();
		updateSystemUi();

		SplashControl splashControl = state.splash;
		// The splash view is released from the content container and the reference dropped, so
		// isSplashShowing returns false from then on.
		if (splashControl != null)
			splashControl.releaseView(BrowserEngine.getInstance().getContentContainer());
		state.splash = null;
		if (state.needsRecovery)
			AbnormalRecoveryManager.getInstance().checkRestoreTab();
		// The deferred work runs only for a started launch with a non-zero launchType whose intent
		// was not a local qb URL; the network and home-page work also needs the current step to be
		// a MainInitState.
		if (shouldRestoreTask()) {
			ThemeSwitchPage.applyPendingTheme();

			LaunchStep task = getCurrentTask();
			if (task != null && (task instanceof MainInitState)) {
				// The reader page is preloaded once in a hidden web view while the setting asks for it.
				new ReadPrefetchManager().execute();
				MainInitState mainTask = (MainInitState) task;
				RoutineDaemon2.getInstance().post(mainTask.createFullListeners());
				WupSender.sendPending();
				BrowserEngine.getInstance().getWupFactory().startPendingRequests();
				BrowserEngine.getInstance().getHomepageManager().load();
			}
		}
    }
    
    public void resetMode() {
    	this.state.mode = 0;
    }
    
    public int getMode() {
    	return this.state.mode;
    }
    
    public boolean shouldRestoreTask() {
		return state.isStarted && state.launchType != 0 && !state.isFromOuter;
	}
    
	public void updateSystemUi() {
		if (FunctionWindowManager.getInstance().getMainActivity() != null) {
			Window window = FunctionWindowManager.getInstance().getMainActivity().getWindow();
			// Window flag 64 is always cleared, and flag 16 follows the full-screen preference;
			// without a main activity, only refreshOrientations runs.
			BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(window, 64);
			RotateScreenManager2.getInstance().resetActivityOrientation(null, 3, 2);
			if (BrowserEngine.getInstance().getPreferences().isFullScreenEnabled())
				BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(window, 16);
			else
				BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(window, 16);
		}
		BrowserEngine.getInstance().getSettingManager().refreshOrientations();
	}
    
    public void dismissDialogs() {
    	getDialogManager().suspend();
    }
    
    public static class LaunchState {
        
        /**
         * Starts at 9, which is neither a simple mode nor a case in handleLaunchMode, so mode
         * handling does nothing until setMode or setModeFromIntent changes it.
         */
        public int mode = 9;
        
        public boolean isFromOuter = false;
        
        public Intent currentIntent;
        
        /**
         * This class only ever sets it to 0, while shouldRestoreTask needs a non-zero value.
         */
        public byte launchType = 0;
        
        public boolean isCleared = false;
        
        public boolean needsRecovery = false;
        
        public boolean isPendingHome = false;
        
        public Intent pendingIntent;
        
        public boolean isReady;
        
        public boolean isHomeTab;

        /** Set when the splash may go before its minimum show time. */
        public boolean removeImmediately = false;

        /** Set when the stored server splash pictures are to be dropped before the splash shows. */
        public boolean needClearSplash = false;
        
        public boolean isLargeScreen = false;
        
        public boolean needsFullscreen = false;
        
        public boolean isStarted = false;
        
        public AccountInfo2 accountData = null;
        
        public Bitmap snapshot = null;
        
        public SplashControl splash;
    }
    
    /**
     * Bound to the main looper, so scheduled steps and recovery run on the UI thread whatever
     * thread schedules them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
    	
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SHOW_LAUNCH: {
    			Object message = msg.obj;
    			// Messages whose obj is not a LaunchStep are ignored.
    			if (message != null && message instanceof LaunchStep) {
    				startTask((LaunchStep) message);
    			}
    			break;
    		}
    		case SHOW_DIALOG:
    		// Both dialog codes lead to the same recovery and cleanup path.
    		case SHOW_SECURE_ALERT: {
    			recoverFromAbnormal();
    			break;
    		}
    		}
    	};
    	
    };
}
