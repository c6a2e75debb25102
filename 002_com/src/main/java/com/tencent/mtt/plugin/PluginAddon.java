/*
 * Runs a plugin add-on whose UI is shown in a host dialog, and shares one plugin context per APK
 * path through a static cache. init stores the host activity, class loader, package info and
 * callback, then reuses the cached PluginContext for the path or creates and caches one; onDestroy
 * drops that entry. initView wraps the plugin's view in a CommonDialog whose three buttons call
 * onOK, onCancel and onOther. The other lifecycle hooks are empty here.
 */
package com.tencent.mtt.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.plugin.jar.PluginContext;
import com.tencent.mtt.extension.IPluginCallback;
import com.tencent.mtt.extension.PluginPojo;

import java.util.HashMap;
import java.util.Map;

public class PluginAddon implements IPluginAddon {
	/**
	 * Key into sID2Context; it stays the empty string until init runs.
	 */
	protected String mApkPath;
	protected PackageInfo mPackageInfo;
	protected IPluginCallback mPluginCallback;
	protected boolean mIsRunInPlugin = false;
	protected Activity mOutActivity = null;
	private CommonDialog mPluginDlg = null;
	public Context mContext = null;
	boolean mFinished = false;
	public View mContentView = null;
	private ClassLoader mDexClassLoader = null;
	private Intent mIntent = null;
	/**
	 * Contexts are cached per APK path and shared by the PluginAddons of the process until one of
	 * them is destroyed with its host activity.
	 */
	private static final Map<String, Context> sID2Context = new HashMap<String, Context>();

	/**
	 * constructor, default
	 */
	public PluginAddon() {
		mApkPath = "";
		mPluginCallback = null;
	}

	/**
	 * Static, so it clears the context for every instance that uses this path; the next init for
	 * that path builds a new PluginContext.
	 */
	public static void removeCachedContext(String apkPath) {
		sID2Context.remove(apkPath);
	}

	public void onConnectivityChanged(PluginPojo.NetWorkType type) {
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	}

	/*
	 * close the view
	 */
	public void closeView() {
		// Clears the field as well, so showView does nothing afterwards until initView builds a
		// new dialog.
		if (mPluginDlg != null) {
			mPluginDlg.dismiss();
			mPluginDlg = null;
		}
	}

	public void dismissView() {
		// Keeps the dialog reference, unlike closeView, so showView can bring the same dialog
		// back.
		if (null != mPluginDlg)
			mPluginDlg.dismiss();
	}

	public Intent getIntent() {
		return mIntent;
	}

	public String getPackageName() {
		// Needs init first; before that mPackageInfo is null.
		return mPackageInfo.packageName;
	}

	public void init(String apkPath, Activity outActivity,
			ClassLoader dexClassLoader, PackageInfo packageInfo,
			IPluginCallback callback) {
		// Set only here, so it stays false for an add-on that was never initialised.
		mIsRunInPlugin = true;
		mDexClassLoader = dexClassLoader;

		// init args
		mOutActivity = outActivity;
		mApkPath = apkPath;
		mPackageInfo = packageInfo;
		mPluginCallback = callback;

		// A cached context keeps the activity and class loader from the first init for this path
		// until onDestroy drops it; later calls do not replace them.
		mContext = sID2Context.get(mApkPath);
		if (mContext == null) {
			mContext = new PluginContext(outActivity, 0, mApkPath,
					mDexClassLoader);
			sID2Context.put(mApkPath, mContext);
		}
	}

	public void initView(View view, String title, String btnOkText,
			String btnCancelText, String btnOtherText) {
		// Passes a button mask of 0 and then, through the next overload, style 1.
		initView(view, title, btnOkText, btnCancelText, btnOtherText, 0);
	}

	/*
	 * init the plugin view
	 */
	public void initView(View view, String sTitle, String sOkName,
			String sCancelName, String sOtherName, int btnMask) {
		initView(view, sTitle, sOkName, sCancelName, sOtherName, btnMask, 1);
	}

	public void initView(View view, String sTitle, String sOkName,
			String sCancelName, String sOtherName, int btnMask, int style) {
		// Drops any earlier dialog so at most one dialog belongs to this add-on at a time.
		if (mPluginDlg != null) {
			mPluginDlg.dismiss();
			mPluginDlg = null;
		}

		CommonDialog.HeaderStyle headStyle = CommonDialog.HeaderStyle.WHITE_WITH_HEADER;
		// Only style 1 removes the header; any other value, for example 0, keeps
		// WHITE_WITH_HEADER.
		if (style == 1) {
			headStyle = CommonDialog.HeaderStyle.WHITE_WITHOUT_HEADER;
		}

		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(sTitle);
		builder.setButton1(sOkName, CommonDialog.ButtonType.GREEN);
		builder.setButton2(sCancelName, CommonDialog.ButtonType.DEFAULT);
		builder.setButton3(sOtherName, CommonDialog.ButtonType.DEFAULT);
		builder.setStyle(headStyle);

		mPluginDlg = builder.build();
		// Back key and outside touches cannot close it, so it closes only through the button
		// callbacks or closeView.
		mPluginDlg.setCancelableAndOutside(false, false);
		mPluginDlg.setHeightRatio(0.75f);
		mPluginDlg.addToContent(view);
		mPluginDlg.setPaddedContent(false);
		mPluginDlg.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// dialog button ids: 100 = button 1, 101 = button 2, 102 = button 3
				switch (v.getId()) {
				case 100:
					onOK();
					break;

				case 101:
					onCancel();
					break;

				case 102:
					onOther();
					break;

				// Clicks on views with other ids inside the content are ignored.
				default:
					break;
				}
			}
		});

		mPluginDlg.show();
	}

	/*
	 * on activity on cancel
	 */
	public void onCancel() {
		// The default cancel closes the dialog; an override that does not call this leaves the
		// dialog open.
		closeView();
	}

	public void onCreate(Bundle b) {
	}

	@Override
	public void onBrowserRestart() {

	}

	public void onBrowserStop() {

	}

	public void onDestroy() {
		// Removes the shared entry even if other add-ons still use the same APK path.
		removeCachedContext(mApkPath);
	}

	@Override
	public boolean onHide() {
		return false;
	}

	public void onInputMethodViewSizeChange(int left, int top, int right,
			int bottom) {

	}

	@Override
	public void onHiddenInputMethod() {
	}

	/*
	 * on activity on ok
	 */
	public void onOK() {

	}

	/*
	 * on activity on other
	 */
	public void onOther() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRestart() {

	}

	public void onResume() {

	}

	public void onScreenOff() {

	}

	public void onScreenOn() {

	}

	public void onShowInputMethod() {
	}

	@Override
	public void onSkinChanged(int FromSkin, boolean isNightMode) {
	}

	@Override
	public void onStop() {

	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public void showView() {
		// Does nothing before initView or after closeView.
		if (mPluginDlg != null)
			mPluginDlg.show();
	}

	@Override
	public void onBrowserWindowClosed(int windowId) {
	}

	@Override
	public void onBrowserWindowChanged(int windowId) {
	}

}
