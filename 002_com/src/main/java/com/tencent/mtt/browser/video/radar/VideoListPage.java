/*
 * Abstract base for video list pages. A subclass supplies the cursor, row type, row views and
 * delete hooks, and this class turns up to 100 cursor rows into HistoryItem entries shown through
 * VideoListAdapter. The list loads at construction and reloads from a new cursor on every
 * visibility change. After each reload the empty view is shown or hidden, and the page stops
 * observing the host once the list is empty. Toolbar clicks lead to clear or delete confirmation
 * dialogs that call back into subclass hooks.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView.ItemInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;

public abstract class VideoListPage extends BaseFunctionPage implements OnClickListener{
	protected boolean hasLoaded = false;
	public VideoListPage(Context context, RadarController host) {
		super(context, host);
		// loadCursor is abstract and called from this constructor, so subclass overrides run
		// before the subclass's own fields are initialised.
		Cursor cursor = loadCursor();
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		// The cursor is closed only after buildItems has read its rows.
		items = buildItems(cursor);
		if(cursor != null){
			cursor.close();
		}
		contentView = new EditableListView(context, true, false);
		contentView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
		contentView.setItemClickEnabled(true);
		contentHolder = new VideoListAdapter(context, this, contentView);
		contentView.setAdapter(contentHolder);
		contentView.setDividerEnabled(true);
		
		ItemInfo info = new ItemInfo(1, ViewBackgroundHelper.NONE, "theme_color_setting_item_line", 0, 0);
		contentView.setItemInfo(info);
		contentView.selectable = false;
		((VideoListAdapter)contentHolder).setItems(items);
	}
	/**
	 * Called by the adapter for every new row holder.
	 */
	abstract VideoItemView2 createItemView(Context Context, EditableListView listView);
	/**
	 * The back button shows only when the list has rows. For page type 7 rightText is not set, so
	 * it keeps whatever the shared style already held.
	 */
	private void initMenu() {
		if (WindowStyles.b == null) {
			WindowStyles.b = new WindowStyle();
		}
		WindowStyles.b.showBack =  hasItems();
		WindowStyles.b.moreAlpha = 105;
		if(getPageType() != 7){
			WindowStyles.b.rightText = ResourceHelper.getStringById(R.string.ey);
		}
		WindowStyles.b.titleIconAlpha = 100;
		WindowStyles.b.customTitle = title;
		WindowStyles.b.backgroundColor = ResourceHelper
				.getColor(com.tencent.mtt.R.color.white);
		WindowStyles.b.titleClickListener = this;
	}

	/**
	 * Registers this page as the right-side and title click listener, so those toolbar taps reach
	 * onClick.
	 */
	private WindowStyle createConfirmBar() {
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
	protected SkinLinearLayout emptyView;
	/**
	 * Builds a vertical icon plus hot-key button, centered in its parent by RelativeLayout params.
	 * Page type 3 uses the history hint text and other pages use the favorite hint, both with the
	 * same link.
	 */
	private   SkinLinearLayout createEmptyView(){
		SkinLinearLayout container = new SkinLinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		QBImageView2 icon = new QBImageView2(context);
		icon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_no_favorite_icon));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(params);
		String message = ResourceHelper.getStringById(R.string.video_favorite_hot_hint);
		ItemTextView hint = null;
		
		if(getPageType() == 3)
			hint = VideoItemView2.createHotKeyButton(ResourceHelper.getStringById(R.string.video_history_hot_hint), "http://video.example/?ch=003003", 1);
		else
			hint  =  VideoItemView2.createHotKeyButton(message, "http://video.example/?ch=003003", 1);
		
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param1.gravity = Gravity.CENTER_HORIZONTAL;
		param1.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.y);
		container.addView(icon, param);
		container.addView(hint, param1);
		return container;
	}
	/**
	 * When the adapter is empty, the view is created lazily and added to rootLayout once; this
	 * step is skipped if the view is already attached or rootLayout is null. Otherwise an existing
	 * empty view is hidden.
	 */
	private void updateEmptyView(){
		if(contentHolder.getItemCount() <= 0){
			if(emptyView == null){
				emptyView = createEmptyView();
			}
			if(emptyView.getParent() == null && rootLayout != null){
				rootLayout.addView(emptyView);
				rootLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_list_bg");
			}
			emptyView.setVisibility(View.VISIBLE);
		}else{
			if(emptyView != null){
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	protected abstract Cursor loadCursor();
	abstract byte getItemType();
	/**
	 * A null cursor or a failing getCount yields an empty list. At most 100 rows are read; for
	 * example, count 250 reads positions 0–99, and positions the cursor cannot reach are skipped.
	 */
	public ArrayList<HistoryItem> buildItems(Cursor cursor) {
		int height = ResourceHelper.getDimensionPixelSize(R.dimen.a84);
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		int count = 0;
		if(cursor != null){
			try {
				count = cursor.getCount();
			} catch (Exception e) {
			}
			if(count > 0){
				if(count > 100){
					count = 100;
				}
				for(int i = 0; i < count; i++){
					if(cursor.moveToPosition(i)){
						H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(cursor);
						HistoryItem item = new HistoryItem();
						item.viewType = getItemType();
						item.bindHistoryInfo(info);
						item.itemHeight = height;
						items.add(item);
					}
				}
			}

		}
		return items;
	}



	@Override
	protected void prepare() {
		createConfirmBar();
		initMenu();
	}

	@Override
	public void bindView(View v) {
		if (v instanceof VideoItemView2) {
			HistoryItem data = ((VideoItemView2) v).data;
			if (data != null && data.historyInfo != null) {
				if(getPageType() == 7 && data.historyInfo.mVisiInfo.isFavorite()){
					BrowserEngine.getInstance().getVideoDataManager().clearUpdateHint(data.historyInfo.mVisiInfo.mVideoId);
					StatManager3.getInstance().reportBehaviorOnce("N385");
				}else{
					StatManager3.getInstance().reportBehaviorOnce("N384");
				}
				sendRequest(data);
			}
		}
	}
	public abstract void onBindItem(HistoryItem item);
	@Override
	public void onVisibilityChanged(boolean visible) {
		Cursor cursor = loadCursor();
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		items = buildItems(cursor);
		if(cursor != null){
			cursor.close();
		}
		((VideoListAdapter) contentHolder).setItems(items);
		if(visible){
			contentHolder
			.notifyDataSetChanged();
		}
		updateEmptyView();
		if(contentHolder.getItemCount() <= 0){
			host.removeObserver(this);
		}
	}
	public abstract void onDeleteItems();
	abstract String getClearMessage();
	abstract String getDeleteMessage();
	public abstract int getContentCount();
	/**
	 * Returns false before the adapter exists.
	 */
	public boolean hasItems(){
		if(contentHolder == null){
			return false;
		}
		return contentHolder.getItemCount() > 0;
	}
	/**
	 * Empty by default; the delete dialog calls it after confirmation.
	 */
	public void onDeleteDone(){
	}
	@Override
	public View createContentView() {
		super.createContentView();
		updateEmptyView();
		return rootLayout;
	}
	/**
	 * Button id 100 confirms and calls onDeleteDone; id 101 only dismisses.
	 */
	protected void showDeleteDialog(){
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String)null);
		builder.setButton1(R.string.bq, ButtonType.RED);
		builder.setButton2(R.string.be);
		final CommonDialog dialog = builder.build();
		dialog.addDefaultText(getDeleteMessage().replaceAll("\n", "\r\n"));
		dialog.setClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case 100:
					dialog.dismiss();
					onDeleteDone();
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
	 * Button id 100 confirms, runs onDeleteItems, then pops the page; id 101 only dismisses.
	 */
	protected void showClearDialog(){
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String)null);
		builder.setButton1(R.string.bo, ButtonType.RED);
		builder.setButton2(R.string.be);
		final CommonDialog dialog = builder.build();
		dialog.addDefaultText(getClearMessage().replaceAll("\n", "\r\n"));
		dialog.setClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case 100:
					dialog.dismiss();
					onDeleteItems();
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
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case 1:
			popPage();
			break;
		case 3:
			if(canGoBack()){
				showClearDialog();
			} else {
				showDeleteDialog();
			}
			
			break;
		}
	}
}
