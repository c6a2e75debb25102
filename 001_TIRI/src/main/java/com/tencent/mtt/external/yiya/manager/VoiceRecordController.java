/*
 * Links the voice record dialog to YiyaManager and to the JavaScript of the current page. Showing
 * the dialog pauses music on a Yiya native page, tells its script, creates YiyaManager if none
 * exists, binds the dialog as its UI and starts it. Dismissing stops recording, unbinds the UI and
 * tells the script. Status and volume updates become a JSON object {status, text} that is injected
 * into the given webview as javascript:ReqWeb('recordStatusChange', ...). lastStatus keeps the
 * previous raw recorder status across calls so that a status 4 arriving right after a 5 is not
 * reported.
 */
package com.tencent.mtt.external.yiya.manager;

import android.content.Context;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.yiya.view.VoiceRecordDialog;
import com.tencent.mtt.external.yiya.view.YiyaContainer;
import com.tencent.mtt.external.yiya.view.YiyaNativePage;

import org.json.JSONObject;

public class VoiceRecordController {

	private static final String TAG = VoiceRecordController.class.getSimpleName();

	/**
	 * Raw recorder status from the previous onRecordStatusChange call, starting at 1; compared
	 * against when a 4 arrives.
	 */
	int lastStatus = 1;
	/**
	 * Before a dialog is set up, drops the scene results cached in YiyaDataCache and shuts down
	 * any running YiyaManager.
	 */
	public void onInitRecordDialog(VoiceRecordDialog dlg) {

		// 清除缓存
		YiyaDataCache.getInstance().clearCache();

		// 停止声音
		YiyaManager yiyaMgr = YiyaManager.getInstance();
		if (yiyaMgr != null) {
			yiyaMgr.shutdown();
		}
	}

	public void onWeinxinSdkMsg(BrowserWebView webview, int status) {

		try {
			JSONObject jsObject = new JSONObject();
			jsObject.put("status", status);
			// Both fields carry the same number, e.g. status 7 gives {"status":7,"text":7}.
			jsObject.put("text", status);
			String strData = jsObject.toString();
			String url = "javascript:ReqWeb('recordStatusChange', " + strData + ")";
			LogUtils.d(TAG, "onWeinxinSdkMsg url:" + url);
			webview.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null dialog does nothing; otherwise recording stops and the UI is detached before the
	 * page's script is told the dialog closed.
	 */
	public void onRecordDialogDismiss(VoiceRecordDialog dlg) {

		if (dlg != null) {

			// 停止声音
			YiyaManager yiyaMgr = YiyaManager.getInstance();
			if (yiyaMgr != null) {
				yiyaMgr.stopRecordingIndirect();
				yiyaMgr.setUiInterface(null);
			}

			// 回调js
			BrowserPage container = BrowserEngine.getInstance().getCurrWebView();
			if (container instanceof YiyaContainer) {
				YiyaContainer nativeContainer = (YiyaContainer) container;
				PageView nativePage = nativeContainer.getCurrentPage();
				if (nativePage instanceof YiyaNativePage) {
					YiyaNativePage yiyapage = (YiyaNativePage) nativePage;
					yiyapage.jsCallbackOnCloseRecordDialog();
				}
			}
		}
	}

	public void onRecordDialogShow(VoiceRecordDialog dlg, Context context, int startType) {

		if (dlg != null) {

			BrowserPage container = BrowserEngine.getInstance().getCurrWebView();
			if (container instanceof YiyaContainer) {
				YiyaContainer nativeContainer = (YiyaContainer) container;
				PageView nativePage = nativeContainer.getCurrentPage();
				if (nativePage instanceof YiyaNativePage) {
					YiyaNativePage yiyapage = (YiyaNativePage) nativePage;
					yiyapage.pauseMusic();
					yiyapage.jsCallbackOnOpenRecordDialog();
				}
			}

			// Create the manager on demand before binding the dialog as its UI and starting it
			// with the caller's start type.
			if (YiyaManager.getInstance() == null) {
				// 创建实例
				YiyaManager.createInstance();
			}
			YiyaManager.getInstance().setUiInterface(dlg);
			YiyaManager.getInstance().onYiyaShow(context, startType);
		}
	}

	public void onVolumeChange(BrowserWebView webview, int volume) {
		
		if (webview != null) {

			// Clamps the level to 0..7, e.g. 9 becomes 7 and -2 becomes 0; the result is sent as
			// "text" with STATUS_VOLUME.
			if (volume < 0) {
				volume = 0;
			} else if (volume >= 8) {
				volume = 7;
			}

			try {
				JSONObject jsObject = new JSONObject();
				jsObject.put("status", ServerStatus.STATUS_VOLUME);
				jsObject.put("text", volume);
				String strData = jsObject.toString();
				String url = "javascript:ReqWeb('recordStatusChange', " + strData + ")";
				LogUtils.d(TAG, "onVolumeChange url:" + url);
				webview.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	public String addPreFix(String path) {
		
		if (StringUtils.isEmpty(path)) {
			return path;
		}

		if (!path.startsWith("file://")) {
			path = "file://" + path;
		}
		return path;
	}

	public void onRecordStatusChange(BrowserWebView webview, int status) {

		LogUtils.d(TAG, "onRecordStatusChange status:" + status + ", webview:" + webview);

		if (webview != null) {

			int newStatus = -1;
			// Maps raw recorder codes: 1 to STATUS_START_RECORD, 3 to STATUS_RECORD_FINISH, and 4
			// to STATUS_FAILED_VOICE_WEEK unless the previous raw code was 5; any other code
			// leaves -1 and nothing is sent.
			switch (status) {
			case 1:
				newStatus = ServerStatus.STATUS_START_RECORD;
				break;
			case 3:
				newStatus = ServerStatus.STATUS_RECORD_FINISH;
				break;
			case 4:
				if (lastStatus != 5) {
					newStatus = ServerStatus.STATUS_FAILED_VOICE_WEEK;
				}
				break;
			}

			// Updated only after the mapping, so the case-4 check sees the status from the
			// previous call; a null webview skips this update too.
			if (lastStatus != status) {
				lastStatus = status;
			}

			if (newStatus != -1) {
				try {
					JSONObject jsObject = new JSONObject();
					jsObject.put("status", newStatus);
					// Text carries the raw recorder code, e.g. "status:3".
					jsObject.put("text", "status:" + status);
					String strData = jsObject.toString();
					String url = "javascript:ReqWeb('recordStatusChange', " + strData + ")";
					LogUtils.d(TAG, "onRecordStatusChange url:" + url);
					webview.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
