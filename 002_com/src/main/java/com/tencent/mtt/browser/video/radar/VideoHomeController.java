/*
 * Drives the video home function window. It decides which pages to stack from the saved launch
 * state, keeps its own list of those pages in push order, and reacts to stack changes, back
 * presses, window lifecycle and video-data updates. addObserver is the one path that pushes a
 * page, and it overwrites each page's pageType field with its stack index; onPageChanged later
 * matches that index to find the current page. Video updates are funneled through a main-looper
 * Handler that toggles page visibility.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowParams;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.IVideoUpdateObserver;
import com.tencent.mtt.video.export.IMTTVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoHomeController extends com.tencent.mtt.base.functionwindow.BoolState implements
		View.OnLongClickListener, WindowListener, PageStack.PageChangeListener,
		RadarController, IVideoUpdateObserver {

	/**
	 * Pages in push order; onPageChanged removes and stops only the last one on each backward
	 * move.
	 */
	ArrayList<BaseFunctionPage> pages = new ArrayList<BaseFunctionPage>();
	Context context;
	BaseFunctionPage currentPage;
	PageStack window;
	/**
	 * Starts null; onWindowEvent, onWindowResult, onWindowStateChanged, onWindowResume,
	 * onSkinChanged and isInterceptBack all skip it while it is null.
	 */
	com.tencent.mtt.browser.download.ui.DownloadWindow header = null;
	

	public VideoHomeController(MttFunctionActivity activity, PageStack window) {
		context = activity;
		this.window = window;
		window.setPageChangeListener(this);
		// History restore runs only while the settings flag is set; restoreHistory clears the flag
		// only after a parse that finishes without an exception.
		boolean needRestoreHistory = BrowserEngine.getInstance().getSettings().isNeedRestoreVideoHistory();
		if (needRestoreHistory) {
			restoreHistory();
		}
		
		BrowserEngine.getInstance().getVideoDataManager().setVideoUpdateObserver(this);
		Bundle savedState = window.getSavedState();
		int fromWeb = 0;
		if (savedState != null) {
			// The saved url's query decides the entry source: fromwhere=lightapp makes fromWeb 1,
			// which changes the find branch below, and fromwhere=desktop reports a one-time stat.
			HashMap<String, String> paramMap = UrlUtils.getUrlParam(savedState.getString("url"));
			if (paramMap != null) {
				String fromWhere = paramMap.get("fromwhere");
				fromWeb = "lightapp".equalsIgnoreCase(fromWhere) ? 1 : 0;
				if ("desktop".equalsIgnoreCase(fromWhere)) {
					StatManager3.getInstance().reportBehaviorOnce("N311");
				}
			}
		}
			
		// With no saved state or no subpath, only the home page is pushed.
		if (savedState == null || savedState.getString("subpath") == null) {
			addObserver(new VideoHomePage(context, this));
		}
		else {
			String subPath = savedState.getString("subpath");
			if (subPath.equals("history")) {
			
				Cursor cursor =	BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();

				if (cursor != null) {
					// More than three history rows stack the side page over home and disable the
					// host at index 0. For example, 4 rows give two pages, while 3 rows give home
					// alone.
					if (cursor.getCount() > 3) {
						addObserver(new VideoHomePage(context, VideoHomeController.this));
						addObserver(new VideoSidePage(context, VideoHomeController.this));
						window.setHostEnabledAt(false, 0);
					}
					else {
						addObserver(new VideoHomePage(context, VideoHomeController.this));
					}
				}
				if (cursor != null)
					cursor.close();
			}
			else if (subPath.equals("localvideo")) {
				
				addObserver(new VideoHomePage(context, VideoHomeController.this));
				// Local and downloaded videos open as separate function windows over the home
				// page. Screen mode 4 is passed on as screenmode in their bundle.
				FilePageParam filePageParam = FilePageParamFactory.createCategoryPageParam((byte) 3);
				filePageParam.title = ResourceHelper.getStringById(R.string.video_home_local);
				Bundle bundle = FileBrowserWindow.createParamBundle(filePageParam, false);
				if (BrowserEngine.getInstance().getSettingManager().getScreenMode() == 4) {
					bundle.putInt("screenmode", 4);	
				}
				FunctionWindowManager.getInstance()
				.openFunctionWindow(105,bundle);
			}
			else if (subPath.equals("downloadvideo")) {
				addObserver(new VideoHomePage(context, VideoHomeController.this));
				
				Bundle bundle = new Bundle();
				if (BrowserEngine.getInstance().getSettingManager().getScreenMode() == 4) {
					bundle.putInt("screenmode", 4);	
				}
				FunctionWindowManager.getInstance()
				.openFunctionWindow(121,bundle);
			}
			else if (subPath.equals("follow")) {
				addObserver(new VideoHomePage(context, VideoHomeController.this));
				addObserver(new VideoFollowPage(context, this));
				window.setHostEnabledAt(false, 0);
			}
			else if (subPath.equals("find")) {
				// From a light app the radar view is the only page pushed. Otherwise it sits over
				// home and the host at index 0 is disabled, as in the history and follow branches.
				if (fromWeb != 0) {
				  addObserver(new VideoRadarView(context, this));						
				}
				else {
				  addObserver(new VideoHomePage(context, VideoHomeController.this));
				  addObserver(new VideoRadarView(context, this));	
				  window.setHostEnabledAt(false, 0);					
				}				
			}
			else {
				addObserver(new VideoHomePage(context, VideoHomeController.this));
			}
					
			
		}
		// A saved mode of 1 switches the setting manager to screen mode 4 after the pages are
		// built.
		if (savedState != null && savedState.getInt("mode") == 1) {
			BrowserEngine.getInstance().getSettingManager().setScreenMode(null, 4, 2);	
		}
		BrowserEngine.getInstance().getVideoDataManager().syncFavoriteVideoes();
		// Plugin session 1 is prepared off the UI thread and only on Wi-Fi. If the first attempt
		// throws IllegalArgumentException, the local plugin service is installed on the plugin
		// factory and the prepare is tried once more.
		new Thread(new Runnable() {
			
			public void run() {
			if (Apn.isWifiMode()) {
				try {
				  QBZipPluginSessionManager.getInstance(BrowserEngine.getInstance().getContext()).getPluginSession(1, null).prepare();	 
				}
				catch (IllegalArgumentException e) {
					BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(
							com.tencent.mtt.browser.plugin.PluginService
									.getInstance());
					QBZipPluginSessionManager.getInstance(BrowserEngine.getInstance().getContext()).getPluginSession(1, null).prepare();	
				}
			}
			}
		},"H5VideoController:preloadSo").start();
		
	}

	/**
	 * Imports up to five distinct videos from the web page's local storage entry HistoryRecord, a
	 * JSON array whose elements are JSON strings with videoId, type, sourceType, iWatch and name.
	 * Duplicate ids are skipped before counting, and the loop stops once five ids are recorded
	 * (size > 4). Any exception ends the import silently and leaves the restore flag set, so the
	 * next controller tries again.
	 */
	private void restoreHistory() {
		  Map<String, String> records = EngineConfig.getInstance().getLocalStorage(
					"http://v.html5.qq.com/?ch=001201#p=index&g=1");
		  String historyStr = null;
		  if (records != null) {
			  historyStr = records.get("HistoryRecord");
		  }
		  if (!TextUtils.isEmpty(historyStr)) {
			  try {
				JSONArray historyArray = new JSONArray(historyStr);
				JSONObject historyItem =  null;
				ArrayList<String> historyUrlList = new ArrayList<String>();
				for (int index = 0; index < historyArray.length(); index++) {
					historyStr = historyArray.getString(index);
					historyItem =  new JSONObject(historyStr);
					String videoID = historyItem.getString("videoId");
					String category = historyItem.getString("type");					
					String source = historyItem.getString("sourceType");
					String num = historyItem.getString("iWatch");
					String name = historyItem.getString("name");
					if (historyUrlList.contains(videoID)) continue;
					// Numeric fields that fail to parse fall back to 1. Page data is requested
					// only when this call returns true, using the id parsed as a long with -1 as
					// the fallback.
					boolean isSendRequest = BrowserEngine.getInstance().getVideoDataManager().createVideoInfoByIdAndSrcIfNeed(
							videoID, StringUtils.parseInt(num, 1), StringUtils.parseInt(source, 1), name, StringUtils.parseInt(category, 1), true);
					if (isSendRequest == true) {
						long nVideoId = (long)StringUtils.parseLong(videoID, -1);
						BrowserEngine.getInstance().getVideoDataManager().requestPageDataByVideoAndSrc(null, 
								nVideoId, StringUtils.parseInt(num, 1), StringUtils.parseInt(source, 1), 0);
					}
					historyUrlList.add(videoID);
					if (historyUrlList.size() > 4) break;
				}
				BrowserEngine.getInstance().getSettings().setNeedRestoreVideoHistory(false);
			  } catch (Exception e) {
				
			  }
		  }
		
	}

	public void onWindowEvent(int type, int status) {
		if (header != null) {
			this.header.onWindowEvent(type, status);
		}
		if (currentPage != null) {
			currentPage.onScroll(type, status);
		}
	}

	public void onWindowResult(int requestCode, int resultCode, Intent data) {
		if (header != null) {
			header.onWindowResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Moving back (fromIndex greater than toIndex) removes and stops the last pushed page before
	 * the lookup. The current page then becomes the one whose stored stack index equals toIndex;
	 * if none matches, currentPage keeps its previous value. Both bars of the target layout are
	 * reapplied only when both params are set.
	 */
	public void onPageChanged(int fromIndex, WindowLayout fromLayout, int toIndex,
			WindowLayout toLayout) {	
		WindowParams params = toLayout.getParams();
		if (fromIndex > toIndex) {
			if (pages.size() > 0) {
				BaseFunctionPage remove = pages.remove(pages.size() - 1);
				if (remove != null) 
					remove.stop();
			}
		}		
		Iterator<BaseFunctionPage> it = pages.iterator();
		while (it.hasNext()) {
			BaseFunctionPage page = it.next();
			if (page.pageType == toIndex) {
				currentPage = page;
				break;
			}
		}
		if (params.normalParams != null && params.alternateParams != null) {
			window.replaceTopPage(params.normalParams, params.alternateParams);
		}
		// Only type 1 pages are told they are visible again; every target page then gets
		// onSizeChanged with the two indexes.
		if (currentPage.getPageType() == 1) {
		    currentPage.onVisibilityChanged(true);	
		}
		currentPage.onSizeChanged(fromIndex, toIndex);	
		
	}

	/**
	 * Swaps the current page's style and enters the enabled state, which the next back press
	 * leaves through disable.
	 */
	public void setTopBar(WindowStyle window) {
		this.window.replaceCurrentPage(window);
		super.enable();
	}

	public void setBars(WindowStyle window, WindowStyle bottom) {
		this.window.replaceTopPage(window, bottom);
	}

	/**
	 * Types 1 to 8 push the page info with a freshly created content view and receive the new
	 * stack index. Any other type pushes nothing and gets index -1. In every case the page becomes
	 * current and is appended to pages.
	 */
	public void addObserver(BaseFunctionPage observer) {
		int index = -1;
		switch (observer.getPageType()) {
		case 1:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);
			break;
		case 2:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);			
			break;
		case 3:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);			
			
			break;
		case 4:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);
			
			
			break;
		case 5:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);			
			break;
		case 6:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);			
			break;
		case 7:
			index = window.pushPageInfo(observer.getState());			
			window.updatePageView(observer.createContentView(), index);			
			break;
		case 8:
			index = window.pushPageInfo(observer.getState());
			window.updatePageView(observer.createContentView(), index);			
			break;		
		}
		observer.pageType = index;
		currentPage = observer;		
		pages.add(observer);
	}

	public boolean onLongClick(View view) {
		return false;
	}

	public void setTitle(String title) {
		this.window.setTopPageTitle(title);
	}

	/**
	 * Back is resolved in order. First it leaves the enabled state. On a single-page stack it
	 * brings forward the first active player that belongs to this video window, or else resumes
	 * the current page and returns false so the press is not consumed. On a deeper stack it exits
	 * the window and consumes the press.
	 */
	public boolean onBackPressed(int keyCode) {
		boolean ret = false;
		if (isEnabled()) {
			disable();
			ret = true;
		} else if (window.isSinglePage()) {
			ArrayList<IMTTVideoPlayer> playerList = VideoPlayerManager.getInstance().getPlayerList();
			if (playerList != null) {
				Iterator<IMTTVideoPlayer> pi = playerList.iterator();
				while (pi.hasNext()) {
					IMTTVideoPlayer player = pi.next();
					if (player != null && player.isActive() && player.isPlayerInMyVideo()) {
						player.showPlayer();
						return true;
					}
				}
			}
			if (currentPage != null) {
			 currentPage.onResume();
			}
		} else {
			showContent();
			ret = true;
		}
		return ret;
	}

	/**
	 * After the base state is cleared and the top page resumed, card 0 of the current page's list
	 * is reported clicked, when that list exists.
	 */
	public void disable() {
		super.disable();
		this.window.resumeTopPage();
		EditableListView list = this.currentPage.contentView;
		if (list != null) {
			list.onCardClicked(0);
		}
	}

	public void onWindowStateChanged(int status) {
		if (header != null) {
			header.onWindowStateChanged(status);
		}
	}

	public void removeObserver(BaseFunctionPage observer) {
		window.replaceTopPageInfo(observer.getState());
	}

	public boolean canClose() {
		return true;
	}

	public void onWindowShow() {
		
	}

	public void onWindowHide() {
		
	}

	public void onWindowRelease() {
		currentPage.onVisibilityChanged(true);
	}

	/**
	 * Decides whether to install the video shortcut, then bumps the visit counter. Because &&
	 * binds tighter than ||, install happens when it is not yet installed and either the counter
	 * is at least 2 with some history, or there is any favorite. The counter stops at 3: 0, 1 and
	 * 2 each step up, and 3 stays. Both cursors are closed at the end.
	 */
	public void onWindowPause() {
		int visitCount = BrowserEngine.getInstance().getSettings().getVideoHomeVisitCount();
		boolean installed = BrowserEngine.getInstance().getSettings().isVideoShortcutInstalled();
		Cursor cursor =	BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();
		Cursor favoriteCursor = 
				BrowserEngine.getInstance().getVideoDataManager().getFavoriteVideos();
		boolean shouldShortcutBeInstall = ((!installed && visitCount >= 2) && (cursor != null && cursor.getCount() > 0))
		                     || (!installed) && (favoriteCursor != null && favoriteCursor.getCount() > 0);
		if (shouldShortcutBeInstall) {
		  ShortcutInstaller.installVideoShortcut();
		  BrowserEngine.getInstance().getSettings().setVideoShortcutInstalled(true);
		}
		
		if (visitCount < 3) {
			BrowserEngine.getInstance().getSettings().setVideoHomeVisitCount(visitCount + 1);
		}
		
		if (cursor != null)
		cursor.close();
		if (favoriteCursor != null)
		favoriteCursor.close();
		
	}

	public void onWindowResume() {
		if (header != null) {
			header.onWindowResume();
		}		
	}

	public void showContent() {
		window.exitWindow();

	}

	public void hideContent() {
		window.enterWindow();

	}

	public void showFollowPage() {
		if (!(currentPage instanceof VideoFollowPage)) {
	       addObserver(new VideoFollowPage(context, this));	     
	       window.setHostEnabledAt(false, 0);
		}
	}

	/**
	 * Besides forwarding to header, this cancels the pending prepare of plugin session 1 and
	 * unregisters this controller from video updates.
	 */
	public void onSkinChanged() {	
		if (header != null) {
			header.onSkinChanged();
		} 
		QBZipPluginSessionManager.getInstance(BrowserEngine.getInstance().getContext()).getPluginSession(1, null).cancelPrepare(false);
		BrowserEngine.getInstance().getVideoDataManager().removeVideoUpdateObserver();
	}

	public boolean isInterceptBack() {
		if (this.header != null) {
			return this.header.isInterceptBack();
		}
		return false;
	}



	public WindowStyle getTopBar() {
		return window.getTopPage();
	}



	public WindowStyle getBottomBar() {
		return window.getTopPageInfo();
	}

	/**
	 * Runs on the main looper, so page visibility changes happen on the UI thread whatever thread
	 * posts the update. For message 0 only pages of types 1, 3 and 7 are touched. An online update
	 * (arg1 1) makes them all visible; otherwise the page sharing the current page's type is
	 * hidden and the rest are shown.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Iterator<BaseFunctionPage> it = pages.iterator();
				while (it.hasNext()) {
					BaseFunctionPage page = it.next();
					if (page.getPageType() == 3 || page.getPageType() == 7
							|| page.getPageType() == 1) {
						if (msg.arg1 == 1) {
							page.onVisibilityChanged(true);
						}			
						else if (currentPage.getPageType() == page.getPageType()) {
							page.onVisibilityChanged(false);
						}
						else {
							page.onVisibilityChanged(true);
						}
					}
				}
				break;
			}
		}
	}; 
	/**
	 * Bursts are coalesced. If a message 0 is still queued, it is replaced by this one delayed 200
	 * ms, so only the latest arg1 is applied; otherwise the message is sent at once.
	 */
	public void onVideoUpdate(boolean updateOnline) {
		Message message = new Message();
		message.what = 0;
		if (updateOnline) {
			message.arg1 = 1;
		} else {
			message.arg1 = 0;
		}
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
			handler.sendMessageDelayed(message, 200);
		} else {
			handler.sendMessage(message);
		}
	}

}
