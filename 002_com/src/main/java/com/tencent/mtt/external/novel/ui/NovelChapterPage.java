/*
 * Shows one book's chapter list as a page, with a title bar, a scrolling list, and a bottom bar
 * holding the latest chapter, the update time and an order toggle. initBook resolves the book from
 * a SerialNavigator or from bundle keys and reads the saved order from AppSettings.
 * loadChapterList copies the engine's cached chapters, or starts a download when none are cached
 * and the network is up. Engine results reach onNovelEvent, which posts messages to
 * ChapterPageHandler on the main looper. The handler then sorts the shared chapters list and
 * redraws it through refreshChapters. The engine listener is added in initBook and active, and
 * removed in deactive and destroy.
 */
package com.tencent.mtt.external.novel.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import MTT.ChapPayInfo;
import MTT.GetInfoDataRsp;
import MTT.UserBookInfo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.uifw2.base.ui.recyclerview.BaseLayoutManager;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.bookmark.listener.ItemClickListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.engine.NovelTaskDispatcher.ChapterOrderComparator;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.ui.ChapterListAdapter2.ListItem;
import com.tencent.mtt.external.novel.ui.NovelTitleBar.TitleBarConfig;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NovelChapterPage extends NovelBasePage implements ItemClickListener, NovelEngineListener
{
	/**
	 * Shared by the title bar and the bottom chapter bar, so both rows have the same height.
	 */
	public final static int titleBarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a44);
	
	/**
	 * Supplies bookId, totalSerials, srcCpId, serialCount and the current serial id to every
	 * method here. setArguments replaces it through initBook.
	 */
	private SerialNavigator book;
	
	private ThemeTextView latestChapterView;
	private ThemeTextView updateTimeView;
	private ThemeTextView orderButton;
	private SkinnableView dividerLine;
	EditableListView chapterList;
	private ChapterListAdapter2 chapterAdapter;
	/**
	 * Sorted in place by sortChapters and replaced wholesale whenever the engine's list is copied
	 * again.
	 */
	private ArrayList<BookInfo> chapters = new ArrayList<BookInfo>();
	/**
	 * Persisted in AppSettings as 0 for ascending and 1 for descending. It picks which end of the
	 * list counts as newest.
	 */
	boolean ascending = true;
	private LoadingView loadingTip = null;
	QBRelativeLayout listContainer = null;
	boolean isLoaded = false;
	
	private SkinLinearLayout contentLayout;
	private NovelTitleBar titleBar;
	private int bookBgColor;
	private SkinLinearLayout chapterBar;
	private SkinLinearLayout chapterInfoLayout;
	private int skinType;
	/**
	 * Held in seconds: refreshBookInfo multiplies it by 1000 before formatting, and a value of 0
	 * or less shows the current time instead.
	 */
	private long lastUpdateTime = 0;
	/**
	 * When null or empty, refreshBookInfo falls back to the newest chapter's name, or to the book
	 * name if no chapters are loaded.
	 */
	private String lastSerialName = "";
	private String thumbnailUrl = "";
	
	/**
	 * Offset passed with every scrollToPositionWithGravity call.
	 */
	private final int listPadding = ResourceHelper.getDimensionPixelSize(R.dimen.ahn);
	
	/**
	 * intercepting and touchDownY are set together on ACTION_DOWN and cleared on ACTION_UP or
	 * ACTION_CANCEL; onInterceptTouchEvent reads both.
	 */
	private boolean intercepting = false;
	private float touchDownY = 2147483647;
	/**
	 * True when the page was opened without a SerialNavigator; the title bar then gets no top
	 * margin.
	 */
	private boolean isNewBook = false;
	
	private Context context;
	private ChapterPageHandler handler;
	
	// message definition
	final static int MSG_LIST_EMPTY = 1;
	/**
	 * UPDATE re-sorts and scrolls to the read position, REFRESH re-sorts and scrolls to the newest
	 * chapter, EMPTY swaps the list for a tip, and SCROLL carries its target position in arg1.
	 */
	final static int MSG_LIST_UPDATE = 2;
	final static int MSG_LIST_SCROLL = 3;
	final static int MSG_LIST_REFRESH = 4;
	
	public NovelChapterPage(Context context, FrameLayout.LayoutParams param, PageContainer container, Bundle bundle, Object data) {
		super(context, param, container);
		this.context = context;
		// Bound to the main looper so that messages posted from onNovelEvent are handled on the
		// UI thread, whichever thread delivers the event.
		handler = new ChapterPageHandler(Looper.getMainLooper());
		// Order matters: initViews reads book and isNewBook set by initBook, and loadChapterList
		// needs listContainer and loadingTip from initViews. sortChapters then fills the adapter
		// for the first time.
		initBook(bundle, data);		
		initViews();
		loadChapterList();
		sortChapters(ascending, true, false);
	}
	
	/**
	 * Every view change caused by an engine event goes through this handler rather than being made
	 * inside onNovelEvent.
	 */
	class ChapterPageHandler extends Handler
	{
		public ChapterPageHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_LIST_EMPTY:
				{
					// The loading view is removed first so the tip is not drawn under it.
					hideLoadingTip();
					
					String title = ResourceHelper.getStringById(R.string.ap6);
					showTip(false, NovelChapterPage.this, null, listContainer, title);
					return;
				}
				case MSG_LIST_UPDATE:
				{
					hideLoadingTip();
					sortChapters(ascending, true, false);
					return;
				}
				case MSG_LIST_SCROLL:
				{
					int index = msg.arg1;
					chapterList.scrollToPosition(index);
					return;
				}
				case MSG_LIST_REFRESH:
				{
					hideLoadingTip();
					// Sent only when a download reports complete, so the view jumps to the newest
					// chapter rather than the read position.
					sortChapters(ascending, false, true);
					return;
				}
				default:
					return;
			}
		}
	}
		
	/**
	 * Updates the bottom bar, hands the sorted list to the adapter, then scrolls. A read-position
	 * scroll wins over latest, and with neither flag set the list returns to the top. Scrolling
	 * comes after notifyDataSetChanged because scrollToLatestChapter counts the adapter's items.
	 */
	private void refreshChapters(boolean scrollToRead, boolean scrollToLatest)
	{
		refreshBookInfo();
		chapterAdapter.setChapters(chapters);
		chapterAdapter.notifyDataSetChanged();
		
		if (scrollToRead)
			scrollToReadPosition();
		else if (scrollToLatest)
			scrollToLatestChapter();
		else
			chapterList.scrollToPosition(0);
	}
	
	
	private void initViews()
	{
		contentLayout = new SkinLinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setNormalImages(ViewBackgroundHelper.NONE, "theme_func_content_bkg_normal");

		FrameLayout.LayoutParams lpScreen = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		// Keeps the content clear of the navigation bar; setArguments applies the same margin
		// again.
		lpScreen.bottomMargin = NovelWindowManager.getNavBarHeight();
		this.addView(contentLayout, lpScreen);
		
		TitleBarConfig config = new TitleBarConfig();
		// 100 is also the value onClick handles as back, together with 302.
		config.leftFlag = 100;
		config.leftIconName = "novel_nav_titlebar_back_fg_normal";
		config.titleText = ResourceHelper.getStringById(R.string.ap6);
		config.subtitleText = ResourceHelper.getStringById(R.string.ap3);
		config.style = 3;
		titleBar = new NovelTitleBar(this, config);
		LinearLayout.LayoutParams lpTitleBar = new LinearLayout.LayoutParams(MATCH_PARENT, titleBarHeight);
		// setArguments applies this same rule again when the page is reused.
		lpTitleBar.topMargin = isNewBook ? 0 : NovelWindowManager.getWindowOffset();
		contentLayout.addView(titleBar, lpTitleBar);
		
		// The weight lets the list take whatever height the title bar, divider and bottom bar
		// leave.
		LinearLayout.LayoutParams lpList = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1);
		lpList.weight = 1;
		listContainer = new QBRelativeLayout(context);
		contentLayout.addView(listContainer, lpList);
		
		chapterList = new EditableListView(context, false, false);
		chapterList.selectable = false;
		// Must come after initBook, since the adapter is built with the book.
		chapterAdapter = new ChapterListAdapter2(this.context, chapterList, book);
		chapterList.setAdapter(chapterAdapter);
		// Receives the current serial id; active and setArguments pass it again whenever that id
		// changes.
		chapterAdapter.setColumnCount(book.getCurSerialId());
		chapterAdapter.onUploadStarted(this);
		listContainer.addView(chapterList, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		
		// Created detached: reattachLoadingTip adds it to listContainer and hideLoadingTip removes
		// it.
		loadingTip = new LoadingView(context);
    	loadingTip.setState(0, ResourceHelper.getStringById(R.string.arq), -1, -1, -1);
		
    	int lineHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.agv);
		dividerLine = new SkinnableView(context);
		dividerLine.setResourceKeys(ViewBackgroundHelper.NONE, "novel_nav_bookchapter_bottom_line_color");
		LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(MATCH_PARENT, lineHeight);
		contentLayout.addView(dividerLine, lpLine);
		
		chapterBar = new SkinLinearLayout(context);
		chapterBar.setOrientation(LinearLayout.HORIZONTAL);
		chapterBar.setNormalImages(ViewBackgroundHelper.NONE, "novel_nav_bookchapter_bottom_color");
		LinearLayout.LayoutParams lpChapterBar = new LinearLayout.LayoutParams(MATCH_PARENT, titleBarHeight);
		contentLayout.addView(chapterBar, lpChapterBar);
		
		chapterInfoLayout = new SkinLinearLayout(context);
		chapterInfoLayout.setOrientation(LinearLayout.VERTICAL);
		chapterInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lpInfoLayout = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		lpInfoLayout.weight = 1;
		chapterBar.addView(chapterInfoLayout, lpInfoLayout);
		
		latestChapterView = new ThemeTextView(context);
		latestChapterView.setTextColorKey("novel_nav_bookchapter_title_new_chapter");
		latestChapterView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hf));
		latestChapterView.setGravity(Gravity.LEFT|Gravity.BOTTOM);
		latestChapterView.setSingleLine();
		latestChapterView.setEllipsize(TextUtils.TruncateAt.END);
		int leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ahv);
		LinearLayout.LayoutParams lpLatest = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lpLatest.weight = 1;
		lpLatest.leftMargin = leftMargin;
		// setTitle sets this margin back to ahx, or to 0 when there is no update time.
		lpLatest.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ahx);
		chapterInfoLayout.addView(latestChapterView, lpLatest);
		
		updateTimeView = new ThemeTextView(context);
		updateTimeView.setTextColorKey("novel_nav_bookchapter_title_new_chapter");
		updateTimeView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hf));
		updateTimeView.setSingleLine();
		updateTimeView.setEllipsize(TextUtils.TruncateAt.END);
		updateTimeView.setGravity(Gravity.LEFT|Gravity.TOP);
		LinearLayout.LayoutParams lpUpdate = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lpUpdate.weight = 1;
		lpUpdate.leftMargin = leftMargin;
		chapterInfoLayout.addView(updateTimeView, lpUpdate);

		orderButton = new ThemeTextView(context);
		orderButton.setText(ResourceHelper.getStringById(R.string.ap9));
		orderButton.setTextColorKeys("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
		orderButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		orderButton.setSingleLine();
		orderButton.setFocusable(true);
		// 101 is the order-toggle case in onClick.
		orderButton.setId(101);
		orderButton.setOnClickListener(this);
		orderButton.setGravity(Gravity.CENTER);
		int btnWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.ahw);
		LinearLayout.LayoutParams lpLeftArrow = new LinearLayout.LayoutParams(btnWidth, MATCH_PARENT);
		lpLeftArrow.weight = 1;
		lpLeftArrow.leftMargin = leftMargin;
		chapterBar.addView(orderButton, lpLeftArrow);
	}
	
	
	/**
	 * Three outcomes. With chapters cached, the tips are cleared. Offline with none, a tip
	 * replaces the list. Online with none, the loading view shows and a download starts unless one
	 * is pending; results arrive as type 5 events.
	 */
	private void loadChapterList()
	{
		// Copied so that sorting here does not reorder the engine's own list.
		chapters = (ArrayList<BookInfo>) NovelBookshelfEngine.getInstance().getChapterList(book.bookId).clone();
		if (chapters.size() <= 0)
		{
			if (!Apn.isNetworkConnected())
			{
				// network error
				hideLoadingTip();
				String infoText = ResourceHelper.getStringById(R.string.ap6);
				showTip(false, this, null, listContainer, infoText);
			}
			else
			{
				removeTip(listContainer);
				reattachLoadingTip();
				if (!NovelBookshelfEngine.getInstance().hasPendingRequest)
				{
					// Only id, serial count, name and source id are passed, in a fresh navigator,
					// rather than book itself.
					SerialNavigator nav = new SerialNavigator();
					nav.bookId = book.bookId;
					nav.totalSerials = book.totalSerials;
					nav.name = book.name;
					nav.srcCpId = book.srcCpId;
					NovelBookshelfEngine.getInstance().startDownloadThread(nav, 0);
				}
			}
		}
		else
		{
			hideLoadingTip();
			removeTip(listContainer);
		}
	}
	
	
	/**
	 * Needs at least two adapter items and one chapter, otherwise it does nothing. Example: 51
	 * items in ascending order scroll to position 50, aligned to the top.
	 */
	private void scrollToLatestChapter()
	{
		final ArrayList<ListItem> items = chapterAdapter.getItems2();
		if (items.size() < 2 || chapters.size() < 1)
			return;
		
		// The newest chapter's item index is the list position: the last item when ascending,
		// items[1] when descending.
		int position = ascending ? items.size() - 1 : 1;
		((BaseLayoutManager) chapterList.getLayoutManager()).scrollToPositionWithGravity(position, Gravity.TOP, listPadding);
	}

	
	/**
	 * The position comes from chapter ids rather than a search. Ascending, with the first cpId 1
	 * and current id 30, gives 29. Descending, with 100 serials and current id 30, gives 70. A
	 * negative result is clamped to 0.
	 */
	private void scrollToReadPosition()
	{
		if (chapters.size() <= 0)
			return;
		
		// Read only in the ascending branch, where index 0 holds the lowest id after sorting.
		int firstCpId = chapters.get(0).cpId;
		int position = ascending ? book.getCurSerialId() - firstCpId: book.totalSerials - book.getCurSerialId();
		position = Math.max(position, 0);
		((BaseLayoutManager) chapterList.getLayoutManager()).scrollToPositionWithGravity(position, Gravity.CENTER_VERTICAL, listPadding);
	}
		
	
	/**
	 * A chargeType of 0 shows the newest chapter name and an update time. Any other type shows a
	 * fixed title and empty content, which makes setTitle hide the time line.
	 */
	private void refreshBookInfo()
	{
		String title = "";
		String content = "";
		if (book.chargeType == 0)
		{
			// 免费小说
			String name = TextUtils.isEmpty(lastSerialName)? null: lastSerialName;
			if (name == null)
			{
				int size = chapters.size();
				if (size > 0)
				{
					// The newest chapter is the last one when ascending and the first when
					// descending; for 80 chapters in ascending order that is index 79.
					int updated = ascending ? size-1 : 0;
					name = chapters.get(updated).cpName;
				}
				else
					name = book.name;
			}
			
			title = ResourceHelper.getStringById(R.string.aot) + name;
			if (lastUpdateTime > 0)
				content = ChannelInfo.formatTime(lastUpdateTime * 1000);
			else
				content = ChannelInfo.formatTime(System.currentTimeMillis());			
		}
		else
		{
			// 收费小说
			title = ResourceHelper.getStringById(R.string.aop);
		}
		setTitle(title, content);
		
		// The button label shows the current order and changes on every redraw, including after a
		// toggle.
		if (ascending)
			orderButton.setText(R.string.ap9);
		else
			orderButton.setText(R.string.ap8);
	}
	

	/**
	 * The view is removed before it is added, because adding a view that already has a parent
	 * throws. Adding it last also puts it above the list.
	 */
	private void reattachLoadingTip()
	{
		if (listContainer != null && loadingTip != null)
		{
			listContainer.removeView(loadingTip);
			RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
			loadingTip.setState(0, ResourceHelper.getStringById(R.string.arq), -1, -1, -1);
			listContainer.addView(loadingTip, lpLoading);
		}			
	}
	
	
	private void fetchChapPayInfo()
	{
		// Pay info is requested only when some progress is recorded. Request code 304 is what the
		// type 19 branch of onNovelEvent matches.
		if (book.progressScore > 0 || book.progressRatio > 0)
		{
			NovelBookshelfEngine.getInstance().requestChapterBatches(book.bookId, book.totalSerials, 
					304, book.serialCount, true);
		}
	}
	
	
	/**
	 * Expects a non-null bundle. Runs from the constructor and again from setArguments, resetting
	 * the order from settings each time.
	 */
	public void initBook(Bundle bundle, Object data)
	{
		NovelBookshelfEngine.getInstance().addListener(this);
		bookBgColor = bundle.getInt("book_bg_color");
		skinType = bundle.getInt("book_cur_skin");
		lastUpdateTime = bundle.getLong("book_last_update_time");
		lastSerialName = bundle.getString("book_last_serial_name");
		thumbnailUrl = bundle.getString("book_thumbnail_url");

		AppSettings settings = BrowserEngine.getInstance().getPreferences();
		int curOrder = settings.getNovelChapListOrder();
		// Any stored value other than 0 means descending.
		ascending = (curOrder == 0);
		
		if (data == null || !(data instanceof SerialNavigator))
		{
			isNewBook = true;
			book = new SerialNavigator();
			book.bookId = bundle.getString("book_id");
			book.serialCount = bundle.getInt("book_user_cp_id");
			book.srcCpId = bundle.getInt("book_import_src_cp_id");
			// A local shelf entry supplies the full book details, and pay info can be requested
			// right away.
			NovelBook shelfBook = NovelBookshelfEngine.getInstance().findShelfItem(book, 2, NovelBookshelfEngine.MODE_LOCAL);
			if (shelfBook != null)
			{
				book.copyFrom(shelfBook);
				fetchChapPayInfo();
			}
			else
			{
				// When the book is not on the shelf, a minimal entry with novelType 1 is upserted.
				NovelBook temp = new NovelBook();
				temp.bookId = book.bookId;
				temp.srcCpId = book.srcCpId;
				temp.novelType = 1;
				// Action 311 is the one the type 11 branch of onNovelEvent reacts to, refreshing
				// the list once chapters exist.
				NovelBookshelfEngine.getInstance().upsertShelfItem(temp, 311);
			}
		}
		else
		{
			isNewBook = false;
			// The caller's navigator is used as is, so later copyFrom and setCurSerialId calls
			// change that same object.
			book = (SerialNavigator)data;
			fetchChapPayInfo();
		}
	}
			
	
	/**
	 * Does nothing while the container is animating. Otherwise it saves the read position to the
	 * shelf and then asks the container for page 21 with the book and chapter in a bundle.
	 */
	public void openChapter(BookInfo serial)
	{
		PageContainer container = getListener();
		if (container != null && container.isInAnimation())
			return;
			
		Bundle newBundle = new Bundle();
		String id = book.bookId;
		newBundle.putString("book_id", id);
		newBundle.putString("book_title", book.name);
		newBundle.putInt("book_serial_id", serial.cpId);			
		// The chapter's title field is sent as book_serial_url and saved as readSerialUrl below.
		newBundle.putString("book_serial_url", serial.title);
		newBundle.putInt("book_serial_num", book.totalSerials);
		newBundle.putInt("book_import_src_cp_id", book.srcCpId);
		newBundle.putInt("book_user_cp_id", book.serialCount);

		// save read position
		NovelBook shelfBook = new NovelBook();
		shelfBook.bookId = book.bookId;
		shelfBook.serialId = serial.cpId;
		shelfBook.readSerialUrl = serial.title;
		shelfBook.favCount = serial.updateFlag;
		shelfBook.totalSerials = book.totalSerials;
		shelfBook.localFlag = 0;
		shelfBook.addTime = System.currentTimeMillis();
		shelfBook.name = book.name;
		shelfBook.readSerialName = serial.cpName;
		shelfBook.lastChapterTitle = lastSerialName;
		shelfBook.tags = thumbnailUrl;
		boolean imgMode = BrowserEngine.getInstance().getSettings().isVideoCacheChecked();
		// 1 when the isVideoCacheChecked setting is on, else 0.
		shelfBook.pageCount = imgMode ? 1 : 0;
		shelfBook.srcCpId = book.srcCpId;
		// Saved before navigating, so that active sees a changed serial id when this page is shown
		// again and refreshes the list.
		NovelBookshelfEngine.getInstance().updateShelfItem(shelfBook);
		
		// Containers of any other type are not handled, and no page opens.
		if (getListener() instanceof NovelPageContainer2)
		{
			((NovelPageContainer2) getListener())
					.sendPage(21, newBundle, null);
		}
		else if (getListener() instanceof NovelPageContainer)
		{
			((NovelPageContainer) getListener())
					.postPageMessage(21, newBundle, true);
		}
	}
	

	// NovelEngineListener
	@Override
	public void onNovelEvent(NovelEngineEvent event)
	{
		// Type 5 is a chapter list download result. Results for another book are ignored.
		if (event.type == 5)
		{
			// A failure for another book is ignored, and only a failure for this book shows the
			// empty tip.
			if (!event.success)
			{
				if (book.bookId.equals(event.bookId))
					handler.obtainMessage(MSG_LIST_EMPTY).sendToTarget();
			}
			else
			{
				// get book serials
				if (!book.bookId.equals(event.bookId))
					return;
				 
				// The list is replaced on whichever thread delivered the event; the handler sorts
				// it later on the main thread.
				chapters = (ArrayList<BookInfo>) NovelBookshelfEngine.getInstance().getChapterList(book.bookId).clone();
				if (event.complete)
					handler.obtainMessage(MSG_LIST_REFRESH).sendToTarget();
				else
					handler.obtainMessage(MSG_LIST_UPDATE).sendToTarget();
			}
		}
		else if (event.type == 11)
		{
			// Answers the upsert made in initBook, but only once some chapters are loaded.
			if (event.action == 311)
			{
				if (chapters.size() > 0)
					handler.obtainMessage(MSG_LIST_UPDATE).sendToTarget();
			}
		}
		else if (event.type == 10)
		{
			// Type 10 carries user book info keyed by string. Each entry for this book is merged
			// into book with event.value as its source id, and pay info is then requested again.
			if (event.success && event.data != null)
			{
				@SuppressWarnings("unchecked")
				final Map<String, UserBookInfo> books = ((GetInfoDataRsp) event.data).infos;
				if (books != null && !books.isEmpty())
				{
					final Set<String> ids = books.keySet();
					for (String key : ids)
					{
						UserBookInfo info = books.get(key);
						if (info == null || !book.bookId.equals(info.book.bookId))
							continue;
						
						NovelBookshelfEngine.fillShelfItem(book, info, event.value, 0);
						book.srcCpId = event.value;
						fetchChapPayInfo();
					}
				}
			}
		}
		else if (event.type == 19)
		{
			// Collects the ids of chapters whose paid flag is set. A list with none set gives the
			// adapter an empty set.
			if (event.resultCode == 304 && event.success)
			{
				// The purchased set goes to the adapter here; the redraw is posted only when
				// chapters exist.
				ArrayList<ChapPayInfo> infos = (ArrayList<ChapPayInfo>) event.data;
				if (infos != null)
				{
					HashSet<Integer> ids = new HashSet<Integer>();
					for (ChapPayInfo info : infos)
						if (info.paid)
							ids.add(info.chapterId);
					chapterAdapter.setPurchasedIds(ids);
					
					if (chapters.size() > 0)
						handler.obtainMessage(MSG_LIST_UPDATE).sendToTarget();
				}
			}
		}
	}
	
	@Override
	public boolean pageUp(boolean anim)
	{
		// Paging commands are not handled by this page.
		return false;
	}

	@Override
	public boolean pageDown(boolean anim)
	{
		return false;
	}

	
	// set date info
	public void setTitle(String latestSerial, String updateTime)
	{
		// With an update time, the second line shows and the latest-chapter text keeps its ahx
		// margin and bottom gravity. Without one, that line is gone and the text is centred
		// vertically with no margin.
		latestChapterView.setText(latestSerial);
		final int bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ahx);
		if (!TextUtils.isEmpty(updateTime))
		{
			updateTimeView.setText(updateTime);
			updateTimeView.setVisibility(VISIBLE);
			
			LinearLayout.LayoutParams lpLatest = (LinearLayout.LayoutParams) latestChapterView.getLayoutParams();
			lpLatest.bottomMargin = bottomMargin;
			latestChapterView.setLayoutParams(lpLatest);
			latestChapterView.setGravity(Gravity.BOTTOM);
		}
		else
		{
			updateTimeView.setVisibility(GONE);			
			
			LinearLayout.LayoutParams lpLatest = (LinearLayout.LayoutParams) latestChapterView.getLayoutParams();
			lpLatest.bottomMargin = 0;
			latestChapterView.setLayoutParams(lpLatest);
			latestChapterView.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	
	/**
	 * The parameter shadows the field; every caller here passes the field itself.
	 */
	void sortChapters(boolean ascending, boolean scrollToRead, boolean scrollToLatest)
	{
		ChapterOrderComparator comp = new ChapterOrderComparator(ascending);
		Collections.sort(chapters, comp);
		refreshChapters(scrollToRead, scrollToLatest);
	}

	
	/**
	 * Re-registers the listener that deactive removed. If the shelf's read position differs from
	 * book's, for example after openChapter, it copies the shelf data in, updates the adapter and
	 * asks for pay info again.
	 */
	@Override
	public void active()
	{
		super.active();
		NovelBookshelfEngine.getInstance().addListener(this);
		
		if (chapterAdapter != null)
		{
			// check read position
			NovelBook novelBook = NovelBookshelfEngine.getInstance().findShelfItem(book, 2, 
					NovelBookshelfEngine.MODE_LOCAL);
			if (novelBook != null && novelBook.getSerialId() != book.getCurSerialId())
			{
				book.copyFrom(novelBook);
				book.setCurSerialId(novelBook.getSerialId());
				chapterAdapter.setColumnCount(book.getCurSerialId());
				chapterAdapter.notifyDataSetChanged();
				
				// see if current chapter was purchased
				fetchChapPayInfo();
			}
		}
	}
	
	/**
	 * Reuses the page for another book. It rebuilds book and the chapter list, reapplies both
	 * layout margins, and re-sorts with a scroll to the read position.
	 */
	@Override
	public void setArguments(Bundle bundle, Object data)
	{
		super.setArguments(bundle, data);
		// use new book info only
		initBook(bundle, data);
		loadChapterList();
		LinearLayout.LayoutParams titleBarParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		titleBarParams.height = titleBarHeight;
		titleBarParams.topMargin = isNewBook ? 0 : NovelWindowManager.getWindowOffset();
		titleBar.setLayoutParams(titleBarParams);
		FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		screenParams.bottomMargin = NovelWindowManager.getNavBarHeight();
		this.updateViewLayout(contentLayout, screenParams);
		if (chapterAdapter != null)
		{
			chapterAdapter.setColumnCount(book.getCurSerialId());
			sortChapters(ascending, true, false);
		}
	}
	
	@Override
	public boolean can(int cmd)
	{
		// Commands 1 through 11 are all refused; any other command is left to the base page.
		switch(cmd)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				return false;
			default:
				return super.can(cmd);
		}
	}
	
	@Override
	public void deactive()
	{
		// Events that arrive while the page is inactive are not received; active recovers the read
		// position from the shelf.
		NovelBookshelfEngine.getInstance().removeListener(this);
	}
	
	@Override
	public void destroy()
	{
		NovelBookshelfEngine.getInstance().removeListener(this);
	}

    void hideLoadingTip()
    {
        // Called before every redraw; removeView does nothing when the tip is not a child.
        if (listContainer != null && loadingTip != null)
        	listContainer.removeView(loadingTip);
    }
    
	@Override
	public boolean isFixedMode()
	{
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks are ignored while the container is animating, as in openChapter.
		PageContainer container = getListener();
		if (container != null && container.isInAnimation())
			return;
		
		switch (v.getId())
		{
			case 100:
			case 302:
			{
				if (getListener() instanceof NovelPageContainer2)
					 ((NovelPageContainer2)getListener()).back(false);
				else if (getListener() instanceof NovelPageContainer)
					((NovelPageContainer)getListener()).back(false);
				
				StatManager3.getInstance().reportBehaviorOnce("H33");
			}
			break;
			case 101:
			{
				// A stat is reported only on switching to descending. With both flags false, the
				// list returns to the top, and the new order is saved as 0 or 1.
				ascending = !ascending;
				if (!ascending)
					StatManager3.getInstance().reportBehaviorOnce("H34");
				
				sortChapters(ascending, false, false);
				AppSettings settings = BrowserEngine.getInstance().getPreferences();
				settings.setNovelChapListOrder(ascending ? 0: 1);
				settings.setNovelUserConfigModified(true);
			}
			break;
			case 301:
			{
				// A retry is made only when online; offline, the tap does nothing. It passes book
				// itself, unlike loadChapterList.
				if (Apn.isNetworkConnected())
				{
					removeTip(listContainer);
					reattachLoadingTip();
					NovelBookshelfEngine.getInstance().startDownloadThread(book, 0);
				}
				break;
			}
		}
	}	

	/**
	 * A press above the status bar height, or below the visible frame's bottom minus a6x, arms
	 * interception. A later move of more than 10 px from that point takes the gesture from the
	 * list. Example: with a 60 px status bar, a press at y 30 and a move to y 45 gives 15, so the
	 * move is intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
            Rect rc = new Rect();
            this.getWindowVisibleDisplayFrame(rc);

			if (ev.getY() < BrowserEngine.getInstance().getStatusBarHeightInternal()
					 || ev.getY() > rc.bottom - ResourceHelper.getDimensionPixelSize(R.dimen.a6x))
			{
				touchDownY = ev.getY();
				intercepting = true;
			}
			else
			{
				// 2147483647 is the largest int and serves as the no-press value.
				touchDownY = 2147483647;
				intercepting = false;
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
		{
			touchDownY = 2147483647;
			intercepting = false;
		}
		if (intercepting && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - touchDownY) > 10)
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}


	@Override
    public void switchSkin() {
        super.switchSkin();
        // loadingTip is skinned directly because it is not always a child of listContainer.
        loadingTip.switchSkin();
	}	
}
