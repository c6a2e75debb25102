/*
 * Shows a page of news summaries either as a scrolling list or as a waterfall grid. A separate
 * placeholder recycler shows the refreshing or network-error state until items arrive. Loads are
 * started through the instance adapter (markRead, forceRead, pauseAndReport, resumeStream).
 * Results come back through the ReadManager listener callbacks, which turn them into Messages for
 * ResultHandler; it swaps or extends adapters, merges comment counts and then schedules
 * loadAfterDelay to end the refresh animation. The loading flag, summaryList and the click
 * counters read by collectStats are shared by these paths. The constructor registers the listeners
 * and destroy unregisters them and drops queued messages.
 */
package com.tencent.mtt.external.news.article;

import MTT.CommentSum;
import MTT.ReadOpInfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.AccountListener;
import com.tencent.mtt.base.account.SyncCallback;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncCallback;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.CommentSource;
import com.tencent.mtt.external.read.ReadArticleInfo;
import com.tencent.mtt.external.read.ReadCallback;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadRange;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.read.StatusListener;
import com.tencent.mtt.external.read.SummaryListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBWaterFallView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.ItemLayoutHelper;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own listener for account, favorites sync, refresh, summary, status and comment
 * callbacks, so each registration made here must be matched by a removal in destroy or deactive.
 */
public class ReadSummaryView extends PageView implements View.OnClickListener,
  AccountListener, SyncCallback, BookmarkSyncCallback, ReadCallback, SummaryListener, StatusListener,
	CommentSource, ReadPortalSource {

	/**
	 * Added to the target offset in scrollToAnchor so the anchored item ends up below the header
	 * instead of under it.
	 */
	public static final int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.u);
	public static final int bottomBarHeight = ResourceHelper.getDimensionPixelOffset(
		R.dimen.ez);
	/**
	 * Subtracted on both sides of the screen width before halving it for the waterfall column
	 * width.
	 */
	public static final int gridMargin = ResourceHelper.getDimensionPixelSize(R.dimen.vm);
	SkinLinearLayout readButton;
  BaseArticleListAdapter summaryAdapter;
	ReadPicListAdapter waterfallAdapter;
	/**
	 * The list currently displayed; replaced by a full result (message 0), extended by a paged
	 * result (message 5), cleared on reset (message 3) and pruned by removeDeletedSummaries.
	 */
	LinkedList<ReadItemInfo> summaryList;
	QBWaterFallView waterFallView;
	/**
	 * Placeholder adapter of mainRecyclerView; applyMode switches it to its network-error state,
	 * and it is hidden as soon as a non-empty list is installed.
	 */
	NetworkErrorAdapter recyclerAdapter;

	/**
	 * When non-empty, message 7 scrolls the list so this item sits just below the header.
	 */
	public String scrollTargetId;
	ThemeTextView titleText;
	SkinLinearLayout titleContainer;
	ThemeTextView actionText;
	private ThemeTextView badgeText;
	private ThemeTextView firstButtonText;
	private ThemeTextView thirdButtonText;
	private QBRelativeLayout titleBar;
	private SkinLinearLayout contentLayout;
	private QBRelativeLayout listContainer;

	ScrollbarRecyclerView gridView;
	ScrollbarRecyclerView mainRecyclerView;

  final public int stateIdle = 0;
  final public int stateLoading = 1;
  final public int stateError = 2;
  final public int stateEmpty = 3;
  final public int stateLoaded = 4;
  final public int stateRefreshing = 5;
  final public int stateMore = 6;
  final public int stateEnd = 7;

	final public int viewModeList = 0;
	final public int viewModeGrid = 1;
	boolean noTitle = false;
  final public int scrollDelay = 200;

  private final int titleBarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.us);
	private String pageUrl = "";
	String pageTitle = "";
	int appId = 0;
	private final int actionTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
	private final int titleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hp);

	/**
	 * Result of isNotWeiboType for the instance key; passed to adapter.onStateChanged whenever a
	 * load is started from the constructor or resumeStream.
	 */
	private boolean cached = false;
	/**
	 * Chooses between list and waterfall in buildContentViews, so it must be set before that call;
	 * onSummaryUpdated later overwrites it.
	 */
	private boolean useList = true;

  /**
   * Guards markRead, forceRead, pauseAndReport, hideButtonAndLoad and resumeStream against
   * starting a second load; the summary callbacks and result messages clear it again.
   */
  public boolean loading = false;
	/**
	 * -1 means no restore position; a bundle value is kept until the first list is shown, then
	 * reset to -1.
	 */
	int restoreIndex = -1;

  /**
   * When false the constructor does not start loading; resumeStream starts it later and sets this
   * to true so it happens only once.
   */
  private boolean autoLoad = true;
	private boolean refreshOnResume = true;
  boolean needsRedraw = false;
	boolean observeLogin = true;
  /**
   * Makes only the first loadAfterDelay wait 1000 ms instead of 500 ms; set from autoLoad and
   * cleared on first use.
   */
  private boolean firstDelay = false;
	private boolean showFirstPage = true;
  /**
   * Set once by destroy; the delayed runnable in loadAfterDelay checks it so it never touches a
   * destroyed page.
   */
  boolean destroyed = false;

	// read counts to report
	int readCount = 0;
	int clickCount = 0;
	int pinnedCount = 0;
	int typeCount = 0;

	public final int readButtonBaseTop = ResourceHelper.getDimensionPixelSize(R.dimen.vr);
	public final int itemPadding = ResourceHelper.getDimensionPixelSize(R.dimen.ux);

	ReadManager summaryManager;

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs messages on
	 * the looper of the thread that built this view; callbacks from other threads reach the views
	 * only through it.
	 */
	ResultHandler messageHandler;
	ReadInstance pageInfo;

	/**
	 * Convenience constructor that starts loading immediately and shows the first page.
	 */
	public ReadSummaryView(Bundle bundle, ReadInstance instance,
            FrameLayout.LayoutParams lp) {

		this(bundle, instance, true, lp);
	}

	/**
	 * Same as the full constructor with showFirstPage set to true.
	 */
	public ReadSummaryView(Bundle bundle, ReadInstance instance, boolean autoLoad,
                               FrameLayout.LayoutParams lp) {

		this(bundle, instance, autoLoad, true, lp);
	}

	public ReadSummaryView(Bundle bundle, ReadInstance instance, boolean autoLoad,
                             boolean showFirstPage, FrameLayout.LayoutParams lp) {
		// The last super argument is 1 only on a tablet when the instance has not been shown yet,
		// otherwise 0.
		super(BrowserEngine.getInstance().getContext(), lp, instance.callback,
        DeviceUtils2.isTablet() && !instance.shown ? 1 : 0);

		this.showFirstPage = showFirstPage;
    this.autoLoad = autoLoad;
    // The first refresh completion after an automatic start waits longer (see loadAfterDelay).
    firstDelay = autoLoad;

		summaryManager = ReadManager.getInstance();
		// Comment-count subscriptions in subscribeSummaries and message 5 happen only when the
		// manager reports isAutoLoad as true at construction time.
		supportsComments = summaryManager.isAutoLoad() ;
		// Registers for notifyChanged; deactive removes this registration and active adds it back.
		summaryManager.addRefreshListener(this);

		// Keys read from the bundle: url, title, appid and the optional restore_summary_index and
		// no_title; without a bundle the field defaults stay.
		if (bundle != null) {
			pageUrl = bundle.getString("url");
			pageTitle = bundle.getString("title");
			appId = bundle.getInt("appid");

			if (bundle.containsKey("restore_summary_index")) {
        restoreIndex = bundle.getInt("restore_summary_index");
			}

			if (bundle.containsKey("no_title")) {
				noTitle = bundle.getBoolean("no_title");
			}
		}

    // Must run before buildContentViews, which creates either the list or the waterfall view from
    // this flag; pageInfo and noTitle must also be set first because the view building reads them.
    useList = ReadManager.isNormalType(pageUrl);
    messageHandler = new ResultHandler();
    pageInfo = instance;
    buildContentViews();
		// Registered after the views exist so that adapter callbacks find gridView or
		// waterFallView already built.
		pageInfo.adapter.addListener(this);
		cached = ReadManager.getInstance().isNotWeiboType(pageInfo.key);

		if (restoreIndex < 0) {
		}

    // For an automatic start on a cached instance the load begins right away: the flag blocks
    // concurrent loads and the container is told a page load started before the adapter is
    // triggered.
    if (autoLoad && cached) {
      loading = true;
      pageInfo.callback.onPageStarted(null, "", null);
      pageInfo.adapter.onStateChanged(cached);
    }

    // Both sync registrations are removed again in destroy.
    BrowserEngine.getInstance().getFavoriteManager().addSyncCallback(this);
		BrowserEngine.getInstance().getAccountManager().addSyncCallback(this);

		// The page-view statistic is reported only for pages that start loading on construction.
		if (autoLoad) {
			ReadManager.reportPageView(pageInfo, pageInfo.outerStatChannel,
              pageInfo.innerStatChannel);
		}


	}


	/**
	 * Builds the title bar with a centered title and a right-aligned container holding the action
	 * text; it is added only when contentLayout exists, which buildContentViews guarantees by
	 * calling this only for instances not yet shown.
	 */
	private void buildTitleBar() {
		titleBar = new QBRelativeLayout(BrowserEngine.getInstance().getContext());
		if (contentLayout != null) {
      contentLayout.addView(titleBar, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
		}

		titleBar.setBackgroundNormalIds("read_portal_title_bkg", ViewBackgroundHelper.NONE);

		titleText= new ThemeTextView(BrowserEngine.getInstance().getContext());
		titleText.setText(pageTitle);
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams
			(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(tParams);
    titleText.setTextSize(titleTextSize);
		titleText.setTextColorNormalIds("read_summary_bartitle_text_color");
		titleBar.addView(titleText);

		actionText = new ThemeTextView(BrowserEngine.getInstance().getContext());
		actionText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
		actionText.setTextColorNormalPressDisableIds("read_summary_bartitle_text_color", "read_summary_bartitle_text_color_pressed",
                      "read_summary_bartitle_text_color_disable", 0);
		actionText.setOnClickListener(this);
    // Id 0 routes taps on the action text to the bookmark branch of onClick.
    actionText.setId(0);

    titleContainer = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.
      LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                   ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rlParams.setMargins(0,0,ResourceHelper.getDimensionPixelSize(R.dimen.xv), 0);
		titleContainer.setLayoutParams(rlParams);
		titleBar.addView(titleContainer);
    titleContainer.addView(actionText);
		// Sets the action text label and its enabled state from isInWindow.
		updateTitleText();
	}

	/**
	 * Builds the view tree: an optional vertical contentLayout for the title bar and list, a
	 * listContainer overlay on top with the placeholder recycler and the read button, and either
	 * gridView or waterFallView, never both, which is why later methods null-check each of them.
	 */
	private void buildContentViews() {
		if (!pageInfo.shown) {
      contentLayout = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
      addView(contentLayout, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
			  ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Brought to front so the placeholder and the read button draw above the list content.
		listContainer = new QBRelativeLayout(BrowserEngine.getInstance().getContext());
    addView(listContainer, new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    listContainer.bringToFront();

		if (!pageInfo.shown && !noTitle) {
			buildTitleBar();
   	}

		// Uses the longer screen side so the placeholder height does not depend on orientation;
		// e.g. sides 1080 and 1920 with a bottom bar of 150 give 1770 for a page not yet shown,
		// minus PortalPage.TAB_GAP otherwise.
		int maxSide = Math.max(BrowserEngine.getInstance().getScreenWidth(),
                           BrowserEngine.getInstance().getScreenHeight());
		int rawHeight = !pageInfo.shown ? maxSide - bottomBarHeight :
			maxSide - bottomBarHeight - PortalPage.TAB_GAP;

		if (useList) {
			gridView = new EditableListView(BrowserEngine.getInstance().getContext(), false, true);
      gridView.setRecyclerListener(new RecyclerView.RecyclerListener() {

				@Override
				public void onViewRecycled(RecyclerView.ViewHolder holder) {
        }
      });
			gridView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
			// Puts the list into its refreshing state right away when this page is the first one
			// shown.
			if (showFirstPage) {
        enableListScroll();
			}

			if (contentLayout != null) {
        contentLayout.addView(gridView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			else {
        addView(gridView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		else {
			waterFallView = new QBWaterFallView(BrowserEngine.getInstance().getContext(),
         false, true, 2);
			if (showFirstPage) {
      	// The waterfall branch instead goes through refreshIfNotReady, which also resets the views
      	// and notifies the container.
      	refreshIfNotReady();
			}
			if (contentLayout != null) {
        contentLayout.addView(waterFallView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			else {
				addView(waterFallView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
 		}
		mainRecyclerView = new EditableListView(BrowserEngine.getInstance().getContext(),
                                              false, true);
		recyclerAdapter = new NetworkErrorAdapter(rawHeight, pageInfo.subtype,
                          false, mainRecyclerView, this);
		mainRecyclerView.setAdapter(recyclerAdapter);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Offsets the placeholder below the title bar whenever a title bar was built, using the
		// same condition as buildTitleBar.
		if (!pageInfo.shown && !noTitle) {
			rlp.setMargins(0, titleBarHeight, 0, 0);
		}
		listContainer.addView(mainRecyclerView, rlp);
    // The placeholder starts out refreshing until the first result or error arrives.
    mainRecyclerView.setRefreshing(true);

    // Called last so the read button is added to listContainer after the placeholder and draws
    // above it.
    buildActionButtons();
  }

	/**
	 * Creates the hidden read button (prefix text, count badge, suffix text) in listContainer and,
	 * for an instance whose read count is 1, asks the manager how many newer items exist.
	 */
	private void buildActionButtons() {
		final int readButtonWidth =
			ResourceHelper.getDimensionPixelSize(R.dimen.v2);
		final int readButtonHeight =
			ResourceHelper.getDimensionPixelSize(R.dimen.v3);
		final int readButtonContainerHeight =
			ResourceHelper.getDimensionPixelSize(R.dimen.v6);
		final int readButtonRightMargin =
			ResourceHelper.getDimensionPixelSize(R.dimen.v4);



		// Base offset plus title bar height plus half the slack between container and button,
		// which centers the button vertically in its row; e.g. container 60 and button 40 add 10.
		final int readButtonTopMargin =
			ResourceHelper.getDimensionPixelSize(R.dimen.vr) + titleBarHeight +
				(readButtonContainerHeight - readButtonHeight) / 2;

		readButton = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		readButton.setGravity(Gravity.CENTER);
		// Id 1 routes taps on the read button to the reload branch of onClick.
		readButton.setId(1);
		readButton.setBackgroundNormalPressIds("read_square_btn_bkg", ViewBackgroundHelper.NONE,
                                            "read_square_btn_bkg_pressed", ViewBackgroundHelper.NONE);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
			readButtonWidth, readButtonHeight);

		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.setMargins(0, readButtonTopMargin, readButtonRightMargin, 0);

		readButton.setLayoutParams(rlParams);
		readButton.setOnClickListener(this);

    SkinLinearLayout buttons = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttons.setLayoutParams(llParams);

    firstButtonText = new ThemeTextView(BrowserEngine.getInstance().getContext());

		firstButtonText.setTextSize(
			ResourceHelper.getDimensionPixelSize(R.dimen.hi));
		firstButtonText.setTextColorNormalIds("read_od_button_text");
		firstButtonText.setText(ResourceHelper.getStringById(R.string.a21));
		llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT);
		firstButtonText.setLayoutParams(llParams);

    badgeText = new ThemeTextView(BrowserEngine.getInstance().getContext());
    badgeText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hi));
    badgeText.setTextColorNormalIds("read_od_green_button_text");
    // Initial badge text; onStatusChanged replaces it with the real count.
    badgeText.setText("50");
    llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT);
    badgeText.setLayoutParams(llParams);

		thirdButtonText = new ThemeTextView(BrowserEngine.getInstance().getContext());
		thirdButtonText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hi));
		thirdButtonText.setTextColorNormalIds("read_od_button_text");
		thirdButtonText.setText(ResourceHelper.getStringById(R.string.a22));
		llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT);
		thirdButtonText.setLayoutParams(llParams);

		buttons.addView(firstButtonText);
		buttons.addView(badgeText);
		buttons.addView(thirdButtonText);
		readButton.addView(buttons);

		// Stays hidden until onStatusChanged reports a non-zero count; message 2 and
		// hideButtonAndLoad hide it again.
		readButton.setVisibility(View.GONE);

		listContainer.addView(readButton);

		// Removed again in destroy.
		summaryManager.addPicListener(this);
		String key = this.pageInfo.key;
		// Only when getReadCount is exactly 1 is a count of items newer than the newest stored
		// summary id requested for this instance.
		if (summaryManager.getReadCount(key) == 1) {
      long newestId = summaryManager.getSummaryId(key, true);
			summaryManager.requestNewerCount(0, key, newestId, this.pageInfo.instanceId);
		}

	}


	/**
	 * Applies a single pending comment count kept on pageInfo.comment to the item whose parsed
	 * article id matches, forwards it to the adapter, then clears it so it is applied once; with
	 * no list yet, the pending value is dropped without being posted.
	 */
	private void applyPendingComment() {
		if (this.pageInfo.comment != null) {
      CommentSum sum = new CommentSum();
			sum.commentCount = this.pageInfo.comment.commentCount;
			sum.summaryId = this.pageInfo.comment.summaryId;
			if (summaryList != null) {
        int itemCount = summaryList.size();
				for (int i = 0; i < itemCount; i++) {
          ReadItemInfo item = summaryList.get(i);
					if (item != null && item.article != null) {
          	// Non-numeric ids parse to -1, so they match only a summary id of -1; the Long is
          	// unboxed for the comparison.
          	Long id = StringUtils.parseLong(item.article.articleId, -1L);
						if (id == sum.summaryId) {
              item.article.viewCount = sum.commentCount;
						}
					}
				}

        ArrayList<CommentSum> comments = new ArrayList<CommentSum>();
				comments.add(sum);
				this.pageInfo.adapter.postCommentCounts(comments);
			}

			this.pageInfo.comment = null;
		}
	}

	/**
	 * Waterfall item clicks: the click is counted, the summary page is opened with summary_type 1,
	 * and the id is stored in rawUrl so applyScrollToComment can bring the item back into view on
	 * the next onShow.
	 */
	private void setupItemListener() {
		waterfallAdapter.setListener(new EditableAdapter.ItemListener() {

			@Override
			public void onItemClick(View view, int position, EditableItemBase item) {
        ReadPicItemView picItem = (ReadPicItemView) item.contentView;

				if (picItem.item != null) {
          String summaryId = picItem.item.article.articleId;

					// Every click counts; readCount, pinnedCount and typeCount are only counted
					// for visible articles, unlike the list listener where the last two ignore
					// visibility.
					clickCount++;
					if (picItem.item.article.visible) {
						if (!ReadUrlHelper.isExpired(picItem.item.article.coverLink)) {
              readCount++;
						}
						if (picItem.item.selected) {
              pinnedCount++;
						}
						if (picItem.item.article.clickCount == 3) {
              typeCount++;
						}
					}

					ReadContainer container = pageInfo.callback;
					if (container != null) {
						Bundle b = new Bundle();
						b.putString("summary_id", summaryId);
						b.putInt("summary_type", 1);
						container.openSummaryPage(b, pageInfo);
					}

          pageInfo.rawUrl = summaryId;
          ReadManager.getInstance().markNewsRead(summaryId, pageInfo.shown);
				}

			}

			@Override
			public void onItemCheckChanged(View view, int arg1, boolean arg2) {
			}

			@Override
			public boolean onItemLongClick(View view, int arg1) { return false; }

			@Override
			public void onItemSelectChanged(View view, int position, EditableItemBase item) {
			}

		});
	}

	/**
	 * Uses the second label and disables the action while the page is already in a window, so
	 * onClick's bookmark branch is not reachable from the button then.
	 */
	private void updateTitleText() {
    String text = ResourceHelper.getStringById(R.string.a2k);
		if (pageInfo.isInWindow()) {
      text = ResourceHelper.getStringById(R.string.a2l);
			actionText.setEnabled(false);
		}
		else {
			actionText.setEnabled(true);
		}

		actionText.setText(text);
	}


	/**
	 * Runs all view updates on the handler's looper. Codes: 0 full result, 2 result after a
	 * summary change, 3 reset, 5 paged result, 6 comment counts, 7 scroll to anchor.
	 */
	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// From onSummaryChanged, where arg1 is the return code; a non-zero code ends the
				// refresh (list mode false while the placeholder is visible) and shows the error
				// state, a zero code schedules the completion and falls through to install the
				// list.
				case 2: {
          loading = false;
					if (readButton != null) {
						readButton.setVisibility(View.GONE);
					}

					if (msg.arg1 != 0) {

						if (mainRecyclerView.getVisibility() == View.VISIBLE) {
							loadAfterDelay(false);
						}
						else {
							loadAfterDelay(true);
						}
						applyMode(msg.arg1);
						break;
					}
					loadAfterDelay(true);
				}
					// falls through to show the delivered list
				case 0: {
          // Reported before the list is installed so the measured time covers the load up to the
          // arrival of its result.
          reportReadTime();
					loading = false;
          LinkedList<ReadItemInfo> result = (LinkedList<ReadItemInfo>) msg.obj;

					// Adapters are rebuilt only when the article ids differ, so an identical
					// result keeps scroll position and adapters but still ends the refresh and
					// queues the anchor scroll.
					if (!isSameList(summaryList, result)) {
						summaryList = result;
						// A non-empty result replaces the placeholder; an empty one shows the
						// error state only when arg2 is 0, i.e. the manager did not report the
						// same list.
						if (result.size() > 0) {
							if (gridView != null) {
								summaryAdapter = ArticleListAdapterFactory.createAdapter(result,
                  pageInfo.subtype, pageInfo, pageInfo.newsType, gridView, ReadSummaryView.this);
								setupItemClicks();
                summaryAdapter.setEnabled(ReadManager.isSyncEnabled(appId));
								gridView.setAdapter(summaryAdapter);
                enableListScroll();
							}

							if (waterFallView != null) {
								waterfallAdapter = new ReadPicListAdapter(waterFallView,
                  ReadSummaryView.this.pageInfo, ReadSummaryView.this);
								// Column width for two columns; e.g. width 1080 and gridMargin 20
								// give (1080 - 40) / 2 = 520.
								int col = (BrowserEngine.getInstance().getWidth2() - gridMargin * 2) / 2;
								waterfallAdapter.setItems(result, col);
								waterFallView.setAdapter(waterfallAdapter);
								setupItemListener();
							}
							mainRecyclerView.setVisibility(View.GONE);
						}
						else if (msg.arg2 == 0) {
              applyMode(msg.arg1);
						}

            if (!needsRedraw) {
              invalidate();
              needsRedraw = false;
            }
          }
					// arg2 is 1 when the manager reported the same list, in which case no
					// completion is scheduled here.
					if (msg.arg2 == 0) {
						loadAfterDelay(true);
          }

          if (restoreIndex >= 0) {
            restoreIndex = -1;
          }
					// Queued instead of called so the scroll runs after the new adapter has been
					// set in this message.
					sendEmptyMessage(7);
					break;
				}
				// From notifyChanged: empties adapter and list, shows the placeholder again and
				// starts a new load unless one is already running.
				case 3: {
          pageInfo.adapter.clear();
					if (summaryList != null) {
						summaryList.clear();
					}

					mainRecyclerView.setVisibility(View.VISIBLE);
					hideButtonAndLoad();
					break;
				}
				// Paged result: the manager sends the whole list, so only indices from the old
				// size up are new; e.g. 20 shown and 30 received append items 20 to 29. A result
				// no longer than the current list calls useGridLayout and switchToEditMode
				// instead. Nothing happens while summaryList is null.
				case 5: {
          reportReadTime();
					loading = false;
          LinkedList<ReadItemInfo> more = (LinkedList<ReadItemInfo>) msg.obj;
          if (summaryList != null) {
            int oldSize = summaryList.size();
            int newSize = more.size();

					if (newSize > oldSize) {
						if (supportsComments) {
              LinkedList<ReadItemInfo> newItems = new LinkedList<ReadItemInfo>();
							for (int i = oldSize; i < newSize; i++) {
								summaryList.add(more.get(i));
								newItems.add(more.get(i));
							}
							// Only the appended items are subscribed, so earlier ones are not
							// requested again.
							subscribeSummaries(newItems);
						}
						else {
							for (int i = oldSize; i < newSize; i++) {
								summaryList.add(more.get(i));
							}
						}
						refreshAdapters();

						if (waterfallAdapter != null) {
              LinkedList<ReadItemInfo> newItems = new LinkedList<ReadItemInfo>();
							for (int i = oldSize; i < newSize; i++) {
								newItems.add(more.get(i));
							}
							waterfallAdapter.addItems(newItems);
         			waterfallAdapter.notifyDataSetChanged();
						}
					}
					else {
          if (waterfallAdapter != null) {
  		  			waterfallAdapter.useGridLayout();
  					}
            if (summaryAdapter != null) {
  		  			summaryAdapter.switchToEditMode();
  					}
					}
          }
					break;
				}
				// Counts are first written into the items' viewCount and then forwarded to the
				// instance adapter.
				case 6:
					if (msg.obj != null) {
            ArrayList<CommentSum> comments = (ArrayList<CommentSum>) msg.obj;
						mergeComments(comments);
            pageInfo.adapter.postCommentCounts(comments);
					}
					break;
				case 7:
					scrollToAnchor();
					break;
			}
		}
	}

	/**
	 * Scrolls gridView by the target's offset plus headerHeight; e.g. an offset of 300 and a
	 * header of 100 scroll down 400. Always returns false.
	 */
	public boolean scrollToAnchor() {
		if ( !TextUtils.isEmpty( scrollTargetId ) ) {
      int top = pageInfo.adapter.getOffset( scrollTargetId );
			int delta = -top - headerHeight;
      gridView.scrollBy(0, -delta );
		}
		return false;
	}

	/**
	 * Heights are recomputed before notifying so the adapter lays out with the current list.
	 */
	void refreshAdapters() {
		if (summaryAdapter != null) {
			summaryAdapter.recomputeTotalHeight();
			summaryAdapter.notifyDataSetChanged();
		}
	}

	void enableListScroll() {
		if (gridView != null) {
      gridView.setRefreshing(true);
		}
	}

	/**
	 * loadTimes and loadStats are keyed by the instance id as a string; the start entry is removed
	 * so each load is reported once, and endTime receives the elapsed time, e.g. start 1000 and
	 * now 1750 give 750.
	 */
	public void reportReadTime() {
		if (summaryManager.loadTimes.get("" + pageInfo.instanceId) != null) {
      long readTime = System.currentTimeMillis() - summaryManager.loadTimes.get("" + pageInfo.instanceId);
			summaryManager.loadTimes.remove("" + pageInfo.instanceId);

      ReadRange range = summaryManager.loadStats.get("" + pageInfo.instanceId);
			if (range != null) {
        range.endTime = readTime;
				ReadManager.reportLoadTime(range);
			}
		}
	}

	/**
	 * Refresh-listener callback that may arrive off the handler's thread, so it only posts message
	 * 3.
	 */
	@Override
	public void notifyChanged()
	{
		if ( messageHandler != null )
			messageHandler.sendEmptyMessage( 3 );
	}

	/**
	 * Copies the callback's list so the handler works on its own snapshot; a null list becomes an
	 * empty one.
	 */
	public LinkedList<ReadItemInfo> toLinkedList(CopyOnWriteArrayList<ReadItemInfo> list) {
    LinkedList<ReadItemInfo> newList = new LinkedList<ReadItemInfo>();
		if (list != null) {
			newList.addAll(list);
		}
		return newList;
	}

	/**
	 * Switches the placeholder adapter into its network-error state and redraws it.
	 */
	void applyMode(int retCode) {
		recyclerAdapter.setNetworkError(true);
		recyclerAdapter.notifyDataSetChanged();
	}

	/**
	 * Ignores other instances; a count of 0 leaves the button as it is, otherwise the badge caps
	 * at 50, e.g. 12 shows "12" and 73 shows "50+", and the read button becomes visible.
	 */
	@Override
	public void onStatusChanged(int count, int instanceId)
	{
  if (instanceId != pageInfo.instanceId) {
      return;
    }

    if (count != 0) {
      String text = count > 50 ? String.valueOf(50) + "+" : String.valueOf(count);
			if (badgeText != null) {
        badgeText.setText(text);
			}

			if (readButton != null) {
        readButton.setVisibility(View.VISIBLE);
      }

			requestLayout();
			postInvalidate();
		}
	}

	/**
	 * Only successful (status 0) results for this instance are passed on, as message 6.
	 */
	@Override
	public void onCommentsReady(int commentType, int status, int instanceId,
                              ArrayList<CommentSum> comments) {
		if (instanceId == pageInfo.instanceId && status == 0) {
      Message msg = messageHandler.obtainMessage(6);
			msg.obj = comments;
			msg.sendToTarget();
		}
	}

	/**
	 * Reacts only to the account whose app id matches the one from the bundle.
	 */
	@Override
	public void onLoginChanged(AccountInfo2 acc) {
		if (observeLogin && acc.getAppId() == appId) {
			if (titleContainer != null) {
        updateTitleText();
			}
			postInvalidate();
		}
	}

	@Override
	public void onAccountSwitched(AccountInfo2 acc, AccountInfo2 oldAcc) {
	}

	@Override
	public void onLoginFailed(AccountInfo2 acc, String info) {
	}

	/**
	 * Looks each item's parsed id up in the map built from the comment list and copies the count
	 * into viewCount; ids that fail to parse (-1), non-positive ids and ids absent from the map
	 * are left unchanged.
	 */
	public void mergeComments(ArrayList<CommentSum> list) {
		if (summaryList != null) {
      HashMap<Long, Integer> map = ReadManager.commentCountMap(list);
			int size = summaryList.size();

			for (int i = 0; i < size; i++) {
        ReadItemInfo info = summaryList.get(i);
				if (info != null && info.article != null) {
          Long id = StringUtils.parseLong(info.article.articleId, -1L);
					if (id != null && id > 0 && map.containsKey(id)) {
            Integer newViewCount = map.get(id);
						if (newViewCount != null) {
              info.article.viewCount = newViewCount;
						}
					}
				}
			}
		}
	}

  boolean supportsComments = false;

	/**
	 * Requests comment counts for at most the first 100 items; ids that do not parse to a positive
	 * number are skipped, but the request is still sent with the remaining ids. Results come back
	 * through onCommentsReady.
	 */
	public void subscribeSummaries(LinkedList<ReadItemInfo> items) {
		if (supportsComments && items != null ) {
      int size = items.size();
			if (size > 0) {
				summaryManager.addCommentListener(this);
        ArrayList<Long> list = new ArrayList<Long>();
				int count = Math.min(size, 100);
				for (int i = 0; i < count; i++) {
          ReadItemInfo item = items.get(i);

					if (item != null && item.article != null) {
          	long id = StringUtils.parseLong(item.article.articleId, 0L);
						if (id > 0) {
							list.add(Long.valueOf(id));
						}
					}
				}
        summaryManager.requestComments(list, pageInfo.instanceId);
			}
		}
	}

	/**
	 * Starts a reload unless one is running: refresh UI first, then listener registration and the
	 * loading flag before the adapter is triggered, a statistic with op type 1, and a fresh
	 * comment subscription for the current list.
	 */
	public void markRead(boolean animate) {
		if (!loading) {
      startPage(animate);
			pageInfo.adapter.postAddSecondaryListener(this);
			loading = true;
      pageInfo.adapter.onVisibilityChanged(false);
			ReadOpInfo info = new ReadOpInfo();
			info.opType = 1;
			StatManager3.getInstance().reportReadOp(info);

			subscribeSummaries(summaryList);
		}
	}

	/**
	 * May run on another thread; clears loading at once and hands the result to the handler as
	 * message 2 with arg2 0.
	 */
	@Override
	public void onSummaryChanged(boolean refresh, int retCode, boolean sameList,
                               CopyOnWriteArrayList<ReadItemInfo> list) {
		if (messageHandler != null) {
      loading = false;

      Message msg = new Message();
      msg.what = 2;
      msg.arg1 = retCode;
      msg.arg2 = 0;
      msg.obj = toLinkedList(list);
      messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Paged results (more) go to message 5, full results to message 0 with arg2 set to 1 for
	 * sameList.
	 */
	@Override
	public void onSummaryUpdated(boolean refresh, int retCode, boolean changed,
                               boolean more, boolean sameList, CopyOnWriteArrayList<ReadItemInfo> list) {
		loading = false;
		useList = changed;
		if (!more) {
			if (messageHandler != null) {
        Message msg = new Message();
				msg.what = 0;
				msg.arg1 = retCode;
				msg.arg2 = sameList ? 1 : 0;
				msg.obj = toLinkedList(list);
				messageHandler.sendMessage(msg);
			}
		}
		else {
			if (messageHandler != null) {
        Message msg = new Message();
				msg.what = 5;
				msg.arg1 = retCode;
				msg.obj = toLinkedList(list);
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * True only when both lists are non-null, have equal size and carry the same article ids in
	 * the same order; two empty lists return false because the loop never sets allSame.
	 */
	public boolean isSameList(LinkedList<ReadItemInfo> a, LinkedList<ReadItemInfo> b) {
		if (a != null && b != null) {
      int s1 = a.size();
      int s2 = b.size();
			if (s1 == s2) {
        boolean allSame = false;
				for (int i = 0; i < s1; i++) {
          ReadItemInfo ia = a.get(i);
          ReadItemInfo ib = b.get(i);
					if (!TextUtils.equals(ia.article.articleId, ib.article.articleId)) {
						allSame = false;
						break;
					}

					allSame = true;
				}

				return allSame;
			}
		}

		return false;
	}

	/**
	 * Re-adds the refresh listener that deactive removed and refreshes skin and title.
	 */
	@Override
	public void active() {
		super.active();
		summaryManager.addRefreshListener(this);
		refreshSkin();
		refreshTitle();
		invalidate();
	}


  /**
   * Applies any pending comment and scrolls back to the last opened item each time the page is
   * shown.
   */
  @Override
	public void onShow() {
  	super.onShow();
    applyScrollToComment();
	}


  @Override
	public void onLogoutSuccess(AccountInfo2 acc) {
		refreshTitle();
		postInvalidate();
	}


  /**
   * Ends the refresh animation after 500 ms, or 1000 ms the first time while firstDelay is set;
   * the parameter shadows the field and is passed on to setListMode. The handler is created on the
   * calling thread, and the runnable does nothing once the page is destroyed.
   */
  void loadAfterDelay(final boolean useList) {
		Handler h = new Handler();
		int delay = 500;
		if (firstDelay) {
      delay = 1000;
			firstDelay = false;
		}

    h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					pageInfo.callback.onPageFinished(null, "");
					setListMode(useList);
				}
			}
    }, delay);

  }

	public void startPage(boolean animate) {
    resetViews(animate);
	}

	/**
	 * Each existing view gets completeRefresh(2) when the argument is true and completeRefresh(1)
	 * when it is false.
	 */
	public void setListMode(boolean mode) {
		if (gridView != null) {
			if (mode) {
        gridView.completeRefresh(2);
			} else {
        gridView.completeRefresh(1);
			}
		}

		if (waterFallView != null) {
			if (mode) {
				waterFallView.completeRefresh(2);
			} else {
				waterFallView.completeRefresh(1);
			}
		}

		if (mainRecyclerView != null) {
			if (mode) {
				mainRecyclerView.completeRefresh(2);
			} else {
				mainRecyclerView.completeRefresh(1);
			}
		}
	}

	@Override
	public void deactive() {
		summaryManager.removeRefreshListener(this);
	}

  /**
   * Actions 1, 4, 5, 6 and 7 are supported; all others are not.
   */
  @Override
	public boolean can(int action) {
    boolean supported = false;
    switch (action) {
      case 4:
      case 5:
      case 6:
      case 1:
      case 7:
        supported = true;
        break;
      default:
        break;
    }
		return supported;
	}

  /**
   * Replaces each item's article with the adapter's current version and drops items the adapter no
   * longer knows; removals are collected first so the index loop is not disturbed.
   */
  public void removeDeletedSummaries() {
		if (summaryList != null) {
      LinkedList<ReadItemInfo> toRemove = new LinkedList<ReadItemInfo>();
      int size = summaryList.size();

			for (int i = 0; i < size; i++) {
        ReadItemInfo item = summaryList.get(i);

				if (item != null) {
          ReadArticleInfo article = pageInfo.adapter.findPageInfo(item.article.articleId, pageInfo.key);
					if (article != null) {
						item.article = article;
					}
					else {
						toRemove.add(item);
					}
				}
			}

			for (ReadItemInfo item : toRemove) {
				summaryList.remove(item);
			}

			refreshAdapters();
		}
	}

	/**
	 * Totals come from the current list; the click counters are copied and then reset, so each
	 * call reports only clicks since the previous call. With no list, the totals stay 0.
	 */
	public ReadStats collectStats() {
    ReadStats stats = new ReadStats();
		if (summaryList != null) {
			stats.total = summaryList.size();

      int uc = 0;
      int fc = 0;
      int tc = 0;
      int u2 = 0;

			for (ReadItemInfo item : summaryList) {
        ReadArticleInfo article = item.article;
				if (article != null) {
					if (article.visible && !ReadUrlHelper.isExpired(article.coverLink)) {
            uc++;
					}
				}

				if (item.selected) {
					fc++;
				}

				if (article != null && article.clickCount == 3) {
					tc++;
				}

				// Counted only for news type 1 and articles whose flagCount is 0 or 2.
				if (pageInfo.newsType == 1 && article != null) {
					if (article.flagCount == 0 || article.flagCount == 2) {
            u2++;
					}
				}
			}

			stats.unreadCount = uc;
			stats.favoriteCount = fc;
			stats.typeOneCount = tc;
			stats.selectedCount = u2;
		}

		stats.clickCount = clickCount;
		stats.readCount = readCount;
		stats.pinnedCount = pinnedCount;
		stats.typeTwoCount = typeCount;

		clickCount = 0;
		readCount = 0;
		pinnedCount = 0;
		typeCount = 0;

		return stats;
	}

  public void onEmptyAction() {};

	/**
	 * Runs once thanks to the destroyed flag. Deleting the instance's rows also clears cached
	 * files and sets the app state to -1; if the delete fails, the adapter reloads its current
	 * data. Then every listener is removed and queued messages 0 to 6 are dropped.
	 */
	@Override
	public void destroy() {
		if (!destroyed) {
			destroyed = true;

			if (pageInfo != null) {
        pageInfo.adapter.release();
			}
			if (pageInfo != null) {
      	String key = pageInfo.key;
				if (ReadManager.getInstance().deleteNewsRows(key, pageInfo.shown)) {
					ReadManager.clearCachedFiles(key);
      		BrowserEngine.getInstance().getSettings().setAppState(key, -1L);
				}
				else {
          pageInfo.adapter.reloadCurrent();
				}
			}
			BrowserEngine.getInstance().getFavoriteManager().removeSyncCallback(this);
			BrowserEngine.getInstance().getAccountManager().removeSyncCallback(this);
			summaryManager.removePicListener(this);
			summaryManager.removeRefreshListener(this);
			summaryManager.removeCommentListener(this);

			if (pageInfo != null) {
        pageInfo.adapter.removeListener(this);
        pageInfo.adapter.postRemoveSecondaryListener(this);
        pageInfo.release();
			}

			if (messageHandler != null) {
        messageHandler.removeMessages(0);
				messageHandler.removeMessages(2);
				messageHandler.removeMessages(1);
				messageHandler.removeMessages(3);
				messageHandler.removeMessages(4);
				messageHandler.removeMessages(5);
        messageHandler.removeMessages(6);
			}
		}
	}

	@Override
	public String getRestoreUrl() {
		return "qb://ext/read";
	}

	@Override
	public String getTitle() {
		return pageTitle;
	}

	@Override
	public String getUrl() {
		return pageInfo.getDisplayUrl();
	}

  /**
   * Installs entries the adapter already holds, first pruning deleted items when the settings flag
   * is set and then clearing that flag; with no entries, the error placeholder is shown only for
   * pages that are not the first page and not loading.
   */
  public void isForceNotFullscreen() {
		if (pageInfo.adapter.hasEntries()) {
			LinkedList<ReadItemInfo> list = toLinkedList(pageInfo.adapter.getEntries());
			summaryList = list;

			if (BrowserEngine.getInstance().getSettings().hasDeletedNews(pageInfo.key)) {
				removeDeletedSummaries();
				pageInfo.adapter.postRemoveUnresolved();
				BrowserEngine.getInstance().getSettings().setHasDeletedNews(pageInfo.key, false);
			}
			if (list.size() > 0) {
				if (gridView != null) {
					summaryAdapter = ArticleListAdapterFactory.createAdapter(list, pageInfo.subtype,
                                                                   pageInfo, pageInfo.newsType, gridView, ReadSummaryView.this);
					setupItemClicks();
          summaryAdapter.setEnabled(ReadManager.isSyncEnabled(appId));
					gridView.setAdapter(summaryAdapter);
					// The list is put into its refreshing state only when this is the first page
					// and the container is not in a transition.
					if (showFirstPage && pageInfo.callback != null && !pageInfo.callback.isTransitioning ) {
            pageInfo.callback.dismissFullscreenVideo();
						enableListScroll();
					}
					subscribeSummaries(summaryList);
				}

				if (waterFallView != null) {
					waterfallAdapter = new ReadPicListAdapter(waterFallView, ReadSummaryView.this.pageInfo, ReadSummaryView.this);
					int col = (BrowserEngine.getInstance().getWidth2() - gridMargin * 2) / 2;
					waterfallAdapter.setItems(list, col);
					waterFallView.setAdapter(waterfallAdapter);
					setupItemListener();
				}
				mainRecyclerView.setVisibility(View.GONE);
			}

      if (!needsRedraw) {
        invalidate();
        needsRedraw = false;
      }

      if (restoreIndex >= 0) {
        restoreIndex = -1;
      }
    }
		else {
			if (!showFirstPage && !loading) {
				applyMode(0);
			}
		}

	}

	/**
	 * Applies a pending comment, refreshes adapters, then uses rawUrl (the last opened summary id)
	 * to scroll the waterfall only when that item's top lies outside the visible range from
	 * mOffsetY to mOffsetY plus the view height; rawUrl is cleared afterwards.
	 */
	public void applyScrollToComment() {


    applyPendingComment();
		refreshAdapters();

		String target = pageInfo.rawUrl;
		if ( !TextUtils.isEmpty( target ) ) {
			if ( waterfallAdapter != null ) {
        Integer index = waterfallAdapter.indexByTitle.get(target);
				if (index != null) {
          int top = waterFallView.mOffsetY;
          int bottom = waterFallView.getHeight() + top;
          int pos = ItemLayoutHelper.getItemTop(waterFallView.getLayoutManager().findViewByPosition( index.intValue() ));
					// scroll only when the item lies outside the visible range
					if (pos < top || pos > bottom) {
						waterFallView.scrollToPosition( index.intValue() );
					}
				}
			}

			pageInfo.rawUrl = "";
		}
	}

	@Override
	public BrowserPage getReadInfo() {
		return this;
	}

  @Override
	public Bitmap getSnapshot() { return null; }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case 0:
				// Bookmarking is skipped while the page is in a window, matching the disabled
				// action text; op type 4 is reported only when the bookmark was added.
				if (!pageInfo.isInWindow()) {
          boolean result = BrowserEngine.getInstance().getFavoriteManager().addBookmark(pageTitle, pageInfo.getDisplayUrl(),
                  Bookmark.ROOT_ID, true);
					if (result && actionText != null) {
						ReadOpInfo info = new ReadOpInfo();
						info.opType = 4;
						StatManager3.getInstance().reportReadOp(info);
					}
				}
        break;
      case 1:
        // Read button: updates the read state with 2, reloads with animation and reports op type
        // 37.
        String key = pageInfo.key;
        summaryManager.updateReadState(2, key);
        markRead(true);
				ReadOpInfo info = new ReadOpInfo();
				info.opType = 37;
				StatManager3.getInstance().reportReadOp(info);
        break;
      default:
      break;
    }
	}

  @Override
  public void onImageLoadConfigChanged() {
		if (gridView != null && gridView.getAdapter() != null) {
      gridView.getAdapter().notifyDataSetChanged();
		}
		// Unlike gridView, the waterfall adapter is not null-checked here.
		if (waterFallView != null) {
			waterFallView.getAdapter().notifyDataSetChanged();
		}
	}

  @Override
  public void onSyncFailed(int retCode) {
	}

  @Override
  public void onSyncSuccess(int retCode) {
		refreshTitle();
		postInvalidate();
	}

  // The favorites' sync events come in as the account sync's.
  @Override
  public void onSyncStart() {
    onSyncStarted();
  }

  /**
   * A finished favorites sync is treated as a success with code 0.
   */
  @Override
  public void onSyncEnd() {
    onSyncSuccess(0);
  }

  @Override
  public void onSyncStop() {
    onSyncFailed(-1);
  }

  @Override
  public void onSyncStarted() {
		refreshTitle();
		postInvalidate();
	}

	/**
	 * Starts a reload from the adapter's current id unless one is running; when refreshOnResume is
	 * set the layouts are first switched back to list layout and view mode. Reports op type 2.
	 */
	public void pauseAndReport() {
		if (!loading) {
			if (refreshOnResume) {
				if (waterfallAdapter != null) {
					waterfallAdapter.useListLayout();
				}

				if (summaryAdapter != null) {
					summaryAdapter.switchToViewMode();
				}

			}
			loading = true;

			pageInfo.adapter.addListener(this);
			long newestId = pageInfo.adapter.currentId;
      pageInfo.adapter.onPageUpdated(String.valueOf(newestId));

			ReadOpInfo readOpInfo = new ReadOpInfo();
			readOpInfo.opType = 2;

			StatManager3.getInstance().reportReadOp(readOpInfo);
		}

	}

	/**
	 * Starts the load that the constructor deferred when autoLoad was false; setting autoLoad
	 * afterwards makes repeated calls do nothing.
	 */
	public void resumeStream() {
		if (!autoLoad) {
			loading = true;
			pageInfo.adapter.onStateChanged(cached);
			autoLoad = true;
		}
	}

	@Override
	public ReadInstance getTabSource() { return pageInfo; }

	/**
	 * Does nothing while the container is missing or in a transition.
	 */
	public void refreshIfNotReady() {
		if (pageInfo.callback != null && !pageInfo.callback.isTransitioning ) {
      pageInfo.callback.dismissFullscreenVideo();
			resetViews(false);
			requestLayout();
		}
	}

  /**
   * Puts every existing view into its refreshing state and tells the container a page load
   * started; pageInfo.callback must be non-null here.
   */
  private void resetViews(boolean animate) {
    if ( gridView != null ) {
      enableListScroll();
    }

			if ( waterFallView != null ) {
      waterFallView.setRefreshing(true);
    }
    if ( mainRecyclerView != null ) {
      mainRecyclerView.setRefreshing(true);
    }
    pageInfo.callback.onPageStarted(null, "", null);
  }

	/**
	 * Hides the read button and starts a reload without animation, unless a load is already
	 * running.
	 */
	public void hideButtonAndLoad() {
		if (!loading) {
			if (readButton != null) {
        readButton.setVisibility(View.GONE);
      }
			markRead(false);
		}
	}

  @Override
  public boolean pageDown(boolean animate) {
		if (gridView != null) {
			gridView.scrollByAnimated(0, gridView.getHeight());
		}

		if (waterFallView != null) {
			waterFallView.scrollByAnimated(0, waterFallView.getHeight());
		}

    return false;
	}

  @Override
  public boolean pageUp(boolean animate) {
		if (gridView != null) {
			gridView.scrollByAnimated(0, -gridView.getHeight());
		}

		if (waterFallView != null) {
			waterFallView.scrollByAnimated(0, -waterFallView.getHeight());
		}

    return false;
	}


  void refreshTitle() {
		if (titleContainer != null) {
      updateTitleText();
		}
	}

	@Override
	public void switchSkin() {

		if ( contentLayout != null) {
      contentLayout.switchSkin();
		}
    listContainer.switchSkin();
		if ( gridView != null ) {
      gridView.switchSkin();
      if ( gridView.getAdapter() != null ) {
        gridView.getAdapter().notifyDataSetChanged();
      }
		}

		if ( waterFallView != null ) {
      waterFallView.switchSkin();
			waterFallView.getAdapter().notifyDataSetChanged();
		}

		if ( mainRecyclerView != null ) {
			mainRecyclerView.switchSkin();
    	mainRecyclerView.getAdapter().notifyDataSetChanged();
		}

	}

	@Override
	public void reload() {
		markRead(true);
	}

	/**
	 * Same as markRead without the refresh UI of startPage.
	 */
	public void forceRead() {
		if (!loading) {
			pageInfo.adapter.postAddSecondaryListener(this);
			loading = true;
      pageInfo.adapter.onVisibilityChanged(false);
			ReadOpInfo info = new ReadOpInfo();
			info.opType = 1;
			StatManager3.getInstance().reportReadOp(info);

			subscribeSummaries(summaryList);
		}
	}

	/**
	 * List item clicks: items with likeCount 1 only open their link in a tab, without statistics.
	 * Other items update the counters, are marked read, have position set to 1 and loadedCount set
	 * to 0, and open the summary page with summary_type 0.
	 */
	public void setupItemClicks() {
		summaryAdapter.setListener(new EditableAdapter.ItemListener() {

			@Override
			public void onItemClick(View view, int position, EditableItemBase item) {
				ArticleViewHolder holder = (ArticleViewHolder) item;

        if (holder.article.article.likeCount == 1) {
					if (!TextUtils.isEmpty(holder.article.article.linkUrl)) {
						BrowserEngine.getInstance().getTabManager().openUrl(
              holder.article.article.linkUrl, (byte)0);
					}
				}
				else {
          String summaryId = holder.article.article.articleId;

					clickCount++;
					// readCount needs a visible article with a non-expired cover, while
					// pinnedCount and typeCount are counted whatever the visibility.
					if (holder.article.article.visible) {
						if (!ReadUrlHelper.isExpired(holder.article.article.coverLink)) {
              readCount++;
						}
					}
					if (holder.article.selected) {
            pinnedCount++;
					}
					if (holder.article.article.clickCount == 3) {
            typeCount++;
					}

          // Kept so applyScrollToComment can scroll back to this item when the page is shown
          // again.
          pageInfo.rawUrl = summaryId;
          ReadManager.getInstance().markNewsRead(summaryId, pageInfo.shown);
					pageInfo.adapter.markPageRead(summaryId);
					holder.article.article.position = 1;
					holder.article.article.loadedCount = 0;

					ReadContainer container = pageInfo.callback;
					if (container != null) {
						Bundle b = new Bundle();
						b.putString("summary_id", summaryId);
						b.putInt("summary_type", 0);
						container.openSummaryPage(b, pageInfo);
					}

				}
			}

      @Override
			public void onItemCheckChanged(View view, int arg1, boolean arg2) {
			}

			@Override
			public boolean onItemLongClick(View view, int arg1) { return false; }

			@Override
			public void onItemSelectChanged(View view, int position, EditableItemBase holder) {
			}

		});
	};

  /**
   * Snapshot returned by collectStats: list totals computed from summaryList plus the click
   * counters gathered since the previous call.
   */
  public class ReadStats {

		public int total = 0;
    public int clickCount = 0;
    public int unreadCount = 0;
    public int readCount = 0;
    public int favoriteCount = 0;
    public int pinnedCount = 0;
    public int typeOneCount = 0;
    public int typeTwoCount = 0;
    public int selectedCount = 0;
	}
}
