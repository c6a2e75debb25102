/*
 * Shows a book's chapters in pages so the reader can pick the ones to buy, then hands the
 * unpurchased ones to a pay handler. The constructor builds a vertical layout of four full-size
 * views (list with confirm bar, loading view, status text, error view), pushes a title style onto
 * the page stack, reads the book id, pay flow key and chapter hints from the saved state, and
 * starts loading. Two engine callbacks fill the adapter: the chapter list event, posted through
 * this Handler and cut into pages by buildPages, and onChapterLoaded, which supplies the discount
 * rate and purchased ids. refreshList shows the list only once both have arrived, and any failure
 * switches to a status text whose click retries.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.engine.NovelPayHandler;
import com.tencent.mtt.external.novel.engine.NovelStatTracker;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Extends Handler so engine events can be posted as messages and handled on the Looper of the
 * thread that built this window, where the views live.
 */
public class ChapterSelectWindow extends Handler
        implements View.OnClickListener, WindowListener, NovelEngineListener,
        NovelBookshelfEngine.BookStateListener
{
    // ui
    Context context;
    /**
     * Page stack that owns the title bar style and the page this window fills; the adapter is
     * given it too.
     */
    PageStack pageWindow;
    SkinLinearLayout contentLayout;
    /**
     * Starts disabled and is also handed to the adapter; a click starts buying every unpurchased
     * chapter in the adapter.
     */
    StyledButton confirmButton;
    /**
     * Holds the pages, page first ids, purchased ids, discount rate, sort order and full chapter
     * list read by refreshList and onClick.
     */
    ChapterListAdapter listAdapter;
    LoadingView loadingView;
    NovelNetErrorView errorView;
    QBFrameLayout bottomBar;
    ThemeTextView statusText;
    EditableListView listView;

    // info
    String bookId = "";
    /**
     * Key for NovelPayHandler.findById, used both to start the purchase and to finish the pay flow
     * in onSkinChanged.
     */
    long flowKey = 0;
    /**
     * cpId of the chapter whose page opens first; a negative value picks the first non-null
     * chapter.
     */
    int showChapter = 0;

    /**
     * Set before the purchase request is sent, so a later onSkinChanged no longer finishes the pay
     * handler as failed.
     */
    boolean payStarted = false;
    /**
     * Passed to the engine as the navigator's serialCount, to addChapterListener and to
     * fetchPayInfo.
     */
    int userCpId = 0;
    int serialNum = 0 ;

    // debug
    public static final int[] errorFlags = new int[4];

    /**
     * Message what-value for a NovelEngineEvent passed from onNovelEvent to handleMessage.
     */
    static final int PARSE_CHAPTER_EVENT = 1;
    /**
     * Views are all built before loadChapters runs because setViewState touches every one of them,
     * and the saved state is read first because loading needs bookId.
     */
    public ChapterSelectWindow(MttFunctionActivity context, PageStack pageWindow)
    {
        this.context = context;
        this.pageWindow = pageWindow;

        // contentLayout
        contentLayout = new SkinLinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setFocusable(false);
        contentLayout.setBackgroundColor(new WindowLayout.WindowStyle().backgroundColor);

        // listView
        listView = new EditableListView(context, true, false);
        listAdapter = new ChapterListAdapter(listView);
        listView.setAdapter(listAdapter);
        listView.setTouchEnabled(false);
        listView.setItemInfo(
               new EditableListView.ItemInfo(ResourceHelper.getDimensionPixelOffset(R.dimen.kq),
                       ViewBackgroundHelper.NONE, "novel_nav_content_item_line", 0, 0));

        // -1 is MATCH_PARENT and 1 is the weight; the four content views share this, and since
        // setViewState hides all but one state, the visible view takes the whole height above the
        // bottom bar.
        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(-1, -1, 1);
        contentLayout.addView(listView, listLp);

        // bottomBar
        bottomBar = new QBFrameLayout(context);
        bottomBar.setBackgroundNormalIds("novel_nav_content_mode_bar_bkg",
                ViewBackgroundHelper.NONE);
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(-1,
                ResourceHelper.getDimensionPixelSize(R.dimen.aji));
        contentLayout.addView(bottomBar, bottomLp);

        // confirmButton
        confirmButton = new StyledButton(context);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText(ResourceHelper.getStringById(R.string.ati));
        confirmButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
        confirmButton.setResourceKeysFull("novel_pay_chpsel_confirm_text", ViewBackgroundHelper.NONE,
                "novel_pay_chpsel_confirm_text", ViewBackgroundHelper.NONE, "novel_pay_chpsel_confirm_text_disable",
                255);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        confirmButton.setResourceKeysFull("novel_pay_chpsel_comfirm",
                ViewBackgroundHelper.NONE, "novel_pay_chpsel_comfirm",
                ViewBackgroundHelper.NONE, "novel_pay_chpsel_comfirm_disable", 255);

        FrameLayout.LayoutParams confirmLp = new FrameLayout.LayoutParams(
                ResourceHelper.getDimensionPixelSize(R.dimen.ajg),
                ResourceHelper.getDimensionPixelSize(R.dimen.ajh));
        confirmLp.gravity = Gravity.CENTER;
        bottomBar.addView(confirmButton, confirmLp);

        // loadingView
        loadingView = new LoadingView(context);
        loadingView.setState(0,
                ResourceHelper.getStringById(R.string.atr),
                new WindowLayout.WindowStyle().backgroundColor,
                ResourceHelper.getColor("novel_theme_common_color_a1"), 1);
        LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(-1, -1, 1);
        contentLayout.addView(loadingView, loadingLp);

        // statusText
        statusText = new ThemeTextView(context);
        statusText.setText(ResourceHelper.getStringById(R.string.att));
        statusText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ahi));
        statusText.setTextColorKey("novel_theme_common_color_a1");
        statusText.setGravity(Gravity.CENTER);
        // The status text only appears after a failure, and tapping it calls loadChapters again.
        statusText.setOnClickListener(this);
        statusText.setSingleLine(false);
        statusText.setMaxLines(2);

        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(-1, -1, 1);
        contentLayout.addView(statusText, tvLp);

        // errorView
        errorView = new NovelNetErrorView(context, false, this,
                ResourceHelper.getStringById(R.string.atw));
        errorView.setNormalImages(ViewBackgroundHelper.NONE, "transparent");
        LinearLayout.LayoutParams errorLp = new LinearLayout.LayoutParams(-1, -1, 1);
        contentLayout.addView(errorView, errorLp);

        listAdapter.confirmButton = confirmButton;
        listAdapter.pageWindow = this.pageWindow;

        // The right title action starts hidden; refreshList turns it on when some page holds an
        // unpurchased chapter.
        WindowLayout.WindowStyle ws = new WindowLayout.WindowStyle();
        ws.showBack = false;
        ws.titleAlpha = 105;

        ws.title = ResourceHelper.getStringById(R.string.atf);

        ws.leftAlpha = 105;
        ws.subtitle = ResourceHelper.getStringById(R.string.atd);
        ws.showRight = false;

        ws.leftClickListener = this;
        ws.rightClickListener = this;
        ws.leftIconAlpha = 103;
        ws.rightIconAlpha = 103;

        // The same array serves as tab names and tab icons.
        ws.tabNames = ws.tabIcons = new String[] {
                "novel_pay_chpsel_title_text_black_normal",
                "novel_pay_chpsel_title_text_black_pressed"
        };

        ws.selectedTab = "novel_pay_chpsel_title_text_black_normal";
        ws.customTitle = ResourceHelper.getStringById(R.string.atc);
        ws.backgroundDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_content_title_bar_bkg);

        // The page is pushed first so updateTopView puts the content layout into that new page.
        pageWindow.pushNewPage(ws);
        pageWindow.updateTopView(contentLayout);

        // Bundle getters give null or 0 for absent keys; bookId is later used as the receiver of
        // equals, so the state must carry book_id.
        Bundle state = pageWindow.getSavedState();

        bookId = state.getString("book_id");
        flowKey = state.getLong("flowKey");
        showChapter = state.getInt("showChapter");
        userCpId = state.getInt("book_user_cp_id");
        serialNum = state.getInt("book_serial_num") ;

        loadChapters();
    }

    /**
     * With a network, shows the loading view and registers for both the event stream and the
     * chapter callback before the download thread starts, so its results have a receiver; offline
     * it only shows the error view and registers nothing.
     */
    void loadChapters()
    {
        if (Apn.isNetworkConnected())
        {
            setViewState(2);
            // errorFlags is static and shared by every window; it is cleared on each attempt so
            // the debug suffix reflects only this attempt.
            Arrays.fill(errorFlags, 0);

            NovelBookshelfEngine.getInstance().addListener(this);
            NovelBookshelfEngine.getInstance().addChapterListener(bookId, serialNum, this, userCpId);
            SerialNavigator sn = new SerialNavigator();
            sn.bookId = bookId;
            sn.serialCount = userCpId;
            NovelBookshelfEngine.getInstance().startDownloadThread(sn, 0);
        }
        else
        {
            setViewState(1);
        }
    }

    @Override
    public void onWindowEvent(int eventType, int param)
    {

    }

    @Override
    public void onWindowResult(int iRequestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onNovelEvent(NovelEngineEvent event)
    {
        // The event is only queued here; handleMessage does the page building and view updates on
        // this Handler's Looper.
        Message msg = obtainMessage(PARSE_CHAPTER_EVENT, event);
        msg.sendToTarget();
    }

    @Override
    public void onBookLoaded(String url, SerialIdCodec codec)
    {
    }

    @Override
    public void onChapterLoaded(String bookId, int param, SerialIdCodec serialIdCodec)
    {
        // Callbacks for any other book are ignored.
        if (this.bookId.equals(bookId))
        {
            // param becomes the discount rate in fee = score * rate / 10000, so it must lie in
            // 0..10000; at 10000 the fee equals the score.
            if (param < 0 || param > 10000 || serialIdCodec == null)
            {
                // Debug bits: 0x8 marks a null codec, 0x10 a codec with an out-of-range rate.
                if (FeatureFlags.isFeatureActive())
                {
                    //serialIdCodec为null
                    if (serialIdCodec == null)
                        errorFlags[0] |= (1 << 3);
                    //serialIdCodec不为空，但param越界
                    if (serialIdCodec != null)
                        errorFlags[0] |= (1 << 4);
                }

                // Shows the retry text and drops both listeners, so nothing more arrives until
                // loadChapters registers again.
                requestChapters();
            }
            else
            {
                listAdapter.discountRate = param;
                // The category string is decoded into purchased ids, later matched against each
                // chapter's updateFlag, not its cpId.
                ArrayList<Integer> purchasedCps = SerialIdCodec.parseSerialIds(serialIdCodec.category);

                // A fresh set replaces any earlier one, so a repeated callback does not merge with
                // stale ids.
                listAdapter.purchasedIds = new HashSet<Integer>();
                listAdapter.purchasedIds.addAll(purchasedCps);

                // Displays nothing yet if the chapter list event has not built the pages.
                refreshList();
            }
        }
    }

    /**
     * Groups chapters by source index, 20 indices per page, keeping only chapters with a positive
     * score, and picks the page to open; pages holds lists of BookInfo and the pager shares the
     * same list.
     */
    void buildPages(ArrayList<BookInfo> chapters)
    {
        listAdapter.pages = new ArrayList<ArrayList<BookInfo>>();
        listAdapter.pager.pages = listAdapter.pages;

        ArrayList<BookInfo> currentPage = null;
        boolean firstInPage = false;
        int pageToShow = -1;

        int selectedId = -1;
        for (int cpId = 0; cpId < chapters.size(); cpId++)
        {
            // Every 20th index opens a page unless the current one is still empty, in which case
            // it is reused; e.g. if indices 0-19 all have score 0, page 0 stays empty and index 20
            // fills it, so empty groups leave no gap.
            if (cpId % 20 == 0)
            {
                // start a new page
                if (currentPage == null || !currentPage.isEmpty())
                {
                    currentPage = new ArrayList<BookInfo>();
                    listAdapter.pages.add(currentPage);
                }

                firstInPage = true;
            }

            BookInfo chapter = chapters.get(cpId);

            // Null entries are skipped but still use up one of the page's 20 slots.
            if (chapter != null)
            {
                // Only positive-score chapters are listed; score is also the base price used by
                // the confirm click.
                if (chapter.score > 0)
                {
                    currentPage.add(chapter);

                    // The first listed chapter of each page, after being added, has its cpId
                    // appended to pageFirstIds.
                    if (firstInPage)
                    {
                        if ((currentPage != null && currentPage.isEmpty()))
                        {
                            listAdapter.pageFirstIds.set(
                                    listAdapter.pageFirstIds.size() - 1,
                                    chapter.cpId);
                        }
                        else
                            listAdapter.pageFirstIds.add(chapter.cpId);

                        firstInPage = false;
                    }
                }

                // chapter to show is found
                if (selectedId < 0 && (showChapter < 0 || chapter.cpId == showChapter))
                    selectedId = cpId;

                // page to show is found
                if (pageToShow < 0 && selectedId >= 0 && (chapter.score > 0))
                    pageToShow = listAdapter.pages.size() - 1;
            }
        }

        // Drops a trailing page whose last group had no listed chapter; with an empty input
        // currentPage stays null.
        if (currentPage != null && currentPage.isEmpty())
            listAdapter.pages.remove(currentPage);

        // show the page holding the chapter to show, else the first page
        listAdapter.pager.index = (pageToShow < 0 ? 0 : pageToShow);
    }

    @Override
    public boolean onBackPressed(int keyCode)
    {
        // Back is always delegated to the page stack and reported as handled.
        pageWindow.handleBackPressed();
        return true;
    }

    /**
     * Switches to the failure state: retry text visible and both engine listeners removed.
     */
    void requestChapters()
    {
        setViewState(3);
        
        NovelBookshelfEngine.getInstance().removeChapterListener(bookId, this);
        NovelBookshelfEngine.getInstance().removeListener(this);
    }


    @Override
    public void onWindowStateChanged(int newState)
    {
    }
    
    /**
     * State 1 shows the error view, 2 the loading view, 3 the status text, 4 the list with its
     * bottom bar; any other value hides all five.
     */
    void setViewState(int state)
    {
        loadingView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        statusText.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);

        bottomBar.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        listView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);

        // In debug builds the status text gets the hex flags, e.g. bits 0 and 1 give "(0x3)";
        // otherwise it is reset to the plain text.
        if(FeatureFlags.isFeatureActive()) {
            if (errorFlags[0] != 0) {
                statusText.setText(ResourceHelper.getStringById(R.string.att) + "(0x" + Integer.toHexString(errorFlags[0]) + ")");
            } else {
                statusText.setText(ResourceHelper.getStringById(R.string.att));
            }
        }
    }

    @Override
    public void onWindowShow()
    {
    }

    @Override
    public void onWindowHide()
    {
    }
    
    @Override
    public void onWindowRelease()
    {
    }

    @Override
    public void onWindowPause()
    {
    }

    @Override
    public void onWindowResume()
    {
    }

    @Override
    public void onSkinChanged()
    {
        // Both listeners are removed before the pay flow is touched.
        NovelBookshelfEngine.getInstance().removeChapterListener(bookId, this);
        NovelBookshelfEngine.getInstance().removeListener(this);

        // Unless a purchase was started, the pay handler for flowKey is finished unsuccessfully
        // with PayResult(1); if it is already gone nothing happens.
        if (!payStarted)
        {
            NovelPayHandler payHandler = NovelPayHandler.findById(flowKey);
            if (payHandler != null)
            {
                NovelPayHandler.PayResult r = new NovelPayHandler.PayResult(1);
                payHandler.finish(false, r);
            }
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case PARSE_CHAPTER_EVENT:
            {
                NovelEngineEvent event = (NovelEngineEvent) msg.obj;
                // Only type 5 events for this book are handled; all others are dropped.
                if (event.type == 5)
                {
                    if (bookId.equals(event.bookId))
                    {
                        // Only the event listener is removed here; the chapter listener stays so
                        // onChapterLoaded can still deliver purchase data.
                        NovelBookshelfEngine.getInstance().removeListener(this);

                        if (event.success && event.chapters != null
                                && !event.chapters.isEmpty())
                        {
                            buildPages(event.chapters);
                            refreshList();
                        }
                        else
                        {
                            // Debug bits: 0x1 marks a failed event, 0x2 a null or empty chapter
                            // list; both can be set together.
                            if (FeatureFlags.isFeatureActive())
                            {
                                //event.success为false
                                if (!event.success)
                                    errorFlags[0] |= (1 << 0);
                                //event.chapters为null，或者event.chapters为空
                                if (event.chapters == null || event.chapters.isEmpty())
                                    errorFlags[0] |= (1 << 1);
                            }

                            requestChapters();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isInterceptBack()
    {
        return false;
    }

    @Override
    public boolean canClose()
    {
        return true;
    }

    void refreshList()
    {
        // Pages, rate and purchased ids come from two separate callbacks, so whichever arrives
        // last shows the list.
        if (listAdapter.pages == null || listAdapter.discountRate < 0
                || listAdapter.purchasedIds == null)
        {
            return;
        }

        setViewState(4);

        // Walks the pages until one holds a chapter whose updateFlag is not purchased, then turns
        // on the top page's right action, re-shows it and stops; s is the same top style on every
        // pass, and if all are purchased it stays hidden.
        for (int i = 0; i < listAdapter.pages.size(); i++)
        {
            WindowLayout.WindowStyle s = pageWindow.getTopPage();

            for (BookInfo chapter : listAdapter.pages.get(i))
            {
                if (!listAdapter.purchasedIds.contains(chapter.updateFlag))
                {
                    s.showRight = true;
                    break;
                }
            }

            if (s.showRight)
            {
                pageWindow.showPageOnTop(s);
                break;
            }
        }

        listAdapter.notifyDataChanged();
        // Scrolls to the pager index chosen in buildPages.
        listView.scrollToPosition(listAdapter.pager.index);
    }

    @Override
    public void onClick(View v)
    {
        boolean ascending = false;

        if (v == statusText)
        {
            loadChapters();
        }
        else if (v == confirmButton)
        {
            // Without a live pay handler for flowKey the click does nothing.
            NovelPayHandler payHandler = NovelPayHandler.findById(flowKey);
            if (payHandler != null)
            {
                payStarted = true;

                // Leaves this page before the purchase request is built.
                pageWindow.handleBackPressed();

                ArrayList<Integer> toBuy = new ArrayList<Integer>();
                Map<Integer, Integer> fees = new HashMap<Integer, Integer>();

                int count = 0;
                int amount = 0;

                // Covers every chapter in the adapter, not only the visible page; unpurchased
                // means updateFlag absent from purchasedIds.
                for (BookInfo chapter : listAdapter.allBooks)
                {
                    if (!listAdapter.purchasedIds.contains(chapter.updateFlag))
                    {
                        toBuy.add(chapter.cpId);

                        // Example: score 50 at rate 8000 gives floor(400000 / 10000.0) = 40; at
                        // rate 10000 the fee is 50.
                        int feePerChapter = (int) Math.floor(chapter.score
                                * listAdapter.discountRate / 10000.0F);
                        fees.put(chapter.cpId, feePerChapter);

                        amount += feePerChapter;
                        count++;
                    }
                }

                // Type 3 for more than one chapter, 1 otherwise, including when nothing is left to
                // buy.
                int payType = (count > 1 ? 3 : 1);
                String toBuyIds = SerialIdCodec.compressSerialIds(toBuy);

                payHandler.fetchPayInfo(bookId, toBuyIds, amount, fees, payType, userCpId);

                // Records how many chapters went into the request.
                NovelStatTracker.getInstance().firstValue = count;
            }
        }
        else
        {
            switch (v.getId())
            {
                // sort order button
                case 1:
                {
                    // Flips the adapter's current order, re-sorts the chapters, then stores the
                    // new order.
                    ascending = !listAdapter.ascending;
                    listAdapter.sortChapters(ascending);
                    listAdapter.setAscending(ascending);
                    break;
                }
                // back button
                case 0:
                {
                    pageWindow.handleBackPressed();
                    break;
                }
                // refresh button of the error view
                case 301:
                {
                    loadChapters();
                    break;
                }
            }
        }
    }
}
