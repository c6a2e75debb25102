/*
 * Shows a full-screen dialog whose content is a web page for voice recording, with a
 * VoiceRecordJsExtension exposed to the page as "yiya". Volume, state and onWinxinSdkMsg calls are
 * forwarded to a VoiceRecordController, which is also told of show and dismiss. A static instance
 * keeps at most one dialog: constructing a new one dismisses the old, and dismiss clears it. The
 * WebView is built at once unless the browser engine is available but its core is not ready. In
 * that case building waits for onReady after a background load.
 */
package com.tencent.mtt.external.yiya.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.QBInfoUtils;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.external.yiya.manager.VoiceRecordController;
import com.tencent.mtt.external.yiya.manager.YiyaManager;
import com.tencent.mtt.external.yiya.manager.YiyaMicRecordManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.ArrayList;

public class VoiceRecordDialog extends BaseDialog implements IUiInterface, EngineConfig.SkinDownloadListener {
	private static final String TAG = VoiceRecordDialog.class.getSimpleName();
	
	/**
	 * Cache name under which the bundled record page is saved on first use.
	 */
	private static final String YIYA_CACHE = "file://yiya_cache";
	
	private static VoiceRecordDialog mInstance;
	private QBRelativeLayout mRootView;
	private BrowserWebView mWebView;
	private VoiceRecordJsExtension mJsExtension;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mHasAddedObserver = false;
	
	private VoiceRecordController mController;
	/**
	 * 缓存页面
	 */
	private BrowserWebView mCacheWebView;
	
	
	public VoiceRecordDialog(Context context) {
		super(context, VoiceResMgr.getInstance().getResId(VoiceResMgr.key_FloatDlgStyle));
		init();
	}
	
	/**
	 * True from construction until dismiss, whether or not the dialog is currently visible.
	 */
	public static boolean isRecordDialogShowing(){
		return mInstance != null;
	}
	
	/**
	 * Returns whether an open dialog was found and dismissed.
	 */
	public static boolean dismissRecordDialogg(){
		boolean isDismissed = false;
		if(mInstance != null){
			mInstance.dismiss();
			isDismissed = true;
		}
		return isDismissed;
	}
	
	public static BaseDialog getInstance() {
		return mInstance;
	}
	
	private void doInitWebkit() {
		mWebView = new BrowserWebView(getContext());
		
		WebSettingsWrapper webSettings = mWebView.getWebSettings();
		//开启localStorage
		webSettings.setDomStorageEnabled(true);
		//开启缓存
		webSettings.setAppCacheMaxSize(1024*1024);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		
		webSettings.setLoadsImagesAutomatically(true);

		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(webLayoutParams);
		
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		// The page reaches this dialog through the JavaScript object named yiya.
		mJsExtension = new VoiceRecordJsExtension(mWebView, this);
		mWebView.addJavascriptInterface(mJsExtension, "yiya");
		
		mRootView.addView(mWebView,webLayoutParams);
		
		DelegatingWebClient jsHelper = new DelegatingWebClient(mWebView);
		mWebView.attachJsBridge(jsHelper);
	}

	private void initRootView() {
		mRootView = new QBRelativeLayout(getContext());
		this.setContentView(mRootView);
		if (!BrowserEngine.getInstance().getFullScreenManager().isWindowNotFullscreen(null)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void initWindow() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.y = 0;
	
		window.setAttributes(params);
		// Touching outside cancels the dialog, which ends in dismiss and its teardown.
		this.setCanceledOnTouchOutside(true);
		setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
	}

	private void setLayout(int width, int height) {
		Window window = getWindow();
		window.setLayout(width, height);
		
		
		

	}

	
	@Override
	public void showTipView(String strTips, String strHint) {
		
	}

	@Override
	public void setState(int status) {
		// Forwards to the controller with mWebView, which is still null if init is waiting for
		// onReady.
		mController.onRecordStatusChange(mWebView, status);
	}

	@Override
	public void dismissTipView() {
		
	}

	@Override
	public void dismissHintView() {
		
	}

	/**
	 * The save-flag variant ignores its arguments.
	 */
	@Override
	public void setState(int status, boolean bSaveStatus) {
	}

	@Override
	public void setVolume(int progress) {
		mController.onVolumeChange(mWebView, progress);
	}

	@Override
	public int getBid() {
		return 2001;
	}

	@Override
	public boolean needAddYIYAMessage() {
		return false;
	}
	
	@Override
	public void onResult(ArrayList<String> arraylist) {
		;
	}
	
	public void show(int style) {
		super.show();
		// The controller is told after the window is shown, with the style from
		// VoiceDialogManager.
		mController.onRecordDialogShow(this, context, style);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		YiyaManager yiyaMgr = YiyaManager.getInstance();
		// Resets the mic button, stops recording and unhooks this dialog from YiyaManager before
		// tearing down the views.
		if(yiyaMgr != null){
			YiyaMicRecordManager mMicRecordManager = yiyaMgr.getMicRecordManager();
			if (mMicRecordManager != null) {
				mMicRecordManager.setButtonState(0);
			}
			yiyaMgr.stopRecordingIndirect();
			yiyaMgr.setUiInterface(null);
		}
		// Views are removed and the WebView destroyed in a later main-thread step, after dismiss
		// returns.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mRootView.removeAllViews();
				if ( mWebView != null)
					mWebView.destroy();
			}
		});
		if ( mCacheWebView != null)
			mCacheWebView.destroy();
		// The engine listener is only removed when init added it.
		if (mHasAddedObserver) {
			EngineConfig.getInstance().removeListener(this);
		}
		// Clearing the static lets VoiceDialogManager open a new record dialog.
		mInstance = null;
		mController.onRecordDialogDismiss(this);
	}

	@Override
	public void onWinxinSdkMsg(int msg) {
		mController.onWeinxinSdkMsg(mWebView, msg);
	}

	@Override
	public void onReady() {
		// The engine core finished loading after init had to wait, so the page is built and loaded
		// now.
		LogUtils.d(TAG, "onWebCorePrepared");
		doInitWebkit();
		loadUrl();
	}
	
	private void init() {
		// Any earlier dialog is dismissed first; its dismiss nulls mInstance, and then this one
		// takes its place.
		if(mInstance != null){
			mInstance.dismiss();
		}
		mInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mController = new VoiceRecordController();
		mController.onInitRecordDialog(this);
		
		initRootView();		
		initWindow();
		
		// Three paths: engine available and core ready builds now; available but not ready
		// registers for onReady and loads the engine on RoutineDaemon2; not available builds now.
		if (EngineConfig.isAvailable(getContext())) {
			if (EngineConfig.getInstance().isCoreReady()) {
				doInitWebkit();		
				loadUrl();
				LogUtils.d(TAG, "isCorePrepared=true");
			} else {
				LogUtils.d(TAG, "isCorePrepared=false");
				mHasAddedObserver = true;
				EngineConfig.getInstance().addListener(this);
				
				RoutineDaemon2.getInstance().post(new Runnable() {

					@Override
					public void run() {
						EngineConfig.getInstance().load();
					}
				});
			}
		} else {		
			doInitWebkit();		
			loadUrl();
		}
	
	}
	
	private void loadUrl() {
		// Nothing loads while the WebView has not been built yet.
		if(mWebView != null){
			
			boolean isTest = BrowserEngine.getInstance().getPublicSettingManager().getIsWupTestEnvironment();
			
			String loadURL = isTest ? "http://record-test.example/getdata?type=record&env=debug" : "http://record.example/getdata?type=record";
			
			ArrayList<String> recordList = QBInfoUtils.getUserInfo().getYiyaRecordList();
			// The first entry of the user's record list, if any, overrides the built-in test or
			// production URL.
			if (recordList != null && recordList.size() > 0)
				loadURL = recordList.get(0);
			
			// After the first use the URL is loaded directly. On first use the bundled
			// yiya_record.html is written to a cache file and shown, and the used flag is set. A
			// hidden WebView then loads the remote URL, with its yiya object bound to the visible
			// WebView.
			if (BrowserEngine.getInstance().getPublicSettingManager().isYiyaUsed()) {
				mWebView.loadUrl(loadURL);
			} else {
				String recordTemp = BrowserFileHelper.readAssetAsText("yiya_record.html");
				String localPath = BrowserFileHelper.saveCacheBytesWithExt(YIYA_CACHE, recordTemp.getBytes(), "html");
				localPath = mController.addPreFix(localPath);
				mWebView.loadUrl(localPath);					
				BrowserEngine.getInstance().getPublicSettingManager().setYiyaUsed(true);
				mCacheWebView = new BrowserWebView(getContext());
				mCacheWebView.addJavascriptInterface(
						new VoiceRecordJsExtension(mWebView, this, true), 
						"yiya");
				mCacheWebView.loadUrl(loadURL);
			}
		}		
	}
	
}
