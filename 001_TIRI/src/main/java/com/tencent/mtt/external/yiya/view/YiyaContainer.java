/*
 * Holds YiyaNativePage pages and fills them with queued scene data from the YiyaDataCache
 * singleton's vCacheData list, always taking the oldest entry. addNewPage creates a page,
 * initialises it from a cached entry when one exists, then calls forward; appendContent adds the
 * next entry as a scene on the current page. Record-dialog callbacks and reload go to the current
 * page, and most of the remaining browser-style methods are empty. active and deactive hide the
 * message bubble and show it again, and destroy shuts down YiyaManager.
 */
package com.tencent.mtt.external.yiya.view;

import TIRI.CacheData;
import TIRI.WebViewSceneInfo;
import TIRI.YiyaOtherOption;

import android.content.Context;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.external.yiya.inhost.IYiyaNativeContainer;
import com.tencent.mtt.external.yiya.manager.YiyaDataCache;
import com.tencent.mtt.external.yiya.manager.YiyaManager;

import java.util.Map;

public class YiyaContainer extends PageContainer implements
		IYiyaNativeContainer {
	private static final String TAG = "YiyaContainer";

	private Context context;

	/**
	 * Set on every active call. When it is true, active hid the bubble and deactive must show it
	 * again.
	 */
	boolean isMsgBubbleBtnShow;

	public YiyaContainer(Context context) {
		super(context);

		this.context = context;
	}

	/**
	 * The page is added first and, if the cache has an entry, initialised from it before forward
	 * is called. Entries are removed as they are used, so each cached entry fills at most one
	 * page.
	 */
	public void addNewPage() {
		YiyaNativePage newPage = new YiyaNativePage(context, this);
		addPage(newPage);

		// 新开页面时，若有缓存数据则填充
		if (YiyaDataCache.getInstance().vCacheData.size() > 0) {
			// Removing index 0 consumes the queue in first-in, first-out order.
			CacheData cache = YiyaDataCache.getInstance().vCacheData.remove(0);
			WebViewSceneInfo webviewSceneInfo = cache.webViewSceneInfo;
			YiyaOtherOption otherOption = cache.otherOption;
			int iSessionStatus = cache.sessionStatus;
			String[] strPrint = cache.strString;
			newPage.initData(webviewSceneInfo, strPrint, otherOption,
					iSessionStatus, cache.iScene, cache.iOpCMD);
		}

		forward();
	}

	public void loadUrl(String url) {
	}

	@Override
	public void destroy() {
		super.destroy();

		// yiya container页面被移除，关闭连接
		LogUtils.d(TAG, "[destroy]");
		YiyaManager yiyaMgr = YiyaManager.getInstance();
		if (yiyaMgr != null) {
			yiyaMgr.shutdown();
		}
	}

	/**
	 * Does nothing unless the current page is a YiyaNativePage.
	 */
	public void jsCallbackOnCloseRecordDialog() {
		PageView currData = getCurrentPage();
		if (currData instanceof YiyaNativePage) {
			((YiyaNativePage) currData).jsCallbackOnCloseRecordDialog();
		}
	}

	public void jsCallbackOnOpenRecordDialog() {
		PageView currData = getCurrentPage();
		if (currData instanceof YiyaNativePage) {
			((YiyaNativePage) currData).jsCallbackOnOpenRecordDialog();
		}
	}

	public void stopLoading() {
	}

	public void postUrl(String url, IPostDataBuf postData) {
	}

	public void onImageLoadConfigChanged() {
	}

	public void removeSelectionView() {
	}

	public void loadUrl(String url, Map<String, String> extraHeader) {
	}

	public void reload() {
		PageView currData = getCurrentPage();
		if (currData != null) {
			currData.reload();
		}
	}

	public void pauseAudio() {
	}

	public void playAudio() {
	}

	public void switchSkin() {
	}

	@Override
	public void appendContent() {
		PageView currData = getCurrentPage();
		if (currData != null) {
			if (YiyaDataCache.getInstance().vCacheData.size() > 0) {
				CacheData cache = YiyaDataCache.getInstance().vCacheData
						.remove(0);
				WebViewSceneInfo webviewSceneInfo = cache.webViewSceneInfo;
				int iSessionStatus = cache.sessionStatus;
				String[] strStr = cache.strString;

				try {
					// When externBack is set, the current tab's load mode is changed and its state
					// listeners are notified. Any exception here, for example from a missing tab,
					// is printed and the scene is still appended.
					if (cache.externBack == true) {
						BrowserTab page = BrowserEngine.getInstance()
								.getWindowManager().getCurrentTab();
						page.setLoadMode((byte) 9);
						page.notifyStateChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				YiyaNativePage yiyaPage = (YiyaNativePage) currData;
				yiyaPage.addScene(webviewSceneInfo, strStr, iSessionStatus,
						cache.iScene, cache.iOpCMD);

				// Requests a redraw so the newly added scene is painted.
				postInvalidate();
			}

		}
	}

	@Override
	public void active() {
		super.active();

		// 判断是否需要隐藏提示红点气泡
		isMsgBubbleBtnShow = BrowserEngine.getInstance().getWindowManager()
				.isMessageBubbleShowing(255);

		if (isMsgBubbleBtnShow) {
			BrowserEngine.getInstance().getWindowManager().onHideMessageBubbleBtn();
		}
	}

	/**
	 * Shows the bubble again only if active was the one that hid it.
	 */
	@Override
	public void deactive() {
		super.deactive();

		// 恢复之前隐藏的提示红点气泡
		if (isMsgBubbleBtnShow) {
			BrowserEngine.getInstance().getWindowManager()
					.setMessageBubbleVisible(true);
		}
	}
}
