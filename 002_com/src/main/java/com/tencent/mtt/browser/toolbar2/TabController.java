/*
 * Declares the operations a tab controller offers. These cover lifecycle (active and deactive,
 * pause and resume, destroy and release) and navigation and loading on its page. They also cover
 * saving and restoring state through Bundles, menu actions, layer state and visibility, night
 * mode, fullscreen and private status. It hands out BrowserPage objects through getCurrentPage and
 * getMainPage, and a ToolbarModel through getConfig.
 */
package com.tencent.mtt.browser.toolbar2;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.tencent.common.http.IPostDataBuf;

public interface TabController {
	public void restoreState(Bundle extra);

	public void onMenuAction(String action, byte autoHide);

	public void onMenuActionWithArgs(String action, byte autoisShowing, Bundle params);

	public void active();

	public void deactive();

	public void destroy();

	public void onActivityPause();

	public void onActivityResume();

	public void postData(String url, IPostDataBuf data);

	public void stopLoading();

	public void setProgress(int progress);

	public void onImageLoadConfigChanged();

	public boolean consumeBack(boolean isLongPressed);

	public void back(boolean taskOnFinish);

	public void forward();

	public boolean isLoading();

	public boolean canGoForward();

	public void reload();

	public void setNightMode(boolean isProcessOnly);

	/**
	 * saveState writes into the given Bundle. restoreState reads a Bundle back.
	 */
	public void saveState(Bundle extra);

	public BrowserPage getCurrentPage();

	public BrowserPage getMainPage();

	public void openUrl(String url);

	public void onSkinChanged();

	public void hideMenu();

	public void setMenuShowing(boolean showing);

	public void setHeader(String str, String data1, String data2);

	public void setSelectMode(boolean param);

	public void setActiveFlag(boolean param);

	public void setPageFocusable(boolean param);

	public void clearHistory();

	public boolean isPrivate();

	public void attachPage(BrowserPage page, int index);

	public void setLayerState(boolean topMenu, int notShowing, int forbidden);

	public void setLayerVisible(boolean visible, int type);

	public void setFullscreen(boolean param);

	public boolean isFullscreen();

	public void release();

	/**
	 * Takes an android.os.Message; implementations decide which message codes they handle.
	 */
	public void handleMessage(Message msg);

	public boolean onTrackballEvent(MotionEvent event);

	public ToolbarModel getConfig();
}
