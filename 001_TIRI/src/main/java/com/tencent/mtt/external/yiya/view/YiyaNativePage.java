/*
 * Hosts a full-screen web view inside a browser page and drives the page's script by loading
 * "javascript:ReqWeb(key, arg)" URLs for window enter and leave, lock, unlock, scene additions and
 * pausing on an incoming call. initData must run first: it installs the "yiya" script interface
 * built from the scene data and loads the cached main URL. addScene later pushes new scene data
 * into both this page and that interface. Activity resume and pause, active and deactive, and
 * head-image events all funnel into winChange. A handler message scheduled by lockWinDelay clears
 * the lock flag after 30 seconds and dismisses a showing VoiceRecordDialog, unless clearUnlockMsg
 * or destroy removes it first.
 */
package com.tencent.mtt.external.yiya.view;

import TIRI.WebViewSceneInfo;
import TIRI.YiyaOtherOption;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.GlobalDialogManager;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.yiya.manager.YiyaDataCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YiyaNativePage extends PageView implements Handler.Callback {

	static final int ID_VOICE = 1;

	/**
	 * VALUE_0 is the argument sent with the speakAgain, lock and unlock requests.
	 */
	static final int VALUE_0 = 0;
	static final int VALUE_1 = 1;
	static final int VALUE_2 = 0;
	static final int VALUE_3 = 0;
	static final int VALUE_4 = 0;
	static final int VALUE_5 = 0;
	static final String KEY_ADDSCENE = "addScene";
	static final String KEY_SPEAKAGAIN = "speakAgain";
	static final String KEY_SCENECHANGE = "sceneChange";
	static final String KEY_WINSTAT = "winstate";
	static final String KEY_FROMWHERE = "fromwhere";
	static final String KEY_UNLOCK = "unlock";
	static final String KEY_LOCK = "lock";
	/**
	 * Sent as fromwhere: HOME for activity resume and pause, FORWARD_BACK for active, deactive and
	 * head-image events; the record-dialog callbacks pass 2 directly.
	 */
	static final int VALUE_WHERE_HOME = 0;
	static final int VALUE_WHERE_FORWARD_BACK = 1;
	private static final String TAG = YiyaNativePage.class.getSimpleName();
	private RelativeLayout mRootView;
	private BrowserWebView mWebView;
	private Context mContext;
	/**
	 * Last values given to initData or addScene; the no-argument addScene replays them.
	 */
	private int mSessionStatus;
	private int mScene;
	private int mOpCMD;
	/**
	 * Set by lockWin only after the lock request is sent; cleared by notifyUnlock and unLockWin.
	 */
	private boolean isWinLocked = false;
	private String[] strString;
 
	private Handler mHandler;
	public static final int MSG_UNLOCK = 1;

	/**
	 * Fetched at field initialisation and may be null, so every use is guarded.
	 */
	private AccountManager2 mUserManager = BrowserEngine.getInstance().getAccountManager();

	private WebViewSceneInfo mWebviewSceneInfo;
	private WebCardJsExtensions mJse;

	/**
	 * Registered only between active and deactive; a head image arriving in that span re-sends an
	 * enter event to the script.
	 */
	private AccountManager2.HeadImageListener mLoginListener = new AccountManager2.HeadImageListener() {

		@Override
		public void onLoginSuccess() {
		}

		@Override
		public void onLoginFailed(int error, String msg) {
			LogUtils.d(TAG, "[onLoginFailed] ");
		}

		@Override
		public void onGetHeadImage(String uin, byte[] imgData) {
			winChange(true, VALUE_WHERE_FORWARD_BACK);
		}
	};

	/**
	 * Only a ringing call has an effect (pauseMusic); off-hook and idle states are just logged.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			LogUtils.d(TAG, "[onCallStateChanged] received state : " + state);
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				LogUtils.d(TAG, "[onCallStateChanged] CALL_STATE_RINGING");
				pauseMusic();
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				LogUtils.d(TAG, "[onCallStateChanged] CALL_STATE_OFFHOOK");
			} else {
				LogUtils.d(TAG, "[onCallStateChanged] CALL_STATE_IDLE");
			}
		}

	};

	public YiyaNativePage(Context context, PageContainer parent) {
		super(context, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT), parent);

		mContext = context;
		
		// The handler runs on the constructing thread's looper and delivers MSG_UNLOCK to
		// handleMessage.
		mHandler = new Handler(this);
		TelephonyManager tmgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tmgr != null) {
			// Registered here and unregistered in destroy.
			tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView = new RelativeLayout(context);
		mRootView.setBackgroundColor(ResourceHelper.getColor(VoiceResMgr
				.getInstance().getResId(VoiceResMgr.key_yiya_voice_bg_color)));

		addView(mRootView, lp);

		mWebView = new BrowserWebView(context);
		mWebView.setPageClient(new DefaultWebViewClient() {

			@Override
			public void onPageStarted(BrowserWebView webview, String url,
					int urlType, Bitmap bitmap) {
				super.onPageStarted(webview, url, urlType, bitmap);
				LogUtils.d(TAG, "[onPageStarted]");
				listener.onPageStarted(YiyaNativePage.this,getUrl(), null);
			}

			@Override
			public void onLoadingStateChanged(BrowserWebView webview, String url, boolean loading) {
				super.onLoadingStateChanged(webview, url, loading);
				// Only the transition to not-loading counts, and finish is reported only once
				// initData or addScene has set a scene with a URL.
				if (loading) {
					return;
				}
				if (mWebviewSceneInfo != null && mWebviewSceneInfo.sUrl != null) {
					LogUtils.d(TAG, "[onPageFinished] url:" + mWebviewSceneInfo.sUrl);
					listener.onPageFinished(YiyaNativePage.this,getUrl());
				}				
			}

		});

		WebSettingsWrapper webSettings = mWebView.getWebSettings();
		webSettings.setDomStorageEnabled(true);
		// 1048576 bytes caps the application cache at 1 MiB.
		webSettings.setAppCacheMaxSize(1048576);
		webSettings.setLoadsImagesAutomatically(true);
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Places the web view above the sibling whose id is 1, the same value as ID_VOICE.
		webViewLp.addRule(RelativeLayout.ABOVE, 1);

		mWebView.setLayoutParams(webViewLp);
		mWebView.setBackgroundColor(ResourceHelper.getColor(VoiceResMgr
				.getInstance().getResId(VoiceResMgr.key_yiya_voice_bg_color)));
		mRootView.addView(mWebView, webViewLp);

		DelegatingWebClient jsHelper = new DelegatingWebClient(mWebView);
		mWebView.attachJsBridge(jsHelper);

	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		LogUtils.d(TAG, "[onActivityResume]");
		// Resume and pause report the window with fromwhere VALUE_WHERE_HOME.
		winChange(true, VALUE_WHERE_HOME);
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		LogUtils.d(TAG, "[onActivityPause]");
		winChange(false, VALUE_WHERE_HOME);
	}

	@Override
	public void active() {
		super.active();
		LogUtils.d(TAG, "[active]");
    	// The enter event is sent before the head-image listener is registered.
    	winChange(true, VALUE_WHERE_FORWARD_BACK);
		if (mUserManager != null) {
			mUserManager.addHeadImageListener(mLoginListener);
		}
	}

	@Override
	public void deactive() {
		super.deactive();
		LogUtils.d(TAG, "[deactive]");
    	winChange(false, VALUE_WHERE_FORWARD_BACK);
		if (mUserManager != null) {
			mUserManager.removeHeadImageListener(mLoginListener);
		}
	}
	
	public void pauseMusic() {
		LogUtils.d(TAG, "[pauseMusic]");
		if (mWebView != null) {
			// Produces javascript:ReqWeb('speakAgain', 0).
			String url = "javascript:ReqWeb('" + KEY_SPEAKAGAIN + "', "
					+ VALUE_0 + ")";
			LogUtils.d(TAG, "[pauseMusic] url:" + url);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Wraps isEnter and the source in a JSON object with keys winstate and fromwhere, e.g.
	 * entering from forward/back sends ReqWeb('sceneChange', {"winstate":true,"fromwhere":1}).
	 * Nothing is sent once destroy has cleared the web view.
	 */
	public void winChange(boolean isEnter, int strFromeWhere) {
		LogUtils.d(TAG, "[winChange] isEnter:" + isEnter
				+ ", strFromeWhere:" + strFromeWhere);
		if (mWebView != null) {
			JSONObject jsObj = new JSONObject();
			try {
				jsObj.put(KEY_WINSTAT, isEnter);
				jsObj.put(KEY_FROMWHERE, strFromeWhere);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "javascript:ReqWeb('" + KEY_SCENECHANGE + "', "
					+ jsObj.toString() + ")";
			LogUtils.d(TAG, "[endMusic] url:" + url);
			mWebView.loadUrl(url);
		}
	}	
	
	public void lockWinDelay() {
		LogUtils.d(TAG, "[lockWinDelay]");
		// 15 * 2 * 1000 = 30000 ms; the message is queued before locking, so the unlock timer runs
		// even if the window was already locked.
		mHandler.sendEmptyMessageDelayed(YiyaNativePage.MSG_UNLOCK, 15 * 2 * 1000);
		lockWin();
	}
	
	public void clearUnlockMsg() {
		// Cancels the pending timer without touching isWinLocked.
		mHandler.removeMessages(YiyaNativePage.MSG_UNLOCK);
	}

	public void lockWin() {
		LogUtils.d(TAG, "[lockWin] isWinLocked:" + isWinLocked);
		// A no-op while already locked, so repeated calls send the lock request only once.
		if (!isWinLocked && mWebView != null) {
			String url = "javascript:ReqWeb('" + KEY_LOCK + "', " + VALUE_0
					+ ")";
			LogUtils.d(TAG, "[lockWin] url:" + url);
			mWebView.loadUrl(url);
			isWinLocked = true;
		}
	}
	
	public void jsCallbackOnCloseRecordDialog() {
		// Closing the record dialog counts as entering the window with fromwhere 2; opening it
		// counts as leaving.
		winChange(true, 2);
	}
	
	public void jsCallbackOnOpenRecordDialog() {
		winChange(false, 2);
	}

	public void notifyUnlock() {
		// Acts only while locked; it cancels any other pending unlock, dismisses at most one
		// showing VoiceRecordDialog, and clears the flag without sending the script's unlock
		// request.
		if (isWinLocked) {
			mHandler.removeMessages(YiyaNativePage.MSG_UNLOCK);
			Set<BaseDialog> dlgs = GlobalDialogManager.getInstance().getAllDialogs();
			if (dlgs != null && dlgs.size() > 0) {
				// iterate over a copy so dismissing cannot disturb the manager's set
				Set<BaseDialog> copy = new HashSet<BaseDialog>();
				copy.addAll(dlgs);
				for (BaseDialog dlg : copy) {					
					if (dlg != null && dlg.isShowing()) {
						if (dlg instanceof VoiceRecordDialog) {
							dlg.dismiss();
							break;
						}
					}
				}
			}
			isWinLocked = false;
		}
	}

	public void unLockWin() {
		LogUtils.d(TAG, "[unLockWin] isWinLocked:" + isWinLocked);
		// Unlike lockWin this does not check the flag, so the unlock request is sent every time
		// the web view exists.
		if (mWebView != null) {
			String url = "javascript:ReqWeb('" + KEY_UNLOCK + "', " + VALUE_0
					+ ")";
			LogUtils.d(TAG, "[unLockWin] url:" + url);
			mWebView.loadUrl(url);
			isWinLocked = false;
		}
	}

	@Override
	public void destroy() {
		LogUtils.d(TAG, "[destroy]");
		
		TelephonyManager tmgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
        	// The listener field is nulled only when the telephony service was found.
        	tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        	mPhoneStateListener = null;
        }
		// Dropping all messages prevents a queued MSG_UNLOCK from running notifyUnlock after
		// teardown; nulling mWebView then turns the guarded script calls into no-ops.
		mHandler.removeCallbacksAndMessages(null);
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public boolean pageDown(boolean animated) {
		LogUtils.d(TAG, "[pageDown]");
		// Paging is never handled by this page.
		return false;
	}

	@Override
	public boolean pageUp(boolean animated) {
		LogUtils.d(TAG, "[pageUp]");
		return false;
	}

	@Override
	public void switchSkin() {
		LogUtils.d(TAG, "[switchSkin]");
		if (mRootView != null) {
			mRootView.setBackgroundColor(ResourceHelper.getColor(VoiceResMgr
					.getInstance().getResId(VoiceResMgr.key_yiya_voice_bg_color)));
		}

		if (mWebView != null) {
			mWebView.updateSkin();
		}
	}

	public void initData(WebViewSceneInfo sceneInfo, String[] strString,
			YiyaOtherOption otherOption, int iSessionStatus, int iScene,
			int iOpCMD) {
		// strString must not be null here, since it is dereferenced for logging.
		LogUtils.d(TAG, "[initData] strStr:" + strString.toString());
		mWebviewSceneInfo = sceneInfo;
		this.strString = strString;
		this.mSessionStatus = iSessionStatus;
		this.mScene = iScene;
		this.mOpCMD = iOpCMD;

		if (mWebView != null) {
			// addScene later updates this same mJse object's fields in place, so the script keeps
			// the same interface object.
			YiyaJsHelper yiyaJsHelper = new YiyaJsHelper(this, mWebView);
			mJse = new WebCardJsExtensions(mWebviewSceneInfo, this.strString,
					yiyaJsHelper, iSessionStatus, iScene, iOpCMD);
			mWebView.addJavascriptInterface(mJse, "yiya");
			// The platform's searchBoxJavaBridge_ interface is removed only on Honeycomb and
			// later, when sLessHoneycomb is false.
			if (!DeviceUtils.sLessHoneycomb) {
				mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			String strMainUrl = YiyaDataCache.getInstance().strMainUrl;
			LogUtils.d(TAG, "[initData] strMainUrl:" + strMainUrl);
			// A null or empty cached main URL leaves the web view blank.
			if (!TextUtils.isEmpty(strMainUrl)) {
				mWebView.loadUrl(strMainUrl);
			}
		}
	}

	@Override
	public void loadUrl(String url) {
		LogUtils.d(TAG, "[loadUrl] url:" + url);
		// The URL goes both to the base page and to the embedded web view.
		super.loadUrl(url);
		if (mWebView != null) {
			LogUtils.d(TAG, "[loadUrl] x5 url:" + url);
			mWebView.loadUrl(url);
		}
	}
	
	void openUrlInCurrentWindow(String url, String rpt) {
		// Opens in the browser's current window rather than in this page's web view; only url is
		// forwarded.
		BrowserEngine.getInstance().getWindowManager().openUrlInCurrWindow(url, (byte) 0x10);
	}
  
	@Override
	public String getUrl() {
		return "qb://ext/voice" + ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_nativepage_title));
	}
	
	@Override
	public String getTitle() {
		return ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_nativepage_title));
	}

	@Override
	public void reload() {
		super.reload();
		LogUtils.d(TAG, "[reload]");
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	public void addScene() {
		LogUtils.d(TAG, "[addScene]");
		// Re-sends the addScene request using the scene stored by the last initData or addScene.
		addScene(mWebviewSceneInfo, strString, mSessionStatus, mScene, mOpCMD);
	}
	
	public void addScene(WebViewSceneInfo sceneInfo, String[] strStr,
			int iSessionStatus, int iScene, int iOpCMD) {
		// Fields are stored before any guard so the no-argument addScene can replay them even if
		// no web view exists.
		mWebviewSceneInfo = sceneInfo;
		strString = strStr;
		mSessionStatus = iSessionStatus;
		mScene = iScene;
		mOpCMD = iOpCMD;

		if (mJse != null) {
			mJse.sceneInfo = sceneInfo;
			mJse.strString = strStr;
			mJse.iSessionStatus = iSessionStatus;
			mJse.iScene = iScene;
			mJse.iOpCMD = iOpCMD;
		}
		if (mWebView != null) {
			JSONObject jsObject = new JSONObject();
			try {
				// sceneInfo must be non-null while the web view exists; with sUrl "x" the script
				// receives ReqWeb('addScene', {"url":"x"}).
				jsObject.put("url", mWebviewSceneInfo.sUrl);
				String strData = jsObject.toString();

				String url = "javascript:ReqWeb('" + KEY_ADDSCENE + "', "
						+ strData + ")";
				LogUtils.d(TAG, "[addScene] url:" + url);
				mWebView.loadUrl(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	@Override
	public boolean handleMessage(Message msg) {
		// Only MSG_UNLOCK is handled, and false is returned for every message.
		switch (msg.what) {
		case YiyaNativePage.MSG_UNLOCK:
			notifyUnlock();
			break;
		}
		return false;
	}
	
	@Override
	public boolean can(int feature) {

		// Features 1 and 5 are always refused and 4 and 7 always allowed. Every other feature
		// defers to PageView.
		switch (feature) {
		case 1:
		case 5:
			return false;
		case 4:
		case 7:
			return true;

		default:
			break;
		}

		return super.can(feature);
	}



}
