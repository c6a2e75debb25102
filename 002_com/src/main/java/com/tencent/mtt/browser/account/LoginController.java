/*
 * Drives sign-in through a quick-login proxy and a WXLoginProxy that loadWtLoginProxy fetches on a
 * background thread. handler, bound to the main looper, carries every thread switch. Message 0
 * announces that the proxy is ready and runs the one deferred login action. Message 4 is a
 * ten-second load watchdog. Messages 1, 2 and 3 deliver success, check images and failures on the
 * UI thread. The shared loginStateListener forwards proxy events into these paths. A qq account's
 * success first goes through a WUP request, whose response supplies qbId before saveAccountInfo
 * stores the account.
 */
package com.tencent.mtt.browser.account;

import MTT.IDCenterResponseHeader;
import MTT.QBIdResponse;
import MTT.QBIdStruct;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;

public class LoginController extends AccountLoginController implements IWUPRequestCallBack
{
	/**
	 * These strings are resolved once when the class is initialized, so ResourceHelper must
	 * already be able to look up strings at that moment.
	 */
	public static final String loginFailedPrefix = ResourceHelper.getStringById(R.string.a79);
	public static final String errorDetailSeparator = ResourceHelper.getStringById(R.string.a7_);
	public static final String qqLoginTip = ResourceHelper.getStringById(R.string.a7a);
	public static final String wxLoginTip = ResourceHelper.getStringById(R.string.a7b);

	private final int checkImageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.aca);
	IWTLoginStateListener loginStateListener = null;
	Runnable delayedTask = null;
	Runnable stopTask = null;
	Runnable timeoutTask = null;
	boolean ready = true;

	/**
	 * loginCachedInBackground sets this when WXLoginProxy has not been fetched yet. The loader
	 * thread then replays that call once it has the proxy.
	 */
	boolean pendingQuickLogin = false;
	/**
	 * When true, a successful login skips posting refreshLoginState to the main thread.
	 */
	public boolean suppressRefresh = false;

	private Thread loadThread = null;
	
	/**
	 * Bound to the main looper, so every case below runs on the UI thread no matter which thread
	 * sent the message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0 is posted by the loader thread after the proxy lookup. It replays any login that
			// was requested while loading and then tells the page callback.
			case 0:
				if (pendingLoginAction != null) {
					pendingLoginAction.run();
				}

				if (listener != null) {
					listener.onLoginProxyLoaded();
				}

				break;
			// 1 carries a successful AccountInfo from a background thread. It mirrors the
			// main-thread branch of notifyLoginSuccess.
			case 1: {
				if (normalLogin && isQQVersionSupported()) {
					StatManager3.getInstance().reportBehaviorOnce("H119");
				}

				AccountInfo account = (AccountInfo) msg.obj;
				saveAccountInfo(account.qq, account);
			}
				break;
			case 2: {
				Bitmap pic = (Bitmap) msg.obj;
				onAvatarLoaded(pic);
			}
				break;
			case 3: {
				String uin = (String) msg.obj;
				int error = msg.arg1;
				Bundle bundle = msg.getData();
				onLoginResult(uin, error, bundle);
			}
				break;
			// 4 is the delayed watchdog from loadWtLoginProxy. showQuickLoginDialog does nothing
			// unless loading is still in progress.
			case 4: {
				showQuickLoginDialog();
			}
				break;
			// 5 is sent by showQuickLoginDialog when the watchdog finds loading unfinished.
			case 5:
				if (listener != null) {
					listener.onLoginProxyLoadFailed();
				}
				break;
			}
		}
	};

	IWTQuickLoginProxy loginProxy = null;

	boolean isLoadingLogin = false;
	public LoginPageCallback listener = null;
	/**
	 * Holds at most one deferred login. A later loginWithToken or loginQuickInBackground during
	 * loading replaces the earlier one.
	 */
	Runnable pendingLoginAction = null;
	/** Set by the account window: offer every sign-in type. */
	public boolean showAllTypes = false;
	/** The app a feature login is for (the auth window's app id). */
	int loginType = 0;

	WXLoginProxy wtLoginManager = null;

	private LoginCancelListener cancelListener = null;
	

	public LoginController(Context context) {
		super(context);

		initLoginListener();
	}

	private void showErrorDialog(String content) {
		String positiveString = ResourceHelper.getStringById(R.string.avo);
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(content);
		builder.setTitle(null);
		builder.setButton1(positiveString, CommonDialog.ButtonType.GREEN);
		builder.setCancelable(false);
		builder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a click whose view id is 100 is forwarded to onCancelClicked.
				if (v.getId() == 100) {
					onCancelClicked();
				}
			}
		});
		builder.build().show();
	}

	public Bitmap getAvatarBitmap(LoginViewListener listener) {
		return BrowserEngine.getInstance().getAccountManager()
				.loadUserBitmap(false, getAccountId(), checkImageSize, checkImageSize);
	}

	protected void showQuickLoginDialog() {
		// Loading is still running ten seconds after it began. This reports a load failure through
		// message 5, interrupts the loader thread and shows a non-cancelable dialog. Pressing its
		// button reports the login as cancelled.
		if (isLoadingLogin) {
			handler.removeMessages(5);
			handler.sendEmptyMessage(5);
			loadThread.interrupt();

			String content = ResourceHelper.getStringById(R.string.a7p);
			String positiveString = ResourceHelper.getStringById(R.string.bd);
			DialogBuilder builder = new DialogBuilder();
			builder.setMessage(content);
			builder.setTitle(null);
			builder.setButton1(positiveString, CommonDialog.ButtonType.GREEN);
			builder.setCancelable(false);
			builder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == 100) {
						stateListener.onLoginCancelled();
					}
				}
			});
			builder.build().show();
		}
	}

	public void onQuickLoginResult(int requestCode, int resultCode, Intent data) {
		// Only request code 130 is handled. In each failure branch the failure is reported through
		// the proxy's callListenerLoginFail, and uin stays empty.
		if (requestCode == 130) {
			int error = 0;
			Bundle bundle = null;
			String uin = "";
			IWTQuickLoginProxy proxy = BrowserEngine.getInstance()
				.getUserCenter().getQuickLoginProxy();
			// resultCode 0 is Activity.RESULT_CANCELED. If reporting that throws, control falls
			// through to the generic failure at the end.
			if (resultCode == 0) {
				if (proxy == null)
					return;
				try {
					proxy.callListenerLoginFail(uin, -7643123, null);
					return;
				} catch (Exception e1) {
					// handled by the generic failure below
				}
			} else if (data == null) {
				try {
					error = -7643125;
					bundle = new Bundle();
					bundle.putString(ResourceHelper.getStringById(R.string.ao3),
							loginFailedPrefix);
					if (proxy != null) {
						proxy.callListenerLoginFail(uin, error, bundle);
					}
					return;
				} catch (Exception e) {
					// handled by the generic failure below
				}
			} else {
				int ret = 0;
				try {
					ret = data.getExtras().getInt("quicklogin_ret");
					// A non-zero quicklogin_ret is reported with the detail text appended. For
					// example, ret 5 gives loginFailedPrefix + errorDetailSeparator + "5".
					if (ret != 0) {
						error = -7643126;
						bundle = new Bundle();
						bundle.putString(
								ResourceHelper.getStringById(R.string.ao3),
								loginFailedPrefix + errorDetailSeparator + ret);
						
						if (proxy != null)
							proxy.callListenerLoginFail(uin, error, bundle);
						
						return;
					}
					// app调用此方法取出是否快速登陆缓存登录账号信息
					String cachedUin = data.getExtras().getString("quicklogin_uin");
					byte[] buff = data.getExtras().getByteArray(
							"quicklogin_buff");

					// A missing buffer uses the same code as a non-zero ret. ret is 0 here, so the
					// detail text ends in "0".
					if (buff == null) {
						error = -7643126;
						bundle = new Bundle();
						bundle.putString(
								ResourceHelper.getStringById(R.string.ao3),
								loginFailedPrefix + errorDetailSeparator + ret);

						if (proxy != null)
							proxy.callListenerLoginFail(uin, error, bundle);

						return;
					}

					// On success, the cached uin and buffer are handed to GetStWithPasswd. Its
					// outcome arrives later through loginStateListener.
					if ((ret == 0) && (proxy != null)) {
						proxy.GetStWithPasswd(cachedUin, AccountConst.QQ_FAST_LOGIN_APPID, 1L,
								4141810, "", buff);
					}
					return;
				} catch (Exception e2) {
					// handled by the generic failure below
				}
			}

			// Reached only when one of the branches above threw.
			error = -7643122;
			bundle = new Bundle();
			bundle.putString(ResourceHelper.getStringById(R.string.ao3),
					loginFailedPrefix);
			if (proxy != null) {
				proxy.callListenerLoginFail(uin, error, bundle);
			}
		}
	}

	/**
	 * Checks whether the caller is on the main thread. If so it calls onAvatarLoaded directly;
	 * otherwise it posts message 2. Any still-pending image is dropped first.
	 */
	public void showCheckImage(Bitmap image) {
		boolean bOnMainThread = isMainThread();
		if (bOnMainThread) {
			onAvatarLoaded(image);
		} else {
			handler.removeMessages(2);
			Message msg = handler.obtainMessage(2);
			msg.obj = image;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Final step of the qq path: the WUP response's "stRsp" supplies qbId for the AccountInfo that
	 * was bound to the request. A null response or a missing "stRsp" is reported as a failure
	 * instead.
	 */
	void handleLoginResponse(WUPResponseBase resp, Object bindObject) {
		if (resp == null) {
			notifyLoginFailure(bindObject);
			return;
		}

		QBIdResponse userInfo = (QBIdResponse) resp.get("stRsp");
		if (userInfo == null) {
			notifyLoginFailure((AccountInfo)bindObject);
			return;
		}

		IDCenterResponseHeader header = userInfo.header;
		QBIdStruct st = userInfo.info;

		AccountInfo info = (AccountInfo) bindObject;
		info.qbId = st.qbId;
		notifyLoginSuccess(info);
	}

	/**
	 * On the main thread it reports the one-time stat when allowed and saves the account directly.
	 * From other threads it goes through message 1.
	 */
	public void notifyLoginSuccess(AccountInfo info) {
		if (isMainThread()) {
			if (normalLogin && isQQVersionSupported()) {
				StatManager3.getInstance().reportBehaviorOnce("H119");
			}
			saveAccountInfo(info.qq, info);
		} else {
			// Removing before sending keeps only the newest pending message of this kind. When two
			// arrive close together, only the later is delivered.
			handler.removeMessages(1);
			Message msg = handler.obtainMessage(1);
			msg.obj = info;
			handler.sendMessage(msg);
		}
	}

	public void setLoginType(int type) {
		loginType = type;
	}

	public void setCancelListener(LoginCancelListener listener) {
		this.cancelListener = listener;
	}

	/**
	 * Deletes the given account from the proxy's stored users. With no proxy loaded it does
	 * nothing.
	 */
	@Override
	public void loginWithName(String account) {
		if (loginProxy != null) {
			loginProxy.deleteUserAccount(account);
		}
	}

	public void notifyLoginFail(String uin, int error, Bundle bundle) {
		if (isMainThread()) {
			onLoginResult(uin, error, bundle);
		} else {
			handler.removeMessages(3);
			Message msg = handler.obtainMessage(3);
			msg.obj = uin;
			msg.arg1 = error;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void loginWithPassword(String account, String pwd) {
		// Delegates to the proxy's doCheckPicture with the account and password.
		if (loginProxy != null)
			loginProxy.doCheckPicture(account, pwd);
	}

	/**
	 * Saves the account through the account manager. The user center is notified only when the
	 * save reports success, and any exception counts as false.
	 */
	@Override
	public boolean checkAccountExists(Object obj) {
		boolean ok;
		try {
			AccountInfo account = (AccountInfo)obj;
			ok = BrowserEngine.getInstance().getAccountManager().saveAccount(
				account);
			if (ok) {
				BrowserEngine.getInstance().getUserCenter()
					.notifyAccountChanged(account);
			}
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Returns at once if a proxy is already held or a load is in progress. Otherwise the lookup
	 * runs on the "loadWtlogin" thread so the UI thread is not blocked.
	 */
	public void loadWtLoginProxy() {
		if (loginProxy != null || isLoadingLogin) {
			return;
		}

		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				isLoadingLogin = true;

				handler.removeMessages(4);
				// Starts the ten-second watchdog. It is not removed when loading ends, but by then
				// isLoadingLogin is false and showQuickLoginDialog ignores it.
				handler.sendEmptyMessageDelayed(4, 10000L);

				loginProxy = BrowserEngine.getInstance()
						.getUserCenter().getQuickLoginProxy();
				if (loginProxy != null)
					loginProxy.addWTLoginStateListener(loginStateListener);

				handler.removeMessages(0);
				handler.sendEmptyMessage(0);

				if (wtLoginManager == null) {
					wtLoginManager = WXLoginProxy.getInstance();
					wtLoginManager.setLoginStateListener(loginStateListener);

					// Replays a loginCachedInBackground call made before wtLoginManager existed.
					if (pendingQuickLogin)
						loginCachedInBackground();
				}

				isLoadingLogin = false;
			}
		}, "loadWtlogin");
		loadThread.start();
	}

	@Override
	protected void notifyUiState(int uiState) {
		super.notifyUiState(uiState);

		// uiState 1 opens the page named by R.string.a66 and closes function window 106.
		if (uiState == 1) {
			String homePage = ResourceHelper.getStringById(R.string.a66);
			BrowserEngine.getInstance().openUrl(homePage,
					(byte) 0, 33);

			FunctionWindowManager.getInstance().finishById(106);
		}
	}

	/**
	 * The request type 0 is the only type the WUP callbacks act on. The callbacks cast the bind
	 * object back to AccountInfo.
	 */
	public void sendUserInfoRequest(AccountInfo account) {
		WUPRequest request = AccountManager2.newQBIdRequest(account, this);
		request.setType((byte) 0);
		WupSender.send(request);
	}

	/**
	 * Builds the failure bundle with code -7643122 and the R.string.a76 message. It is reported
	 * for the account's qq value through notifyLoginFail.
	 */
	void notifyLoginFailure(Object from) {
		AccountInfo account = (AccountInfo) from;
		Bundle bundle = new Bundle();
		bundle.putInt(ResourceHelper.getStringById(R.string.ao6), -7643122);
		bundle.putString(ResourceHelper.getStringById(R.string.ao4), "");
		bundle.putString(ResourceHelper.getStringById(R.string.ao3),
				ResourceHelper.getStringById(R.string.a76));
		notifyLoginFail(account.qq, -7643122, bundle);
	}

	@Override
	public void loginWithToken(final String account,
			final String authData) {
		// There are three cases. A loaded proxy logs in now. If nothing is loading, the proxy is
		// fetched on this thread and used at once. During a background load the call is stored and
		// replayed by message 0.
		if (loginProxy != null) {
			setTitle(title);
			loginProxy.normalLogin(account, authData);
		} else {
			if (!isLoadingLogin) {
				loginProxy = BrowserEngine.getInstance()
						.getUserCenter().getQuickLoginProxy();
				if (loginProxy != null) {
					loginProxy.addWTLoginStateListener(loginStateListener);
					loginProxy.normalLogin(account, authData);
				}

			} else {
				pendingLoginAction = new Runnable() {
					@Override
					public void run() {
						if (loginProxy != null)
							loginProxy.normalLogin(account, authData);
					}
				};
			}
		}
	}

	@Override
	public boolean isAccountValid(String account) {
		// Returns the proxy's isNeedLoginWithPassword answer. With no proxy the result is true.
		boolean ret = true;
		if (loginProxy != null) {
			ret = loginProxy.isNeedLoginWithPassword(account);
		}
		return ret;
	}

	@Override
	public ArrayList<WloginLoginInfo_x> getSavedAccounts() {
		ArrayList<WloginLoginInfo_x> ret = null;
		if (loginProxy != null) {
			ret = loginProxy.getAllLoginUsers();
		}
		return ret;
	}

	@Override
	public void removeAccount(String account) {
		// Delegates to the proxy's refreshCheckPicture for the account. With no proxy it does
		// nothing.
		if (loginProxy != null) {
			loginProxy.refreshCheckPicture(account);
		}
	}

	@Override
	public String getCurrentAccount() {
		String ret = null;
		if (loginProxy != null) {
			ret = loginProxy.getLastLoginAccount();
		}
		return ret;
	}

	@Override
	public void loginQuickInBackground() {
		// Same three-way pattern as loginWithToken. deCacelLogin is called before quikLogin in
		// every path.
		if (loginProxy != null) {
			loginProxy.deCacelLogin();
			loginProxy.quikLogin();
		} else {
			if (!isLoadingLogin) {
				loginProxy = BrowserEngine.getInstance()
						.getUserCenter().getQuickLoginProxy();
				if (loginProxy != null) {
					loginProxy.addWTLoginStateListener(loginStateListener);
					loginProxy.deCacelLogin();
					loginProxy.quikLogin();
				}

			} else {
				pendingLoginAction = new Runnable() {
					@Override
					public void run() {
						if (loginProxy != null) {
							loginProxy.deCacelLogin();
							loginProxy.quikLogin();
						}
					}
				};
			}
		}
	}

	@Override
	public void onCancelLogin() {
		if (loginProxy != null)
			loginProxy.cancelLogin();
	}

	public String getAccountId() {
		return BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
	}

	public void initLoginListener() {
		// The one listener handed to both proxies. The constructor calls this method, so the field
		// is set before any load.
		loginStateListener = new IWTLoginStateListener() {
			@Override
			public void onLoginFail(String uin, int error, Bundle bundle) {
				notifyLoginFail(uin, error, bundle);
			}

			@Override
			public void onLoginSucc(AccountInfo account) {
				if (suppressRefresh == false) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshLoginState();
						}
					});
				}
				// qq accounts take the WUP round trip: sendUserInfoRequest, then onWUPTaskSuccess,
				// handleLoginResponse and notifyLoginSuccess. Other accounts refresh the WUP
				// context and succeed at once.
				if (account.isQQAccount())
					sendUserInfoRequest(account);
				else {
					BrowserEngine.getInstance().getWupContext().refresh();
					notifyLoginSuccess(account);
				}

			}

			@Override
			public void onShowCheckImage(Bitmap image) {
				showCheckImage(image);
			}
		};
	}

	@Override
	public void cancelLogin() {
		super.cancelLogin();
	}

	@Override
	public void unregisterAccountListener() {
		// Detaches loginStateListener from both proxies and drops the page callback and any
		// deferred login, so later proxy events reach no page.
		super.unregisterAccountListener();
		if (loginProxy != null) {
			loginProxy.clearWTLoginStateListener(loginStateListener);
		}
		if (wtLoginManager != null) {
			wtLoginManager.setLoginStateListener(null);
		}
		this.listener = null;
		pendingLoginAction = null;
	}

	@Override
	public int getLoginState() {
		// Bit 1 means qq login is available and bit 2 wx login, so 3 means both. Because
		// isWxSupported returns false, this method yields only 1 or 0.
		boolean b1 = isQQVersionSupported();
		boolean b2 = isWxSupported();
		int ret = 0;
		if (b1 && b2) {
			ret = 3;
		} else if (b1) {
			ret = 1;
		} else if (b2) {
			ret = 2;
		}

		return ret;
	}

	@Override
	public void loginCachedInBackground() {
		// Before the loader has fetched WXLoginProxy, the request is only remembered in
		// pendingQuickLogin.
		if (wtLoginManager == null) {
			pendingQuickLogin = true;
		} else {
			pendingQuickLogin = false;
			if (loginStateListener == null)
				onLoginResult("", -7643123, null);
			else {
				wtLoginManager.setLoginStateListener(loginStateListener);
				wtLoginManager.sendAuthRequest();
			}
		}
	}

	/**
	 * The version test is a plain string comparison, with a numeric fallback on the major part.
	 * For example, "4.7.1" passes the string test. "10.2" fails it because '1' sorts before '4',
	 * but the parsed major 10 passes. "3.9" fails both.
	 */
	public boolean isQQVersionSupported() {
		boolean ret = false;
		PackageInfo info = null;

		if (context == null)
			return ret;

		// When isAlwaysFinishActivities reports true, the package is not checked and the result
		// stays false.
		if (!FunctionWindowManager.isAlwaysFinishActivities()) {
			info = PackageUtils.getPackageInfoOrNull(
					"com.tencent.mobileqq", context);
			if (info != null) {
				String versionName = info.versionName;

				if (versionName.compareTo("4.6.0") >= 0) {
					ret = true;
				} else {
					int idx = versionName.indexOf(".");
					if (idx >= 0) {
						String tmp = versionName.substring(0, idx);
						try {
							int major = Integer.parseInt(tmp);
							if (major >= 10) {
								ret = true;
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return ret;
	}

	public boolean isWxSupported() {
		return false;
	}

	/**
	 * Fails early with the R.string.a7n dialog when the installed app version does not qualify.
	 * Otherwise the title is set before the inherited start.
	 */
	@Override
	public void startQuickLogin() {
		if (!isQQVersionSupported()) {
			showErrorDialog(ResourceHelper.getStringById(R.string.a7n));
			return;
		}

		title = ResourceHelper.getStringById(R.string.a6y);

		super.startQuickLogin();
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase base) {
		// Only type 0 requests, the account lookups, are turned into login failures.
		if (base != null) {
			switch (base.getType()) {
			case 0:
				notifyLoginFailure(base.getBindObject());
				break;
			}
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase resp) {
		if (resp == null) {
			notifyLoginFailure(base.getBindObject());
			return;
		}

		switch (base.getType()) {
		case 0:
			handleLoginResponse(resp, base.getBindObject());
			break;
		}
	}

	@Override
	public void startCachedLogin() {
		// isWxSupported returns false, so this method shows the R.string.a7o dialog and returns.
		if (!isWxSupported()) {
			showErrorDialog(ResourceHelper.getStringById(R.string.a7o));
			return;
		}

		title = ResourceHelper.getStringById(R.string.a6z);
		super.startCachedLogin();
	}

	public void refreshLoginState() {
		// Updates the title only while quickDialog exists and is showing.
		if (quickDialog != null)
			if (quickDialog.isShowing()) {
				title = ResourceHelper.getStringById(R.string.a6x);
				quickDialog.updateTitle(title);
			}
	}

	void onCancelClicked() {
		if (cancelListener != null)
			cancelListener.onCancel();
	}

	public void onRefresh() {
		refreshLoginState();
	}

	public static abstract interface LoginViewListener {
	}

	/**
	 * onLoginProxyLoaded comes from message 0 and onLoginProxyLoadFailed from message 5, both on
	 * the UI thread.
	 */
	public static abstract interface LoginPageCallback {
		public abstract void onLoginProxyLoadFailed();

		public abstract void onLoginProxyLoaded();
	}

	static abstract interface LoginCancelListener {
		public abstract void onCancel();
	}
}
