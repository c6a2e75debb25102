/*
 * Hooks X5 engine extension callbacks for one page container into the browser UI. Keyboard show
 * and hide install and clear a clipboard input target on the view manager. Text changes and page
 * commits save or remove drafts under the view's draft tag. Scroll, fling, list-box and upload
 * callbacks are forwarded to the container. Missing-plugin clicks choose a download URL and either
 * finish an already downloaded package or show a dialog. Plugin tags send playable media to video
 * handling and anything else to the client's video detector. Other callbacks report ad-filter
 * counts and native crashes to stats.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.clipboard.ClipboardInputTarget;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.plugin.engine.PluginDownloadTask;
import com.tencent.mtt.browser.plugin.engine.PluginHelper;
import com.tencent.mtt.browser.plugin.engine.PluginRecord;
import com.tencent.mtt.browser.plugin.engine.PluginRegistry;
import com.tencent.mtt.browser.popup.EditTextPopup;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.FlowSettingsView;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.FastPageController;
import com.tencent.mtt.browser.video.VideoLoadingDialog;
import com.tencent.mtt.browser.video.sniff.SniffController;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.external.collect.inhost.CollectHelper;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

import java.util.HashMap;
import java.util.List;

public class X5WebViewExtensionClient extends X5ProxyWebViewClientExtension {
	private static final String TAG = X5WebViewExtensionClient.class.getSimpleName();
	/**
	 * Callbacks such as onScrollChanged and onTransitionToCommitted use this field without a null
	 * check, so it must be set before they fire.
	 */
	protected X5PageContainer mWebView	= null;
	private ClipboardInputTarget mInputTarget = null;
	private boolean mHaveAddInputListener = false;
	protected Handler mHandler	= new Handler(Looper.getMainLooper());
	
	/**
	 * Shared by showPluginDialog and showErrorDialog, so neither opens while the other's dialog is
	 * still showing.
	 */
	private CommonDialog mPluginDialog;
	private CommonDialog mFlashDialog;
	/**
	 * Supplies needNotifyLoadingStatus for history recording and mVideoDetector for unplayable
	 * plugin tags.
	 */
	private X5WebViewClient mClient = null;
	
	public X5WebViewExtensionClient(X5PageContainer webView, X5WebViewClient client) {
		super(X5WebCoreEngine.getInstance().getWizard());
		mWebView = webView;
		mClient = client;
	}

	/**
	 * 显示下载弹窗
	 */
	private void showPluginDialog(final String url, String defText, final boolean onlyDownload, final String pageUrl, final boolean downloadOnly) {
		// An early return while a dialog is showing stops repeated clicks from stacking dialogs.
		if (mPluginDialog != null && mPluginDialog.isShowing()) {
			return;
		}
		
		DialogBuilder builder = new DialogBuilder();
		
	
		String text = defText;
		
		// With onlyDownload the caller's text is shown; otherwise it is replaced by a resource
		// string. The title is null in both cases.
		if (onlyDownload) {
			builder.setTitle((String) null);
		} else {
			text = ResourceHelper.getStringById(R.string.s_);
			builder.setTitle((String) null);
		}
		
		builder.setButton1(R.string.bd, CommonDialog.ButtonType.GREEN);
		builder.setButton2(R.string.be);
		// downloadOnly is the caller's NPAPI flag and is separate from onlyDownload. The caller
		// passes the mime type in as pageUrl, and that value reaches PluginDownloadTask and
		// onDownloadCanceled.
		if (downloadOnly) {
			builder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Id 100 starts the plugin download, and id 101 reports a cancel; other ids do
					// nothing here.
					int id = v.getId();
					switch (id) {
					case 100:
						PluginDownloadTask t = new PluginDownloadTask(url, pageUrl);
						t.startDownload(onlyDownload);
						break;
					case 101:
						PluginHelper.onDownloadCanceled(pageUrl, true);
						break;
					}					
					
				}
			});
		} else {
			// Without the NPAPI flag, id 100 opens the download URL in a tab instead of
			// downloading it directly.
			builder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case 100:
						BrowserEngine.getInstance().getTabManager().openUrlNoBundle(url, (byte) 0, false, true);
						break;
					}					
					
				}
			});			
		}
		// Replacing the field makes the guard at the top check this newest dialog.
		mPluginDialog = builder.build();
		mPluginDialog.addDefaultText(text);
		mPluginDialog.show();
	}
	
	private void addInputListener() {
		if(mInputTarget == null) {
			// Created once around the page's web view and reused; onSetButtonStatus may create it
			// first.
			mInputTarget = new ClipboardInputTarget(mWebView.getWebView());
		}
		BrowserEngine.getInstance().getViewManager().setInputTarget(mInputTarget, false);
		mHaveAddInputListener = true;
	}

	/**
	 * Does a linear scan of installed packages and returns false for a null context, a null or
	 * empty name, or a null package list.
	 */
	private boolean hasPackage(Context ctx, String packageName) {
		if (ctx == null || (packageName == null) || (packageName.length() == 0)) {
			return false;
		}
		
		boolean ret = false;
		PackageManager pkgMgr = ctx.getPackageManager();
		List<PackageInfo> pkgInfoList = pkgMgr.getInstalledPackages(0);
		
		if (pkgInfoList == null) {
			return false;
		}

		for (int i = 0; i < pkgInfoList.size(); i++) {
			PackageInfo pi = pkgInfoList.get(i);
			if (packageName.equals(pi.packageName)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	private void removeInputListener() {
		// Clears the view manager's target only if addInputListener ran since the last removal.
		if(mHaveAddInputListener) {
			mHaveAddInputListener = false;
			BrowserEngine.getInstance().getViewManager().setInputTarget(null, false);
		}
		
	}	
	
	private void showErrorDialog() {
		if (mPluginDialog != null && mPluginDialog.isShowing()) {
			return;
		}
		
		// Single-button dialog with no click listener, guarded by the same shared field as the
		// plugin dialog.
		DialogBuilder builder = new DialogBuilder();
		String text = ResourceHelper.getStringById(R.string.s8);
		builder.setTitle((String) null);
		builder.setButton1(R.string.bd, CommonDialog.ButtonType.GREEN);
		mPluginDialog = builder.build();
		mPluginDialog.addDefaultText(text);
		mPluginDialog.show();
	}
			
    /**
     * 获取当前标签，用于区分草稿
     */
    String getDraftTag() {
    	String url = null;
    	if(mWebView != null) {
    		// With no container the url stays null and is still passed to getSuffixAfterAt.
    		url = mWebView.getWebView().toString();
    	}
    	return ClipboardHistory.getSuffixAfterAt(url);
	}	
	
	@Override
	public void onInputBoxTextChanged(IX5WebViewExtension webview, String text) {
		super.onInputBoxTextChanged(webview, text);
		String href = getDraftTag();
		// Each text change schedules a draft save under this view's tag; onTransitionToCommitted
		// schedules removal under the same tag.
		BrowserEngine.getInstance().getClipboardHistory().scheduleSaveDefault(text, href);
	}

	@Override
	public void onSoftKeyBoardShow() {
		super.onSoftKeyBoardShow();
		if(mWebView != null) {
			addInputListener();
			// The input target and selection overlay are set up only when a container exists.
			mWebView.ensureSelectionOverlay();
		}
	}

	@Override
	public void onSoftKeyBoardHide(int keyboardHeight) {
		super.onSoftKeyBoardHide(keyboardHeight);
		// Hiding the keyboard clears the target, and any showing edit popup is shifted by the
		// keyboard height.
		removeInputListener();
		EditTextPopup ep = EditTextPopup.getShowing();
		if(ep != null) {
			ep.shiftWindowY(keyboardHeight);
		}
	}
	
	@Override
	public void onSetButtonStatus(boolean back, boolean forward) {
		super.onSetButtonStatus(back, forward);
		// Created lazily here as well, so button state that arrives before the keyboard first
		// shows lands on the same target that addInputListener later registers.
		if(mInputTarget == null) {
			mInputTarget = new ClipboardInputTarget(mWebView.getWebView());
		}
		this.mInputTarget.setButtonStatus(back, forward);
		
		// The toolbar is refreshed after the state change so its buttons reflect the new status.
		BrowserEngine.getInstance().getViewManager().updateInputToolbar();
	}
	
	/**
	 * Resumes the fast page controller and refreshes its visibility; it is posted through the
	 * container, so it runs after the commit callback returns.
	 */
	final Runnable mRefreshRunnable = new Runnable() {
	  	@Override
		public void run() {
			FastPageController flc = BrowserEngine.getInstance().getFastPageController();
			flc.setSuspended(false);
			flc.updateVisibility();
		}
	};

	@Override
	public void onTransitionToCommitted() {
		String url = getDraftTag();
		// A committed navigation drops the saved draft for this view's tag.
		BrowserEngine.getInstance().getClipboardHistory().scheduleRemove(url);
		mWebView.owningTab.onPageCommitted(mWebView, mWebView.getUrl(), -1);
		mWebView.post(mRefreshRunnable);
	}

	@Override
	public void onMissingPluginClicked(String mime, String pageUrl, String swfUrl, int reason) {
		// Stays true only for reason 4. Reasons 1, 2, 3 and the default set it to false, and
		// reason 5 returns after the error dialog.
		boolean onlyDownload = true;
		Context ctx = mWebView.getContext();

	    // 4.4及以上已安装flash播放器时，提示卸载并重新下载
		if (Build.VERSION.SDK_INT >= 19 && hasPackage(ctx, "com.adobe.flashplayer")) {
			// Skips building a second dialog while one is already showing.
			if (mFlashDialog == null || !mFlashDialog.isShowing()) {
				DialogBuilder builder = new DialogBuilder();
				String text = ResourceHelper.getStringById(R.string.m4);
				builder.setTitle((String) null);
				builder.setButton1(R.string.m5, CommonDialog.ButtonType.GREEN);
				builder.setButton2(R.string.m6);
				builder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						// 删除和下载
						switch (id) {
						case 100:
							// Id 100 starts the uninstall of the detected package and opens the
							// download page in a tab.
							uninstallPackage(mWebView.getContext(), "com.adobe.flashplayer");
							BrowserEngine.getInstance().getTabManager().openUrlNoBundle("http://download.example/index?aid=act13&cid=flash_android_x5", (byte) 0, false, true);
							break;
						}
						
					}
				});
				mFlashDialog = builder.build();
				mFlashDialog.addDefaultText(text);
				mFlashDialog.show();
			}
		} else {
			// Assigned in every switch branch that does not return, so it is always set before
			// use.
			boolean useNpapiPlugin;
			switch (reason) {
				case 1:
				case 2:
					onlyDownload = false;
					useNpapiPlugin = false;
					break;
				case 3:
					useNpapiPlugin = true;
					onlyDownload = false;
					break;
				case 4:
					useNpapiPlugin = true;
					break;
				case 5:
					showErrorDialog();
					return;
				default:
					onlyDownload = false;
					useNpapiPlugin = false;
					break;
			}

			String downloadUrl;
			String pluginName;
			if (useNpapiPlugin) {
				// When the NPAPI record is missing, the engine wizard supplies the URL and the
				// flag is reset to false, so the dialog uses its tab-opening listener.
				PluginRecord record = PluginRegistry.getInstance().getRecord("application/x-shockwave-flash-npapi");
				if (record != null) {
					downloadUrl = record.downloadUrl;
					pluginName = record.title;
				} else {
					downloadUrl = X5WebCoreEngine.getInstance().getWizard().getPluginDownloadURL(ctx, "application/x-shockwave-flash", pageUrl, swfUrl);
					pluginName = "Adobe Flash";
					useNpapiPlugin = false;
				}
			} else {
				downloadUrl = "http://download.example/index?aid=act13&cid=flash_android_x5";
				pluginName = "Adobe Flash";
			}

			// A null or empty download URL ends the call with no dialog.
			if (downloadUrl != null && downloadUrl.length() != 0) {
				// An already downloaded package skips the dialog and goes straight to the
				// download-complete handling.
				if (PluginDownloadTask.isApkDownloaded(downloadUrl)) {
					PluginDownloadTask t = new PluginDownloadTask(downloadUrl, mime);
					t.onDownloaded(downloadUrl);
				} else {
					showPluginDialog(downloadUrl, pluginName, onlyDownload, mime, useNpapiPlugin);
				}
			}
		}
	}

	@Override
	public void onPromptScaleSaved() {
		ToastHelper.showBottomToast("已记住当页比例，双击屏幕可复原", 1);
	}

	@Override
	public void onUploadProgressStart(final int viewId) {
		mWebView.startProgress(viewId);
	}

	@Override
	public void onUploadProgressChange(final int viewId, final int position, final String fileName) {
		mWebView.onDownloadProgress(viewId, position, fileName);
	}
	
	@Override
	public void onShowListBox(String[] classNames, int[] ids, int[] checkeds, int selectIndex) {
		if (mWebView != null) {
			mWebView.showContextMenu(classNames, ids, checkeds, selectIndex);
		}
	}

	@Override
	public void onShowMutilListBox(String[] classNames, int[] ids, int[] checkeds, int[] selectIndexes) {
		if (mWebView != null) {
			mWebView.showContextMenuExt(classNames, ids, checkeds, selectIndexes);
		}
	}

	@Override
	public void onHideListBox() {
		if (mWebView != null) {
			mWebView.hideContextMenu();
		}
	}
	
	@Override
	public void hideAddressBar() {
		super.hideAddressBar();

	}

	@Override
	public void onScrollChanged(int x, int y, int oldX, int oldY) {
		mWebView.trackScrollDelta(x, y, oldX, oldY);
	}

	@Override
	public void onFlingScrollBegin(int velY, int velX, int speed) {
		super.onFlingScrollBegin(velY, velX, speed);
		mWebView.forwardScroll(velY, velX, speed);
	}
	
	@Override
	public void onFlingScrollEnd() {
		super.onFlingScrollEnd();
		mWebView.syncScrollToTab();
		
	}
	@Override
	public boolean preShouldOverrideUrlLoading(IX5WebViewExtension view, String url) {
		// Favorite URLs return true before the parent class is consulted.
		if (CollectHelper.isFavoriteUrl(url)) {
			return true;
		}
		return super.preShouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPinchToZoomStart() {
		StatManager3.getInstance();
	}

	@Override
	public void onDoubleTapStart() {
		StatManager3.getInstance();
	}

	@Override
	public void onReportAdFilterInfo(int popupCount, int noscriptCount, String hostName, boolean isHost) {
		AppSettings appSettings = BrowserEngine.getInstance().getPreferences();
		// The toaster records its show time before showing, and only for non-host reports the
		// settings allow; for example, 2 popups and 3 noscript pass 5. The metrics report below
		// runs in every case.
		if (!isHost && appSettings.shouldShowAdvToaster()) {
			appSettings.recordAdvToasterTime();
			FlowSettingsView.onCardClicked(popupCount+noscriptCount);
		}
		MetricsManager.getInstance().reportAdAndPopup(Apn.getApnName(Apn.getApnType(false)), popupCount, noscriptCount);
	}
	
	@Override
	public void onPreReadFinished() {
		if(mWebView != null) {
			// onRemoved runs for any container, before the history checks.
			mWebView.owningTab.onRemoved();
	        // History is recorded only outside private browsing, when the client asks for loading
	        // notifications, the URL is non-null and there is no forward history.
	        if (!BrowserEngine.getInstance().getSettings().isPrivateBrowsing() && mClient.needNotifyLoadingStatus()) {
	            if (mWebView != null && mWebView.getUrl() != null && !mWebView.canGoForward()) {
	                // Title and URL are read now, so the background runnable records the values
	                // from this moment.
	                final String title = mWebView.getTitle();
	        		final String url = mWebView.getUrl();
	        		RoutineDaemon2.getInstance().post(new Runnable(){
	        			@Override
	        			public void run() {
	        				BrowserEngine.getInstance().getBookmarkHelper().addRecord(title, url);
	        			}
	        		});
	            }
	        }
		}
	}

	@Override
	public void onNativeCrashReport(int crashType, String crashAddress) {	
		// Sends one beacon entry in the form "Type = <crashType> ; <crashAddress>".
		HashMap<String, String> data = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		builder.append("Type = ");
		builder.append(String.valueOf(crashType));
		builder.append(" ; ");
		builder.append(crashAddress);
		data.put("nativeAddData", builder.toString());
		StatManager3.getInstance().reportBeacon("native_crash", data);
	}

	@Override
	public void onSlidingTitleOffScreen(int x, int y) {
		super.onSlidingTitleOffScreen(x, y);
		BrowserTab bt = BrowserEngine.getInstance().getTabManager().getCurrentTab();
		// Forwards only when this container belongs to the current tab.
		if(bt != null && mWebView.owningTab == bt)
			bt.onTitleOffScreen(x, y);
	}

	boolean mIsNextBtnEnable = false;
	boolean mIsPreviousBtnEnable = false;

	void uninstallPackage(Context ctx, String name) {
		// Returns silently for a null context or a null or empty name.
		if (ctx == null || (name == null) || (name.length() == 0) ) {
			return;
		}
		PackageManager pm = ctx.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// catch below ignores it, so no uninstall starts.
			PackageInfo pi = pm.getPackageInfo(name, 0);
			if (pi != null) {
				Uri packageURI = Uri.parse("package:" + name);
	            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	            // NEW_TASK is needed because the context may not be an Activity.
	            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ctx.startActivity(uninstallIntent);
			}

		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}
	
	@Override
	public void handlePluginTag(String url, String mimeType, boolean isCanPlay, String message) {
		// 处理视嗅,插件,或者网页上的视频
		if (isCanPlay) {
			// A Flash mime type or a .swf URL marks the video loading dialog as showing, the two
			// player mime types open the URL as video, and other playable types are ignored.
			if ("application/x-shockwave-flash".equals(mimeType) || (url != null && url.contains(".swf"))) {
				VideoLoadingDialog.getInstance().setShowing(true);
			} else if ("application/qvod-plugin".equalsIgnoreCase(mimeType)
					|| "application/player-activex".equalsIgnoreCase(mimeType)) {
				BrowserEngine.getInstance().openVideoUrl(url);
			}
		} else {
			// Tags that cannot play go to the client's video detector when one exists.
			SniffController mVideoDetector = mClient.mVideoDetector;
			if (mVideoDetector != null)
				mVideoDetector.handleUrl(url, mimeType);
		}
	}
}
