/*
 * Runs a plugin activity inside a host stub activity and links it to the browser through a bound
 * service. init stores the stub activity, class loader and package info, builds a new
 * PluginContext and starts binding. When the service connects, the browser proxy is stored,
 * mPluginInterface is registered with it, and only then onCreate runs with an empty Bundle; if
 * registration throws, the stub activity is finished. Window, content view, results, orientation
 * and activity launches go through the stub activity, while layouts and most system services come
 * from the plugin context. onDestroy unbinds the connection.
 */
package com.tencent.mtt.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.browser.plugin.jar.PluginContext;
import com.tencent.mtt.extension.IPluginCallback;
import com.tencent.mtt.plugin.aidl.BrowserInterfaceAIDL;
import com.tencent.mtt.plugin.aidl.PluginInterfaceAIDL;
import com.tencent.mtt.plugin.aidl.PluginRect;

import java.util.List;

public class PluginPlayer implements IPluginPlayer {
	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCC = 0;
	protected String mApkPath = "";
	protected Context mContext = null;
	protected PackageInfo mPackageInfo;

	private Activity mSubActivity = null;
	boolean mFinished = false;

	public View mContentView = null;

	private ClassLoader mDexClassLoader = null;
	private Intent mIntent = null;

	/**
	 * Null until the service connects and again after it disconnects, so callers of
	 * getBrowserInterface must handle null.
	 */
	BrowserInterfaceAIDL mBrowserInterface;

	/**
	 * PluginInterfaceAIDL 接口的具体实现 Stub内部类实现了 PluginInterfaceAIDL接口并继承 Binder类。
	 **/
	PluginInterfaceAIDL mPluginInterface = new PluginInterfaceAIDL.Stub() {

		// 实现了接口方法
		@Override
		public void performAction(PluginRect params) throws RemoteException {
		}
	};

	/** 通过onServiceConnected得到远程服务的代理对象 **/
	private ServiceConnection mConnection = new ServiceConnection() {

		// onCreate is started from here rather than from init, so plugin code in onCreate already
		// has a registered browser interface.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			/** 得到远程服务代理对象 **/
			mBrowserInterface = BrowserInterfaceAIDL.Stub.asInterface(service);
			try {
				mBrowserInterface.registerCall(mPluginInterface);
				Bundle b = new Bundle();
				onCreate(b);
			} catch (RemoteException e) {
				// A failed registration ends the stub activity.
				finish();
			}
		}

		// 当目标服务在与之_的连接中断开时被调用
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBrowserInterface = null;
		}

	};

	/**
	 * 启动服务的方法
	 **/
	public void doBindService() {
		// Implicit intent naming only the service action, with an empty extras bundle.
		Bundle b = new Bundle();
		Intent i = new Intent();
		i.setAction("com.android.browserirob.plugin.PluginCommunicationService");
		i.putExtras(b);
		// Binds and also starts the service, so the service is not tied only to this binding.
		mSubActivity.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		mSubActivity.startService(i);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public View findViewById(int id) {
		// Searches only the view set through setContentView; before that it returns null.
		if (mContentView != null)
			return mContentView.findViewById(id);
		else
			return null;
	}

	public void finish() {
		mSubActivity.finish();
		// isFinishing reports this flag, not the stub activity's own state.
		mFinished = true;

	}

	public ApplicationInfo getApplicationInfo() {
		return mPackageInfo.applicationInfo;
	}

	public BrowserInterfaceAIDL getBrowserInterface() {
		return mBrowserInterface;
	}

	public int getChangingConfigurations() {
		return mSubActivity.getChangingConfigurations();
	}

	@Override
	public Intent getIntent() {
		return mIntent;
	}

	public LayoutInflater getLayoutInflater() {
		// Uses the plugin context so layout ids resolve against the plugin's resources.
		return LayoutInflater.from(mContext);
	}

	public Resources getOutResources() {
		return mSubActivity.getResources();
	}

	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	public String getPackageName() {
		return mPackageInfo.packageName;
	}

	public Context getPluginContext() {
		return mContext;
	}

	public byte getPluginType() {
		return 0;
	}

	public Resources getResource() {
		// Falls back to the stub activity's resources when no plugin context exists yet.
		if (mContext != null)
			return mContext.getResources();
		else
			return mSubActivity.getResources();
	}

	@Override
	public Activity getStubActivity() {
		return mSubActivity;
	}

	public Object getSystemService(String name) {
		if (mSubActivity != null) {
			// Window and search services come from the stub activity; every other name goes to the
			// plugin context, which init must have set.
			if (Context.WINDOW_SERVICE.equals(name)
					|| Context.SEARCH_SERVICE.equals(name)) {
				return mSubActivity.getSystemService(name);
			}
		}

		return mContext.getSystemService(name);
	}

	public Window getWindow() {
		return mSubActivity.getWindow();
	}

	public WindowManager getWindowManager() {
		return mSubActivity.getWindowManager();
	}

	@Override
	public void init(String apkPath, Activity outActivity,
			ClassLoader dexClassLoader, PackageInfo packageInfo,
			IPluginCallback callback) {
		mDexClassLoader = dexClassLoader;
		mSubActivity = outActivity;
		mApkPath = apkPath;
		mPackageInfo = packageInfo;

		// Unlike PluginAddon, a fresh context is built on each init, with no per-path cache.
		mContext = new PluginContext(outActivity, 0, mApkPath, mDexClassLoader);

		// Binding completes later on the connection callback, so onCreate has not run when init
		// returns.
		doBindService();
	}

	public boolean isFinishing() {
		return mFinished;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onDestroy() {
		if (mConnection != null) {
			// Releases the binding made in doBindService.
			mSubActivity.unbindService(mConnection);
		}

		mDexClassLoader = null;
	}

	@Override
	public void onHiddenInputMethod() {
	}

	@Override
	public void onInputMethodViewSizeChange(int left, int top, int right,
			int bottom) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureID, Menu menu) {
		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onScreenOff() {
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public void onShowInputMethod() {
	}

	@Override
	public void onStop() {
	}

	public void setContentView(int layoutResID) {
		// Inflated without a parent, then installed as the stub activity's content.
		mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
		mSubActivity.setContentView(mContentView);
	}

	public void setContentView(View view) {
		mContentView = view;
		mSubActivity.setContentView(mContentView);
	}

	public void setIntent(Intent newIntent) {
		mIntent = newIntent;
	}

	public void setPluginResult(int resultCode, Intent data) {
		mSubActivity.setResult(resultCode, data);
	}

	public void setRequestedOrientation(int requestedOrientation) {
		mSubActivity.setRequestedOrientation(requestedOrientation);
	}

	public void startActivity(Intent intent) {
		// Asks the package manager which installed activities can handle this intent.
		List<ResolveInfo> activities = mSubActivity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		// If any installed activity handles it, the intent is started unchanged.
		if (activities != null && activities.size() != 0) {
			mSubActivity.startActivity(intent);
			return;
		}

		// Nothing resolved, for example an explicit intent for a class declared only in the plugin
		// APK, so the caller's intent object is tagged with these extras and the plugin's APK path
		// before launching.
		intent.putExtra("IsPluginActivity", true);
		intent.putExtra("path", mApkPath);
		mSubActivity.startActivity(intent);
	}

	/**
	 * Same resolution rule as startActivity, with the request code passed through to the stub
	 * activity.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		List<ResolveInfo> activities = mSubActivity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		if (activities != null && activities.size() != 0) {
			mSubActivity.startActivityForResult(intent, requestCode);
			return;
		}

		intent.putExtra("IsPluginActivity", true);
		intent.putExtra("path", mApkPath);
		mSubActivity.startActivityForResult(intent, requestCode);
	}

}
