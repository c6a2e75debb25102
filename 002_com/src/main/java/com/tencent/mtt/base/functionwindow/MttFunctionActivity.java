/*
 * Hosts function windows such as downloads, bookmarks, history, settings, files and the reader
 * inside one activity, chosen by the integer "WindowID" in the launching intent. onCreate first
 * checks whether the activity should stay. It then applies window and orientation settings, and
 * init builds a FunctionWindow or PadFunctionWindow, a PageStack and the first WindowListener
 * through getBusiness and createWindow. Windows and their ids live in two parallel lists:
 * startNewFunctionInWindow pushes onto both and removeLastWindow pops from both. mCurrentWindow
 * receives the activity's lifecycle, key and configuration callbacks. Once isRecreate is set,
 * onCreate, onResume, onPause, onRestart and onStop skip their work.
 */
package com.tencent.mtt.base.functionwindow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.browserirob.R;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.bookmark.ui.BookmarkController;
import com.tencent.mtt.browser.download.ui.BtChooserController;
import com.tencent.mtt.browser.download.ui.DownloadWindow;
import com.tencent.mtt.browser.download.ui.TaskDetailsController;
import com.tencent.mtt.browser.episodelist.EpisodeDownloadWindow;
import com.tencent.mtt.browser.account.AccountAuthWindow;
import com.tencent.mtt.browser.account.AccountWindow;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileDetailPage;
import com.tencent.mtt.browser.file.FileRenameWindow;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.history2.HistoryWindowController;
import com.tencent.mtt.browser.homepage.nav.NaviCardPoolWindowHelper;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.setting.SettingPageHost;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.radar.VideoHomeController;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.external.novel.ui.ChapterSelectWindow;
import com.tencent.mtt.external.reader.ReaderFunctionWindow;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;

import java.util.ArrayList;
import java.util.List;

public class MttFunctionActivity extends QbActivityBase {
	private static final String TAG = "MttFunctionActivity";
	public Integer mWindowType;
	public int mWndWidth = 0;
	public int mWndHeight = 0;
	/**
	 * Holds the Configuration orientation recorded by rotateScreen; onConfigurationChanged
	 * compares against it to detect a rotation.
	 */
	protected int mOrientation; // 方向值屏幕转动标志值
	protected boolean mIsPortrait; // 是否竖屏，竖屏为true,横屏为false
	public boolean mThirdCallMode = false;
	public static final String KEY_START_MODE = "start_mode";
	public static final String KEY_RELY_MAIN = "rely_main";
	public static final int VALUE_THIRD_CALL_MODE = 1;

	/**
	 * The window receiving lifecycle and key callbacks, normally the last entry of mWindows.
	 */
	private WindowListener mCurrentWindow;
	/**
	 * Kept index-aligned with mWindowTypes: every add, pop and removal touches both lists.
	 */
	List<WindowListener> mWindows = new ArrayList<WindowListener>();

	List<Integer> mWindowTypes = new ArrayList<Integer>();

	private FunctionWindow mController;

	/**
	 * Last seen hardKeyboardHidden value; onConfigurationChanged acts only when the new value
	 * differs from it.
	 */
	private int mHardKeyBord;

	/**
	 * Set by onRecreate when the activity finishes itself during creation, so later callbacks
	 * leave the half-built activity alone.
	 */
	boolean isRecreate = false;
	/**
	 * Set on a back key down in this activity, so onKeyUp only acts on a back press whose down
	 * event arrived here.
	 */
	boolean mBackClickFlag = false;
	/**
	 * True only between onCreate and the first onResume, so that first resume skips a second
	 * layout pass.
	 */
	boolean isCreate = false;
	// 是否依赖主进程启动
	private boolean isRelyOnBrowserBooting = true;

	public static final int ORIENTATION_PORTRAIT = 0; // 垂直方向
	public static final int ORIENTATION_LANDSCAPE = 1; // 水平方向
	public static final int ORIENTATION_NORMAL = 2; // 正常

	public static final String KEY_SHOWSTATUS = "showstatus"; // 是否显示状态栏

	public static final String KEY_ORIENTATION = "orientation"; // 方向值屏幕转动标志值key

	public static final String KEY_NEED_ROTATE_SCREEN = "screenmode";

	/**
	 * Builds the window for an id and always appends it and the id to the two lists, even when the
	 * result is null. An unknown id, or 120 without a video manager, stores null, which keeps the
	 * lists the same length.
	 */
	private WindowListener createWindow(int windowId, PageStack page) {
		WindowListener object = null;

		switch (windowId) {

		case 102: {
			object = new DownloadWindow(BrowserEngine.getInstance().getDownloadManager(), (byte) 0, this, page);
			break;
		}
		case 121: {
			object = new DownloadWindow(BrowserEngine.getInstance().getDownloadManager(), (byte) 1, this, page);
			break;
		}
		case 101: {
			object = new BookmarkController(this, page);
			break;
		}
		case 103: {
			object = new HistoryWindowController(this, page);
			break;
		}
		case 104: {
			object = new SettingPageHost(this, page, mThirdCallMode);
			BeaconManager.getInstance().initHeatMap(this, "MttMainSetting");
			break;
		}
		case 105: {
			object = new FileBrowserWindow(this, page);
			break;
		}
		case 106: {
			object = new AccountWindow(this, page);
			break;
		}
		case 110: {
			object = new ReaderFunctionWindow(this, page);
			break;
		}
		case 115: {
			object = new ImageViewerWindow(this, page);
			break;
		}
		case 123: {
			object = new FileDetailPage(this, page);
			break;
		}
		case 124: {
			object = new FileRenameWindow(this, page);
			break;
		}
		case 120: {
			if (VideoPlayerManager.getInstance().getQbVideoManager() != null)
				object = new EpisodeDownloadWindow(this, page, getIntent().getExtras());
			break;
		}
		case 122: {
			object = new TaskDetailsController(this, page, getIntent().getExtras());
			break;
		}
		case 119: {
			object = new BtChooserController(this, page);
			break;
		}
		case 126: {
			object = new NaviCardPoolWindowHelper(this, page);
			break;
		}
		case 112: {
			object = new VideoHomeController(this, page);
			break;
		}
		case 128: {
			object = new AccountAuthWindow(this, page);
			break;
		}
		case 129:{
			object = new ChapterSelectWindow(this, page);
			break;
		}
		default: {
		}
		}

		// Appended before returning, so the caller's new window becomes the list's last entry.
		mWindows.add(object);

		mWindowTypes.add(windowId);

		return object;
	}

	// 第三方调用时按参数设置方向和状态栏
	private void handleThirdCallParams() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				switch (extras.getInt(KEY_ORIENTATION, ORIENTATION_NORMAL)) {
				case ORIENTATION_PORTRAIT:
					BrowserEngine.getInstance().getOrientationManager().setActivityOrientation(null, 3, 2);
					break;
				case ORIENTATION_LANDSCAPE:
					BrowserEngine.getInstance().getOrientationManager().setActivityOrientation(null, 4, 2);
					break;
				default:
					break;
				}

				Window win = getWindow();
				if (win != null) {
					if (extras.getBoolean(KEY_SHOWSTATUS, true)) {
						win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					} else {
						win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			}
		}
	}

	/**
	 * Runs after requestWindowFeature in onCreate, because Android requires window features to be
	 * requested before setContentView.
	 */
	private void init() {
		// 根据设备类型创建功能窗口
		if (DeviceUtils2.isPad())
			mController = new PadFunctionWindow(this);
		else
		{
			mController = new FunctionWindow(this);
		}

		PageStack page = new PageStack(mController, this);

		// 第三方调用不需要拦截
		if (mThirdCallMode && mController.pageContainer != null)
			mController.pageContainer.enabled = false;

		// getBusiness also creates the window and pushes it, so the lists hold one entry after
		// init.
		mCurrentWindow = getBusiness(page);

		ViewGroup vG = mController.getContentView();
		if (vG != null) {
			// The content view is attached only when it has no parent yet, since a view cannot be
			// added to two parents.
			if (vG.getParent() == null) {
				setContentView(vG, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 被唤起调用
		onRecreate();
		if (!isRecreate) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && VALUE_THIRD_CALL_MODE == bundle.getInt(KEY_START_MODE, 0))
				mThirdCallMode = true;

			// A non-negative exit type means shutdown is underway, so the activity closes without
			// building anything.
			if (ShutManager.getExitType() >= 0) {
				finish();
				return;
			}
			if (getIntent() != null) {
				// A missing "WindowID" gives -1, which createWindow treats as an unknown id and
				// turns into a null window.
				mWindowType = getIntent().getIntExtra("WindowID", -1);
				// True when a "RequestCode" extra is present; the value itself is not used here.
				boolean b = (-1 != getIntent().getIntExtra("RequestCode", -1));

				FunctionWindowManager.getInstance().attachActivityWithId(MttFunctionActivity.this, mWindowType, b);
			}

			Window win = getWindow();

			// 平板
			if (DeviceUtils2.isPad()) {
				win.setBackgroundDrawableResource(com.tencent.mtt.R.color.black);
			}

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			DeviceUtils2.initActivity(this);

			win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

			if (DeviceUtils2.getSdkInt() >= 11)
			{
				CompatUtils.setNoLimitLayout(getWindow());
			}

			mHardKeyBord = getResources().getConfiguration().hardKeyboardHidden;

			rotateScreen();

			init();

			resetLayout();

			isCreate = true;

			StatManager3.getInstance().reportBehaviorOnce("AINF3");
		}
	}

	protected WindowListener getBusiness(PageStack page) {
		Intent intent = getIntent();
		WindowListener listener;
		if (intent == null) {
			listener = null;
		} else {
			// The night mask is applied before the window is created; it needs mController, which
			// init sets before calling this.
			changeLightAppNightMode(intent.getExtras() != null ? intent.getExtras().getBoolean("lightAppNightMode")
					: false);
			// The launching extras become the page's saved state, so windows read their start
			// arguments from it.
			page.setSavedState(intent.getExtras());
			mCurrentWindow = createWindow(mWindowType, page);
			listener = mCurrentWindow;
		}
		return listener;
	}

	private void setStatusBarHeight() {
		Rect rectgle = new Rect();
		Window window = getWindow();
		// The top of the visible frame is the status bar height, for example 60 pixels on a screen
		// with a 60-pixel bar.
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int top = rectgle.top;
		// 解决隐藏状态栏时，top为0
		if (top <= 0) {
			top = Math.round(getResources().getDimension(R.dimen.rf));
		}
		TabManager.statusBarHeight = top;
	}

	protected void rotateScreen() {
		// With two or more activities open, the fullscreen flag is copied from the one just below
		// this one (index count - 2), so opening this activity keeps the same fullscreen state.
		if (FunctionWindowManager.getInstance().getWindowCount() >= 2) {
			BrowserEngine
					.getInstance()
					.getFullScreenManager()
					.copyFullscreenFlag(
							FunctionWindowManager.getInstance()
									.getActivityAt(
											FunctionWindowManager.getInstance().getWindowCount() - 2).getWindow(),
							getWindow());
		}

		// 取得方向值
		Intent it = getIntent();
		if (it != null && null != it.getExtras()) {
			int orientationFlag = getIntent().getExtras().getInt(KEY_NEED_ROTATE_SCREEN);

			// Values 3 and 4 force a fixed orientation; any other value, including the missing-key
			// default 0, falls back to the user's orientation.
			if (orientationFlag == 3) {
				BrowserEngine.getInstance().getOrientationManager().setActivityOrientation(null, 3, 2);
			} else if (orientationFlag == 4) {
				BrowserEngine.getInstance().getOrientationManager().setActivityOrientation(null, 4, 2);
			} else {
				BrowserEngine.getInstance().getOrientationManager().applyUserOrientation(this);
			}
		} else {
			BrowserEngine.getInstance().getOrientationManager().applyUserOrientation(this);
		}

		// Read after the orientation request so the stored value matches what is applied.
		mOrientation = getResources().getConfiguration().orientation;
	}

	@SuppressLint("InlinedApi")
	public View getRootView() {
		// Null until init has created the controller.
		if (mController != null) {
			return mController.getContentView();
		}

		return null;
	}

	public void addViewToWindow(View view) {
		if (mController != null)
			mController.addToolbarView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isRecreate) {
			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowResume();
			}

			if (mController != null) {

				// On later resumes the screen may have changed while hidden. Example: a 1920
				// screen height with a 60 status bar lays out at 1860 when the manager reports the
				// window fullscreen, otherwise at 1920.
				if (!isCreate) {
					BrowserEngine engine = BrowserEngine.getInstance();
					boolean isFullScreen = !engine.getFullScreenManager().isWindowNotFullscreen(getWindow());

					int nWidth = engine.getScreenWidth();
					int nHeight;
					if (!isFullScreen) {
						nHeight = engine.getScreenHeight();
					} else {
						nHeight = engine.getScreenHeight() - engine.getStatusBarHeight();
					}

					mController.layoutPage(nWidth, nHeight);

					if (mCurrentWindow != null) {
						mCurrentWindow.onWindowEvent(nWidth, nHeight);
					}
				}

				mController.onWindowShown();

				// 刷新历史记录
				BrowserEngine.getInstance().getSearchManager().refresh();
			}

			// Cleared so that every later resume recomputes the layout.
			isCreate = false;

			if (mSystemBarColorManager != null) {
				mSystemBarColorManager.reset();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FunctionWindowManager.getInstance().onActivitySaveState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FunctionWindowManager.getInstance().onActivityRestoreState(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentWindow != null) {
			mCurrentWindow.onWindowResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isRecreate) {
			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowShow();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!isRecreate && mCurrentWindow != null && mController != null) {
			refreshLayout();
			mCurrentWindow.onWindowRelease();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mCurrentWindow != null) {
			mCurrentWindow.onWindowPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isRecreate) {
			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowHide();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Errors from the window, controller or video player are swallowed so super.onDestroy
		// always runs.
		try {
			if (mCurrentWindow != null) {
				mCurrentWindow.onSkinChanged();
			}
            if (mController != null) {
                mController.notifyListeners();
            }

			if (VideoPlayerManager.hasInstance()) {
				VideoPlayerManager.getInstance().onActivityDestroy(this);
			}

		} catch (Throwable e) {

		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public boolean getIsPortrait() {
		return mIsPortrait;
	}

	public void resetLayout() {
		Window win = getWindow();
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	public void refreshLayout() {
		if (mController != null) {
			int nWidth = BrowserEngine.getInstance().getScreenWidth();

			int nHeight = BrowserEngine.getInstance().getScreenHeight();

			int nStatusHeight = BrowserEngine.getInstance().getStatusBarHeight();

			// A window with FLAG_LAYOUT_NO_LIMITS draws under the status bar, so the full screen
			// height is used for it.
			boolean bHideStatusBar = getWindow() != null
					&& (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			// The status bar height is subtracted only when the manager says fullscreen (checked
			// with a null window) and the window lacks the no-limits flag. Example: 1920 - 60
			// gives 1860.
			if (!BrowserEngine.getInstance().getFullScreenManager().isWindowNotFullscreen((Window) null) && !bHideStatusBar) {
				mController.resizeView(nWidth, (nHeight - nStatusHeight));
			} else {
				mController.resizeView(nWidth, nHeight);
			}

			if (mController != null) {
				mController.restoreTopLayout();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The status bar height is measured only once, on the first focus change, while the shared
		// value is still 0.
		if (TabManager.statusBarHeight == 0) {
			setStatusBarHeight();
		}

		FunctionWindowManager.getInstance().onActivityFocusChanged(this, hasFocus);

		if (hasFocus) {
			refreshLayout();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public void onSizeChanged(int width, int height) {
		mWndWidth = width;
		mWndHeight = height;

		// Strictly taller than wide counts as portrait, so a square size is treated as landscape.
		// For example 1080x1920 gives true.
		mIsPortrait = (mWndHeight > mWndWidth);

		resetLayout();
	}

	public boolean isRelyOnBrowserStarted() {
		return isRelyOnBrowserBooting;
	}

	protected void onRecreate() {
		// 获取是否依赖browser进程逻辑
		if (getIntent() != null) {
			// 如果存在依赖主进程变量则取出值
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_RELY_MAIN)) {
				// The intent default stays true; only an explicit false lets the activity run
				// without the browser task.
				isRelyOnBrowserBooting = getIntent().getExtras().getBoolean(KEY_RELY_MAIN, true);
			}

			// 如果不依赖主进程启动 则启动命令
			if (!isRelyOnBrowserBooting) {
				// Called only for its side effect of getting the history manager; the result is
				// discarded.
				BrowserEngine.getInstance().getHistoryManager();
			}
		}

		if (isRelyOnBrowserBooting) 
		{
			// 如果browser主进程未启动起来，则finish()本页面
			if (!BrowserEngine.getInstance().getPageController().isTaskActive()) {
				isRecreate = true;
				finish();
			}
		}
	}

	public FunctionWindow getFunctionWindow() {
		return mController;
	}

	/**
	 * Always returns true, so the key event counts as handled. The back action runs only when the
	 * controller is not busy and the current window declines it through onBackPressed returning
	 * false. Code 1 comes from onKeyUp and reports AINF4; code 2 reports AINF5.
	 */
	public boolean askCanBack(int keyCode) {
		if (mController != null && !mController.isBusy() && mCurrentWindow != null
				&& !mCurrentWindow.onBackPressed(keyCode)) {
			backPressed();

			switch (keyCode) {
			case 1:
				StatManager3.getInstance().reportBehaviorOnce("AINF4");
				break;
			case 2:
				StatManager3.getInstance().reportBehaviorOnce("AINF5");
				break;
			default:
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && mBackClickFlag) {
			mBackClickFlag = false;

			return askCanBack(1);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * In third-party mode the whole app exits. With more than one child page the controller slides
	 * back one page. A single page closes the activity through the manager.
	 */
	public void backPressed() {
		if (mController != null) {
			if (mThirdCallMode) {
				FunctionWindowManager.getInstance().closeActivity(this);
				BrowserEngine.getInstance().exitApp();
			} else if (!mController.isSingleChild()) {
				mController.slideInImmediately();
			} else {
				FunctionWindowManager.getInstance().closeActivity(this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Same split as backPressed, but without the page check: third-party mode finishes and exits
	 * the app, otherwise the manager closes the activity.
	 */
	public  void forceFinishActivity() {
		if (mThirdCallMode) {
			finish();
			BrowserEngine.getInstance().exitApp();
		} else {
			FunctionWindowManager.getInstance().closeActivity(this);
		}
	}
	
	@Override
	public void onLowMemory() {
		StatCollector.getInstance().recordAction(5203);
		super.onLowMemory();
		FunctionWindowManager.getInstance().onActivityLowMemory(this);
	}

	/**
	 * Returns null for index 0 or out-of-range indexes; only 1 to size - 1 give an entry.
	 */
	WindowListener getWindow(int index) {
		if (index > 0 && index < mWindows.size()) {
			return mWindows.get(index);
		}

		return null;
	}

	/**
	 * Same range as getWindow; -1 means no entry.
	 */
	int getWindowID(int index) {
		if (index > 0 && index < mWindowTypes.size()) {
			return mWindowTypes.get(index);
		}

		return -1;
	}

	/**
	 * Hides the current window, then creates and pushes a new one with the given bundle as its
	 * saved state. The previous window stays in the list for removeLastWindow to restore.
	 */
	void startNewFunctionInWindow(int windowID, Bundle bd) {
		mWindowType = windowID;

		if (mCurrentWindow != null) {
			mCurrentWindow.onWindowShow();
			mCurrentWindow.onWindowHide();
		}

		PageStack page = new PageStack(mController, this);
		page.setSavedState(bd);

		mCurrentWindow = createWindow(windowID, page);

		if (mCurrentWindow != null) {
			mCurrentWindow.onWindowResume();	
		}
	}

	void removeLastWindow() {
		// Needs at least two windows, so the first window is never popped and the lists never
		// become empty.
		if (mWindows.size() > 1) {
			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowShow();
				mCurrentWindow.onWindowHide();
				mCurrentWindow.onSkinChanged();
			}

			mWindows.remove(mWindows.size() - 1);

			// Read after the removal, so this is the window that was below the popped one.
			mCurrentWindow = mWindows.get(mWindows.size() - 1);

			mWindowTypes.remove(mWindowTypes.size() - 1);

			mWindowType = mWindowTypes.get(mWindowTypes.size() - 1);

			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowRelease();
				mCurrentWindow.onWindowResume();
			}
		}
	}

	/**
	 * Uses the same range check as getWindow except that index 0 is allowed. The window list drops
	 * the first entry equal to that listener, while the type list drops by position.
	 * mCurrentWindow is left unchanged.
	 */
	boolean removeWindow(int index) {
		boolean remove = false;
		if (index > -1 && index < mWindows.size()) {
			WindowListener listener = mWindows.get(index);

			if (listener != null) {
				listener.onWindowShow();
				listener.onWindowHide();
				listener.onSkinChanged();
			}

			mWindows.remove(listener);

			mWindowTypes.remove(index);

			remove = true;
		}

		return remove;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;

		// Search is consumed by returning true without further handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 搜索键直接消费
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu goes to the default handling only when the current window's isInterceptBack
			// returns true; otherwise it is consumed.
			if (mCurrentWindow != null && mCurrentWindow.isInterceptBack()) {
				bRet = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and acted on in onKeyUp once the key is released.
			mBackClickFlag = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);

		}

		return bRet;
	}

	@Override
	protected boolean shouldTintSystemBarColor() {
        // No current window means no tinting.
        return mCurrentWindow != null ? mCurrentWindow.canClose() : false;
    }
	
	public void onSwitchSkin() {
        if (mController != null) {
            mController.applyTheme(0);
		}

        if (mCurrentWindow != null) {
            mCurrentWindow.onWindowStateChanged(0);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		FunctionWindowManager.getInstance().onActivityPaused(this);

		if ((newConfig.orientation != mOrientation)) {
			BrowserEngine.getInstance().getScreenWidth();

			BrowserEngine.getInstance().getScreenHeight();
		}

		// Keyboard changes are ignored while the main frame is busy; the stored value then stays
		// old, so the change is seen again on the next configuration event.
		if ((newConfig.hardKeyboardHidden != mHardKeyBord)
				&& !BrowserEngine.getInstance().getMainFrame().isBusy()) {
			mHardKeyBord = newConfig.hardKeyboardHidden;

			if (newConfig.hardKeyboardHidden == 1) {
				BrowserEngine.getInstance().getOrientationManager().setActivityOrientation(null, 6, 1);
			}
		}

		if ((newConfig.orientation != mOrientation)) {

			// Updated before resizing so that a repeated configuration with the same orientation
			// does no second layout.
			mOrientation = newConfig.orientation;

			int nWidth = BrowserEngine.getInstance().getScreenWidth();

			int nHeight;

			if (BrowserEngine.getInstance().getFullScreenManager().isWindowNotFullscreen(getWindow())) {
				nHeight = BrowserEngine.getInstance().getScreenHeight();
			} else {
				nHeight = BrowserEngine.getInstance().getScreenHeight() - BrowserEngine.getInstance().getStatusBarHeight();
			}

			// onSizeChanged stores the size and the portrait flag first, then the window and the
			// controller are laid out to the same size.
			onSizeChanged(nWidth, nHeight);

			if (mCurrentWindow != null) {
				mCurrentWindow.onWindowEvent(nWidth, nHeight);
			}

            if (mController != null) {
			    mController.layoutPage(nWidth, nHeight);
            }

			// 横竖屏转屏时移除已创建的dialog，重新刷新排列
			DialogRouter.getInstance().releaseDialogs(this);
		}

		// Plugins are told about every configuration change, rotated or not.
		PluginEngine.getInstance().onConfigurationChanged(newConfig);
	}

	public WindowListener getmWindow() {
		return mCurrentWindow;
	}

	public void setIsRelyOnBrowserBooting(boolean isRelyOnBrowserBooting) {
		this.isRelyOnBrowserBooting = isRelyOnBrowserBooting;
	}

	/**
	 * Relies on mController being set; calling it before init would fail.
	 */
	public void changeLightAppNightMode(boolean isNightMode){
		if(isNightMode){
			mController.setMaskVisible(true);
		}else{
			mController.setMaskVisible(false);
		}
	}
}
