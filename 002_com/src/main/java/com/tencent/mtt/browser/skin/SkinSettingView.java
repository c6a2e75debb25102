/*
 * Builds the skin settings page: a centered grid of skin items sized from the screen width, plus
 * the download, apply and delete actions started from it. The constructor registers this view with
 * the skin manager and the orientation manager, and onDetachedFromWindow removes both listeners
 * and quits the background thread. onCreate must run before any scheduling call, because it starts
 * the HandlerThread whose looper backs messageHandler. Downloads, apply notifications and
 * deletions are posted there with short delays and run off the main thread. Back presses and the
 * menu's right button go through the PageStack.
 */
package com.tencent.mtt.browser.skin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinItem;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.resource.ValueSink;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableGridView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.io.File;
import java.io.IOException;

public class SkinSettingView extends QBFrameLayout implements
		ValueSink, 
		RotateScreenManager2.OrientationListener, 
		SettingsPageLifecycle {
	/**
	 * Page stack used to resume the top page, replace the current page with the menu, and perform
	 * deferred back presses.
	 */
	PageStack functionWindow;
	
	DownloadManager2 downloadManager;
	SkinManager skinManager;
	PublicSettings skinSettings;

	RotateScreenManager2 settingsManager;
	
	/**
	 * Name of the last skin a download was started for.
	 */
	String skinId;
	
	/**
	 * Created once in onCreate; its looper runs messageHandler until stopHandlerThread quits it.
	 */
	HandlerThread handlerThread;
	SkinMessageHandler messageHandler;
	
	long lastTimestamp = 0;
	
	public SkinItem currentSkinItem;
	public String skinTitle = "";
	public String skinSubtitle = "";
	public String skinPreviewUrl = "";

	/**
	 * Dimensions as seen in portrait: when the engine reports landscape, the constructor swaps its
	 * width and height.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Copied from the matching skin item in removeGroup and parsed there for a cardext entry.
	 */
	public String extraInfo = null;

	/**
	 * Set from the bundle's rotateflag; when true, a back press in landscape first requests an
	 * orientation change.
	 */
	private boolean rotateEnabled = false;

	/**
	 * Main-thread handler; message 65543, posted by onBackPressed 700 ms after the orientation
	 * request, performs the actual back press.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 65543: {
					functionWindow.handleBackPressed();
				} break;

				default:
					break;
			}
		}
	};

	public SkinSettingView(Context context, Bundle bundle, PageStack window) {
		super(context);

		if (bundle != null && bundle.containsKey("rotateflag")) {
			rotateEnabled = bundle.getBoolean("rotateflag");
		}

		SkinItem customSkin = new SkinItem();
		customSkin.name = "wallpaper_custom";

		// 判断屏幕方向、计算屏幕宽度
		if(BrowserEngine.getInstance().isLandscape()) {
			screenWidth = BrowserEngine.getInstance().getScreenHeight();
			screenHeight = BrowserEngine.getInstance().getScreenWidth();
		} else {
			screenWidth = BrowserEngine.getInstance().getScreenWidth();
			screenHeight = BrowserEngine.getInstance().getScreenHeight();
		}

		// 检测是否为平板设备 对平板做特殊处理
		if (DeviceUtils2.isTablet()) {
			// On tablets the width becomes 35% of the height, e.g. a height of 2000 gives 700,
			// which then drives the cell size in setupRecycler.
			screenWidth = (int) (screenHeight * 0.35f);
		}

		functionWindow = window;
		
		downloadManager = BrowserEngine.getInstance().getPluginManager();
		skinManager = BrowserEngine.getInstance().getLoader();
		// Both listener registrations are undone in onDetachedFromWindow.
		skinManager.addListener(this);

		skinSettings = BrowserEngine.getInstance().getSettings();
		settingsManager = BrowserEngine.getInstance().getSettingManager();
		settingsManager.addListener(this);
	}

	private SkinThemeAdapter recyclerAdapter;
	private EditableGridView recyclerView;
	private void setupRecycler() {

		// Sizes scale from a 720-pixel reference, multiplying before dividing to keep integer
		// precision: screenWidth 1080 gives width 522 and margin 18, so the two-column grid is
		// 1044 wide.
		int width = 348 * screenWidth / 720;
		int margin = 12 * screenWidth / 720;
		recyclerView = new EditableGridView(getContext(), true, false, 2);
		recyclerAdapter = new SkinThemeAdapter(recyclerView);
		recyclerAdapter.listener = this;
		recyclerView.setAdapter(recyclerAdapter);
		recyclerView.setFastScrollerEnabled(false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2, FrameLayout.LayoutParams.MATCH_PARENT);
		// Three columns only in landscape when three cells fit in screenHeight, the longer side
		// here; e.g. 522 * 3 = 1566 < 1920 qualifies.
		if (BrowserEngine.getInstance().isLandscape() && width * 3 < screenHeight) {
			params.width = width * 3;
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		}
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = margin;

		addView(recyclerView, params);
	}

	/**
	 * Quitting the looper drops any pending delayed download, apply or delete messages; a
	 * RuntimeException from quit is swallowed, and nothing happens if the thread was never started
	 * or has ended.
	 */
	public void stopHandlerThread() {
		if( handlerThread != null && handlerThread.isAlive() ) {
			if( handlerThread.getLooper() != null ) {
				try {
					handlerThread.getLooper().quit();
				} catch (RuntimeException e) {
				}
			}
		}
	}

	@Override
	public void putEntry(int groupIndex, String data) {
	}

	/**
	 * Recomputes the layout from setupRecycler, but also resets to two columns when the
	 * three-column condition fails, so rotating back restores the two-column grid; does nothing
	 * before onCreate builds the grid.
	 */
	@Override
	public void onOrientationChanged(Activity activity, int orientation) {

		if (recyclerView != null) {
			int width = 348 * screenWidth / 720;
			int margin = 12 * screenWidth / 720;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.topMargin = margin;

			if (BrowserEngine.getInstance().isLandscape() && width * 3 < screenHeight) {
				params.width = width * 3;
				recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
			} else {
				params.width = width * 2;
				recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
			}

			recyclerView.setLayoutParams(params);
		}
	}
	
	/**
	 * Only items with status 4 or 5 are queued; the download runs 300 ms later on the handler
	 * thread, so onCreate must have created messageHandler.
	 */
	public void scheduleSkinLoad(SkinItem item) {
		if (item.status == 4 || item.status == 5) {
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(65538,  item), 300);
		}
	}
	
	@Override
	public void putGroup(String data) {
	}

	/**
	 * Replaces the current page with a title bar whose right button resumes the top page and, if
	 * the grid exists, calls findDraggedPosition; H103 is reported through reportBehaviorOnce.
	 */
	public void showMenu(){
		WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();

		style.leftAlpha = 0x69;
		style.customTitle = ResourceHelper.getStringById(R.string.j2);
		style.subtitle = ResourceHelper.getStringById(R.string.bk);
		style.titleAlpha = 0x6b;

		class RightClickListener implements View.OnClickListener{

			public void onClick(View v) {
				if(functionWindow != null)
				{
					functionWindow.resumeTopPage();
				}
				if (recyclerView != null){
					recyclerView.findDraggedPosition();
				}
			}
		}

		style.rightClickListener= new RightClickListener();

		if(functionWindow != null)
		{
			functionWindow.replaceCurrentPage(style);
		}
		StatManager3.getInstance().reportBehaviorOnce("H103");
	}

	@Override
	public void replaceEntry(int groupIndex, String data) {
	}

	void downloadSkin(SkinItem item) {
		
		if (item != null) {
			String url = item.url;
			
			// Without a network connection a toast is shown and no state is recorded or task
			// created.
			if (!Apn.isNetworkConnected()){
				ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.a01), 0);
				return;
			}
			
			if (!TextUtils.isEmpty(url)){
				// The item is recorded as selected and marked pending before any task is created;
				// an empty URL leaves all of this unchanged.
				skinManager.selectedName = item.name;
				skinId = item.name;

				if (item != null) {
					item.pending = true;
				}

				// An existing task found for this URL is re-added to the download manager before a
				// new task is built.
				DownloadTask2 renew = downloadManager.loadTaskByFileName(url);
				if( renew != null )
					downloadManager.addTask(renew.getTask(), true);
				
				DownloadTask task = new DownloadTask();
				task.url = url;
				// The target file name comes from the skin manager, the skins directory path goes
				// into contentType, and splitting and resuming are turned off.
				task.redirectUrl = skinManager.getSkinFileName(item);
				task.fileSize = item.size;
				task.contentType = BrowserFileHelper.getSkinsDir().getPath();
				task.canSplit = false;
				task.canResume = false;
				task.wifiOnly = false;
				task.status |= 0x20;
				DownloadTask2 task2 = downloadManager.createDownloadTask(task);
				// createDownloadTask may return null, in which case the item name is not attached.
				if(task2 != null) {
					task2.setFileName(item.name);
				}
			}
		}		
	}

	@Override
	public void removeGroup(String data) {
		// Treats data as a skin name; each matching item becomes current and supplies extraInfo,
		// so if several match the last one wins.
		for (SkinItem item : skinManager.getSkinItems()) {
			if (item != null && item.name.equals(data)) {

				this.extraInfo = item.extraInfo;
				setCurrentSkin(item);
			}
		}

		if (recyclerView != null) {
			// Grid holders get event 69633 whether or not any item matched.
			recyclerView.notifyHoldersOfEvent(69633);
		}


		// For example cardext&2&x splits into type 2 and URL x for the homepage manager; any other
		// part count is ignored, including URLs that contain &, and a non-numeric type is
		// swallowed.
		if (!TextUtils.isEmpty(extraInfo) && extraInfo.contains("cardext&")) {
			String[] info = extraInfo.split("&");
			if (info.length == 3) {
				try { // 格式为：cardext&类型&url
					int type = Integer.valueOf(info[1]);
					String url = info[2];
					BrowserEngine.getInstance().getHomepageManager().handleCardExt(type, url);
				} catch (NumberFormatException e) {
				}
			}
		}
	}
	
	public void closeWindow() {
		if(functionWindow != null) {
			functionWindow.resumeTopPage();
		}
	}

	@Override
	public void addEntry(int groupIndex, String data) {
		putEntry(groupIndex, data);
	}

	/**
	 * Deletion runs 100 ms later on the handler thread, while H104 is reported immediately
	 * regardless of the outcome.
	 */
	public void scheduleFileDelete(SkinItem item){
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(65542, item), 100);

		StatManager3.getInstance().reportBehaviorOnce("H104");
	}
	
	void deleteSkinFile(SkinItem item){
		
		// The file named after the item in the skins directory is removed on a new thread only
		// after the skin manager reports the skin deleted; IO failures are ignored.
		if (item != null && skinManager.deleteSkin(item.id, item.type, item.name)) {
			final String fileName = BrowserFileHelper.getSkinsDir().getAbsolutePath() + "/" +  item.name;
			
			new Thread(){
				
				@Override
				public void run() {
					
					try {
						File skinFile = new File(fileName);
						
						if (skinFile != null && skinFile.exists()) {
							FileUtils.delete(skinFile);
						}
					} catch (IOException e){
					}
				}	
			}.start();			
		}
	}

	@Override
	public void storeEntry(int groupIndex, String data) {
	}

	public void selectSkin(SkinItem item) {
		
		if (item != null) {
			// Applies the item locally at once, then replaces any pending apply notification with
			// one 300 ms later, so rapid taps notify the skin manager only for the last selection.
			setCurrentSkin(item);
			messageHandler.removeMessages(65539);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(65539, item.name),300);
		}
	}

	@Override
	public void recordEntry(int groupIndex, String data) {
	}
	
	public void setCurrentSkin(SkinItem item) {
		
		if (item != null) {

			currentSkinItem = item;

			// Holders get event 69633 only when status is neither 4 nor 5; the skin name is saved
			// to settings in every case.
			if (currentSkinItem.status != 4 &&
					currentSkinItem.status != 5) {
				if (recyclerView != null) {
					recyclerView.notifyHoldersOfEvent(69633);
				}
			}

			skinSettings.setSkinName(currentSkinItem.name);
		}
	}
	

	@Override
	public void updateEntry(int groupIndex, String data) {
	}
	
	@Override
	public void onPageShown() {
	}

	@Override
	public void onCreate() {
		
		// The null check makes repeated calls do nothing; HandlerThread.getLooper waits until the
		// started thread has a looper, so messageHandler is bound to it before the grid is built.
		if( handlerThread == null ) {
			handlerThread = new HandlerThread("SkinSettingView_HandlerThread");
			handlerThread.start();
			messageHandler = new SkinMessageHandler(handlerThread.getLooper());
			setupRecycler();
			requestLayout();
			invalidate();
		}
	}

	@Override
	public boolean onBackPressed() {

		// Always resumes the top page first, then returns true when the press is consumed: with
		// the grid in mode 1 its drag position is resolved; with rotation enabled in landscape an
		// orientation change is requested and uiHandler does the back press 700 ms later;
		// otherwise false lets the caller handle back.
		boolean result = true;

		if(functionWindow != null)
		{
			functionWindow.resumeTopPage();
		}

		if (recyclerView != null && recyclerView.mode == 1) {
			recyclerView.findDraggedPosition();

		} else if (this.rotateEnabled && BrowserEngine.getInstance().isLandscape()) {
			BrowserEngine.getInstance().getSettingManager().setActivityOrientation(null, 3, 1);
			uiHandler.sendEmptyMessageDelayed(65543, 700);

		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void onPageHidden() {
	}

	@Override
	protected void onDetachedFromWindow() {
		// Tears down in order: quits the background thread, unregisters both listeners and sends
		// event 69634 to grid holders before the superclass detaches.
		stopHandlerThread();
		skinManager.removeListener(this);
		settingsManager.removeListener(this);
		if (recyclerView != null) {
			recyclerView.notifyHoldersOfEvent(69634);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
	}

	/**
	 * Runs on handlerThread: messages 65538, 65539 and 65542 start a download, notify the skin
	 * manager of an applied skin name, or delete a skin file, and each is ignored when its payload
	 * is null or of the wrong type.
	 */
	class SkinMessageHandler extends Handler {

		public SkinMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Object data = msg.obj;
			switch (msg.what) {
			case 65538:
				if (data != null && (data instanceof SkinItem) ) {
					downloadSkin((SkinItem)data);
				}
			break;
			case 65539:
				if (data != null && (data instanceof String) ) {
					skinManager.notifySkinApplied((String)data);
				}
			break;
			case 65542:
				if (data != null && (data instanceof SkinItem) ) {
					deleteSkinFile((SkinItem) data);
				}
			break;

			default:
				break;
			}
		}
	}
}
