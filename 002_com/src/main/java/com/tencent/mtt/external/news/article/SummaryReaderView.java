/*
 * Shows one news article summary inside an embedded browser web view, building the article page
 * URL from the summary id and the read manager's stored item data, and switching between loading,
 * error and content views. Content arrives along two paths: the first page-load progress event
 * posts a message to the inner handler, which either marks the page ready or asks the read manager
 * to fetch the summary, and the manager's list callback then posts success or failure back to that
 * handler. Page scripts reach the view through bridges that post numbered commands to
 * messageHandler, which opens links, shows pictures, reports progress or stores a script callback.
 * The detail statistics report uses a pending/ready flag pair, so it runs only once the page has
 * been marked ready.
 */
package com.tencent.mtt.external.news.article;

import MTT.CommentSum;
import MTT.LightReadInfo;
import MTT.ReadOpInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebChromeClient;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewExtensionClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.push.PushJsBridge;
import com.tencent.mtt.browser.setting.QQMarketUpdateSettings;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.read.PageLoadListener;
import com.tencent.mtt.external.read.PictureLoadOptions;
import com.tencent.mtt.external.read.ReadArticleInfo;
import com.tencent.mtt.external.read.ReadFlags;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemData;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.read.RelatedItem;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as long-click listener, browser page and page-load listener at once; when the "should"
 * argument is false the constructor creates no web view, and nothing loads until initAndLoad runs.
 */
public class SummaryReaderView extends FrameLayout implements LongClickListener, BrowserPage, PageLoadListener {
	
	/**
	 * Comes from the "summaryid" argument; requestSummary, onSummaryLoaded and getShareBundle
	 * parse it with Long.parseLong or Long.valueOf, so those paths need it to hold a decimal
	 * number.
	 */
	public String summaryId;
	
	
	
	/**
	 * Receives overscroll events forwarded from the web view's scroll listener; when it or its
	 * listener is null, overscroll is reported as handled.
	 */
	public PageView scrollCallback = null;
	
	
	
	private final byte modeFirst = 0;
	private final byte modeSecond = 1;
	private final byte modeThird = 2;	
	
	/**
	 * Set by buildPageUrl from the item's coverImage field; getTitle prefers it, and
	 * computeTopMargin measures its rendered width.
	 */
	protected String summaryTitle;
	/**
	 * Filled by updateTitleFromSummary from entry 1 of the manager's news URL array;
	 * getDisplayTitle prefers it, and message 3 opens it as a URL.
	 */
	protected String articleTitle;
	
	protected QBImageView2 errorIcon;
	
	
	public Bundle arguments = null;
	boolean insideTabApp = false;	
	/**
	 * Name of a page script function, stored by message 18; when non-empty, a successful summary
	 * fetch calls it with the summary HTML wrapped in JSON.
	 */
	String jsCallback = "";	
	
	
	SkinLinearLayout errorContainer = null;
	protected ThemeTextView errorTitle;
	protected ThemeTextView errorSubtitle;
	protected ThemeTextView errorAction;
	private LoadingView loadingView;
	
	
	private int bottomOffset = 0;
	public final static int headerHeight = 
			ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hf);
	final int lineGap = 
			ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.uc);
	final int sideMargin = 
			ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ub);
	
	/**
	 * Created lazily by initWebView and added as a child; showErrorView, getSelectionView,
	 * getCoreWebView and the fetch branch of loadContent dereference it without a check, so
	 * initWebView must run before them.
	 */
	BrowserWebView webView = null;
	private WebViewExtensionClient webViewExtension = null;
	/**
	 * Bound to the looper of the thread that constructs the view; the script bridge and the page
	 * client post numbered commands here, each what code maps to one action, and codes without a
	 * case do nothing.
	 */
	final Handler messageHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
				case 1:
					// Drops any redraw requests still queued, so a burst of them collapses into
					// one invalidate.
					removeMessages(1);
					SummaryReaderView.this.invalidate();
					break;
				case 2:
					// obj carries the link URL posted by shouldOverrideUrlLoading in the page
					// client.
					String url = (String)msg.obj;
					openExternalUrl(url);	
					break;
				case 3:
					openExternalUrl(articleTitle);
					break;
				case 4:
					onRetry();
					break;				
				case 5:
					String picUrl = (String) msg.obj;
					// A picture tap first tries the in-reader picture viewer; only when
					// handlePictureUrl declines does the picture open as an ordinary URL.
					boolean handled = handlePictureUrl(picUrl);
					if (!handled)
						openExternalUrl(picUrl);
					break;						
				case 6:
					onSummaryLoaded();
					break;			
				case 7:
					if (msg.obj != null) {
						// obj is a boxed Integer percent; a message without one skips reporting.
						int percent = (Integer)msg.obj;
						reportReadProgress(percent);
					}
					break;							
				case 8:
					openPortalUrl();
					break;				
				case 10:
					reloadAfterDelay();
					break;					
				case 11:
					openDeepRead();
					break;	
				case 12:
					if (msg.obj != null) {
						String newUrl = (String)msg.obj;
						loadUrl(newUrl);
					}
					break;				
				case 13:
					if (msg.obj != null) {
						String moreNewsUrl = (String)msg.obj;
						loadUrl(moreNewsUrl);
					}
					break;	
				case 14:
					if (msg.obj != null) {
						// App links go to the engine's intent handler instead of a tab.
						String appUrl = (String)msg.obj;
						BrowserEngine.getInstance().getIntentHandler().openUrl(appUrl);
					}
					break;	
				case 15:
				{
					// Replaces the comment summary with the count from arg1; a summaryId that
					// fails to parse gives id 0 through the default of parseLong.
					int cmtCount = msg.arg1;
					summaryData.comment = new CommentSum();
					summaryData.comment.commentCount = cmtCount;
					summaryData.comment.summaryId = StringUtils.parseLong(summaryId, 0L);
					break;
				}
				case 18:
					// Kept for SummaryHandler, which calls this script function after a successful
					// fetch.
					jsCallback = (String) msg.obj;
					break;
				case 19: {
					SummaryReaderView.this.hideLoadingView();
					break;
				}				
				
			}
		} 			
	};
	/**
	 * Returned by can(9); set when the summary text is present or fetched, cleared when the fetch
	 * fails.
	 */
	boolean pageReady = false;
	protected boolean shouldAutoLoad = false;	
	protected boolean autoStart = false;
	
	private SkinLinearLayout loadingHolder = null;
	/**
	 * Set by the auto-load constructor path and by both fetch outcomes; message 2 reads it to
	 * decide whether to fetch now or only record pendingLoad.
	 */
	boolean contentLoaded = false;
	/**
	 * Set when the first progress event found no stored summary while contentLoaded was still
	 * false.
	 */
	boolean pendingLoad = false;
	/**
	 * Set by loadContent when the read item has no cover image and the summary must be fetched
	 * first; it makes fetch success load the page URL and makes reloadAfterDelay rerun
	 * loadContent.
	 */
	boolean showingError = false;
	protected String portalUrl = "";
	protected String channelId;
	protected boolean directContent = false;
	

	protected final int textSize = 
			ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hr);	
	protected boolean destroyed = false;
	
	protected String headerText = "";
	protected String footerText = "";

	/**
	 * Set to null by release, after which notifyContentReady and onListLoaded drop their messages.
	 */
	protected SummaryHandler uiHandler;
	ReadInstance summaryData = null;
	ReadManager summaryManager = null;
	/**
	 * statsPending records a detail report asked for before statsReady; markStatsReady replays it.
	 */
	protected boolean statsPending = false;	
	protected boolean statsReady = false;		
	
	protected boolean visible = true;
	protected boolean refreshing = false;	
	
	/**
	 * Set by onSkinChanged; the next snapshot reapplies the theme through applyPendingRefresh
	 * before drawing.
	 */
	protected boolean skinDirty = false;	
	

	boolean loadFailed = false;
	
	/**
	 * Handles fetch outcomes and the first progress event on its looper's thread: what 0 is a
	 * successful fetch, 1 a failed fetch, 2 the first page-progress event.
	 */
	protected class SummaryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
				case 0:
					// On the fetch path the page has not been loaded yet, so success now builds
					// and loads the full page URL from the stored item.
					if (showingError)
						loadSummaryUrl();
					else {
						contentLoaded = true;
						pageReady = true;	
						// Stops listening to the manager and drops any duplicate success messages
						// still queued.
						summaryManager.removeNewsListener(SummaryReaderView.this);	
						removeMessages(0);
						updateTitleFromSummary();						
						String summary = ReadManager.getInstance().getSummaryDesc(summaryId);
						if (summary != null) {
							if (!TextUtils.isEmpty(jsCallback)) {
								// Newlines are removed, single quotes become an HTML entity and
								// link tags are stripped before the text is put into JSON; with
								// callback name "cb" the command is
								// javascript:(cb.call(this,{"content":"..."})).
								summary = StringUtils.removeNextLine(summary);
								summary = summary.replace("'", "&acute;");

								JSONObject obj = new JSONObject();
								String tmp = summary.replaceAll("<\\s*link.*?>", "");
								try {
									// A failed put leaves the object empty, so the callback then
									// receives {}.
									obj.put("content", tmp);
								} catch (JSONException e) {
									
								}
								String loadCommand = "javascript:" + "(" + jsCallback
										+ ".call(this," + obj.toString() + "))";
								loadUrl(loadCommand);
							}
						}
						if (errorContainer != null)
							removeErrorView();
						markStatsReady();
						loadInfiniteScroll();
						// Lets the owning container know this view has finished loading.
						summaryData.callback.notifyReady(SummaryReaderView.this);
					}
					break;
				case 1:
					// The fetch failed: content counts as settled but not ready, the listener is
					// removed and the network error view is shown.
					loadFailed = false;
					contentLoaded = true;
					pageReady = false;
					summaryManager.removeNewsListener(SummaryReaderView.this);					
					removeMessages(1);
					showErrorView(-1);
					break;		
				case 2:
					// First progress event: with no stored summary, fetch it now if contentLoaded
					// is set, else only record pendingLoad; with a stored summary the page is
					// ready and the title, statistics and infinite-scroll steps run at once.
					String tmp = summaryManager.getSummaryDesc(summaryId);
					if (TextUtils.isEmpty(tmp)) {						
						if (contentLoaded) {							
							requestSummary();
							pendingLoad = false;
						} else {							
							pendingLoad = true;																		
						}						
					} else {
						pageReady = true;
						updateTitleFromSummary();
						markStatsReady();
						loadInfiniteScroll();
					}
					break;									
			}			
		}		
	}

	/**
	 * Uses the engine's context rather than the caller's, and takes fontSize from the data's
	 * dataType.
	 */
	public SummaryReaderView(ReadInstance data, Bundle args, String urlClicked,PageView scrollingListener) {
		super(BrowserEngine.getInstance().getContext());
		scrollCallback = scrollingListener;
		defaultUrl = urlClicked;
		setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		summaryData = data;
		summaryManager = ReadManager.getInstance();
		uiHandler = new SummaryHandler();
		fontSize = summaryData.dataType;
		// Must come before the shouldAutoLoad check, which reads the flag and summaryId this call
		// sets.
		readArguments(args);
		
		if (shouldAutoLoad) {	
			
			// contentLoaded is set before initAndLoad so the first progress event fetches the
			// summary instead of only setting pendingLoad; the detail statistics call is queued
			// until markStatsReady.
			contentLoaded = true;
			autoStart = true;
			loadFailed = true;
			initAndLoad();
			reportDetailStatistic();
		}
		reportPageView(args);
	}
	
	/**
	 * Reports a content view only when the bundle carries "pv" as true; a null bundle or a missing
	 * key reports nothing.
	 */
	protected void reportPageView(Bundle bundle) { 
		if (bundle != null) {
			boolean isPageView = bundle.getBoolean("pv");
			if (isPageView) { 
				ReadManager.reportContentView(summaryData, summaryId, true);
			}
		}
	}
	/**
	 * Returns half the height left after the button height, the wrapped title height and
	 * bottomOffset, used as the error view's bottom margin. Title lines are 88% of the view width:
	 * a 1000 px title in a 500 px view gives 440 px lines, ceil(2.27) = 3 lines, times (textSize +
	 * lineGap).
	 */
	private int computeTopMargin() {
		int btnHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.uk);
		int textHeight = 0;
		if (!TextUtils.isEmpty(summaryTitle)) {
			int textWidth = StringUtils.getStringWidth(summaryTitle, textSize);
			int perlineWidth = (int)(getWidth() * 0.88);
			int lineCount = (int) FloatMath.ceil((float)textWidth / perlineWidth);
			textHeight = lineCount * (textSize + lineGap);
		}
		int tmp = getHeight();
		// Before layout the view height is 0, so the screen height is used instead.
		if (tmp <= 0) {
			tmp = BrowserEngine.getInstance().getScreenHeight();
		}
		tmp = tmp - btnHeight - textHeight - bottomOffset;		
		tmp /= 2;
		return tmp;		
	}
					
	private String[] getSummaryStrings() {
		return ReadManager.getInstance().getNewsUrls(summaryId);
	}	
	
	/**
	 * Builds and attaches the web view once; later calls do nothing. The current activity is
	 * preferred as context, with the engine context as fallback.
	 */
	private void initWebView() {
		if (webView == null) {
			Context context = FunctionWindowManager.getInstance().getCurrentActivity();
			if (context == null){
				context = BrowserEngine.getInstance().getContext();
			}
			webView = new BrowserWebView(context);
			webView.active();
			WebSettingsWrapper settings = webView.getWebSettings();
			
			
			IX5WebSettingsExtension settingsExtension = webView.getSettingsExtension2();
			if (null != settingsExtension) {
				// The settings flag means day, so it is the inverse of the night-mode setting.
				settingsExtension.setDayOrNight(! ReadManager.getInstance().isNightModeOn());
			}			
			// Image quality follows the sync setting for this window; onImageLoadConfigChanged
			// applies the same rule again later.
			boolean enabled = ReadManager.isSyncEnabled(summaryData.windowId);
			settings.setImageQuality(enabled);
			webView.getWebSettings().setLoadsImages(true);
			
			
			webView.setScrollListener(new IX5ScrollListener(){
				@Override
				public boolean onOverScroll(int arg0, int arg1, int arg2,
						int arg3, int arg4, int arg5, int arg6, int arg7,
						boolean scrollTouch) {
					if (scrollCallback != null && scrollCallback.getListener() != null) {
						return scrollCallback.getListener().onOverScroll(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, scrollTouch);
					}
					return true;
				}				
			});
			// The navigation client reports the summary's display URL as the page URL and claims
			// every load and every back press.
			DelegatingWebClient client = new DelegatingWebClient(webView) {

				@Override
				public String getUrl() {
					return summaryData.getDisplayUrl();
				}

				public boolean shouldOverrideLoad(String url) {
					return true;
				}
				
				public boolean canHandleBack() {
					return true;
				}
			
			};
			webView.setNavigationListener(client);
				
			// Page scripts reach messageHandler through the "reader" object and the push client
			// through the "push" object.
			JsBridge bridge = new JsBridge(messageHandler, this);
			webView.addJavascriptInterface(bridge, "reader");			
			
			PushJsBridge pushJsBridge = new PushJsBridge(client);

			webView.addJavascriptInterface(pushJsBridge, "push");			
			
			attachPageListener();			
			
			webView.createSelectionView(1);
			webViewExtension = new WebViewExtensionClient(webView, 1, this); 
			webView.setChromeClientExtension(webViewExtension);	
			LayoutParams webParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// With the core engine on, the content background is black in night mode, else the
			// reader's resource colour; applyDayNightTheme repeats this on theme changes.
			if (EngineConfig.getInstance().isX5Enabled()) {
				if (ReadManager.getInstance().isNightModeOn()) {
					webView.getContentView().setBackgroundColor(0xff000000);
				}
				else
					webView.getContentView().setBackgroundColor(
							ResourceHelper.getColor(com.tencent.mtt.R.color.read_news_content_bkg));
			}
			webView.getContentView().setFocusableInTouchMode(true);
			addView(webView, webParam);;
		}
	}
	
	/**
	 * Runs before each snapshot so a skin change made while off screen is drawn, then invalidates
	 * the content so the snapshot sees it.
	 */
	private void applyPendingRefresh() {

		if (skinDirty) {
			applyDayNightTheme(0);
			skinDirty = false;
		}			
		if (webView != null)
			webView.invalidateContent();
	}
	
	/**
	 * Falls back to entry 1 of the manager's news URL array when no article title is known.
	 */
	public String getDisplayTitle() {
		String title;
		if (!TextUtils.isEmpty(articleTitle))
			title = articleTitle;
		else {
			title = getSummaryStrings()[1];
		}
		return title;
	}

	public boolean hasTextSelection() {
		return webView != null && 
				webView.getX5WebView() != null && 
				webView.getX5WebView().isSelectionMode();
	}

	/** The web view gives no synchronous read of its selection, so no selected text is known. */
	public String getSelectedText() {
		return null;
	}

	/**
	 * Makes the content visible again, since the error and fetch paths hide it, then loads the
	 * page URL built from the stored read item.
	 */
	protected void loadSummaryUrl() {
		if (webView != null) {
			webView.getContentView().setVisibility(View.VISIBLE);
			ReadArticleInfo tmpReadItem = ReadManager.getInstance().getReadItem(summaryId);			
			loadUrl(buildPageUrl(summaryId, tmpReadItem));
		}
	}	

	@Override
	public DialogInterface.OnCancelListener getCancelListener() {
		return new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((webView != null) && (webView.getX5WebView() != null)) {
					webView.getX5WebView().clearTextFieldLongPressStatus();
				}
				
			}
		};
	}
	
	/**
	 * Builds the reader page URL: a debug or normal base ending in articleId=, the id, then
	 * fragment parameters, e.g. id 42 with cover text "A B" gives
	 * ...articleId=42&title=A%20B&time=...&srcName=...&cmtNum=N. The source name comes from the
	 * link URL's "mtttitle" parameter, else the category, else the summary title. It also sets
	 * summaryTitle as a side effect.
	 */
	public String buildPageUrl(String id, ReadArticleInfo data) {
		boolean reportShare = !summaryData.autoPlay;			
		StringBuilder builder = new StringBuilder();
		if (QQMarketUpdateSettings.getInstance().isReadNewsDebugUrl()) {
			builder.append("http://static.example/reader/content/v2test/index.htm#articleId=");
			// The debug setting also shows a toast naming the test base.
			Toast.makeText(getContext(), "当前使用测试地址http://static.example/reader/content/v2test/index.htm#articleId=", Toast.LENGTH_SHORT).show();
		}
		else
			builder.append("http://static.example/reader/content/v2/index.htm#articleId=");
		builder.append(id);
		// With null data only the id follows the base.
		if (data != null) {			
			String displayUrl = data.linkUrl;
			String cp;
			if (!TextUtils.isEmpty(displayUrl)) {
				cp = UrlUtils.getDataFromQbUrl(displayUrl, "mtttitle");
				cp = UrlUtils.decode(cp);				
			} else {
				if (data.category == null)
					cp = "";
				else
					cp = data.category;
				
			}	
			if (TextUtils.isEmpty(cp) && summaryData.title != null)
				cp = summaryData.title;
			// A lastModified of zero or below yields an empty time parameter.
			String publishTime = data.lastModified > 0 ? ChannelInfo.formatTime(data.lastModified) : null;
			if (publishTime == null)
				publishTime = "";
			int cmtNum = data.viewCount;
			boolean loadOffline = false;
			// loadState 1 marks an offline copy; loadCoverImage uses the same state to read the
			// cover from disk.
			if (data.loadState == 1)
				loadOffline = true;
			// In auto-play mode the page gets cmt=0 here and isLight=1 further down.
			if (!reportShare) {
				builder.append("&cmt=0");
			}
			try {
				summaryTitle = data.coverImage;				
				// URLEncoder produces form encoding, with spaces as '+'; replacing '+' gives %20,
				// so "A B" becomes "A%20B", and a literal plus is already %2B and stays as it is.
				String titleEncoded = URLEncoder.encode(data.coverImage, "UTF-8");
				titleEncoded = titleEncoded.replace("+", "%20");
				builder.append("&title=").append(titleEncoded);
				String timeEncoded = URLEncoder.encode(publishTime, "UTF-8");
				timeEncoded = timeEncoded.replace("+", "%20");
				builder.append("&time=").append(timeEncoded);
				String srcEncoded = URLEncoder.encode(cp, "UTF-8");
				srcEncoded = srcEncoded.replace("+", "%20");
				builder.append("&srcName=").append(srcEncoded);			
			} catch (UnsupportedEncodingException e) {

			}
			builder.append("&cmtNum=").append(cmtNum);
			if (loadOffline)
				builder.append("&offline=1");
			if (summaryData.autoPlay) {

				builder.append("&isLight=1");
			}
			int fontSize = getFontSizeSetting();
			// 0xffffffff is -1, the sentinel from getFontSizeSetting meaning the page keeps its
			// own size.
			if (fontSize != 0xffffffff)
				builder.append("&fontsize=").append(fontSize);
		}
		return builder.toString();
	}

	/**
	 * Asks the loaded page to change its font size through its own script function.
	 */
	public void setFontSize(int size) {
		if (webView != null) {
			String loadCommand = "javascript:x5ReadChangeFontSize(" + size + ")";
			webView.loadUrl(loadCommand);
		}
	}

	@Override
	public void onItemsChanged(int operationType, int errorCode,
			ReadFlags readFlags, PictureLoadOptions picOptions,
			List<ReadArticleInfo> infos, int windowId) {	 
		
	}

	/**
	 * Takes only callbacks for this instance, action 60 and a single id equal to summaryId,
	 * compared as text; the result goes to SummaryHandler as 0 or 1 so the UI work runs on its
	 * thread.
	 */
	@Override
	public void onListLoaded(int action, boolean success,
	ArrayList<Long> ids, PictureLoadOptions picOptions,
	ArrayList<RelatedItem> relateds, int windowId) {
		if ((windowId != summaryData.instanceId) 
				|| (action != 60) 
				|| (ids == null) 
				|| (ids.size() != 1))
			return;
		
		if (summaryId.equalsIgnoreCase(ids.get(0) + "")) {
			if (success) {
				if (uiHandler != null)
					uiHandler.sendEmptyMessage(0);
			} else {
				if (uiHandler != null)
					uiHandler.sendEmptyMessage(1);					
			}
		}
	}


	
	/**
	 * extras must be non-null; missing booleans read as false and missing strings as null.
	 */
	public void readArguments(Bundle extras) {
		
		arguments = extras;
		shouldAutoLoad = extras.getBoolean("should");
		summaryId = extras.getString("summaryid");
		portalUrl = extras.getString("portal_qb_url");	
		directContent = extras.getBoolean("direct_content");		
		insideTabApp = extras.getBoolean("inside_tabapp");			
		
	}

	@Override
	public void onHitTestResult(IX5WebViewBase.HitTestResult result) {
		SelectionView selectionView = getSelectionView();
		if (selectionView != null)
			selectionView.showHitTestMenu(result);
	}
	
	/**
	 * Goes through message 5 so the picture is handled on messageHandler's thread.
	 */
	@Override
	public void onImageUrl(String url) {
		postUrlMessage(url);
	}	
	
	@Override
	public void active() {
		if (webView != null)
			webView.active();
	}

	@Override
	public DialogInterface.OnDismissListener getDismissListener() {
		return new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if ((webView != null) && (webView.getX5WebView() != null)) {
					webView.getX5WebView().clearTextFieldLongPressStatus();
				}				
			}
		};
	}	

	/**
	 * Hides the content and loading views, then builds the error view tree once: a full-size
	 * centred column holding a side-margined column with icon, title, subtitle and action views.
	 */
	void showErrorView(int type) {
		webView.getContentView().setVisibility(View.INVISIBLE);
		hideLoadingView();
		if (errorContainer == null) {
			errorContainer = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
			errorContainer.setOrientation(LinearLayout.VERTICAL);
			errorContainer.setGravity(Gravity.CENTER);
			LayoutParams param = new LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			
			errorContainer.setLayoutParams(param); 
			addView(errorContainer);		

			SkinLinearLayout container = new SkinLinearLayout(BrowserEngine.getInstance().getContext());		
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(sideMargin, 0, sideMargin, 0);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER_HORIZONTAL);
			container.setLayoutParams(lp);
			errorContainer.addView(container);
			
			errorIcon = new QBImageView2(BrowserEngine.getInstance().getContext());
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			errorIcon.setLayoutParams(lp);
			errorIcon.setImageNormalIds("theme_erroricon_network");
			if (errorIcon != null)
				ReadUrlHelper.enableNightMask(errorIcon, 0.5f);
			container.addView(errorIcon);	
			
			errorTitle = ReadUrlHelper.createErrorHintView();
			container.addView(errorTitle);	
			

			errorSubtitle = ReadUrlHelper.createErrorSubHintView();
			container.addView(errorSubtitle);				
			
			
			errorAction = ReadUrlHelper.createErrorActionView();
			container.addView(errorAction);		
		}
		// Each time the view becomes visible again the bottom margin is recomputed, since the
		// title and view size may have changed.
		if (errorContainer.getVisibility() != View.VISIBLE) {
			FrameLayout.LayoutParams errorParam = (FrameLayout.LayoutParams) errorContainer.getLayoutParams();
			errorParam.setMargins(0, 0, 0, computeTopMargin());			
			errorContainer.setVisibility(View.VISIBLE);
			postInvalidate();
		}
	}	
	
	/**
	 * Reapplies night mask, background colour, day/night flag, scrollbar style and skin to the
	 * existing views; the progress drawable is fetched again only while showingError.
	 */
	public void applyDayNightTheme(int mode) {		
		if (errorContainer != null) {
			if (errorIcon != null)
				ReadUrlHelper.enableNightMask(errorIcon, 0.5f);

			errorContainer.invalidate();
		}
		if (showingError && (loadingView != null)) {
			loadingView.setProgressDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.read_summary_progress));
		}
		if (webView != null) {
			if (EngineConfig.getInstance().isX5Enabled()) {
				if (ReadManager.getInstance().isNightModeOn())
					webView.getContentView().setBackgroundColor(0xff000000);
				else
					webView.getContentView().setBackgroundColor(
							ResourceHelper.getColor(com.tencent.mtt.R.color.read_news_content_bkg));
			}
			
			IX5WebSettingsExtension settingsExtension = webView.getSettingsExtension2();
			if (null != settingsExtension) {
				settingsExtension.setDayOrNight(! ReadManager.getInstance().isNightModeOn());
			}				
			webView.invalidateContent();
			if (webView.getX5WebView() != null)
				X5PageContainer.applyScrollbarStyle(webView.getX5WebView());
			webView.updateSkin();
		}		
	}
	
	/**
	 * Opens the URL in a tab; when it is this summary's own reader URL, the instance id is
	 * appended. The "read_con_orig" behaviour is reported unless the URL's read type is 1.
	 */
	public void openExternalUrl(String url) {
		if ((url != null) && (!TextUtils.isEmpty(url))) { 
			if (url.startsWith("qb://ext/read") && url.equalsIgnoreCase(summaryData.getDisplayUrl()))
				url += "&instanceid=" + summaryData.instanceId;
			int urlType = ReadUrlHelper.getReadType(url);
			if (urlType != 1)
				StatManager.getInstance().reportBehaviorOnce("read_con_orig");			
			BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 0);
		}
	}	
	
	/**
	 * Options 2, 4, 5 and 7 are always true, 9 follows pageReady, 10 is true on tablets, 11 is
	 * true unless content came directly; any other option is false.
	 */
	@Override
	public boolean can(int option) {
		switch (option) {
		case 2:
			return true;
		case 4:
			return true;
		case 5:
			return true;
		case 7:
			return true;
		
		
		case 9: 
			return pageReady;
			
		case 10: 
			return DeviceUtils2.isTablet();
		case 11:
			return !directContent;
		}
		return false;
	}

	/**
	 * History is not used: both history checks return false and back and forward do nothing.
	 */
	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public void clearSelection() {
		SelectionView selectionView = getSelectionView();
		if (selectionView != null)
			selectionView.clearSelection();
	}	
	
	@Override
	public void back(boolean refreshPage) {
		
	}

	@Override
	public void forward() {
		
	}
	
	/**
	 * A positive percent reports a content view under a fresh snapshot key and read operation 82;
	 * a zero or negative percent reports nothing.
	 */
	public void reportReadProgress(int percent) {		
		if (percent > 0) {
			String reportKey = SnapshotStore.makeKey(10);							
			// the read module's content pv (the progress itself has no field in it)
			ReadManager.reportCommonPv(channelId,
				portalUrl, null, null, reportKey, true);
			ReadOpInfo op = new ReadOpInfo();
			op.opType = 82;						
			StatManager.getInstance().reportReadOp(op);
		}
		// hasMessages keeps at most one what-9 message queued at a time.
		if (!messageHandler.hasMessages(9)) {
			messageHandler.sendEmptyMessage(9);
		}
	}
	
	public void postUrlMessage(String url) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = url;	
		messageHandler.sendMessage(msg);				
	}
	
	/**
	 * Clears the history before deactivating the web view.
	 */
	@Override
	public void deactive() {
		if (webView != null) {
			webView.clearHistory();
			webView.deactive();
			
		}
	}

	/**
	 * Releases the extension client and detaches the chrome, extension and page clients before
	 * removing children and destroying the web view, so no callback reaches this view during
	 * teardown.
	 */
	@Override
	public void destroy() {
		destroyed = true;
		if (webView != null) {
			webViewExtension.release();
			webView.setChromeClient((DefaultWebChromeClient)null);		
			webView.setChromeClientExtension((IX5WebChromeClientExtension) null);
			webView.setPageClient((DefaultWebViewClient)null);				
			removeAllViews();
			webView.destroy();
			
		}
	}
	
	/**
	 * Returns the zero-based position of url in the manager's picture list for this summary,
	 * compared without case, or -1; for a list a, b, c and url "B" it returns 1.
	 */
	public int indexOfPicture(String url) {
		int count = -1;
		for (String pic : summaryManager.getNewsIds(summaryId)) {
			count++;			
			if (url.equalsIgnoreCase(pic)) {
				return count;
			}
		}
		return -1;
	}
	
	public void attachPageListener() {
		if (webView != null) {
			webView.setPageClient(new DefaultWebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(BrowserWebView view, String url) {					
					// The download link also reports read operation 120; every link then goes to
					// message 2 and returns true, so the web view never navigates by itself.
					if (!TextUtils.isEmpty(url) && url.contains(
							"http://news.example/newsDownLoad?refer=biznew&src=browser&ostype=android")) {
						ReadOpInfo info = new ReadOpInfo();
						info.opType = 120;
						StatManager.getInstance().reportReadOp(info);
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = url;					
					messageHandler.sendMessage(msg);						
					return true;					
				}
				@Override
				public WebResourceResponse shouldInterceptRequest(
						BrowserWebView view, String url) {	
					// Offline articles reference their images as local files
					if (url.startsWith("readoffline://")) {						
						// Removing the scheme prefix leaves the file path part of the request.
						String imgFileUrl = url.replace("readoffline:", "");
						File imgFile = new File(imgFileUrl);
						File picsDir = new File(BrowserFileHelper.getOfflineReadPicsSubdir(summaryData.windowId), ".");
						FileInputStream input = null;
						// Only files whose canonical path lies under this window's offline picture
						// directory are opened; other paths or missing files fall through to the
						// default handling.
						if (isInsideDir(imgFile, picsDir)) {
							try {
								input = new FileInputStream(imgFile);
							} catch (FileNotFoundException e) {
								
							}
						}
						if (input != null) {
							// A null MIME type and encoding are passed, with the file stream as
							// body.
							return new WebResourceResponse(null, null, input);
						}
					}
					return super.shouldInterceptRequest(view, url);
				}
				@Override
				public void onPageLoadProgress(BrowserWebView view, String url, int progress) {
					super.onPageLoadProgress(view, url, progress);					
					// firstPageFinished limits this to the first progress event of the view's
					// lifetime.
					if (!firstPageFinished) {
						firstPageFinished = true;
						notifyContentReady();						
					}
				}
			});			
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved before the prefix check;
	 * the trailing separator keeps a sibling such as "pics2" from matching "pics". An IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File file, File dir) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Three cases: adapter page info found loads the built URL directly; a read item with a cover
	 * image shows loading and loads; otherwise showingError is set, content hidden and the summary
	 * fetched, with success later reaching SummaryHandler what 0. getReadItem must return non-null
	 * here.
	 */
	protected void loadContent() {
		ReadArticleInfo articleInfo = summaryData.adapter.findPageInfo(summaryId, summaryData.key);
		if (articleInfo == null) {
			ReadArticleInfo itemInfo = ReadManager.getInstance().getReadItem(summaryId);
			if (!TextUtils.isEmpty(itemInfo.coverImage)) {
				showLoadingView();
				loadSummaryUrl();				
			} else {
				showingError = true;
				webView.getContentView().setVisibility(View.INVISIBLE);
				showLoadingView();
				requestSummary();					
			}
		} else {
			loadUrl(buildPageUrl(summaryId, articleInfo));
		}					
	}



	/**
	 * Stops listening to the manager, destroys the web view and drops uiHandler so later
	 * notifications are ignored.
	 */
	public void release() {
		summaryManager.removeNewsListener(this);
		destroy();
		uiHandler = null;	
	}

	@Override	
	public String getRestoreUrl() {
		String restoreUrl = "qb://ext/read";
		return restoreUrl;
	}

	/**
	 * Fills the share info only when entry 0 of the news URL array is non-empty: that entry is the
	 * title, entry 1 the URL, plus the summary page URL and a cover thumbnail. The read-info title
	 * is the portal's "mtttitle" when shown, else the summary title, URL-encoded with the platform
	 * default; it falls back, unencoded, to the item's cover text.
	 */
	@Override
	public ShareInfo getShareBundle() {
		ShareInfo shareInfo = new ShareInfo(0);
		shareInfo.setDisplayMode(2);
		String[] shareStrings = ReadManager.getInstance().getNewsUrls(summaryId);
		if (!TextUtils.isEmpty(shareStrings[0])) {
			String url = summaryManager.getSummaryUrl(Long.valueOf(summaryId), summaryData.shown);
			shareInfo.setTitle(shareStrings[0])
					.setUrl(shareStrings[1])
					.setSubType(2)
					.setLimit(101)
					.setPageUrl(url);
			Bitmap img = loadCoverImage();
			if (img != null)
				shareInfo.setThumbnail(img);				
			String tmpTitle = "";
			ReadArticleInfo tmpMeta = summaryData.adapter.findPageInfo(summaryId, summaryData.key);
			if (tmpMeta != null) {
				if (summaryData.shown) {
					if (!TextUtils.isEmpty(portalUrl)) {
						tmpTitle = UrlUtils.getDataFromQbUrl(portalUrl, "mtttitle");
						if (!TextUtils.isEmpty(tmpTitle))
							tmpTitle = URLEncoder.encode(tmpTitle);
					}
				} else {
					tmpTitle = summaryData.title;
					if (!TextUtils.isEmpty(tmpTitle))
						tmpTitle = URLEncoder.encode(tmpTitle);
				}
			}
			if (TextUtils.isEmpty(tmpTitle)) {
				tmpMeta = summaryManager.getReadItem(summaryId);
				if (tmpMeta != null) {
					tmpTitle = tmpMeta.coverImage;
				}					
			}
			LightReadInfo readInfo;
			// Shown summaries build read info with the portal URL and page URL; others use the
			// display URL.
			if (summaryData.shown) {

				readInfo = ReadUrlHelper.buildLightReadInfoWithCid(portalUrl, summaryId, tmpTitle, url);
				
			} else {
				readInfo = ReadUrlHelper.buildLightReadInfo(summaryData.getDisplayUrl(), summaryId, tmpTitle);
			}			
			shareInfo.setReadInfo(readInfo);
		}
		return shareInfo;
	}

	/**
	 * Prefers the title from buildPageUrl, else the container's title.
	 */
	@Override
	public String getTitle() {
		String title;
		if (!TextUtils.isEmpty(summaryTitle))
			title = summaryTitle;
		else
			title = summaryData.callback.title;
		return title;
	}

	@Override
	public String getUrl() {
		return summaryData.getDisplayUrl();
	}

	@Override
	public void setWebViewClient(PageEventListener listener) {
		
	}
	
	public IX5WebView getCoreWebView() {
		return webView.getX5WebView();
	}
	
	/**
	 * Changes articleTitle only when the array has at least two entries.
	 */
	public void updateTitleFromSummary() {
		String tmp[] = ReadManager.getInstance().getNewsUrls(summaryId);
		if (tmp != null && tmp.length > 1) {
			articleTitle = tmp[1];
		}
	}
	
	@Override
	public boolean isHomePage() {
		return false;
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

	@Override
	public void pauseAudio() {
		
	}
	
	/**
	 * buildPageUrl leaves out the fontsize parameter when this returns the all-ones sentinel.
	 */
	public int getFontSizeSetting() {
        int sizeType = BrowserEngine.getInstance().getSettings().getFontSizePref();
        // Preferences 1 and -1 leave the page's own font size
        if (sizeType == 1 || sizeType == -1)
        	return 0xffffffff;
        else {
        	return ReadUrlHelper.getCodeForType(sizeType);
        }
	}			
	/**
	 * Returns true when the picture was taken here and false to let the caller open it as a URL;
	 * an empty URL is declined.
	 */
	public boolean handlePictureUrl(String url) {
		if (TextUtils.isEmpty(url)) 
			return false;	
		if (!BrowserEngine.getInstance().getTabsController().isReady()) {
			// Before the tabs are ready and without the core engine, the stand-alone viewer shows
			// the picture.
			if (!EngineConfig.getInstance().isX5Enabled()) {
				ImageViewerWindow.showImageFromUrl(url);
				return true;
			}
			else { 
				// With the core engine on and tabs not ready, only offline pictures go on to the
				// in-reader viewer lookup.
				if (!url.startsWith("readoffline://")) { 
					return false;
				}
			}
		}
		int index = indexOfPicture(url);
			if (index != -1) {
				ReadContainer callback = summaryData.callback;
				// isTransitioning blocks a second open while one is under way, yet true is still
				// returned so the caller does not open the URL.
				if (callback != null && !callback.isTransitioning) {
					Bundle readBundle = new Bundle();
					readBundle.putString("summary_id", summaryId);
					readBundle.putInt("summary_type", 2);
					readBundle.putInt("news_pic_viewer_index", index);
					callback.openSummaryPage(readBundle, summaryData);
					callback.isTransitioning = true;
				}
				return true;
			}
		return false;
	}

	/**
	 * Drops the error view and its references so the next showErrorView builds a new tree.
	 */
	void removeErrorView() {
		errorIcon = null;
		removeView(errorContainer);
		errorContainer = null;
	}
	/**
	 * Builds the loading view only while loadingHolder is null; hideLoadingView clears it, so the
	 * next call builds a fresh one.
	 */
	public void showLoadingView() {
		if (loadingHolder == null) {
			loadingView = new LoadingView(BrowserEngine.getInstance().getContext(), LoadingView.LoadingViewMode.ImageTopTextBottom, true);
			ReadUrlHelper.enableNightMask(loadingView, 0.5f);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			loadingView.setLayoutParams(p1);
			loadingView.setProgressDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.read_summary_progress));
			loadingView.setTextSizePx(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.u5));				

			loadingHolder = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
			loadingHolder.setGravity(Gravity.CENTER);
			LayoutParams p2 = new LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			loadingHolder.setLayoutParams(p2);
			addView(loadingHolder);
			loadingHolder.addView(loadingView);
			loadingView.start();
		}
	}

	@Override
	public void loadUrl(String url) {
		if (webView != null)
			webView.loadUrl(url);
	}
	public void hideLoadingView() {
		if (loadingView != null)
			loadingView = null;
		if (loadingHolder != null) {
			removeView(loadingHolder);
			loadingHolder = null;
		}
	}

	@Override
	public SelectionView getSelectionView() {
		return webView.getSelectionView();
	}

	/**
	 * Scrolls by this view's height, passing false for animation.
	 */
	@Override
	public boolean pageDown(boolean animation) {
		return (webView == null) ? false : webView.pageDown(false, getHeight());
	}
	
	@Override
	public boolean pageUp(boolean animation) {
		return (webView == null) ? false : webView.pageUp(false, getHeight());
	}

	@Override
	public void playAudio() {
		
	}
	
	@Override
	public boolean needsGetureBackForwardAnimation(int direction, boolean outOfScreen) {
		return false;
	}
	
	public void onRetry() {

	}
	
	/**
	 * The web view must exist before loadContent, which loads into it.
	 */
	public void initAndLoad() {
		initWebView();
		loadContent();			
	}

	@Override
	public void onActivityPause() {
		
	}

	@Override
	public void onActivityResume() {
		
	}

	@Override	
	public void onImageLoadConfigChanged() {
		if (webView != null) {
			boolean isOn = ReadManager.isSyncEnabled(summaryData.windowId);
			webView.getWebSettings().setImageQuality(isOn);
		}
	}

	/**
	 * Only marks the skin dirty; the next snapshot applies it, while refreshSkin applies the theme
	 * at once.
	 */
	@Override
	public void onSkinChanged() {
		skinDirty = true;
	}
	
	/**
	 * Runs for message 6: with a news status for the parsed id it reapplies the theme and reports
	 * read operation 72.
	 */
	public void onSummaryLoaded() {
		ReadItemData news = summaryManager.getNewsStatus(
				Long.valueOf(Long.parseLong(summaryId)));
		if (news != null) {
			applyDayNightTheme(news.mode);
			ReadOpInfo op = new ReadOpInfo();
			op.opType = 72;
			StatManager.getInstance().reportReadOp(op);					
		}
	}

	@Override
	public void refreshSkin() {
		applyDayNightTheme(0);
	}

	@Override
	public void reload() {
		if (webView != null)
			webView.reload();
	}
	


	/**
	 * Reports read operation 80 only when a portal URL exists and was opened.
	 */
	public void openPortalUrl() {
		if (!TextUtils.isEmpty(portalUrl)) {
			openExternalUrl(portalUrl);	
			ReadOpInfo op = new ReadOpInfo();
			op.opType = 80;
			StatManager.getInstance().reportReadOp(op);
		}
	}	
		
	@Override
	public void removeSelectionView() {
		if (webView != null)
			webView.removeSelectionView();
	}
	/**
	 * After 100 ms, the fetch path reruns loadContent; otherwise the page's "loading" element is
	 * shown and message 2 is sent again.
	 */
	public void reloadAfterDelay() {
		Runnable deferredLoad = new Runnable() {			
			@Override
			public void run() {
				if (showingError) {
					loadContent();						
				} else {
					loadUrl("javascript:var nodeP = document.getElementById('loading');nodeP.style.display = 'block'");
					notifyContentReady();
				}
			}
		};
		uiHandler.postDelayed(deferredLoad, 100);			
	}
	/**
	 * Uses the internal start-page URL when the core engine is off and the SDK is below 9, sets
	 * the start page setting to 0 and reports read operation 36.
	 */
	public void openDeepRead() {

		String url = "http://reader.example/x5/read"; 
		if (!EngineConfig.getInstance().isX5Enabled() && DeviceUtils2.getSdkVersion() < 9)
			url = "qb://deepread/startpage"; 
		openExternalUrl(url);
		BrowserEngine.getInstance().getSettings().setStartPage(0);
		ReadOpInfo info = new ReadOpInfo();
		info.opType = 36;				
		StatManager.getInstance().reportReadOp(info);
	}

	/**
	 * Records the visible content into a Picture, scaled to the requested bound. With
	 * RESPECT_WIDTH, a 360 px bound and 720x1280 content give zoom 0.5 and height 640; other modes
	 * keep zoom 1 and the given size.
	 */
	@Override
	public Picture snapshotVisible(int maxWidth, int maxHeight,
			SnapshotMode zoomMode, int flags) {
		applyPendingRefresh();
		if (webView != null) {
			// No picture is made while the web view's solar mode equals the night-mode flag.
			if ((webView.getX5WebView() != null) && 
					(webView.getX5WebView().getSolarMode() == ReadManager.getInstance().isNightModeOn())) {
				return null;
			}			
			View v = webView.getContentView();
			Picture picture = new Picture();
			int width = maxWidth;
			int height = maxHeight;
			float zoom = 1;
			switch (zoomMode) {
			case RESPECT_WIDTH:
				zoom = width / (float) v.getWidth();
				height = (int) (v.getHeight() * zoom);
				break;
			case RESPECT_HEIGHT:
				zoom = height / (float) v.getHeight();
				width = (int) (v.getWidth() * zoom);
				break;
			default:
				break;
			}
			Canvas canvas = picture.beginRecording(width, height);
			// The scale is saved and restored around the draw so it does not leak past the
			// recording.
			final int restoreCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.scale(zoom, zoom);									
			
			webView.snapshotVisible(canvas, false, false, false, false);
			
			
			canvas.restoreToCount(restoreCount);
			picture.endRecording();			
			return picture;
		}
		return null;
	}

	/**
	 * Ignores the size and mode arguments and returns the web view's full-page capture.
	 */
	@Override
	public Picture snapshotWholePage(int maxWidth, int maxHeight,
			SnapshotMode zoomMode, int flags) {	
		applyPendingRefresh();		
		if (webView != null)
			return webView.capturePicture();
		return null;
	}

	@Override
	public void stopLoading() {
		if (webView != null)
			webView.stopLoading();
	}

	/**
	 * Sends the same message as the first progress event, so SummaryHandler checks the stored
	 * summary again.
	 */
	public void notifyContentReady() {
		if (uiHandler != null)
			uiHandler.sendEmptyMessage(2);
	}

	/**
	 * Registers for the manager's callback, which SummaryHandler removes on success or failure,
	 * and fetches the summary for one id. Landscape sizes are swapped: width 1280, content height
	 * 720 and status bar 50 give width 720 and height 1230. The statistics channel is the inner
	 * one when set, else the outer one.
	 */
	public void requestSummary() {
		ArrayList<Long> newsIds = new ArrayList<Long>();
		newsIds.add(Long.valueOf(Long.parseLong(summaryId)));
		summaryManager.addNewsListener(this);		
		int width = BrowserEngine.getInstance().getWidth2();
		int tmpHeight = BrowserEngine.getInstance().getContentHeight();	
		int height = tmpHeight;
		// In landscape, request with portrait dimensions
		if (width > tmpHeight) {
			height = width - BrowserEngine.getInstance().getStatusBarHeightInternal();
			width = tmpHeight;
		}
		String key = "";
		if (TextUtils.isEmpty(summaryData.innerStatChannel))
			key = summaryData.outerStatChannel;
		else
			key = summaryData.innerStatChannel;
		if (summaryData.shown) {
			// Shown summaries use the author URL as source, falling back to the URL given at
			// construction.
			String originUrl = summaryManager.getSummaryAuthor(summaryId);		
			if (TextUtils.isEmpty(originUrl)) {
				originUrl = defaultUrl;
			}
			summaryManager.requestNewsContent(originUrl, newsIds, width, height, 0, "", 
					null, summaryData.instanceId, true, key, summaryData.autoPlay);
		} else
			summaryManager.requestNewsContent(summaryData.key, newsIds, width, height, 0, "", 
					null, summaryData.instanceId, false, key, summaryData.autoPlay);		
	}


	/**
	 * The clicked URL from the constructor, used as the source URL in requestSummary.
	 */
	public String defaultUrl = "";

	protected boolean appending = false;
	

	boolean firstPageFinished = false;	
	protected int fontSize = 0;

	/**
	 * Replays a detail report asked for before the page was ready.
	 */
	public void markStatsReady() {
		statsReady = true;
		if (statsPending)
			reportDetailStatistic();
	}
	
	/**
	 * Runs the page's detail statistics script when ready; otherwise records the request for
	 * markStatsReady.
	 */
	protected void reportDetailStatistic() {		
		if (statsReady) {
			loadUrl("javascript:var a;x5ReadDetailStatistic(a);");
			statsPending = false;				
		} else {
			statsPending = true;
		}
	}
	
	/**
	 * Asks the page to append more items only when the instance data says it has loaded.
	 */
	void loadInfiniteScroll() {
		if (summaryData.loaded)
			loadUrl("javascript:pushInfinite();");		
	}
	
	/**
	 * Appends type=0 when the display URL has no type parameter, then the summary id, e.g. u
	 * becomes u&type=0&content_restore=42.
	 */
	public String buildRestoreUrl() {
		String url = summaryData.getDisplayUrl();
		if (TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(url, "type")))
			url = url + "&type=0";
		url = url + "&content_restore=" + summaryId;
		return url;
	}
	
	/**
	 * Uses the first picture of the summary; offline items read a file named by the MD5 of its URL
	 * in the window's offline picture directory, others load by URL. Returns null with no
	 * pictures.
	 */
	public Bitmap loadCoverImage() {
		Bitmap img = null;
		LinkedList<String> images = summaryManager.getNewsIds(summaryId);
		if (images != null && images.size() > 0) {
			String coverImage = images.get(0);
			ReadArticleInfo meta = summaryData.adapter.findPageInfo(summaryId, summaryData.key);
			if (meta == null || meta.loadState != 1) {
				img = ReadUrlHelper.loadBitmap(coverImage);
			} else {
				File f = new File(BrowserFileHelper.getOfflineReadPicsSubdir(summaryData.windowId), Md5Utils.getMD5(coverImage));
				img = FileUtils.getImage(f);						
			}
		}
		return img;
	}
}
