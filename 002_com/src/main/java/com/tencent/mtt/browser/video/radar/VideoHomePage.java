/*
 * Builds the video home page. It reads watch history through a cursor, turns it into a fixed-order
 * list of header, history and shortcut rows, and shows them in an EditableListView through
 * VideoListAdapter2. The list is rebuilt from a fresh cursor at construction and on every
 * visibility change, and historyCount is handed to the adapter as its mode. Taps reach bindView,
 * which branches on the row's viewType to open sub-pages, function windows or a URL. Toolbar looks
 * are written into shared static WindowStyles fields when prepare runs.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView.ItemInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;

/**
 * 视频首页, 最近观看/关注页面
 */
public class VideoHomePage extends BaseFunctionPage implements
		OnClickListener{
	/**
	 * Full number of history rows at the last load, not capped at three. It is updated only when a
	 * cursor was returned, so a null cursor keeps the previous value.
	 */
	private int historyCount = 0;
	public VideoHomePage(Context context, RadarController host) {
		super(context, host);
		title = ResourceHelper.getStringById(R.string.video_home);
		Cursor cursor = BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		int count = 0;
		// A failing getCount leaves count at 0, which buildItemList treats as having no history.
		if(cursor != null){
			try {
				count = cursor.getCount();
			} catch (Exception e) {
			}
		}
		// Called even with a null cursor, which yields the empty placeholder row. The cursor is
		// closed only afterwards because buildItemList reads rows from it.
		items = buildItemList(cursor, count);
		if(cursor != null){
			historyCount  = count;
			cursor.close();
		}
		contentView = new EditableListView(context, true, false);

		contentView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");

		contentView.setDividerEnabled(true);
		ItemInfo info  = new ItemInfo(1, ViewBackgroundHelper.NONE, "theme_color_setting_item_line", 0, 0);
		contentView.setItemInfo(info);
		contentView.setItemClickEnabled(true);
		contentView.setEdgeOverscroll(true);
		// The adapter receives historyCount at construction; onVisibilityChanged later updates it
		// through mode.
		contentHolder = new VideoListAdapter2(context, this, historyCount, contentView);
		contentView.setAdapter(contentHolder);
		contentView.selectable = false;
		((VideoListAdapter2) contentHolder).setItems(items);
	}

	/**
	 * Writes the normal-mode style into WindowStyles.b, creating it on first use, with the back
	 * button hidden and the page title.
	 */
	private void setupToolbar() {

		if (WindowStyles.b == null) {
			WindowStyles.b = new WindowStyle();
		}

		WindowStyles.b.showBack =  false;

		WindowStyles.b.customTitle = title;
		WindowStyles.b.backgroundColor = ResourceHelper
				.getColor(com.tencent.mtt.R.color.white);
	}

	/**
	 * Fills WindowStyles.c and registers this page as both the right-side and title click
	 * listener, so those toolbar taps reach onClick. prepare ignores the returned style.
	 */
	private WindowStyle createEditToolbar() {
		if (WindowStyles.c == null) {
			WindowStyles.c = new WindowStyle();
		}
		WindowStyles.c.showBack = true;
		WindowStyles.c.titleAlpha = 107;
		WindowStyles.c.leftAlpha = 105;
		WindowStyles.c.rightIconAlpha = 101;
		WindowStyles.c.subtitle = ResourceHelper.getStringById(R.string.f0);
		WindowStyles.c.rightClickListener = this;
		WindowStyles.c.customTitle = title;
		WindowStyles.c.moreAlpha = 105;
		WindowStyles.c.rightText = ResourceHelper.getStringById(R.string.bo);
		WindowStyles.c.titleIconAlpha = 102;
		WindowStyles.c.titleClickListener = this;
		WindowStyles.c.backgroundColor = ResourceHelper
				.getColor(com.tencent.mtt.R.color.white);
		return WindowStyles.c;
	}

	/**
	 * Order of rows: the history header, then up to three history rows or one placeholder, the
	 * "more" header, then download, favorite, local, radar, guess (omitted on pads) and my-video
	 * (only when unavailable). For example, count 5 gives header, rows 0–2, header and the
	 * shortcuts.
	 */
	public ArrayList<HistoryItem> buildItemList(Cursor cursor, int count) {
		int historyTitleHeight = ResourceHelper.getDimensionPixelSize(R.dimen.lx);
		int height = ResourceHelper.getDimensionPixelSize(R.dimen.a84);
		int moreHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a7j);
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		HistoryItem titleItem = new HistoryItem();
		titleItem.viewType = 1;
		titleItem.title = ResourceHelper.getStringById(R.string.video_home_group_history);
		titleItem.itemHeight = historyTitleHeight;
		items.add(titleItem);
		// viewType 4 is the placeholder used when there is no cursor or no history.
		if(cursor != null && count > 0){
			// 最多显示三条历史记录
			if(count > 3){
				count = 3;
			}
			for(int i = 0; i < count; i++){
				// A position the cursor cannot move to is skipped, so fewer than count rows can
				// result.
				if(cursor.moveToPosition(i)){
					H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(cursor);
					HistoryItem item = new HistoryItem();
					item.viewType = 2;
					item.bindHistoryInfo(info);
					item.itemHeight = height;
					items.add(item);
				}
			}
		}else{
			HistoryItem item = new HistoryItem();
			item.viewType = 4;
			item.itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a7w);
			items.add(item);
		}
		HistoryItem moreTitleItem = new HistoryItem();
		moreTitleItem.viewType = 1;
		moreTitleItem.title = ResourceHelper.getStringById(R.string.video_home_group_more);
		moreTitleItem.itemHeight = historyTitleHeight;
		items.add(moreTitleItem);

	  // viewType numbers do not follow display order, so download 5, favorite 7 and local 6 must
	  // stay matched to the cases in bindView.
	  HistoryItem download = new HistoryItem();
      download.viewType = 5;
      download.title = ResourceHelper.getStringById(R.string.video_dowload_wnd_title);
      download.itemHeight = moreHeight;
      items.add(download);
		
      HistoryItem fov = new HistoryItem();
      fov.viewType = 7;
      fov.title = ResourceHelper.getStringById(R.string.video_home_favorite);
      fov.itemHeight = moreHeight;
      items.add(fov);
      
      HistoryItem local = new HistoryItem();
      local.viewType = 6;
      local.title = ResourceHelper.getStringById(R.string.video_home_local);
      local.itemHeight = moreHeight;
      items.add(local);
      
		HistoryItem radar = new HistoryItem();
		radar.viewType = 8;
		radar.title = ResourceHelper.getStringById(R.string.video_home_radar);
		radar.itemHeight = moreHeight;
		items.add(radar);
		
		if(!DeviceUtils2.isPad()){
			HistoryItem guess = new HistoryItem();
			guess.viewType = 9;
			guess.title = ResourceHelper.getStringById(R.string.video_home_guess);
			guess.itemHeight = moreHeight;
			items.add(guess);
		}
		
		// This row carries no title.
		if (!VideoUrlHelper.isMyVideoAvailable()) {
	        HistoryItem myVideo = new HistoryItem();
	        myVideo.viewType = 11;
	        myVideo.itemHeight = moreHeight;
	        items.add(myVideo);
        }
		return items;
	}

	@Override
	protected void prepare() {
		createEditToolbar();
		setupToolbar();
	}

	@Override
	public void bindView(View v) {
		// Only VideoItemView2 rows with bound data react. Types without a case, such as headers
		// (1) and the placeholder (4), do nothing when tapped.
		if (v instanceof VideoItemView2) {
			HistoryItem data = ((VideoItemView2) v).data;
			if (data != null) {
				switch (data.viewType) {
				case 2:
					// 历史记录
					if (data.historyInfo != null) {
						// A history row sends its request only when history info was bound.
						sendRequest(data);
					    StatManager3.getInstance().reportBehaviorOnce("N384");
					}
					break;
				case 3:
					openPage(new VideoSidePage(context, host));
					break;
				case 7:
					openPage(new VideoFollowPage(context, host));
					StatManager3.getInstance().reportBehaviorOnce("N319");
					break;
				case 9:
					/** 我猜 */
					if (VideoPlayerManager.getInstance().isInFullScreen()) {
						VideoPlayerManager.getInstance().destroyAllPlayers();
					}
					FunctionWindowManager.getInstance().finishTopActivity();
					BrowserEngine.getInstance().openUrl(
							"http://video.example/?ch=003004#p=guess", (byte) 1, 33);
					StatManager3.getInstance().reportBehaviorOnce("N323");
					break;
				case 8:
					// 更多
					PublicSettings settings = BrowserEngine.getInstance().getSettings();
					if(settings != null){
						// The radar "new" flag is cleared once, and requestLayout lets the list
						// redraw the row.
						if(settings.shouldShowRadarNew()){
							contentView.requestLayout();
							settings.setShowRadarNew(false);
						}
					}
					openPage(new VideoRadarView(context, host));
					StatManager3.getInstance().reportBehaviorOnce("N321");
					break;
				case 5:
					// 更多
				    Bundle bundle = new Bundle();
                    // Screen mode 4 is forwarded to the download window (121) through the bundle.
                    if(BrowserEngine.getInstance().getSettingManager().getScreenMode() == 4){
                        bundle.putInt("screenmode", 4);
                    }
                    FunctionWindowManager.getInstance().openFunctionWindow(121, bundle);
					StatManager3.getInstance().reportBehaviorOnce("N315");
					break;
				case 6:
					// Opens the file window (105) on category 3, titled as local video, forwarding
					// screen mode 4 the same way.
					FilePageParam param = FilePageParamFactory.createCategoryPageParam((byte) 3);
					param.title = ResourceHelper.getStringById(R.string.video_home_local);
                    Bundle bundle2 = FileBrowserWindow.createParamBundle(param, false);
                    if(BrowserEngine.getInstance().getSettingManager().getScreenMode() == 4){
                        bundle2.putInt("screenmode", 4);
                    }
                    FunctionWindowManager.getInstance().openFunctionWindow(105, bundle2);
                    StatManager3.getInstance().reportBehaviorOnce("N317");
                    break;
				}
			}
		}

	}

	@Override
	public int getPageType() {
		// Identifies this page as type 1.
		return 1;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Rebuilds the rows and the adapter mode whether or not the page is visible, but notifies
		// the list only when it becomes visible.
		Cursor cursor = BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		int count = 0;
		if(cursor != null){
			try {
				count = cursor.getCount();
			} catch (Exception e) {
			}
		}
		items = buildItemList(cursor, count);
		if(cursor != null){
			cursor.close();
			historyCount = count;
		}
		((VideoListAdapter2) contentHolder).setItems(items);
		((VideoListAdapter2) contentHolder).mode = historyCount;
		if(visible){
			contentHolder
			.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Button id 100 confirms and id 101 only dismisses.
	 */
	protected void showDeleteConfirm(){
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String)null);
		builder.setButton1(R.string.bo, ButtonType.RED);
		builder.setButton2(R.string.be);
		final CommonDialog dialog = builder.build();
		dialog.addDefaultText(ResourceHelper.getStringById(R.string.video_history_delete_selected_confirm_message).replaceAll("\n", "\r\n"));
		dialog.setClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case 100:
					dialog.dismiss();
					// Deletion runs before popPage.
					deleteSelectedHistory();
					popPage();
					break;
				case 101:
					dialog.dismiss();
					break;
				}
			}
			
		});
		dialog.show();
	}
	/**
	 * Deletes the history entries for the checked rows, then opens a new cursor only to count what
	 * remains. When nothing remains, the host shows its content.
	 */
	public void deleteSelectedHistory(){
		ArrayList<String> ids = getSelectedVideoIds();
		BrowserEngine.getInstance().getVideoDataManager().deleteHistory(ids);
		Cursor cursor = BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();
		if(cursor == null || cursor.getCount() <= 0){
			host.showContent();
		}
		if(cursor != null){
			cursor.close();
		}
	}
	/**
	 * Maps each checked position to the row's video id. Every checked position must be a history
	 * row with bound historyInfo, because it is dereferenced without a check.
	 */
	public ArrayList<String> getSelectedVideoIds(){
		ArrayList<Integer> ids = contentHolder.getCheckedPositions();
		ArrayList<String> idStrings = new ArrayList<String>();
		for(Integer id : ids){
			String videoId = ((VideoListAdapter2) contentHolder).getItemAt(id).historyInfo.mDramaInfo.mVideoId;
			idStrings.add(videoId);
		}
		return idStrings;
	}

	/**
	 * Id 1 pops the page. Id 3 shows the delete confirmation only when canGoBack holds.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case 1:
			popPage();
			break;
		case 3:
			if (canGoBack())
				showDeleteConfirm();
			break;
		}
	}
	@Override
	public void onDismiss() {
		openPage(new VideoSidePage(context, host));
	}
}
