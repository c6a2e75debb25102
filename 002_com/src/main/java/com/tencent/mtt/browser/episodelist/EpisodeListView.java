/*
 * Loads and shows the episode list for one video page. The constructor stores the request inputs
 * and calls loadData. loadData either shows locally known episodes at once or posts a request to
 * the video data manager, which calls back onReqEpisodesCompleted. handleEpisodesLoaded then picks
 * a cursor, may step back a page through loadPreviousPage and another request, and showEpisodes
 * finally swaps in an EditableListView with a grid or list adapter, plus an optional cp banner.
 * getReqBody lazily builds the request body that each request path reads, and release makes later
 * callbacks no-ops.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.video.episode2.EpisodeInfoListener;
import com.tencent.mtt.browser.video.episode2.EpisodeLoadingView;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListView extends SkinLinearLayout implements EpisodeLoadingView.RetryListener, IVideoDataListener {
	private EpisodeLoadingView loadingView;
	private EditableListView episodeRecyclerView = null;
	AbstractEpisodeAdapter adapter = null;
	private VideoRequestBoby reqBody = null;
	private EpisodeInfoListener videoHost = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 0 means no page chosen, so the full list is read by drama and sub id; nonzero values come
	 * from the first cursor row in loadPreviousPage.
	 */
	private int episodePageNo = 0;
	/**
	 * Set to false by resolveEpisodeInfo for show type 2; it also picks the request mode in
	 * loadPreviousPage.
	 */
	private boolean sortAscending = true;
	/**
	 * Set by release; callbacks that arrive afterwards are dropped.
	 */
	private boolean released = false;
	private boolean sizeChecked = false;
	private long videoId = 0;
	private int srcType = 0;
	private OnUrlChangeListener urlListener = null;
	private boolean supportsDownload = true;
	private int requestMode = 0;
	private String requestUrl = null;

	private void showEpisodes(Cursor cursor, H5VideoEpisodeInfo episodeInfo) {
		// Removes the loading view and any earlier list or banner, so every call rebuilds the
		// content from scratch.
		removeAllViews();
		episodeRecyclerView = new EditableListView(BrowserEngine.getInstance().getContext());
		episodeRecyclerView.setLayoutParams(new LayoutParams(-1, -1, 1.0f));
		if (urlListener != null) {
			// episodeInfo is dereferenced here and below, so callers must pass a non-null info.
			urlListener.onUrlChanged(episodeInfo.mWebUrl);
		}
		// Show type 1 gets the paged grid with a static column count of 5 in landscape and 3 in
		// portrait; any other type gets the cursor list without paging.
		switch (episodeInfo.mListItemShowType) {
		case 1:
			if (BrowserEngine.getInstance().isLandscape()) {
				EpisodeGridView.setColumnCount(5);
			} else {
				EpisodeGridView.setColumnCount(3);
			}
			adapter = new EpisodeGridAdapter(context, episodeRecyclerView, cursor, getReqBody(), true,
					supportsDownload);
			break;
		default:
			adapter = new EpisodeCursorAdapter(context, episodeRecyclerView, cursor, getReqBody(), false,
					supportsDownload);
		}
		// videoHost becomes the data source, which the grid adapter passes to each grid view as
		// its action listener.
		adapter.setDataSource(videoHost);
		episodeRecyclerView.setAdapter(adapter);

		episodeRecyclerView.setBackgroundColor(Color.TRANSPARENT);
		addView(episodeRecyclerView);
		// The banner needs a URL containing the listed host string and either SDK above 8 or the
		// package installed; showCpTip is only armed by refreshEpisodes, so the statistic fires
		// once per refresh.
		if (!TextUtils.isEmpty(episodeInfo.mWebUrl) && episodeInfo.mWebUrl.contains("video.example") && (DeviceUtils2.getSdkVersion()>8 || isAppInstalled(BrowserEngine.getInstance().getContext(), "com.tencent.qqlive"))) {
			if (showCpTip) {
				showCpTip = false;
				StatManager3.getInstance().reportBehaviorOnce("N354");
			}
			addCpBanner();
		}
		setBackgroundColor(Color.TRANSPARENT);
	}

	private void requestEpisodes(final boolean forceNetwork) {
		// The loading view is shown first; the request is posted to the main looper, so it runs
		// after the current call, e.g. after the constructor returns.
		ensureLoadingView();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BrowserEngine.getInstance().getVideoDataManager().requestEpisodes(EpisodeListView.this, forceNetwork);
			}
		});
	}

	private void handleEpisodesLoaded(boolean isLocalRequest, int resultCode) {
		IVideoDataManager dataManager = BrowserEngine.getInstance().getVideoDataManager();
		// Local results are read back from the data manager by drama id; the other branch looks
		// the episode info up again by URL.
		if (isLocalRequest) {
			resolveEpisodeInfo();
			Cursor cursor;
			if (episodePageNo != 0) {
				// Reads the previous and current page together: episodePageNo 5 gives the range 4
				// to 5, with min and max keeping the bounds ordered.
				int start = episodePageNo - 1;
				cursor = dataManager.getEpisodesForDonwload(episodeInfo.mDramaId, Math.min(start, episodePageNo),
						Math.max(start, episodePageNo), sortAscending);
				showEpisodes(cursor, episodeInfo);
			} else {
				cursor = dataManager.getEpisodes(getReqBody().mDramaId, getReqBody().mRequestSubId, sortAscending);
				// No rows shows the retry prompt; the cursor is closed only when one was returned.
				if (cursor == null || cursor.getCount() == 0) {
					loadingView.showRetry();
					if (cursor != null) {
						cursor.close();
					}
				} else if (cursor.getCount() < 45) {
					// not a full set yet: try the previous page before showing
					if (loadPreviousPage(cursor)) {
						// true means a request for the earlier page is in flight, so this cursor
						// is dropped and the list is shown when that request completes.
						cursor.close();
					} else {
						// No earlier page to load, so the partial set is shown as is.
						showEpisodes(cursor, episodeInfo);
					}
				} else if (cursor.getCount() == 45) {
					// A count of exactly 45 and anything larger are shown the same way.
					showEpisodes(cursor, episodeInfo);
				} else {
					showEpisodes(cursor, episodeInfo);
				}
			}
		} else {
			// Mode 2 with a request URL tries that URL first and falls back to the page URL.
			if (requestMode == 2 && requestUrl != null) {
				episodeInfo = loadEpisodeInfo(requestUrl);
				if (episodeInfo == null) {
					episodeInfo = loadEpisodeInfo(webUrl);
				}
			} else {
				episodeInfo = loadEpisodeInfo(webUrl);
			}

			if (episodeInfo != null) {
				showEpisodes(
						dataManager.getEpisodesForDonwload(episodeInfo.mDramaId, episodeInfo.mCurrentSubId, false),
						episodeInfo);
				return;
			}

			// Neither URL produced episode info, so the retry prompt stays up.
			loadingView.showRetry();
			return;
		}
	}

	private boolean loadPreviousPage(Cursor cursor) {
		// Returns false, letting the caller show the cursor, when the request body says no earlier
		// data exists or the first row is already page 1; otherwise it switches webUrl and the
		// page number to the first row's page and requests again.
		H5VideoEpisodeInfo prePageInfo = VideoDbUtils.getFirstItemInfo(cursor);
		if (reqBody != null && reqBody.isConfirmedNoMoreDownData) {
			return false;
		} else {
			if (prePageInfo != null) {
				episodePageNo = prePageInfo.mEpisodePageNo;
				if (episodePageNo == 1) {
					return false;
				}
				webUrl = prePageInfo.mWebUrl;
				// Ascending order requests mode 2, descending mode 1; the new webUrl reaches the
				// body through getReqBody.
				getReqBody().mReqMode = sortAscending ? 2 : 1;
				requestEpisodes(false);
			}
			return true;
		}
	}

	private H5VideoEpisodeInfo episodeInfo;

	private void loadData() {
		// Outside the sniff domains downloads are off, and if episode info is already known the
		// cached episodes are shown without any request.
		if (TextUtils.isEmpty(webUrl) == false) {
			this.supportsDownload = SniffTask.isSniffDomain(webUrl);
			if (!this.supportsDownload) {
				episodeInfo = loadEpisodeInfo(webUrl);
				if (episodeInfo != null) {
					showEpisodes(BrowserEngine.getInstance().getVideoDataManager().getCurEpisodesForDonwload(webUrl),
							episodeInfo);
					return;
				}
			}
		}
		// Reached with no URL, a sniff domain, or no cached info: reset the mode and request.
		getReqBody().mReqMode = 0;
		boolean forceNetwork = false;
		// preferLocal skips the force-network check, so the request stays local-first.
		if (!preferLocal) {
			forceNetwork = BrowserEngine.getInstance().getVideoDataManager().shouldForceNetWorkReq(webUrl, episodeInfo);
		}
		requestEpisodes(forceNetwork);
	}

	private H5VideoEpisodeInfo loadEpisodeInfo(String url) {
		return BrowserEngine.getInstance().getVideoDataManager().getEpisodeInfo(url);
	}

	private boolean preferLocal;

	public EpisodeListView(Context context, FilePageParam param, String webUrl, H5VideoEpisodeInfo curEpisodeInfo,
			EpisodeInfoListener videoHost, boolean preferLocal, long videoId, int srcType, int requestSubId,
			int requestMode, String requestUrl) {
		super(context);
		this.preferLocal = preferLocal;
		this.episodeInfo = curEpisodeInfo;
		this.videoHost = videoHost;
		this.context = context;
		this.webUrl = webUrl;
		this.videoId = videoId;
		this.requestSubId = requestSubId;
		this.srcType = srcType;
		this.requestMode = requestMode;
		this.requestUrl = requestUrl;
		// Encoded as 2 for landscape and 1 for portrait, the same values onOrientationChanged
		// compares.
		screenOrientation = BrowserEngine.getInstance().isLandscape() ? 2 : 1;
		setOrientation(LinearLayout.VERTICAL);
		// Runs last because loadData and getReqBody read every field assigned above.
		loadData();
	}

	private void ensureLoadingView() {
		// Created and added centered only once; later calls just switch it back to its loading
		// state.
		if (loadingView == null) {
			loadingView = new EpisodeLoadingView(context);
			loadingView.setListener(this);
			LayoutParams loadingParam = new LayoutParams(-2, -2);
			loadingParam.gravity = Gravity.CENTER;
			addView(loadingView, loadingParam);
		} else {
			loadingView.showLoading();
		}
	}

	private void resolveEpisodeInfo() {
		// Falls back to a lookup by the request body's drama and sub id; with no info the show
		// type defaults to 1.
		if (episodeInfo == null) {
			episodeInfo = BrowserEngine.getInstance().getVideoDataManager()
					.getEpisodeInfo(getReqBody().mDramaId, getReqBody().mRequestSubId);
		}
		// This method only ever turns ascending order off, never back on.
		int type = episodeInfo != null ? episodeInfo.mListItemShowType : 1;
		if (type == 2) {
			sortAscending = false;
		}
	}

	/**
	 * Clears the adapter and marks the view released so onReqEpisodesCompleted ignores late
	 * results.
	 */
	public void release() {
		if (adapter != null) {
			adapter.clearItems();
		}
		released = true;

	}

	QBRelativeLayout cpContainer = null;
	StyledButton cpButton = null;
	LayoutParams cpLayoutParams = null;
	private boolean showCpTip = false;

	/**
	 * Builds a banner row: icon on the left (id 10001), text between icon and button, button
	 * aligned right (id 1002); the RIGHT_OF and LEFT_OF rules depend on those ids matching.
	 */
	private void addCpBanner() {
		this.cpContainer = new QBRelativeLayout(BrowserEngine.getInstance().getContext());
		cpLayoutParams = new LayoutParams(calcCpWidth(),
				ResourceHelper.getDimensionPixelSize(R.dimen.video_download_cp_view_height));
		cpLayoutParams.leftMargin = calcCpMarginLeft();
		cpLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6a);
		cpLayoutParams.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6k);
		cpContainer.setLayoutParams(cpLayoutParams);
		cpContainer.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);

		QBImageView2 image = new QBImageView2(getContext());
		image.setId(10001);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6d);
		imageParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6d);
		image.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_cp_tencent_icon));
		// setAlpha(int) takes 0 to 255, so 102 dims the icon to about 40% in night mode.
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			image.setAlpha(102);
		}
		ThemeTextView text = new ThemeTextView(getContext());
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.video_download_cp_tips_width), LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, 10001);
        if (DeviceUtils2.isTablet()) {
            text.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hi));
        } else {
            text.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        }
        text.setBackgroundColor(0);
        text.setTextColorKey("theme_color_setting_item_text");
		text.setText(ResourceHelper.getStringById(R.string.video_download_cp_tencent_tips));
		text.setGravity(Gravity.CENTER);

		cpButton = new StyledButton(getContext(), 12);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.video_download_cp_btn_width),ResourceHelper.getDimensionPixelSize(R.dimen.video_download_cp_btn_height));
		layoutParams.leftMargin  = ResourceHelper.getDimensionPixelSize(R.dimen.a6d);
		layoutParams.rightMargin  = ResourceHelper.getDimensionPixelSize(R.dimen.a6d);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cpButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));

		// The label depends on whether the package is installed; updateCpButton repeats this check
		// later.
		if(isAppInstalled(BrowserEngine.getInstance().getContext(),"com.tencent.qqlive")) {
            cpButton.setText(ResourceHelper.getStringById(R.string.bv));
		}else {
            cpButton.setText(ResourceHelper.getStringById(R.string.a9));
		}
		cpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installed: launch it, with a toast offering the download if launching throws;
				// not installed: download it through openCpApp.
				if(isAppInstalled(BrowserEngine.getInstance().getContext(),"com.tencent.qqlive"))
				{
					StatManager3.getInstance().reportBehaviorOnce("N356");
					try {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName("com.tencent.qqlive",
								"com.tencent.qqlive.activity.WelcomeActivity"));
						intent.setAction("android.intent.action.MAIN");
						// Needed because the start comes from a context that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BrowserEngine.getInstance().getContext().startActivity(intent);
					}
					catch (Exception e) {
						// launching failed: offer to fetch the app again
						final NotifyToast mNotifyBar = new NotifyToast(
								ResourceHelper.getStringById(R.string.video_download_cp_open_fail),
								ResourceHelper.getStringById(R.string.video_download_cp_reinstall), 3000);
						mNotifyBar.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								NotifyToast.hideWindow();
								openCpApp();
							}
						});
						mNotifyBar.show();
					}
				}else {
					StatManager3.getInstance().reportBehaviorOnce("N355");
					openCpApp();
				}
			}
		});
		cpButton.setId(1002);
		textParams.addRule(RelativeLayout.LEFT_OF, 1002);
		cpContainer.addView(image, imageParams);
		cpContainer.addView(text, textParams);
		cpContainer.addView(cpButton, layoutParams);

		addView(cpContainer);
	}

	/**
	 * Centers the banner: a 1080-wide portrait phone gives (1080 - (1080 - 2m)) / 2 = m, where m
	 * is the a6i size; a tablet treats the list as 35% of the longer side, 2000 × 1200 giving 700
	 * wide and also margin m.
	 */
	private int calcCpMarginLeft() {
		WindowManager wm = (WindowManager) getContext().getSystemService("window");
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (DeviceUtils2.isTablet()) {
			int tabletWidth = (int) (width > height ? width * 0.35f : height * 0.35f);
			return (tabletWidth - calcCpWidth()) / 2;
		}else
		{
			return (width-calcCpWidth()) / 2;
		}
		
	}

	/**
	 * Landscape uses the display height and portrait the width, minus twice the a6i size; on
	 * tablets both become 35% of the longer side, so orientation no longer matters.
	 */
	private int calcCpWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService("window");
		int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (DeviceUtils2.isTablet()) {
            // tablets use a fixed share of the longer side for both orientations
            width = (int) (width > height ? width * 0.35f : height * 0.35f);
            height = width;
        }
		if (BrowserEngine.getInstance().isLandscape()) {
			return height - ResourceHelper.getDimensionPixelSize(R.dimen.a6i) * 2;
		} else {
			return width - ResourceHelper.getDimensionPixelSize(R.dimen.a6i) * 2;
		}
	}

	private int screenOrientation;

	/**
	 * Acts only on a real change: re-centers the banner, sets the static column count, and
	 * notifies the adapter so grid pages rebind with the new columns.
	 */
	public void onOrientationChanged(int orientation) {
		if (screenOrientation != orientation) {
			if (cpContainer != null) {
				cpLayoutParams.leftMargin = calcCpMarginLeft();
				cpContainer.setLayoutParams(cpLayoutParams);
			}
			screenOrientation = orientation;
			if (screenOrientation == 1) {
				EpisodeGridView.setColumnCount(3);
			} else {
				EpisodeGridView.setColumnCount(5);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRetry(View view) {
		this.loadData();
	}

	public interface OnUrlChangeListener {
		public void onUrlChanged(String url);
	}

	public void setUrlListener(OnUrlChangeListener listener) {
		this.urlListener = listener;
	}

	/**
	 * Lists every installed package and checks membership, so its cost grows with the package
	 * count; it runs on each banner build, click and update.
	 */
	boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packagename);
	}

	public void refreshEpisodes() {
		// Arms the one-shot banner statistic; reloads only once a list has been shown, since the
		// adapter is null before that.
		showCpTip = true;
		if (adapter != null) {
			loadData();
		}
	}

	public void updateCpButton() {
		if(cpButton!= null){
            if(isAppInstalled(BrowserEngine.getInstance().getContext(),"com.tencent.qqlive"))
                cpButton.setText(ResourceHelper.getStringById(R.string.bv));
            else{
                cpButton.setText(ResourceHelper.getStringById(R.string.a9));
            }
            if(cpContainer != null && cpLayoutParams != null){
                cpLayoutParams.leftMargin = calcCpMarginLeft();
                cpContainer.setLayoutParams(cpLayoutParams);
            }
			cpButton.forceLayout();
			cpButton.invalidate();
		}

	}

	/**
	 * Runs on a background thread: with no task for the fixed URL it attaches an empty listener
	 * and creates one; a task with status 3 that is completed is opened as a file instead. Any
	 * Throwable is swallowed, so failures stay silent.
	 */
	void openCpApp() {
		Thread t = new Thread() {
			public void run() {
				try {
					DownloadManager2 pm = BrowserEngine.getInstance().getDownloadManager();
					DownloadTask downloadEntry = new DownloadTask();
					downloadEntry.url = "http://api.video.example/commdatav2?cmd=4&confid=510&platform=aphone";
					downloadEntry.canSplit = false;
					DownloadTask2 task = pm.loadTaskByUrl(downloadEntry.url);

					if (task == null)
						downloadEntry.listener = new DownloadTask.Listener() {
							@Override
							public void onTaskUpdated(DownloadTask ent) {
							}

							@Override
							public void onTaskEvent(DownloadTask2 ent) {
							}
						};
					else if (task.status == 3 && task.isCompleted()) {
						FileOpenHelper.openFile(task.getFilePath(), task.getFileName(), 4);
						return;
					}
					// Reached when no task exists, or the existing one is not both status 3 and
					// completed.
					pm.createDownloadTask(downloadEntry);
				} catch (Throwable t) {
				}
			}

		};
		t.setName("EpisodeDw:cpApp");
		t.start();
	}

	@Override
	public VideoRequestBoby getReqBody() {
		if (reqBody == null) {
			reqBody = new VideoRequestBoby();
			if (episodeInfo != null) {
				// Side effect: the first call replaces the webUrl field with the episode's own
				// URL.
				webUrl = episodeInfo.mWebUrl;
				reqBody.mRequestSubId = episodeInfo.mSubId;
				reqBody.mDramaId = episodeInfo.mDramaId;
			}
		}
		// Re-synced on each call, so a webUrl changed by loadPreviousPage reaches the next
		// request.
		reqBody.mWebUrl = webUrl;
		// Without a URL the request is identified by video id and source type, and requestSubId
		// fills the sub id only while it is still 0.
		if (webUrl == null) {
			reqBody.mVideoId = String.valueOf(videoId);
			reqBody.iSrc = srcType;
			if (reqBody.mRequestSubId == 0) {
				reqBody.mRequestSubId = requestSubId;
			}
		}
		return reqBody;
	}

	private int requestSubId;
	private String webUrl;
	private Context context;

	
	@Override
	protected void onSizeChanged(int arg0, int arg1, int arg2, int arg3) {
		// While sizeChecked is false, each size change re-applies the current orientation, syncing
		// columns and banner margin.
		if (sizeChecked == false) {
			this.onOrientationChanged(BrowserEngine.getInstance().isLandscape() ? 2 : 1);
		}
		super.onSizeChanged(arg0, arg1, arg2, arg3);
	}

	@Override
	public void onReqEpisodesCompleted(boolean isLocalRequest, final int resultCode) {
		// Results after release are dropped so a discarded view is not rebuilt.
		if (released) {
			return;
		} else {
			handleEpisodesLoaded(isLocalRequest, resultCode);
		}
	}
}
