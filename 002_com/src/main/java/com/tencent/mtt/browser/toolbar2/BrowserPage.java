/*
 * Declares what the browser expects from a single page: lifecycle hooks, navigation, URL and title
 * queries, paging, audio, key handling, skin updates and picture snapshots. Page events go to the
 * PageEventListener set through setWebViewClient, and each of its callbacks gets the page as its
 * first argument.
 */
package com.tencent.mtt.browser.toolbar2;

import android.graphics.Picture;
import android.view.KeyEvent;

import com.tencent.mtt.browser.share.ShareInfo;

public interface BrowserPage {
	/**
	 * One value is passed along with the size limits to snapshotVisible and snapshotWholePage;
	 * each implementation decides how a value applies those limits.
	 */
	public enum SnapshotMode {
		RESPECT_NONE, RESPECT_WIDTH, RESPECT_HEIGHT, RESPECT_BOTH
	};

	public boolean can(int featureFlags);

	public void onActivityResume();

	public void onActivityPause();

	public void active();

	public void deactive();

	public void reload();

	public boolean canGoBack();

	public void back(boolean taskOnFinish);

	public boolean canGoForward();

	public void forward();

	public void loadUrl(String url);

	public void removeSelectionView();

	public String getUrl();

	public String getTitle();

	public ShareInfo getShareBundle();

	public String getRestoreUrl();

	public boolean pageUp(boolean closeZoomController);

	public boolean pageDown(boolean closeZoomController);

	public boolean isSelectMode();

	public boolean isHomePage();

	public void setWebViewClient(PageEventListener client);

	public void stopLoading();

	public void onSkinChanged();

	public void onImageLoadConfigChanged();

	public void destroy();

	public boolean needsGetureBackForwardAnimation(int eventCode, boolean isLandscape);

	public void pauseAudio();

	public void playAudio();

	public Picture snapshotVisible(int maxWidth, int maxHeight, SnapshotMode mode, int speed);

	public Picture snapshotWholePage(int maxWidth, int maxHeight, SnapshotMode mode, int speed);

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onKeyUp(int keyCode, KeyEvent event);

	public void refreshSkin();

}
