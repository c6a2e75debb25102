/*
 * Builds a window for choosing episodes of a web video to download, with a bar showing free
 * storage and a clarity picker, and a list of episodes below. Settings come in through the Bundle.
 * They are copied into the shared episode download manager, which later receives the chosen
 * clarity, source URL and video type when downloading starts. A sniff of the page URL reports how
 * many clarities exist. That result and other window events reach the UI through a main-looper
 * handler with three message codes. Clicks from the title bar, the style's left and right buttons
 * and the clarity layout all go to one onClick, which switches on view ids 0 to 3.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.video.episode2.EpisodeInfoListener;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class EpisodeDownloadWindow extends BoolState implements View.OnClickListener,WindowListener,EpisodeListView.OnUrlChangeListener, EpisodeInfoListener  {
    /**
     * 清晰度要用以下4个成员来处理:
     * clarityItems: 用于下拉选择对话框上的文字描述 
     * clarityCount: 根据从网页抓取到的视频个数来确定 
     * currentClarity: 当前选择的清晰度
     * initialClarity:进入页面时获取到当前的清晰度
     */
	private String [] clarityItems;

	/**
	 * Pixel width of the first clarity label at the label text size; it sizes both the label view
	 * and the clickable clarity area.
	 */
	private int clarityItemWidth;
	private static final int qualityPadding = ResourceHelper.getDimensionPixelSize(R.dimen.a6g);
	private static final int clarityWidth = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_download_clarity_width);
	private SkinLinearLayout qualityLayout;
	
	String webUrl = "";
	String srcUrl = "";
	boolean hasMoreData = false;
	PageStack functionWindow;
	Context context;
	LinearLayout contentLayout;
	ItemDialog confirmDialog;
	ItemDialog sharpnessDialog = null;
	String[] sharpnessItems = null;
	ThemeTextView qualityText;
	private QBImageView2 clarityIcon;
	Handler handler;
	
	/**
	 * Defaults to the unknown video type, but the constructor replaces it with the Bundle's value,
	 * which is 0 when the key is absent.
	 */
	int videoType = IMediaPlayer.VideoType.UNKNOW.value();
	EpisodeListView episodeView = null;
	long videoId = 0;
	int sourceType = 0;
	
	/**
	 * Index into clarityItems for the chosen clarity; the constructor clamps it to at least 0, so
	 * it can index the array.
	 */
	int currentClarity = 0;
	/**
	 * Number of clarities available. Below 2 the picker is hidden; the sniff callback overwrites
	 * it.
	 */
	int clarityCount = 0;
	/**
	 * Raw clarity from the Bundle, which may be -1 when absent; a dialog choice different from it
	 * marks the clarity as changed in the download manager.
	 */
	int initialClarity = 0;
	int maxSubId = 0;
	int episodeType = 0;
	private int proxyType = 0;

	private int barMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.t2);
	public EpisodeDownloadWindow(Context context, PageStack functionWindow, Bundle data){
		super();
		this.context = context;
		this.functionWindow = functionWindow;
		webUrl = data.getString("key_web_url");
		srcUrl = data.getString("key_src_url");
		videoType = data.getInt("key_video_type");
		hasMoreData = data.getBoolean("key_more_data");
		videoId = data.getInt("key_videoid");
		sourceType = data.getInt("key_isrc");
		boolean urlChanged = data.getBoolean("key_videourl_changed");
		// A default of -1 tells "no clarity given" apart from index 0; initialClarity keeps that
		// -1 while currentClarity is clamped below.
		currentClarity = data.getInt("key_video_clarity", -1);
		clarityCount = data.getInt("key_video_clarity_cnt");
		maxSubId = data.getInt("key_max_sub_id");
		episodeType = data.getInt("key_episdoe_type");
		proxyType = data.getInt("key_video_proxy_type");
		clarityItems = ResourceHelper.getStringArray(R.array.video_hd_items_list);
		clarityItemWidth = (int) StringUtils.getStringWidth(clarityItems[0], this.context.getResources().getDimensionPixelSize(R.dimen.a6o));
		initialClarity = currentClarity;
		if (currentClarity < 0) {
			currentClarity = 0;
		}
		// The handler must exist before startSniff runs, because the sniff observer posts its
		// result to it. Posting to the main looper keeps view updates on the UI thread, whatever
		// thread the callback comes from. Code 1 refreshes the clarity view, 2 starts a new sniff
		// and 3 refreshes the episode list.
		handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					refreshClarityView();
					break;
				case 2:
					startSniff();
					break;
				case 3:
					if(episodeView != null){
						episodeView.updateCpButton();
						episodeView.refreshEpisodes();
					}
					break;
				default: break;
				}
			}
			
		};
		// A sniff is started only when the Bundle gives no clarity count and a page URL exists;
		// otherwise the given count is used as is.
		if(clarityCount == 0 && webUrl != null){
			startSniff();
		}
		
		BrowserEngine.getInstance().getVideoDataManager();
		// The download manager is shared, so it is reset and loaded with this window's URL state.
		// Its clarityChanged flag is cleared, so an earlier window's selection does not carry
		// over.
		BrowserEngine.getInstance().getEpisodeDownloadManager().reset();
		BrowserEngine.getInstance().getEpisodeDownloadManager().urlChanged = urlChanged;
		BrowserEngine.getInstance().getEpisodeDownloadManager().sourceUrl = srcUrl;
		BrowserEngine.getInstance().getEpisodeDownloadManager().clarityChanged = false;
		// The title bar must be built first: it creates qualityText, clarityIcon and
		// qualityLayout, which refreshClarityView later changes.
		createTitleBar();
		createContentView(context);
	}
	
	@Override
	public void onWindowEvent(int event, int value) {
		// Any window event just triggers a clarity view refresh on the handler thread; the event
		// and value are ignored.
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
	}

	@Override
	public void onWindowResult(int resultCode, int requestCode, Intent data) {
		
	}

	void createContentView(Context context){
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(1);
		if (episodeView == null) {
			// For episode type 3 the list opens at maxSubId as its page; every other type starts
			// at page 1.
			int page = 1;
			if (episodeType == 3) {
				page = maxSubId;
			}
			episodeView = new EpisodeListView(context,null, webUrl, null, this, hasMoreData, videoId, sourceType, page, proxyType,srcUrl);
			// This window listens for URL changes from the list, so a new page URL starts a new
			// sniff.
			episodeView.setUrlListener(this);
		}
		episodeView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		contentLayout.addView(episodeView);
		if(!BrowserEngine.getInstance().getLoader().isNightMode()){
			contentLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		}
		functionWindow.updateTopView(contentLayout);
	}
	
	@Override
	public void onEpisodeChanged(H5VideoEpisodeInfo episode) {
		// The top page's right button is shown only while the download manager holds at least one
		// selected task.
		if (BrowserEngine.getInstance().getEpisodeDownloadManager().getCount() > 0) {
			setMoreButtonEnabled(true);
		} else {
			setMoreButtonEnabled(false);
		}
	}

	@Override
	public void onUrlChanged(String url) {
		// Empty URLs and repeats of the current URL are ignored, so the same page is not sniffed
		// twice. The sniff is posted instead of called directly.
		if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, webUrl)) {
			webUrl = url;
			Message msg = handler.obtainMessage(2);
			handler.sendMessage(msg);
		}
	}

	void setMoreButtonEnabled(boolean enabled){
		// Changes the current top style in place and sets it again, so the window bar redraws with
		// the new right-button state.
		WindowLayout.WindowStyle style = functionWindow.getTopPage();
		if (style != null) {
			style.showRight = enabled;
			functionWindow.replaceTopPage(style, null);
		}
	}
	
	@Override
	public boolean onBackPressed(int keyCode) {
		// Uses the same removeTasks arguments as the id-0 click, so leaving by the back key treats
		// the selection the same way as the left button.
		BrowserEngine.getInstance().getEpisodeDownloadManager().removeTasks(-1, true, 0);
		return false;
	}

	@Override
	public void onWindowStateChanged(int state) {
	}

	@Override
	public void onWindowShow() {
		
	}

	@Override
	public void onWindowHide() {
		
	}

	@Override
	public void onWindowRelease() {
	}

	@Override
	public void onWindowPause() {
	}

	@Override
	public void onWindowResume() {
		// The episode list may be stale after the window comes back, so its button and episodes
		// are refreshed through the handler.
		Message msg = handler.obtainMessage(3);
		handler.sendMessage(msg);
	}

	@Override
	public void onSkinChanged() {
		if(episodeView != null){
			episodeView.refreshEpisodes();
		}
	}

	@Override
	public boolean isInterceptBack() {
		return false;
	}

	@Override
	public boolean canClose() {
		return true;
	}
	
	/**
	 * Builds the bar under the title: a clickable title text (id 2), a free-space label and the
	 * clarity picker (id 3). It then sets the window style, whose left and right click listeners
	 * are also this object.
	 */
	void createTitleBar(){
		qualityText = new ThemeTextView(context);
		clarityIcon = new QBImageView2(context);
		qualityLayout = new SkinLinearLayout(context);

	    WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
	    style.showBack = true;
	    
	    SkinLinearLayout topView = new SkinLinearLayout(context);
	    topView.setOrientation(0);
	    ViewGroup.LayoutParams  lp = new ViewGroup.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), ViewGroup.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(lp);
	    

        ThemeTextView text = new ThemeTextView(context);
        text.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
        text.setText(ResourceHelper.getStringById(R.string.video_episode_download_manager));
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The title gets a weight of 1 and a base width equal to its measured text width, so the
        // three bar parts share the row.
        int cTitleWidth = (int) StringUtils.getStringWidth(text.getText().toString(), context.getResources().getDimensionPixelSize(R.dimen.hl));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(cTitleWidth,ViewGroup.LayoutParams.FILL_PARENT,1);
        lp1.leftMargin = barMargin;
        text.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_black_normal));
        text.setId(2);
        text.setOnClickListener(this);
        topView.addView(text,lp1);
        
        QBImageTextView backText = new QBImageTextView(context);
        backText.setGravity(Gravity.CENTER);
        backText.setClickable(false);
        backText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        backText.setTextId("theme_color_functionwindow_bar_button_text_disable");
        // Free space is converted from bytes to whole megabytes. Above 1024 MB it is shown as
        // gigabytes with one decimal digit. For example, 2560 MB gives 2560/1024 = 2 and
        // (2560%1024)/100 = 5, so "2.5G". The Math.min cap keeps the decimal digit at 9, since a
        // remainder up to 1023 divided by 100 could give 10.
        long cSize = BrowserFileHelper.getFreeSpace(null);
        cSize = (long) (cSize/(1024*1024));
        if(cSize > 1024){
        	backText.setText(ResourceHelper.getStringById(R.string.video_episode_download_free_space) + (long)(cSize/1024) + "." + Math.min((long)(cSize%1024/100), 9L) + "G");
        }else{
        	backText.setText(ResourceHelper.getStringById(R.string.video_episode_download_free_space) + cSize + "M");
        }
        topView.addView(backText,(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT,1)));

        qualityLayout.setOrientation(LinearLayout.HORIZONTAL);
        qualityLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The clarity area is as wide as the label, the gap after it and the icon together, so the
        // icon sits right after the text.
        LinearLayout.LayoutParams qualityLayoutParams = new LinearLayout.LayoutParams(clarityItemWidth + qualityPadding + clarityWidth,ViewGroup.LayoutParams.MATCH_PARENT,1);
        LinearLayout.LayoutParams qualityTextParams = new LinearLayout.LayoutParams(clarityItemWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        qualityText.setClickable(false);
        qualityText.setBackgroundColor(0);
        qualityText.setGravity(Gravity.CENTER_VERTICAL);
        qualityTextParams.rightMargin = qualityPadding;
        qualityText.setText(clarityItems[currentClarity]);
        qualityText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.a6o));
        qualityText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_black_normal));
        qualityLayout.addView(qualityText,qualityTextParams);
        LinearLayout.LayoutParams clarityIconParams = new LinearLayout.LayoutParams(clarityWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        clarityIcon.setClickable(false);
        clarityIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.download_clarity_definition_icon));
        // In night mode the icon is dimmed to alpha 102; refreshClarityView sets it back to 255
        // when the picker is enabled.
        if(BrowserEngine.getInstance().getLoader().isNightMode()){
        	clarityIcon.setAlpha(102);
        }
        qualityLayout.addView(clarityIcon,clarityIconParams);
        qualityLayoutParams.rightMargin = barMargin;
        qualityLayout.setId(3);
        qualityLayout.setOnClickListener(this);
        topView.addView(qualityLayout,qualityLayoutParams);
        style.bottomView = topView;

        // With fewer than two clarities there is nothing to choose, so the picker keeps its space
        // but is hidden and cannot be clicked.
        if (clarityCount < 2) {
			qualityLayout.setClickable(false);
			qualityText.setVisibility(View.INVISIBLE);
			clarityIcon.setVisibility(View.INVISIBLE);
        }
        style.customTitle = ResourceHelper.getStringById(R.string.video_episode_download_title);
        style.backgroundColor = ResourceHelper.getColor(com.tencent.mtt.R.color.white);
        style.titleAlpha = 105;
        style.title = ResourceHelper.getStringById(R.string.be);
        style.leftIconAlpha = 100;
        style.leftClickListener = this;
        style.leftAlpha = 105;
        style.subtitle = ResourceHelper.getStringById(R.string.video_episode_download_start);
        style.rightIconAlpha = 101;
        style.rightClickListener = this;
        style.showRight = true;
        // Without a source URL the right-hand start button is not offered.
        if (TextUtils.isEmpty(srcUrl)) {
        	style.showRight = false;
        }
        functionWindow.replaceTopPage(style, null);	
	}

	
	/**
	 * Assumes the context is an MttFunctionActivity; closes the window through that activity's
	 * back handling.
	 */
	void finishWindow(){
		((MttFunctionActivity)context).backPressed();
	}
	
	void showDownloadTip(){
		// When download tips are enabled, the toast has a link that opens function window 102 and
		// closes the toast. Otherwise a plain "download started" toast shows for 3000 ms.
		if(EngineConfig.getInstance() != null  && EngineConfig.getInstance().isShowDownloadTips()) {
			final NotifyToast toast = new NotifyToast(
					ResourceHelper
							.getStringById(R.string.q4),
					ResourceHelper
							.getStringById(R.string.video_episode_download_tips_link),
					3000);
			toast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FunctionWindowManager.getInstance().startFunctionWindow(102);
					toast.hideWindow();
				}
			});
			toast.show();
		} else{
			NotifyToast tips = new NotifyToast(ResourceHelper.getStringById(R.string.video_episode_download_start),"",3000);
			tips.show();
		}
	}

	
	void showSharpnessDialog(){
		String _title = ResourceHelper.getStringById(R.string.video_episode_download_sharpness);
		// Does nothing below two clarities. The count is first clamped to the number of labels, so
		// the copy loop and later indexes stay inside clarityItems. For example, a count of 7 with
		// 4 labels offers 4 items.
		if (clarityCount >= 2) {
			if (clarityCount > clarityItems.length) {
				clarityCount = clarityItems.length;
			}
			sharpnessItems = new String[clarityCount];
			for (int i = 0; i < clarityCount; i++) {
				sharpnessItems[i] = clarityItems[i];
			}
			
			ItemDialogBuilder b = new ItemDialogBuilder();
			
			b.setTitle(_title);
			b.setLabels(sharpnessItems);
			sharpnessDialog = b.build();
			sharpnessDialog.setTexts(ResourceHelper.getStringById(R.string.be), null);
			sharpnessDialog.setItemIconAlpha(ResourceHelper.getDimensionPixelOffset(R.dimen.ib));
			// The current clarity is shown in blue, so the user sees which item is active.
			sharpnessDialog.setItemTextColor(currentClarity, ResourceHelper.getColor(com.tencent.mtt.R.color.common_blue));
			sharpnessDialog.setItemClickListener(new ButtonClickCallback(){
				
				@Override
				public
				void onItemClick(int which) {
					// Only indexes inside the offered list change the choice. If initialClarity
					// was -1 (none given), any choice, even 0, sets clarityChanged to true. The
					// dialog closes in every case.
					if (which < clarityCount) {
						qualityText.setText(sharpnessItems[which]);
						if (initialClarity != which) {
							BrowserEngine.getInstance().getEpisodeDownloadManager().clarityChanged = true;
						} else {
							BrowserEngine.getInstance().getEpisodeDownloadManager().clarityChanged = false;
						}
						currentClarity = which;
						functionWindow.refreshTopPage();
					}
					sharpnessDialog.dismiss();
				}
				
			});
			sharpnessDialog.setButtonClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sharpnessDialog.dismiss();
				}
			});
			sharpnessDialog.show();
		}
	}
	
	
	/**
	 * Each call builds a new SniffTask for the current page URL and clarity; the result arrives in
	 * DownloadSniffObserver.
	 */
	public void startSniff() {
		new  SniffTask(new DownloadSniffObserver()).sendSniff(webUrl, currentClarity);
	}
	
	/**
	 * Uses only the httpCode argument of the sniff result, which it stores as the clarity count,
	 * then posts a clarity view refresh.
	 */
	public class DownloadSniffObserver implements ISnifferObserver{

		@Override
		public void onSniffCompleted(List<String> url, int streamType,
				int httpCode, String webUrl, String userAgent) {
			clarityCount = httpCode;
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Id 0 removes tasks the same way as the back key, then closes the window.
		case 0:
			BrowserEngine.getInstance().getEpisodeDownloadManager().removeTasks(-1, true, 0);
			finishWindow();
			break;
		case 1:
			StatManager3.getInstance().reportBehaviorOnce("N341");
			// Starts a download only when at least one episode is selected. Otherwise it shows a
			// long toast and closes the window.
			if (BrowserEngine.getInstance().getEpisodeDownloadManager().getCount() > 0) {
				// On a 2G or 3G connection with an expired confirmation, a three-item dialog is
				// shown. The break at its end leaves the switch, so the download starts only from
				// the dialog.
				if(Apn.is3GOr2GMode()){
					if (VideoPlayerManager.getInstance().isConfirmExpired()) {
						ItemDialogBuilder b = new ItemDialogBuilder();

						b.setTitle(ResourceHelper.getStringById(R.string.video_download_confirm_msg));
						b.setLabels(new String[] {
								ResourceHelper.getStringById(R.string.video_episode_download_start),
								ResourceHelper.getStringById(R.string.video_2g3g_download_confirm_and_donot_show),
								ResourceHelper.getStringById(R.string.be) });						

						b.setItemClickListener(new ButtonClickCallback() {
							@Override
							public void onItemClick(int which) {
								// Item 2 only dismisses the dialog. Item 1 records the current
								// time as the confirmation time and then falls through to item 0,
								// which dismisses the dialog and starts the download.
								switch (which) {
									case 2:
										confirmDialog.dismiss();
										break;
									case 1:
										VideoPlayerManager.getInstance().setConfirmExpireTime(System.currentTimeMillis());
									case 0:
										confirmDialog.dismiss();
										// startDownload runs on its own thread, and the window
										// closes right away without waiting for it.
										new Thread("downloadVideos")
										{
											@Override
											public void run()
											{
												BrowserEngine.getInstance().getEpisodeDownloadManager()
														.startDownload(videoType,
																srcUrl,
																currentClarity,
																clarityCount);
											}
										}.start();
										finishWindow();
										showDownloadTip();
										break;
									default:
										break;
									}								
							}
						});
						confirmDialog = b.build();
						confirmDialog.setItemTextColor(0,
								ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
						confirmDialog.setItemTextColor(
								1,
								ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
						confirmDialog.setItemTextColor(
								2,
								ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
						confirmDialog.show();
						break;
					}
				}
				// Reached on non-mobile networks or while an earlier confirmation is still valid:
				// the download starts with no dialog.
				new Thread("downloadVideos")
				{
					@Override
					public void run() {
						BrowserEngine.getInstance().getEpisodeDownloadManager()
								.startDownload(videoType,
										srcUrl,
										currentClarity,
										clarityCount);						
					}
				}.start();
				finishWindow();
				showDownloadTip();
			} else {
				Toast.makeText(context, ResourceHelper.getStringById(R.string.video_episode_download_no_select),Toast.LENGTH_LONG).show();
				finishWindow();
			}
			break;
		case 2:
			// Id 2 is the title text; clicking it opens function window 121.
			FunctionWindowManager.getInstance().startFunctionWindow(121);
			break;
		case 3:		
			StatManager3.getInstance().reportBehaviorOnce("N342");
			showSharpnessDialog();
			break;
		}
	}

	/**
	 * Both branches build the same two-button dialog. Only the first button label, the message and
	 * the target window differ, depending on whether any storage root has more than 10 MB free.
	 */
	public static void showStorageFullDialog(){
		final boolean sdCard = hasSdcardFreeSpace();
		DialogBuilder b = null;
		if(sdCard){
			 b = new DialogBuilder();
					
	         b.setButton1(ResourceHelper.getStringById(R.string.video_no_space_goto_setting),    CommonDialog.ButtonType.GREEN);
	    	 b.setButton2(ResourceHelper.getStringById(R.string.e6),            CommonDialog.ButtonType.DEFAULT);		
		}
		else{
			 b = new DialogBuilder();
			
	         b.setButton1(ResourceHelper.getStringById(R.string.video_no_space_goto_file),      CommonDialog.ButtonType.GREEN);
	    	 b.setButton2(ResourceHelper.getStringById(R.string.e6),            CommonDialog.ButtonType.DEFAULT);
		}
		final CommonDialog dialogRef = b.build();
         	
		
		if(sdCard){
			dialogRef.addCenteredText(ResourceHelper.getStringById(R.string.video_no_space_set_sdcard_msg), true);
		}
		else{
			dialogRef.addCenteredText(ResourceHelper.getStringById(R.string.video_no_space_delete_file_msg), true);
		}
		
		dialogRef.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Id 100 dismisses the dialog and opens function window 104 when storage with room
				// was found, or 105 when none was. Id 101 only dismisses it.
				switch(v.getId()) {
				case 100:
	    			 
	    			 dialogRef.dismiss();
	    			 if(sdCard)
	    				 FunctionWindowManager.getInstance().startFunctionWindow(104);
	    			 else
	    				 FunctionWindowManager.getInstance().startFunctionWindow(105);
	    		     break;
	    			
	    		case 101:     			 
	    			dialogRef.dismiss(); 
	    			break;
	    		}
				
			}
		});
		
		dialogRef.show();
	}
	
	/**
	 * Returns false at once when no SD card is mounted. Otherwise it returns true at the first
	 * storage root with more than 10 * 1024 * 1024 bytes free, and false if no root has that much.
	 */
	private static boolean hasSdcardFreeSpace(){
		if(! FileUtils2.isSdcardMounted())
			return false;
		
		Iterator<File>everyRoot = FileUtils2.getStorageRoots().iterator();
    	
    	while(everyRoot.hasNext()){
    		String root = everyRoot.next().getAbsolutePath();
    		if(FileUtils.getSdcardFreeSpace(root) > 10 * 1024 *1024)
    			return true;
    	}
    	
    	return false;
	}

	/**
	 * Does nothing when there is no top page. Otherwise the picker is shown or hidden by the
	 * current count. When shown, the text color and full icon alpha are restored, and the bar is
	 * set again so the changes appear.
	 */
	void refreshClarityView(){
		WindowLayout.WindowStyle style = functionWindow.getTopPage();
		if (style != null) {
			if (clarityCount < 2) {
				qualityLayout.setClickable(false);
				qualityText.setVisibility(View.INVISIBLE);
				clarityIcon.setVisibility(View.INVISIBLE);
			} else {
				qualityLayout.setClickable(true);
				qualityText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_black_normal));
				clarityIcon.setAlpha(255);
				qualityText.setVisibility(View.VISIBLE);
				clarityIcon.setVisibility(View.VISIBLE);
			}
			qualityText.setText(clarityItems[currentClarity]);
			functionWindow.replaceTopPage(style, null);
		}
	}

}
