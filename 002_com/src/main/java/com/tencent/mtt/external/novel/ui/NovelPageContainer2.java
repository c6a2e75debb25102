/*
 * Keeps a stack of novel pages on top of the ReaderPayView base and moves between them by page
 * type. Navigation runs through showPage: it returns to a page already on the stack, revives an
 * instance kept in cachedPages, or builds a new one with createPage. Other code can request a page
 * through sendPage, which queues the request on a main-looper handler so the switch runs later on
 * the UI thread. The constructor shows type 21 first. switchSkin reaches both the stacked pages
 * and the cached ones.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.ExtraProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class NovelPageContainer2 extends ReaderPayView implements ExtraProvider{
    /**
     * Holds every page that showPage built for a type other than 30. Entries stay here after
     * leaving the stack, so a later request for the same type reuses the instance with new
     * arguments instead of building another.
     */
    private ArrayList<PortalPage> cachedPages = new ArrayList<PortalPage>();
    private Handler uiHandler = null;
    /**
     * Set by getActivity the first time a non-null activity is found.
     */
    private NovelContentActivity activity = null;

    public NovelPageContainer2(Context context,Bundle bundle) {
        super(context);
        // The first page is shown before uiHandler exists, so sendPage cannot be used while that
        // first showPage runs.
        initFirstPage(bundle);
        initHandler();
        setViewFlipperNeedGesture(true);
    }

    private void initFirstPage(Bundle bundle) {
        BrowserEngine.getInstance().scheduleDelayedCheck();
        showPage(21,bundle,null);
    }

    /**
     * Unknown types return null. Types 28 and 31 set up their own layout; the others get full-size
     * params. Stamping pageType is what findPage, findCachedPage and indexOfPage match on.
     */
    private PortalPage createPage(int pageType, Bundle arg, Object parameter) {
        PortalPage page = null;
        switch (pageType) {
            case 21:
                page = new NovelReaderView(getContext(),new FrameLayout.LayoutParams(-1,-1),this,arg);
                break;
            case 26:
                page = new NovelSettingsPanel(getContext(),new FrameLayout.LayoutParams(-1,-1),this,arg);
                break;
            case 25:
                page = new NovelChapterPage(getContext(),new FrameLayout.LayoutParams(-1,-1),this,arg,parameter);
                break;
            case 27:
                page = new NovelReportErrorPage(getContext(),new FrameLayout.LayoutParams(-1,-1),this,arg);
                break;
            case 28:
                page = new NovelShelfPage2(getContext(),this);
                break;
            case 30:
                page = new BookQuanPage(getContext(),new FrameLayout.LayoutParams(-1,-1),this,arg);
            break;
            case 31:
                page = new ReadEndPage(getContext(),this,arg,parameter);
            default:
                break;
        }

        if (page != null) {
            page.pageType = pageType;
        }
        return page;
    }

    private void initHandler() {
        // Bound to the main looper, so showPage always runs on the UI thread whatever thread
        // called sendPage. msg.obj is expected to be the two-element array built there, bundle
        // first. Any other obj leaves both values null.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle arg = null;
                Object obj = null;
                if (msg.obj != null && msg.obj instanceof Object[]) {
                    Object[] objs = (Object[]) msg.obj;
                    arg = (Bundle) objs[0];
                    obj = objs[1];
                }
                // Only the seven types createPage knows are acted on; any other what value is
                // dropped.
                switch (msg.what) {
                    case 21:
                    case 26:
                    case 25:
                    case 27:
                    case 28:
                    case 30:
                    case 31:
                        showPage(msg.what, arg, obj);
                        break;
                }
            }
        };
    }

    /**
     * Scans from the top of the stack down, so the most recently pushed page of that type wins.
     * Returns null when the stack is empty or has no match.
     */
    public PortalPage findPage(int pageType) {
        if (pages == null || pages.size() <= 0)
            return null;
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageView p = pages.get(i);
            if (p instanceof PortalPage && ((PortalPage) p).pageType == pageType)
                return (PortalPage) p;
        }
        return null;
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only this prefix is handled, and it opens type 21 with no arguments; every other URL
            // is ignored.
            if (url.startsWith("qb://ext/novel/content")) {
                showPage(21, null, null);
            }
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        for(PageView page : pages) {
            page.switchSkin();
        }
        for (int i = cachedPages.size() - 1; i >= 0; i--) {
            PageView p = cachedPages.get(i);
            if (!(p instanceof PortalPage)) {
                continue;
            }
            p.switchSkin();
        }
    }

    @Override
    public void playAudio() {

    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public void removeSelectionView() {

    }

    @Override
    public void reload() {

    }

    private HashMap<String, String> headers;

    /**
     * Built once and then kept, so every call returns the same map.
     */
    @Override
    public HashMap<String, String> getExtraHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
            headers.put("x5-orientation", "portrait");
        }
        return headers;
    }

    /**
     * Queues the request instead of switching at once, so a page can ask for navigation from
     * inside its own callbacks. ReadEndPage.SwipeGestureHandler opens type 31 this way.
     */
    public void sendPage(int id, Bundle arg, Object obj) {
        Message msg = uiHandler.obtainMessage(id);
        msg.obj = new Object[]{arg, obj};
        uiHandler.sendMessage(msg);
    }

    public void openHome(Bundle bundle) {
        BrowserEngine.getInstance().scheduleDelayedCheck();
        showPage(21, bundle, null);
    }

    /**
     * Tries the view's context first, then asks FunctionWindowManager for id 125. A null result is
     * not kept, so the next call looks again.
     */
    public NovelContentActivity getActivity() {
        if (activity == null) {
            Context ctx = getContext();
            if (ctx instanceof NovelContentActivity) {
                activity = (NovelContentActivity) ctx;
            } else {
                activity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
            }
        }
        return activity;
    }

    public PortalPage findCachedPage(int pageType) {
        if (cachedPages == null || cachedPages.size() <= 0)
            return null;
        for (int i = cachedPages.size() - 1; i >= 0; i--) {
            PageView p = cachedPages.get(i);
            if (p instanceof PortalPage && ((PortalPage) p).pageType == pageType)
                return (PortalPage) p;
        }
        return null;
    }

    /**
     * Type 30 always gets a fresh instance pushed on top. Any other type is pushed if it is not on
     * the stack, taken from cachedPages or newly built. If it is on the stack at or below the
     * current index, navigation goes back to it. If it is above the current index, the pages after
     * the current one are dropped and it is pushed again. Before each push, onChildAttached is
     * told first to the current page and then to the new page itself.
     */
    void showPage(int pageId, Bundle arg, Object obj) {
        PortalPage curr = (PortalPage) getCurrentPage();

        if (pageId == 30) {
            PortalPage page = createPage(pageId, arg, obj);
            addPage(page);
            if (curr != null)
                curr.onChildAttached(page);
            page.onChildAttached(page);
            forward();
        } else {
            PortalPage page = findPage(pageId);
            if (page == null) {
                page = findCachedPage(pageId);
                if (page == null) {
                    page = createPage(pageId, arg, obj);
                    cachedPages.add(page);
                } else {
                    // A cached page gets the new arguments here; a freshly built page already
                    // received them through its constructor.
                    page.setArguments(arg, obj);
                }
                if (curr != null)
                    curr.onChildAttached(page);
                page.onChildAttached(page);
                addPage(page);
                forward();
            } else {
                int index = indexOfPage(pageId);
                // Example: the stack is [21, 25, 26] with currentIndex 1. A request for 21 (index
                // 0) goes back with gotoPage. A request for 26 (index 2) drops everything after 25
                // and pushes 26 again.
                if (index <= currentIndex) {
                    gotoPage(page);
                    page.setArguments(arg, obj);
                } else //remove all pages after current.
                {
                    removePagesAfter(getCurrentPage());
                    addPage(page);
                    if (curr != null)
                        curr.onChildAttached(page);
                    page.onChildAttached(page);
                    forward();
                    page.setArguments(arg, obj);
                }
            }
        }
    }

    /**
     * Same top-down scan as findPage, but returns the position in pages, or -1 when the type is
     * absent.
     */
    public int indexOfPage(int pageId) {
        if (pages != null && pages.size() > 0) {
            for (int i = pages.size() - 1; i >= 0; i--) {
                PageView p = pages.get(i);
                if (p instanceof PortalPage && ((PortalPage) p).pageType == pageId)
                    return i;
            }
        }
        return -1;
    }

    public void reloadCurrentPage() {
        PageView v = getCurrentPage();
        if (v != null) {
            // Only tells the current page to release; nothing here rebuilds it.
            v.onRelease();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The current page gets every key first, and its answer is final. The container handles
        // keys itself only when no page is current.
        PageView page = getCurrentPage();
        if (page != null)
            return page.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
