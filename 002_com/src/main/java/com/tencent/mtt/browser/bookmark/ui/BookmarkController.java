/*
 * Runs a bookmark browsing UI inside a paged function window. Three parallel stacks track the open
 * pages: opening a folder, edit, add, new-folder or move page pushes a state, and back navigation
 * or page changes pop it. Each bookmark list is queried on a new thread (LoadTask) and handed to
 * uiHandler as MSG_BOOKMARK_LOADED, while a content observer turns provider changes into
 * MSG_BOOKMARK_CHANGED. A separate worker looper imports records from a bookmark file on external
 * storage 300 ms after construction. The fields level (folder depth), bookmarkType (which root
 * kind is shown) and the edit-mode flag of the top list together decide menu contents, back
 * behaviour and how reordered rows map to stored order values.
 */
package com.tencent.mtt.browser.bookmark.ui;

import MTT.BookMarkU;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.PageStack.PageChangeListener;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.bookmark.engine.BookmarkUris;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkCallback;
import com.tencent.mtt.browser.bookmark.engine.BookmarkEntry;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class BookmarkController implements OnClickListener, WindowListener, PageChangeListener, BookmarkChangeListener, BookmarkCallback {
    /**
     * Also used as the name of the worker HandlerThread.
     */
    public static final String TAG = BookmarkController.class.getSimpleName();

    /**
     * Values pushed onto stateStack, one per opened page. STATE_DEFAULT marks a bookmark list page
     * and the others mark sub-pages opened over it.
     */
    static final int STATE_DEFAULT = 0;
    static final int STATE_ADD_FOLDER = 1;
    static final int STATE_EDIT = 2;
    static final int STATE_ADD = 3;
    static final int STATE_MOVE = 4;
    /**
     * Read from the saved-state key "bm_key_from_where" in the constructor to choose the first
     * page. FROM_SHORTCUT also makes isFromNewBookmark true, which changes menus and list
     * construction.
     */
    static final int FROM_DEFAULT = 0;
    static final int FROM_ADD = 1;
    static final int FROM_FOLDER = 2;
    static final int FROM_SHORTCUT = 3;
    static final int FROM_SEARCH = 4;
    /**
     * LOADED and CHANGED are handled by uiHandler, while START_LOCAL_SYNC is handled only by
     * workerHandler.
     */
    static final int MSG_BOOKMARK_LOADED = 0;
    static final int MSG_BOOKMARK_CHANGED = 1;
    static final int MSG_START_LOCAL_SYNC = 257;
    /**
     * Integer.MAX_VALUE, so hasLevelRoom is true for every reachable level.
     */
    final int maxDepth = Integer.MAX_VALUE;
    BookmarkManager bookmarkEngine;
    PageStack functionWindow;
    Context context;
    BookmarkListView page;
    BookmarkListAdapter listController;
    BookmarkSyncView toolbar;
    /**
     * Folder depth, 0 at the root. openBookmark increments it, and reloadBookmark decrements it
     * with a floor of 0.
     */
    int level = 0;
    /**
     * 2 means the local tree. openBookmark sets 0, 1 or 4 for the pc, pad and app roots, and
     * reloadBookmark resets it to 2 when level returns to 0. LoadTask passes it to queryBookmarks.
     */
    int bookmarkType = 2;
    int fromWhere = FROM_DEFAULT;
    int state = STATE_DEFAULT;
    /**
     * stateStack grows for every opened page, but pageStack and listStack grow only in addPage, so
     * they can be shorter than stateStack. Their tops belong together and give page and
     * listController.
     */
    Stack<BookmarkListView> pageStack;
    Stack<BookmarkListAdapter> listStack;
    Stack<Integer> stateStack;
    /**
     * Set by fillMenu and createRootMenu. refreshMenu reads it to decide whether to recompute the
     * bottom bar.
     */
    boolean hasItems;
    /**
     * When a load is delivered with async true, the list is held in pendingList until
     * onPageChanged sees a move to a lower index and applies it.
     */
    boolean listPending;
    List<BookmarkEntry> pendingList;
    /**
     * Defers notifyDataSetChanged to the next onPageChanged, when more than one list page is
     * stacked and the host is active.
     */
    boolean needsRefresh;
    /**
     * Number of fixed leading rows in the root list. onItemMoved subtracts it from row indices to
     * get stored order values. It is zeroed and counted in loadBookmarks, then replaced by the
     * value LoadTask posts back.
     */
    int systemCount;
    /**
     * Cleared by popPage and set at the end of onPageChanged. onPageChanged pops stacks on a
     * forward index change only when it is true.
     */
    boolean resumed;
    /**
     * Records a bookmark change that arrived in edit mode or below the root. selectPage and
     * exitEditMode re-send MSG_BOOKMARK_CHANGED when it is set.
     */
    boolean refreshPending;
    /**
     * Folder whose children are listed. LoadTask reads its id when it runs, and reloadBookmark
     * replaces it with the parent.
     */
    Bookmark currentBookmark;
    HandlerThread handlerThread;
    Handler workerHandler;
    Handler uiHandler;
    /**
     * The observer has no handler of its own, so it forwards to uiHandler, and onBookmarkChanged
     * always runs on the thread that built uiHandler.
     */
    ContentObserver bookmarkObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean bySelf) {
            uiHandler.sendEmptyMessage(MSG_BOOKMARK_CHANGED);
        }
    };

    public BookmarkController(MttFunctionActivity context, PageStack window) {
        // uiHandler is created first and bound to the constructing thread's looper, because every
        // load started below delivers its result to it.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_BOOKMARK_CHANGED:
                    onBookmarkChanged();
                    break;

                case MSG_BOOKMARK_LOADED:
                    // The obj type is checked before the unchecked cast. arg1 carries the async
                    // flag and arg2 the immediate flag, as LoadTask encodes them.
                    if (msg.obj instanceof List) {
                        onBookmarksLoaded((List<BookmarkEntry>) msg.obj, msg.arg1 == 1,
                                msg.arg2 == 1);
                    }
                    break;

                default:
                    break;
                }
            }
        };
        this.context = context;
        this.functionWindow = window;
        bookmarkEngine = BrowserEngine.getInstance().getBookmarkEngine();
        // Navigation always starts at the root folder, level 0.
        currentBookmark = bookmarkEngine.getRootBookmark();
        functionWindow.setPageChangeListener(this);
        pageStack = new Stack<BookmarkListView>();
        listStack = new Stack<BookmarkListAdapter>();
        stateStack = new Stack<Integer>();
        // The worker looper must exist before the delayed sync message is scheduled at the end of
        // this constructor.
        initHandlerThread();
        Bundle bundle = window.getSavedState();
        // Without a saved bundle, or with an unknown origin value, the default list page opens.
        // Each open method pushes exactly one state.
        if (bundle != null) {
            fromWhere = bundle.getInt("bm_key_from_where");
            switch (fromWhere) {
            case FROM_ADD:
                // The add page is prefilled from the saved "key_url" and "key_title" values.
                openAddPage(bundle.getString("key_url"), bundle.getString("key_title"));
                break;

            case FROM_DEFAULT:
                openDefaultPage();
                break;

            case FROM_FOLDER:
                // true rebuilds the page in slot 0 without entering a new window.
                openFolderPage(true);
                break;

            case FROM_SEARCH:
                openSearchPage(true);
                break;

            case FROM_SHORTCUT:
                openShortcutPage();
                break;

            default:
                openDefaultPage();
                break;
            }
        } else {
            openDefaultPage();
        }
        // After 300 ms the worker looper runs syncBookmarksFromFile, off the UI thread.
        if (workerHandler != null) {
            workerHandler.sendEmptyMessageDelayed(MSG_START_LOCAL_SYNC, 300L);
        }
    }

    private boolean isInEditMode() {
        // A null page counts as not editing. Edit mode needs a selectable list in mode 1.
        return page != null && page.selectable && page.mode == 1;
    }

    public void finishActivity() {
        // Does nothing when the context is not an MttFunctionActivity.
        if (context instanceof MttFunctionActivity) {
            ((MttFunctionActivity) context).forceFinishActivity();
        }
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    void handleBack() {
        // At the root list the activity is closed. Anywhere else the view moves to the parent
        // folder and pops the top page.
        if (isRootLevel() && state == STATE_DEFAULT) {
            StatCollector.getInstance().recordAction(21);
            finishActivity();
        } else {
            reloadBookmark(currentBookmark, false);
        }
    }

    void handleCancel() {
        // Cancel has an effect only in edit mode.
        if (isInEditMode()) {
            exitEditMode();
        }
    }

    void showDeleteConfirm() {
        // The text depends on the two selection counts at index 0 and index 1. For example, {0,3}
        // picks a1m, {2,0} picks a1l and {1,1} picks a1n. With {0,0}, no dialog is shown.
        final int[] typeCounts = listController.getSelectedTypeCounts();
        String text;
        if (typeCounts[0] == 0 && typeCounts[1] >= 1) {
            text = ResourceHelper.getStringById(R.string.a1m);
        } else if (typeCounts[0] >= 1 && typeCounts[1] == 0) {
            text = ResourceHelper.getStringById(R.string.a1l);
        } else {
            if (typeCounts[0] < 1 || typeCounts[1] < 1) {
                return;
            }
            text = ResourceHelper.getStringById(R.string.a1n);
        }
        final CommonDialog dialog = new DialogBuilder().setTitle((String) null)
                .setButton1(R.string.bo, ButtonType.RED).setButton2(R.string.be).build();
        dialog.addDefaultText(text);
        // Only button ids 100 and 101 are handled; any other id leaves the dialog open.
        dialog.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case 100:
                    dialog.dismiss();
                    // The engine is marked busy before deleting. Only a successful delete clears
                    // the selection, rebuilds the menu and reloads the list. Edit mode is left
                    // whether or not deletion succeeded.
                    bookmarkEngine.setBusy(true);
                    ArrayList<Bookmark> selected = listController
                            .getSelectedBookmarks();
                    if (bookmarkEngine
                            .deleteBookmarks(selected)) {
                        listController.clearSelection();
                        rebuildMenu();
                        loadBookmarks(false, true);
                    }
                    exitEditMode();
                    break;

                case 101:
                    dialog.dismiss();
                    break;
                }
            }
        });
        dialog.show();
    }

    BookmarkSyncView getToolbar() {
        // Created lazily once and shared by createMenu and onBookmarkChanged.
        if (toolbar == null) {
            toolbar = new BookmarkSyncView(context);
        }
        return toolbar;
    }

    // Each record begins with an "iID:" line and is complete at its "iClicks:" line.
    ArrayList<BookMarkU> readBookmarkFile(String file) {
        // The result is null on an IOException or an unparsable number, so callers can tell
        // failure from an empty list. A missing file yields an empty list.
        ArrayList<BookMarkU> bookmarks = null;
        ArrayList<BookMarkU> result = new ArrayList<BookMarkU>();
        File bookmarkFile = new File(file);
        if (bookmarkFile != null && bookmarkFile.exists()) {
            BufferedReader reader = null;
            try {
                // The file is decoded as UTF-8 and read line by line.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line = reader.readLine();
                BookMarkU bookmark = null;
                while (line != null) {
                    // Every "iID:" line starts a new record and drops any unfinished one. Field
                    // lines that come before any "iID:" line are ignored.
                    if (line.startsWith("iID:")) {
                        bookmark = new BookMarkU();
                        // Each substring offset equals the length of its prefix. For example,
                        // "iID: 12" gives " 12", trimmed to 12. A non-numeric value throws
                        // NumberFormatException and aborts the whole read.
                        bookmark.iID = Integer.valueOf(line.substring(4).trim());
                    } else if (line.startsWith("sTitle:")) {
                        if (bookmark != null) {
                            bookmark.sTitle = line.substring(7).trim();
                        }
                    } else if (line.startsWith("sUrl:")) {
                        if (bookmark != null) {
                            bookmark.sUrl = line.substring(5).trim();
                        }
                    } else if (line.startsWith("iParentId:")) {
                        if (bookmark != null) {
                            bookmark.iParentId = Integer.valueOf(line.substring(10).trim());
                        }
                    } else if (line.startsWith("iType:")) {
                        if (bookmark != null) {
                            bookmark.iType = Integer.valueOf(line.substring(6).trim());
                        }
                    } else if (line.startsWith("iOrder:")) {
                        if (bookmark != null) {
                            bookmark.iOrder = Integer.valueOf(line.substring(7).trim());
                        }
                    } else if (line.startsWith("iLastSyncTime:")) {
                        if (bookmark != null) {
                            bookmark.iLastSyncTime = Integer.valueOf(line.substring(14).trim());
                        }
                    } else if (line.startsWith("iPlat:")) {
                        if (bookmark != null) {
                            bookmark.iPlat = Integer.valueOf(line.substring(6).trim());
                        }
                    } else if (line.startsWith("iClicks:") 
                            && bookmark != null) {
                        result.add(bookmark);
                        bookmark = null;
                    }
                    line = reader.readLine();
                }
            } catch (IOException e) {
                return bookmarks;
            } catch (NumberFormatException e) {
                return bookmarks;
            } finally {
                // The reader is closed on every path, and close errors are ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioException) {}
                }
            }
        }
        bookmarks = result;
        return bookmarks;
    }

    @Override
    public void onWindowEvent(int event, int param) {}

    @Override
    public void onWindowResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onPageChanged(int index, WindowLayout current, int oldIndex,
            WindowLayout old) {
        // On a forward index change, after a resume, a default-state subfolder first moves
        // currentBookmark to its parent with keepPage true. All three stacks are then popped here
        // instead of in popPage. Other states pop only stateStack.
        if (index > oldIndex) {
            if (resumed) {
                if (state == STATE_DEFAULT && !isRootLevel()) {
                    reloadBookmark(currentBookmark, true);
                    if (isStackEmpty()) {
                        // These early returns skip the flag reset at the end of the method, so
                        // needsRefresh, listPending and resumed keep their values.
                        return;
                    }
                    stateStack.pop();
                    if (isStackEmpty()) {
                        return;
                    }
                    state = stateStack.peek();
                    listStack.pop();
                    pageStack.pop();
                    listController = listStack.peek();
                    page = pageStack.peek();
                } else {
                    if (isStackEmpty()) {
                        return;
                    }
                    stateStack.pop();
                    if (isStackEmpty()) {
                        return;
                    }
                    state = stateStack.peek();
                }
            }
            if (needsRefresh) {
                listController.notifyDataSetChanged();
            }
        } else if (index < oldIndex) {
            // On a backward index change, any deferred refresh is applied and any held list is
            // shown.
            if (needsRefresh) {
                listController.notifyDataSetChanged();
            }
            if (listPending) {
                // Once launch is finished, the list is swapped in directly. Before that, the page
                // is faded from alpha 0 to 1 over 200 ms after the swap.
                if (BrowserEngine.getInstance().getPageController().isLaunchFinished()) {
                    if (pendingList != null) {
                        listController.setBookmarks(pendingList);
                        pendingList = null;
                        listController.notifyDataSetChanged();
                    }
                } else {
                    ViewAlphaHelper.setAlpha(page, 0.0f);
                    if (pendingList != null) {
                        listController.setBookmarks(pendingList);
                        pendingList = null;
                    }
                    ViewPropertyAnimatorWrapper.animate(page).alpha(1.0f).setDuration(200L)
                            .start();
                }
            }
        }
        // Reached on every path that does not return early, so deferred work runs once per change.
        resumed = true;
        needsRefresh = false;
        listPending = false;
    }

    void addPage(int pos, boolean readOnly) {
        // Builds a list view and adapter and pushes them together, so the tops of pageStack and
        // listStack always pair up. pos is the window slot that shows the view.
        page = new BookmarkListView(context, isFromNewBookmark());
        page.setWatermark(
                ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_bookmark_list_watermark_bkg_normal),
                ResourceHelper.getStringById(R.string.f5));
        listController = new BookmarkListAdapter(page, isFromNewBookmark(), this, readOnly);
        listController.setListener(this);
        page.setAdapter(listController);
        pageStack.add(page);
        listStack.add(listController);
        functionWindow.updatePageView(page, pos);
    }

    public void fillMenu(WindowStyle style) {
        // A null style is ignored. When bookmarks exist, the bottom bar is hidden only at level 0
        // when every selected item counts in index 1 and at least one does. For example, with 3
        // selected and a count of 3, it is hidden at level 0 and shown at level 1.
        if (style != null) {
            if (bookmarkEngine.getCount() > 0) {
                style.rightAlpha = 105;
                style.leftText = ResourceHelper.getStringById(R.string.fa);
                style.moreClickListener = this;
                int typeCount = listController.getSelectedTypeCounts()[1];
                if (typeCount != 0 && typeCount == listController.getSelectedCount()
                        && level == 0) {
                    style.showBottom = false;
                } else {
                    style.showBottom = true;
                }
                hasItems = true;
            } else {
                // With no bookmarks, the more listener is cleared and hasItems becomes false,
                // which refreshMenu relies on.
                style.rightAlpha = 107;
                style.leftText = "";
                style.showBottom = false;
                style.moreClickListener = null;
                hasItems = false;
            }
        }
    }

    void openBookmark(Bookmark bookmark) {
        StatCollector.getInstance().recordAction(32);
        boolean readOnly = true;
        // Each of the three system roots sets bookmarkType and opens read-only. Any other folder
        // keeps the current bookmarkType and stays editable.
        if (bookmark.isPcRoot()) {
            bookmarkType = 0;
        } else if (bookmark.isPadRoot()) {
            bookmarkType = 1;
        } else if (bookmark.isAppRoot()) {
            bookmarkType = 4;
            StatManager3.getInstance().reportBehaviorOnce("N364");
        } else {
            readOnly = false;
        }
        currentBookmark = bookmark;
        // level is raised before openRootPage so that createMenu and loadBookmarks see the new
        // depth.
        level++;
        openRootPage(readOnly);
    }

    @Override
    public void onBookmarksChanged(Bookmark folder, ArrayList<Bookmark> bookmarks) {
        // Callback from the folder picker: the selection is moved into folder.id, then the last
        // window page is resumed.
        bookmarkEngine.moveBookmarks(bookmarks, folder.id, true);
        selectPage(functionWindow.getPageCount() - 1);
    }

    void reloadBookmark(Bookmark bookmark, boolean keepPage) {
        StatCollector.getInstance().recordAction(31);
        // From the root, level goes to -1 and is clamped back to 0, and nothing else happens.
        // Otherwise the parent folder is resolved. For example, leaving a pc subfolder at level 1
        // drops to level 0, which resets bookmarkType to 2, so case 2 looks up the parent in the
        // local tree.
        level--;
        if (level < 0) {
            level = 0;
        } else {
            if (level == 0) {
                bookmarkType = 2;
            }
            // A synced root folder gets a parent id and a local display title.
            switch (bookmarkType) {
            case 0:
                currentBookmark = bookmarkEngine.getSyncFolder("pc_bookmark", bookmark.parentId, true);
                if (currentBookmark.parentId == 0 && currentBookmark.id == Bookmark.ROOT_ID) {
                    currentBookmark.parentId = Bookmark.ROOT_ID;
                    currentBookmark.title = ResourceHelper.getStringById(R.string.da);
                }
                break;

            case 1:
                currentBookmark = bookmarkEngine.getSyncFolder("pad_bookmark", bookmark.parentId, true);
                if (currentBookmark.parentId == 0 && currentBookmark.id == Bookmark.ROOT_ID) {
                    currentBookmark.parentId = Bookmark.ROOT_ID;
                    currentBookmark.title = ResourceHelper.getStringById(R.string.d_);
                }
                break;

            case 2:
                currentBookmark = bookmarkEngine.getBookmarkById(bookmark.parentId);
                break;

            case 4:
                // Unlike the pc and pad cases, the app root lookup passes false as its last
                // argument.
                currentBookmark = bookmarkEngine.getSyncFolder("app_bookmark", bookmark.parentId, false);
                if (currentBookmark.parentId == 0 && currentBookmark.id == Bookmark.ROOT_ID) {
                    currentBookmark.parentId = Bookmark.ROOT_ID;
                    currentBookmark.title = ResourceHelper.getStringById(R.string.da);
                }
                break;

            default:
                break;
            }
            // keepPage false pops state, list and page, then reloads. onPageChanged passes true
            // because it pops the stacks itself.
            if (!keepPage) {
                popPage(true, true, true);
            }
        }
    }

    void openMovePage(BookmarkCallback callback, boolean move, ArrayList<Bookmark> bookmarks,
            Bookmark current) {
        // Pushes a state but no list page, so pageStack and listStack stay unchanged.
        state = STATE_MOVE;
        stateStack.push(state);
        FolderPickerPanel panel = new FolderPickerPanel(context, this, current, bookmarks, move);
        panel.setListener(callback);
        // pushEmptyPage returns the slot that the panel's window info and view are then placed in.
        int pos = functionWindow.pushEmptyPage();
        functionWindow.showPageAtWithAnim(panel.createWindowInfo(), pos, false);
        functionWindow.updatePageView(panel.getView(), pos);
        functionWindow.enterWindow();
    }

    void openAddPage(String url, String title) {
        // Always uses slot 0 and never calls enterWindow. The new bookmark is prefilled,
        // currentBookmark is its parent, and the engine's busy flag is cleared.
        state = STATE_ADD;
        stateStack.push(state);
        BookmarkEditPage editPage = new BookmarkEditPage(context, this,
                functionWindow, new Bookmark(title, url), currentBookmark,
                true, true);
        functionWindow.showPageAt(editPage.buildOptions(), 0);
        editPage.setAutoApply(true);
        functionWindow.updatePageView(editPage.getView(), 0);
        BrowserEngine.getInstance().getBookmarkEngine().setBusy(false);
    }

    void onBookmarksLoaded(List<BookmarkEntry> list, boolean async, boolean immediate) {
        // Ignored unless the list, page and adapter all exist.
        if (list != null && page != null && listController != null) {
            // An empty result shows the watermark and forces async to false, so it is applied at
            // once instead of being held.
            if (list.size() == 0) {
                page.setWatermarkVisible(true);
                page.invalidate();
                async = false;
            }
            listPending = async;
            if (listPending) {
                pendingList = list;
            } else {
                listController.setBookmarks(list);
            }
            // Example: with immediate true, an active host and one list page, needsRefresh is
            // false and the adapter is notified now. With two pages, notification waits for
            // onPageChanged.
            needsRefresh = immediate && functionWindow.isHostActive() && pageStack.size() > 1;
            if (!needsRefresh && immediate) {
                listController.notifyDataSetChanged();
            }
        }
    }

    public void refreshMenu(boolean reset) {
        WindowStyle style = null;
        boolean onTop = true;
        // In edit mode the top page itself is styled and onTop stays true. Otherwise the top page
        // info is refilled by fillMenu and the selection check below is skipped.
        if (isInEditMode()) {
            style = functionWindow.getTopPage();
        } else {
            style = functionWindow.getTopPageInfo();
            onTop = false;
            fillMenu(style);
        }
        if (style != null) {
            if (reset) {
                style.showBottom = false;
                style.showDivider = false;
            } else {
                // The bottom bar hides only when the selection is non-empty, every selected item
                // counts in index 1, and level is 0. For example, selecting 2 such items at the
                // root hides it, and selecting nothing shows it.
                if (onTop && hasItems) {
                    int typeCount = listController.getSelectedTypeCounts()[1];
                    int selectedCount = listController.getSelectedCount();
                    if (selectedCount == 0 || typeCount != selectedCount
                            || level != 0) {
                        style.showBottom = true;
                    } else {
                        style.showBottom = false;
                    }
                }
                style.showDivider = true;
            }
            // Pushes the changed style back into the window as the new top page style.
            functionWindow.replaceTopPage(null, style);
        }
    }

    void loadBookmarks(boolean async, boolean immediate) {
        boolean pcFlag = false;
        boolean padFlag = false;
        boolean appFlag = false;
        // systemCount is rebuilt on the calling thread, and LoadTask copies it when constructed,
        // before its thread starts.
        systemCount = 0;
        // The pc and pad roots are listed only at the root level and only for a logged-in account.
        // The app root needs only the root level.
        if (isRootLevel()
                && BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
            if (bookmarkEngine.hasRoot("pc_bookmark")) {
                pcFlag = true;
                systemCount++;
            }
            if (bookmarkEngine.hasRoot("pad_bookmark")) {
                padFlag = true;
                systemCount++;
            }
        }
        if (isRootLevel()
                && bookmarkEngine.hasAppRoot("app_bookmark")) {
            appFlag = true;
            systemCount++;
            StatManager3.getInstance().reportBehaviorOnce("N363");
        }
        // Every call starts a new thread. The result comes back through uiHandler.
        new Thread(new LoadTask(pcFlag, padFlag, appFlag, async, immediate)).start();
    }

    public void popPage(boolean removeStack, boolean syncNeeded, boolean animate) {
        // Clearing resumed stops the next forward onPageChanged from popping stacks again.
        resumed = false;
        // An empty stack, or a pop that empties it, finishes the activity. An EmptyStackException
        // is handled the same way.
        if (isStackEmpty()) {
            finishActivity();
        } else {
            try {
                stateStack.pop();
            } catch (EmptyStackException e) {
                finishActivity();
                return;
            }
            if (isStackEmpty()) {
                finishActivity();
            } else {
                try {
                    // The state below the popped one becomes the current state.
                    state = stateStack.peek();
                } catch (EmptyStackException e) {
                    finishActivity();
                    return;
                }
                // The list and page are popped only when asked and when both stacks have entries.
                // For sub-pages such as edit or move, nothing was pushed to them.
                if (removeStack && !listStack.isEmpty() && !pageStack.isEmpty()) {
                    listStack.pop();
                    pageStack.pop();
                    listController = listStack.peek();
                    page = pageStack.peek();
                }
                functionWindow.exitWindow();
                // Reloading clears the selection first and delivers the list synchronously with an
                // immediate notify.
                if (syncNeeded) {
                    listController.clearSelection();
                    loadBookmarks(false, true);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed(int keyCode) {
        // Returns true when the back key was consumed here and false to let the host handle it.
        switch (state) {
        case STATE_DEFAULT:
            // On a list page, edit mode is left first, then a subfolder moves up. At the root
            // outside edit mode, back is not consumed.
            if (isInEditMode()) {
                exitEditMode();
                return true;
            } else if (!isRootLevel()) {
                reloadBookmark(currentBookmark, false);
                return true;
            }
            break;
        case STATE_ADD_FOLDER:
        case STATE_EDIT:
        case STATE_ADD:
        case STATE_MOVE:
            // A sub-page pops only its own state (removeStack false) while another state lies
            // beneath it.
            if (stateStack.size() > 1) {
                popPage(false, false, false);
                return true;
            }
            break;
        }
        return false;
    }

    WindowStyle createMenu() {
        WindowStyle style = new WindowStyle();
        style.customTitle = getTitle();
        style.leftClickListener = this;
        // The back control is shown only for the local tree and not when opened from a shortcut.
        style.showBack = isDefaultType() && !isFromNewBookmark();
        // The sync toolbar is attached only at the root level.
        if (isRootLevel()) {
            style.rightAlpha = 106;
            style.moreView = getToolbar();
        }
        style.moreClickListener = this;
        style.moreAlpha = 105;
        style.rightText = ResourceHelper.getStringById(R.string.f7);
        style.titleIconAlpha = 100;
        style.titleClickListener = this;
        return style;
    }

    public void onPageSelected(int index) {}

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        // Rewrites order values for every row between the two positions. The moved row gets
        // toIndex - offset, and each other row gets its index - offset + step. For example, at the
        // root with systemCount 1 and a move from 1 to 3, row 1 gets 2, row 2 gets 0 and row 3
        // gets 1.
        if (fromIndex != toIndex) {
            int minIndex;
            int maxIndex;
            int offset;
            int step;
            if (fromIndex < toIndex) {
                minIndex = fromIndex;
            } else {
                minIndex = toIndex;
            }
            // Sum minus the smaller index gives the larger index.
            maxIndex = fromIndex + toIndex - minIndex;
            if (fromIndex < toIndex) {
                // Moving down shifts the rows in between up by one, and moving up shifts them
                // down.
                step = -1;
            } else {
                step = 1;
            }
            if (isRootLevel()) {
                offset = systemCount;
            } else {
                offset = 0;
            }
            while (minIndex <= maxIndex) {
                if (minIndex == fromIndex) {
                    BookmarkEntry entry = listController.getEntry(fromIndex);
                    if (entry != null) {
                        Bookmark bookmark = entry.bookmark;
                        int order = toIndex - offset;
                        if (bookmark != null && bookmark.order != order) {
                            // Only the moved row passes true to updateOrder. Rows whose order is
                            // already correct are not written.
                            bookmarkEngine.updateOrder(bookmark, order, true);
                            bookmark.order = order;
                        }
                    }
                } else {
                    BookmarkEntry entry = listController.getEntry(minIndex);
                    if (entry != null) {
                        Bookmark bookmark = entry.bookmark;
                        int order = minIndex - offset + step;
                        if (bookmark != null && bookmark.order != order) {
                            bookmarkEngine.updateOrder(bookmark, order, false);
                            bookmark.order = order;
                        }
                    }
                }
                minIndex++;
            }
            // Reload without an immediate notify.
            loadBookmarks(false, false);
        }
    }

    void openEditPage(Bookmark bookmark) {
        // Opens an edit page over the list in a new empty slot, passing whether the bookmark is a
        // folder.
        state = STATE_EDIT;
        stateStack.push(state);
        boolean folder = bookmark.isFolder();
        BookmarkEditPage editPage = new BookmarkEditPage(context, this,
                functionWindow, bookmark, currentBookmark, false,
                folder);
        int pos = functionWindow.pushEmptyPage();
        functionWindow.showPageAtWithAnim(editPage.buildOptions(), pos, false);
        editPage.setAutoApply(true);
        functionWindow.updatePageView(editPage.getView(), pos);
        functionWindow.enterWindow();
    }

    void openRootPage(boolean readOnly) {
        // Pushes a default state, a window page with both menus and a list page. The async load
        // holds the list until onPageChanged applies it.
        state = STATE_DEFAULT;
        stateStack.push(state);
        int pos = functionWindow.pushPage(createMenu(), createRootMenu());
        addPage(pos, readOnly);
        functionWindow.enterWindow();
        loadBookmarks(true, true);
    }

    public void selectPage(int index) {
        // onCardClicked(0) is called only when index is within pageStack. The engine is saved, and
        // any change deferred during edit mode is replayed.
        functionWindow.resumePage(index);
        if (index >= 0 && index < pageStack.size()) {
            pageStack.get(index).onCardClicked(0);
        }
        BrowserEngine.getInstance().getBookmarkEngine().save();
        if (refreshPending) {
            uiHandler.sendEmptyMessage(MSG_BOOKMARK_CHANGED);
        }
    }

    void openFolderPage(boolean restoring) {
        state = STATE_ADD_FOLDER;
        stateStack.push(state);
        // Starts a new-folder editor with no bookmark and currentBookmark as the parent.
        BookmarkEditPage page = new BookmarkEditPage(context, this,
                functionWindow, null, currentBookmark, true, false);
        int pos;
        // restoring true rebuilds the page in slot 0 when state is restored, without entering a new
        // window. false pushes a new page and animates into it.
        if (restoring) {
            pos = 0;
        } else {
            pos = functionWindow.pushEmptyPage();
        }
        functionWindow.showPageAtWithAnim(page.buildOptions(), pos, restoring);
        page.setAutoApply(true);
        functionWindow.updatePageView(page.getView(), pos);
        if (!restoring) {
            functionWindow.enterWindow();
        }
    }

    void openSearchPage(boolean restoring) {
        // Pushes STATE_ADD_FOLDER, the same state as openFolderPage, but builds a FolderEditPage.
        // Slot choice follows the same restoring rule.
        state = STATE_ADD_FOLDER;
        stateStack.push(state);
        FolderEditPage page = new FolderEditPage(context, this,
                functionWindow, null, currentBookmark);
        int pos;
        if (restoring) {
            pos = 0;
        } else {
            pos = functionWindow.pushEmptyPage();
        }
        functionWindow.showPageAtWithAnim(page.createWindowInfo(), pos, restoring);
        page.setAutoApply(true);
        functionWindow.updatePageView(page.getView(), pos);
        if (!restoring) {
            functionWindow.enterWindow();
        }
    }

    @Override
    public void onWindowStateChanged(int state) {}

    @Override
    public void onWindowShow() {}

    @Override
    public void onWindowHide() {}

    @Override
    public void onWindowRelease() {}

    @Override
    public void onWindowPause() {}

    @Override
    public void onWindowResume() {
        // true also reports changes to descendant URIs of the bookmark URI.
        context.getContentResolver().registerContentObserver(
                BookmarkUris.BOOKMARK_URI,
                true, bookmarkObserver);
        EngineConfig.getInstance().setCallback(null);
    }

    @Override
    public void onSkinChanged() {
        // Quits the worker looper, removes the provider observer and detaches the toolbar
        // listeners.
        stopHandlerThread();
        context.getContentResolver().unregisterContentObserver(
                bookmarkObserver);
        if (toolbar != null) {
            toolbar.unregisterListeners();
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

    WindowStyle createRootMenu() {
        WindowStyle style = new WindowStyle();
        style.customTitle = getTitle();
        style.titleAlpha = 107;
        style.leftAlpha = 105;
        style.title = ResourceHelper.getStringById(R.string.f_);
        style.rightIconAlpha = 101;
        style.showRight = true;
        style.rightClickListener = this;
        style.showBack = true;
        // The items-present branch sets hasItems to true; this method never sets it false.
        if (bookmarkEngine.getCount() > 0) {
            style.rightAlpha = 105;
            style.leftText = ResourceHelper.getStringById(R.string.fa);
            style.showBottom = false;
            style.moreClickListener = this;
            hasItems = true;
        }
        style.moreAlpha = 105;
        style.rightText = ResourceHelper.getStringById(R.string.fb);
        style.titleIconAlpha = 102;
        style.showDivider = false;
        style.titleClickListener = this;
        return style;
    }

    public void rebuildMenu() {
        // Uses the same target choice as refreshMenu but skips the reset and divider logic.
        // fillMenu ignores a null style.
        fillMenu(isInEditMode() ? functionWindow.getTopPage() : functionWindow.getTopPageInfo());
    }

    String getTitle() {
        String title;
        // The local root shows a fixed title. Other folders show their own title, which
        // reloadBookmark may have replaced for synced roots.
        if (currentBookmark.isRoot() && bookmarkType == 2) {
            title = ResourceHelper.getStringById(R.string.f4);
        } else {
            title = currentBookmark.getTitle();
        }
        return title;
    }

    void onBookmarkChanged() {
        // Ignored until the engine is ready.
        if (bookmarkEngine.isReady()) {
            getToolbar().refreshSyncTime();
        } else { return; }
        // Reloads only at the root outside edit mode. Otherwise the change is deferred through
        // refreshPending.
        if (!isInEditMode() && isRootLevel()) {
            loadBookmarks(false, true);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    boolean isRootLevel() {
        return level == 0;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the host is active.
        if (functionWindow.isHostActive()) {
            return;
        } else {
            switch (view.getId()) {
            case 0:
                handleBack();
                StatManager3.getInstance().reportBehaviorOnce("AINF5");
                break;

            case 1:
                handleCancel();
                break;

            case 2:
                // Id 2 opens the move picker only when something is selected in edit mode.
                if (isInEditMode() && listController != null) {
                    ArrayList<Bookmark> selected = listController
                            .getSelectedBookmarks();
                    if (selected != null && selected.size() != 0) {
                        StatCollector.getInstance().recordAction(29);
                        openMovePage(this, true, selected, currentBookmark);
                    }
                }
                break;

            case 3:
                // Id 3 deletes the selection in edit mode and opens the new-folder page otherwise.
                if (isInEditMode()) {
                    if (listController != null) {
                        ArrayList<Bookmark> selected = listController.getSelectedBookmarks();
                        if (selected != null && selected.size() != 0) {
                            StatCollector.getInstance().recordAction(28);
                            showDeleteConfirm();
                        }
                    }
                } else {
                    StatCollector.getInstance().recordAction(23);
                    openFolderPage(false);
                }
                break;
            }
        }
    }

    boolean hasLevelRoom() {
        return level < maxDepth;
    }

    boolean isDefaultType() {
        return bookmarkType == 2;
    }

    boolean isFromNewBookmark() {
        // True only when the controller was restored with FROM_SHORTCUT.
        return fromWhere == FROM_SHORTCUT;
    }

    void initHandlerThread() {
        handlerThread = new HandlerThread(TAG);
        // If the thread fails to start, the handler falls back to the shared RoutineDaemon2
        // looper.
        try {
            handlerThread.start();
        } catch (Throwable e) {
            handlerThread = null;
        }
        Looper looper;
        if (handlerThread != null) {
            looper = handlerThread.getLooper();
        } else {
            looper = RoutineDaemon2.getInstance().looper;
        }
        workerHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                // Only MSG_START_LOCAL_SYNC is handled; any other message is ignored.
                switch (message.what) {
                case MSG_START_LOCAL_SYNC:
                    syncBookmarksFromFile();
                    break;
                }
            }
        };
    }

    public void stopHandlerThread() {
        // Quits only the controller's own thread. When the fallback looper is in use,
        // handlerThread is null and nothing is quit. A RuntimeException from quit is swallowed.
        if (handlerThread != null && handlerThread.isAlive()
                && handlerThread.getLooper() != null) {
            try {
                handlerThread.getLooper().quit();
            } catch (RuntimeException e) {}
        }
    }

    void syncBookmarksFromFile() {
        // Requires external storage, and reads app_bookmark.bm under the browser's bookmark
        // directory.
        if (FileUtils.hasSDcard()) {
            String file = FileUtils.getQQBrowserDir().getAbsolutePath()
                    + "/bookmark/app_bookmark.bm";
            File bookmarkFile = new File(file);
            if (bookmarkFile.exists()) {
                String lastModify = String.valueOf(bookmarkFile.lastModified());
                String lastStamp = BrowserEngine.getInstance().getPreferences()
                        .getLastBookmarkStamp();
                // The modification time is compared as a string with the stored stamp. For
                // example, a stored "1000" and a file time of 2000 trigger a read.
                if (!TextUtils.isEmpty(lastModify) && !lastModify.equals(lastStamp)) {
                    ArrayList<BookMarkU> list = readBookmarkFile(file);
                    // The stamp is stored only after a non-empty successful read, so a failed or
                    // empty read is retried on the next sync.
                    if (list != null && list.size() > 0) {
                        BrowserEngine.getInstance().getBookmarkCache()
                                .saveBookmarks(list);
                        BrowserEngine.getInstance().getPreferences()
                                .setLastBookmarkStamp(lastModify);
                    }
                }
            }
        }
    }

    void openDefaultPage() {
        state = STATE_DEFAULT;
        stateStack.push(state);
        // Outside the shortcut flow, the top page is replaced with both menus. The shortcut flow
        // shows only the list menu on top.
        if (!isFromNewBookmark()) {
            functionWindow.replaceTopPage(createMenu(), createRootMenu());
        } else {
            functionWindow.showPageOnTop(createMenu());
        }
        // The editable list goes in slot 0 and is loaded synchronously with an immediate notify.
        addPage(0, false);
        loadBookmarks(false, true);
    }

    void openShortcutPage() {
        state = STATE_DEFAULT;
        stateStack.push(state);
        functionWindow.showPageOnTop(createMenu());
        // Same as the default page but read-only.
        addPage(0, true);
        loadBookmarks(false, true);
    }

    boolean isStackEmpty() {
        // Checks only stateStack, not the list or page stacks.
        return stateStack.isEmpty();
    }

    public void onPageEnter() {
        functionWindow.clearTopPage();
    }

    public void exitEditMode() {
        // Needs a non-null page. It resumes the top page, saves, and replays a deferred change.
        functionWindow.resumeTopPage();
        page.onCardClicked(0);
        BrowserEngine.getInstance().getBookmarkEngine().save();
        if (refreshPending) {
            uiHandler.sendEmptyMessage(MSG_BOOKMARK_CHANGED);
        }
    }

    /**
     * Snapshots systemCount when constructed on the caller's thread. bookmarkType and
     * currentBookmark are read only when run.
     */
    class LoadTask implements Runnable {
        boolean fromPc;
        boolean fromPad;
        boolean fromApp;
        boolean notifyResult;
        boolean forceRefresh;
        int baseCount;

        public LoadTask(boolean pcFlag, boolean padFlag, boolean appFlag, boolean notify, boolean force) {
            baseCount = systemCount;
            fromPc = pcFlag;
            fromPad = padFlag;
            fromApp = appFlag;
            notifyResult = notify;
            forceRefresh = force;
        }

        @Override
        public void run() {
            // Runs on the background thread. The level check and the origin flag are evaluated
            // here as well.
            List<BookmarkEntry> result = bookmarkEngine.queryBookmarks(bookmarkType,
                currentBookmark.id, hasLevelRoom(), fromPc, fromPad, isFromNewBookmark(), fromApp);
            // When any system root is queried and the result has more than systemCount + 1
            // entries, one more leading row is counted as fixed. For example, systemCount 2 with 4
            // results becomes 3. The count is computed here and stored on the UI thread, where
            // onItemMoved reads systemCount.
            int count = baseCount;
            if ((fromPc || fromPad || fromApp) && result.size() > baseCount + 1) {
                count++;
            }
            final int newCount = count;
            // This post is queued on uiHandler before the loaded message, so systemCount is
            // updated before onBookmarksLoaded runs.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    systemCount = newCount;
                }
            });
            // Encodes the two flags as 1 or 0 for the UI handler to decode.
            Message msg = Message.obtain(uiHandler, MSG_BOOKMARK_LOADED);
            msg.obj = result;
            msg.arg1 = notifyResult ? 1 : 0;
            msg.arg2 = forceRefresh ? 1 : 0;
            msg.sendToTarget();
        }
    }
}
