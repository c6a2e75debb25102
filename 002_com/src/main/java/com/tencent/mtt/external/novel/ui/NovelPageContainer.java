/*
 * Hosts a stack of novel portal pages inside a browser page and routes both novel-scheme URLs and
 * posted messages to page navigation. loadUrl decodes a URL, picks a page type by prefix and calls
 * openPage or switchToPage, while postPageMessage queues the same requests on a main-thread
 * handler that calls openPage later. openPage reuses a page already in the pages stack, then a
 * reusable instance from cachedPages, and otherwise builds one with createPage, which tags it with
 * its type for later lookups. While the content activity with id 125 is showing, back, canGoBack
 * and deactive act on it instead of the stack. destroy tears down cached pages and resets the
 * shelf engine's loaded state.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.ExtraProvider;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelPayHandler;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.external.novel.model.NovelBook;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NovelPageContainer extends ReaderPayView implements ExtraProvider {
    /**
     * Built on the first getExtraHeaders call; after that the same map instance is returned every
     * time.
     */
    private HashMap<String, String> extraHeaders;
    /**
     * Last URL accepted by loadUrl; while empty, getRestoreUrl falls back to the shelf URL.
     */
    private String restoreUrl = "";
    /**
     * Shelf, personal center and purchase list pages (types 22, 24, 29) are kept here for reuse
     * even after they leave the pages stack; other types are never cached.
     */
    private ArrayList<PortalPage> cachedPages = new ArrayList<>();
    /**
     * Set by initHandler in the constructor; postPageMessage dereferences it.
     */
    private Handler handler = null;

    public NovelPageContainer(Context context) {
        super(context);
        initEngine();
        initHandler();
        setViewFlipperNeedGesture(true);
    }

    /**
     * Unknown types, including 21, yield null; each built page fills its parent in both dimensions
     * (-1 is MATCH_PARENT).
     */
    private PortalPage createPage(int pageType, Bundle data) {
        PortalPage page;
        switch (pageType) {
            case 22:
                page = new NovelShelfPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data);
                break;
            case 23:
                page = new NovelStorePage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data);
                break;
            case 24:
                page = new PersonalCenterPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data);
                break;
            case 25:
                page = new NovelChapterPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data, null);
                break;
            case 29:
                page = new PurchaseListPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data);
                break;
            case 30:
                page = new BookQuanPage(getContext(), new FrameLayout.LayoutParams(-1, -1), this, data);
                break;
            default:
                page = null;
                break;
        }
        // The pageType tag is what findPageByType, findCachedPage and indexOfPageByType match on.
        if (page != null) {
            page.pageType = pageType;
        }
        return page;
    }

    private void initEngine() {
        BrowserEngine.getInstance().scheduleDelayedCheck();
    }

    private void initHandler() {
        // Page switches are always carried out on the main thread
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 == 1 means animate, matching the encoding used by postPageMessage; a
                // missing obj leaves data null.
                if (msg != null) {
                    Bundle data = null;
                    if (!(msg == null || msg.obj == null)) {
                        data = (Bundle) msg.obj;
                    }
                    switch (msg.what) {
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 29:
                        case 30:
                            // These types reach openPage unchanged, so type 21 here still needs a
                            // bundle carrying the book fields.
                            NovelPageContainer.this.openPage(msg.what, data, msg.arg1 == 1);
                            return;
                        case 130:
                        case 131:
                        case 132:
                            // All three message codes open the shelf with the message's bundle,
                            // always animated through switchToPage.
                            NovelPageContainer.this.switchToPage(22, data);
                            return;
                        default:
                            return;
                    }
                }
            }
        };
    }

    /**
     * Scans from the top of the stack down, so if two pages share a type the higher index wins; a
     * null or empty list gives null.
     */
    public PortalPage findPageByType(int type) {
        if (this.pages != null && this.pages.size() > 0) {
            for (int i = this.pages.size() - 1; i >= 0; i--) {
                PageView page = this.pages.get(i);
                if ((page instanceof PortalPage) && ((PortalPage) page).pageType == type) {
                    return (PortalPage) page;
                }
            }
        }
        return null;
    }

    @Override
    public HashMap<String, String> getExtraHeaders() {
        if (this.extraHeaders == null) {
            this.extraHeaders = new HashMap<>();
            this.extraHeaders.put("x5-orientation", "portrait");
        }
        return this.extraHeaders;
    }

    /**
     * Always animates; used for every shelf open coming from loadUrl or the handler.
     */
    void switchToPage(int pageType, Bundle data) {
        openPage(pageType, data, true);
    }

    /**
     * Safe to call off the main thread because the work runs later on the main looper; the page is
     * not open yet when this returns. Example: postPageMessage(22, b, false) sends what 22, arg1
     * 0, which becomes openPage(22, b, false).
     */
    public void postPageMessage(int what, Bundle data, boolean needAnim) {
        Message msg = this.handler.obtainMessage(what);
        msg.obj = data;
        msg.arg1 = needAnim ? 1 : 0;
        this.handler.sendMessage(msg);
    }

    /**
     * Data is forwarded only while a store page is current; otherwise it is dropped.
     */
    public void sendToNovelPage(String jsonRes, int seriesCount) {
        PageView pageView = getCurrentPage();
        if (pageView instanceof NovelStorePage) {
            ((NovelStorePage) pageView).sendToNovelPage(jsonRes, seriesCount);
        }
    }

    /**
     * When activity 125 is absent, the reader overlay for the current tab is shown only if the
     * reader manager holds a cached page for that tab; super.active runs after these steps.
     */
    @Override
    public void active() {
        if (this.webViewClient != null) {
            this.webViewClient.onPageFinished(this, getTitle());
        }
        NovelBookshelfEngine.getInstance().pauseDownloads();
        if (FunctionWindowManager.getInstance().getActivityById(125) == null) {
            int tabIndex = BrowserEngine.getInstance().getTabManager().getCurrentTab().getTabId();
            if (NovelReaderManager.getInstance().hasCachedPage(tabIndex)) {
                NovelReaderManager.getInstance().showOverlay(tabIndex, true);
            }
        }
        super.active();
    }

    /**
     * Same top-down search as findPageByType, but over the reuse cache.
     */
    public PortalPage findCachedPage(int type) {
        if (this.cachedPages != null && this.cachedPages.size() > 0) {
            for (int i = this.cachedPages.size() - 1; i >= 0; i--) {
                PageView page = this.cachedPages.get(i);
                if ((page instanceof PortalPage) && ((PortalPage) page).pageType == type) {
                    return (PortalPage) page;
                }
            }
        }
        return null;
    }

    /**
     * Branches: 21 opens the reader activity, 22 positions the shelf, 24 and 29 reuse a single
     * instance, and every other type pushes a fresh page.
     */
    void openPage(int type, Bundle data, boolean anim) {
        if (type == 21) {
            // Type 21 needs non-null data; outside private browsing the book is found or created
            // on the shelf and bookmarked before the activity opens.
            String bookId = data.getString("book_id");
            int cpId = data.getInt("book_import_src_cp_id");
            if (!BrowserEngine.getInstance().getSettings().isPrivateBrowsing()) {
                NovelBook shelfItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, cpId);
                if (shelfItem != null) {
                    BrowserEngine.getInstance().getBookmarkHelper().addEntry(shelfItem.name, NovelUrlUtils.buildStoreUrl(shelfItem, "000400"));
                }
            }
            // Handler() binds to the calling thread's looper, so the activity opens only after the
            // current message finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FunctionWindowManager.getInstance().openNovelActivity(data, anim, R.anim.am, R.anim.k);
                }
            });
        } else if (type == 22) {
            PortalPage page = findPageByType(type);
            int index = indexOfPageByType(type);
            // A shelf page lying ahead of the current one is replaced by a fresh instance
            if (page != null && index > this.currentIndex && index < this.pages.size()) {
                // The stale instance leaves the cache, and the fresh one, being above the current
                // index, goes through the branch that drops pages after the current one and
                // appends.
                this.cachedPages.remove(page);
                page = createPage(type, data);
                this.cachedPages.add(page);
            }
            // The shelf is not in the stack: reuse a cached instance with new arguments, or build
            // and cache one.
            if (page == null) {
                PortalPage newPage = findCachedPage(type);
                if (newPage == null) {
                    newPage = createPage(type, data);
                    this.cachedPages.add(newPage);
                } else {
                    newPage.setArguments(data, null);
                }
                // With a page showing, the shelf goes to the bottom of the stack; if the current
                // index is 1 and the current page cannot go back itself, a plain unanimated back
                // reaches the shelf, otherwise gotoPage jumps to it.
                if (this.currentIndex >= 0) {
                    insertPageAt(newPage, 0);
                    if (this.currentIndex != 1 || getCurrentPage().canGoBack()) {
                        gotoPage(newPage);
                    } else {
                        back(false);
                    }
                } else {
                    // An empty stack (negative index) just appends the shelf and moves forward
                    // with the requested animation.
                    addPage(newPage);
                    forward(anim);
                }
            } else if (index <= this.currentIndex) {
                // Same rule as above: index + 1 == currentIndex means the shelf sits directly
                // beneath. Example: shelf at 0, current 1, no inner history, so back(false).
                if (index + 1 != this.currentIndex || getCurrentPage().canGoBack()) {
                    gotoPage(page);
                } else {
                    back(false);
                }
                // Arguments are applied after navigating, so the shown shelf receives the new
                // bundle.
                page.setArguments(data, null);
            } else {
                // Shelf above the current page: pages after the current one are removed and the
                // shelf is appended on top.
                removePagesAfter(getCurrentPage());
                addPage(page);
                forward(anim);
                page.setArguments(data, null);
            }
        } else if (type == 24 || type == 29) {
            PortalPage page2 = findPageByType(type);
            if (page2 == null) {
                PortalPage newPage2 = findCachedPage(type);
                if (newPage2 == null) {
                    newPage2 = createPage(type, data);
                    this.cachedPages.add(newPage2);
                } else {
                    newPage2.setArguments(data, null);
                }
                addPage(newPage2);
                forward();
            } else if (indexOfPageByType(type) <= this.currentIndex) {
                gotoPage(page2);
                page2.setArguments(data, null);
            } else {
                removePagesAfter(getCurrentPage());
                addPage(page2);
                forward();
                page2.setArguments(data, null);
            }
        } else {
            // When nothing is showing yet, the shelf engine is asked to load or refresh before the
            // first page appears.
            if (getCurrentPage() == null) {
                NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(0);
            }
            // These types are never reused: each call builds and pushes a new instance.
            addPage(createPage(type, data));
            forwardPage(anim);
        }
    }

    @Override
    public void back(boolean animate) {
        // While activity 125 is showing, it consumes the back step and the page stack stays put.
        NovelContentActivity activity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
        if (activity == null || !activity.isShowing()) {
            super.back(animate);
        } else {
            activity.back(animate);
        }
    }

    /**
     * Returns the index of the topmost page with that type, or -1 when none matches.
     */
    public int indexOfPageByType(int type) {
        if (this.pages != null && this.pages.size() > 0) {
            for (int i = this.pages.size() - 1; i >= 0; i--) {
                PageView page = this.pages.get(i);
                if ((page instanceof PortalPage) && ((PortalPage) page).pageType == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean canGoBack() {
        // A showing content activity always counts as something to go back from.
        NovelContentActivity activity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
        if (activity == null || !activity.isShowing()) {
            return super.canGoBack();
        }
        return true;
    }

    @Override
    public void deactive() {
        // The activity is closed with animation before downloads pause and the base deactivation
        // runs.
        NovelContentActivity activity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
        if (activity != null && activity.isShowing()) {
            activity.finishWithAnim(true);
        }
        NovelBookshelfEngine.getInstance().pauseDownloads();
        super.deactive();
    }

    @Override
    public void destroy() {
        // Cached pages are destroyed before super.destroy tears down the stack.
        Iterator it = this.cachedPages.iterator();
        while (it.hasNext()) {
            ((PortalPage) it.next()).destroy();
        }
        this.cachedPages.clear();
        super.destroy();
        // Clearing shelf items and the loaded flag makes the next shelf use reload from scratch.
        NovelBookshelfEngine.getInstance().getShelfItems().clear();
        NovelBookshelfEngine.getInstance().shelfLoaded = false;
        NovelReaderManager.getInstance().showOverlay(0, false);
    }

    @Override
    public String getRestoreUrl() {
        // Falls back to the shelf URL when loadUrl has accepted nothing yet.
        return !TextUtils.isEmpty(this.restoreUrl) ? this.restoreUrl : "qb://ext/novel/shelf";
    }

    @Override
    public String getTitle() {
        PageView page = getCurrentPage();
        // With no current page, the title comes from a string resource.
        return page != null ? page.getTitle() : ResourceHelper.getStringById(R.string.as4);
    }

    @Override
    public void loadUrl(String url) {
        // Empty or null URLs are ignored entirely.
        if (!TextUtils.isEmpty(url)) {
            String originUrl = "qb://ext/novel/shelf";
            try {
                // URLDecoder throws IllegalArgumentException on a malformed escape such as "%zz";
                // the URL then becomes the shelf URL rather than the raw input.
                originUrl = URLDecoder.decode(url);
            } catch (Exception e) {
            }
            // The channel is read from the decoded URL before applyChannelId rewrites it.
            NovelUrlUtils.setChannelFromUrl(originUrl);
            String url2 = NovelUrlUtils.applyChannelId(originUrl, null);
            // A URL equal to the current one, ignoring case, changes nothing, not even restoreUrl.
            if (!url2.equalsIgnoreCase(getUrl())) {
                Bundle data = new Bundle();
                if (url2.startsWith("qb://ext/novel/content")) {
                    openPage(21, NovelUrlUtils.urlToBundle(url2), true);
                } else if (url2.startsWith("qb://ext/novel/store")) {
                    data.putString("book_url", url2);
                    openPage(23, data, true);
                } else if (url2.startsWith("qb://ext/novel/payflow")) {
                    // Payflow opens no page; it starts a pay request from the book id, source id
                    // and serial number carried in the URL.
                    Bundle param = NovelUrlUtils.urlToBundle(url2);
                    final String bookId = param.getString("book_id");
                    final int cpId = param.getInt("book_import_src_cp_id");
                    final int segId = param.getInt("book_serial_num");
                    new NovelPayHandler().startRequest(bookId, cpId, cpId, segId, 0, true, false, this, null);
                } else if (url2.startsWith("qb://ext/novel/chapterlist")) {
                    openPage(25, NovelUrlUtils.urlToBundle(url2), true);
                } else if (url2.startsWith("qb://ext/novel/txwx/shelf")) {
                    Bundle bundle = NovelUrlUtils.urlToBundle(url2);
                    // The txwx shelf URL is marked with a fixed shelf_cp_id before the shelf
                    // opens.
                    bundle.putInt("shelf_cp_id", 18001);
                    switchToPage(22, bundle);
                } else if (url2.startsWith("qb://ext/novel")) {
                    switchToPage(22, data);
                }
                // Recorded for every URL that passes the equality check, including one matching no
                // prefix.
                this.restoreUrl = url2;
                // The bookmark title is refreshed from the page just opened, except for content
                // URLs, which open in an activity.
                if (!url2.startsWith("qb://ext/novel/content")) {
                    BrowserEngine.getInstance().getBookmarkHelper().updateTitle(getTitle(), url2);
                }
            }
        }
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int direction, boolean fromGesture) {
        // Iteration starts at index 0, so the bottom page of the stack decides; a null or empty
        // list gives false.
        if (this.pages != null) {
            Iterator it = this.pages.iterator();
            while (it.hasNext()) {
                PageView page = (PageView) it.next();
                // The first non-null page decides
                if (page != null) {
                    return page.needsGetureBackForwardAnimation(direction, fromGesture);
                }
            }
        }
        return false;
    }

    @Override
    public void onImageLoadConfigChanged() {
        // Only pages in the stack are told; cached pages outside it are not.
        if (this.pages != null) {
            Iterator it = this.pages.iterator();
            while (it.hasNext()) {
                PageView page = (PageView) it.next();
                if (page != null) {
                    page.onImageLoadConfigChanged();
                }
            }
        }
    }

    /**
     * Audio control does nothing here.
     */
    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    /**
     * Only the current page reloads.
     */
    @Override
    public void reload() {
        PageView page = getCurrentPage();
        if (page != null) {
            page.reload();
        }
    }

    @Override
    public void removeSelectionView() {
        // Selection is removed only while the current page is in select mode.
        PageView page = getCurrentPage();
        if (page != null && page.isSelectMode()) {
            page.removeSelectionView();
        }
    }

    /**
     * Nothing to stop here.
     */
    @Override
    public void stopLoading() {
    }

    @Override
    public void switchSkin() {
        // Stack pages update first, then cached pages, then the content activity if it exists,
        // whether or not it is showing.
        super.switchSkin();
        Iterator it = this.pages.iterator();
        while (it.hasNext()) {
            ((PageView) it.next()).switchSkin();
        }
        Iterator it2 = this.cachedPages.iterator();
        while (it2.hasNext()) {
            ((PortalPage) it2.next()).switchSkin();
        }
        NovelContentActivity activity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
        if (activity != null) {
            activity.onSwitchSkin();
        }
    }
}
