/*
 * Reacts to plugin bind, download and install events for one plugin request. A successful bind
 * stores the proxy, a finished download hands the file to the proxy for installing, and a
 * successful install runs the widget with the stored name, type and event target. The progress
 * dialog is reset and dismissed on download success, download failure, install failure and install
 * success. Once the request ends, this listener is removed from the proxy.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.extension.PluginPojo;

import java.io.File;

public abstract class AbstractPluginCallback implements IPluginDownInstallCallback, QBPluginFactory.IBindPluginCallback
{
	/**
	 * pluginName, pluginType and eventTarget are read only in onPluginInstallSuccessed, where they
	 * are passed to runWidget.
	 */
	protected String pluginName;
	protected int pluginType;
	protected LoadingDialog progressDialog;
	protected PluginPojo.PluginEventTarget eventTarget;
	protected BaseDialog waitDialog = null;
	protected QBPluginProxy pluginProxy = null;
	@Override
	public void onBindPluignFailed() {

	}

	@Override
	public void onBindPluginSuccess(QBPluginProxy proxy) {
		// This is the only place the proxy is set. Until a bind succeeds, every proxy call in this
		// class is skipped.
		pluginProxy = proxy;
	}

	@Override
	public void onGetPluginListFailed() {

	}

	@Override
	public void onGetPluginListSucc() {

	}

	@Override
	public void onPackageAdd(String packageName, int type) {

	}

	@Override
	public void onPackageRemove(String packageName, int type) {

	}

	@Override
	public void onPluginDownloadCreated(String pluginID, String fileName, int downloadTaskId) {

	}

	@Override
	public void onPluginDownloadFailed(String pluginID, String fileName, int reason, int type) {
		if (progressDialog != null) {
			progressDialog.resetProgress();
			progressDialog.dismiss();
		}
		ToastHelper
				.showBottomToast(R.string.sb, Toast.LENGTH_SHORT);
		if(pluginProxy != null){
			pluginProxy.removePluginListener(pluginID, this);
		}
	}

	@Override
	public void onPluginDownloadProgress(String procTip, String fileName, int progress, int downloadedSize, int totalSize) {

	}

	@Override
	public void onPluginDownloadStarted(String pluginID, String fileName, int downloadTaskId, int downloadedSize, int totalSize) {

	}

	@Override
	public void onPluginDownloadSuccessed(String pluginID, String downloadPath, String fileName, String fileUrl, int type, int downloadTaskId, int fileSize) {
		if (progressDialog != null) {
			progressDialog.resetProgress();
			progressDialog.dismiss();
		}
		// For example, downloadPath "/sdcard/d" and fileName "p.qbs" give "/sdcard/d/p.qbs".
		String temp = downloadPath + File.separatorChar + fileName;
		try {
			if (pluginProxy != null) {
				// The listener stays registered here, because the install result still arrives
				// through onPluginInstallSuccessed or onPluginInstallFailed.
				pluginProxy.installPlugin(pluginID, temp, 2);
			}
		} catch (Exception e) {
			ToastHelper
					.showBottomToast(R.string.sb, Toast.LENGTH_SHORT);
			// An exception can only come from installPlugin, so the proxy is non-null at this
			// point.
			pluginProxy.removePluginListener(pluginID, this);
		}
		// This runs whether the install started or threw, so the plugin manager always learns that
		// the download task ended.
		BrowserEngine.getInstance().getPluginManager().onDownloadTaskFinished(downloadTaskId, false);
	}

	@Override
	public void onPluginInstallFailed(String pluginID, int errorCode) {
		if (progressDialog != null) {
			progressDialog.resetProgress();
			progressDialog.dismiss();
		}
		if(pluginProxy != null){
			pluginProxy.removePluginListener(pluginID, this);
		}
	}

	@Override
	public void onPluginInstallSuccessed(String pluginID, int type) {
		if (progressDialog != null) {
			progressDialog.resetProgress();
			progressDialog.dismiss();
		}
		try {
			if (pluginProxy != null) {
				// If eventTarget is null, the exception is swallowed by the empty catch, and the
				// listener is still removed below.
				pluginProxy.runWidget(pluginName, pluginType, eventTarget.mUrl, eventTarget.mText);
			}
		} catch (Exception e) {
		}
		if(pluginProxy != null){
			pluginProxy.removePluginListener(pluginID, this);
		}
	}
}
