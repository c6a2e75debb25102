/*
 * Builds the picture gallery of one summary inside the given PagerContainer. The constructor first
 * builds pages from the pictures already stored. If none come out, it registers with ReadManager
 * as a news listener and asks for the summary's content. onListLoaded waits for the reply that
 * names this window and this summary, unregisters, and on success builds the pages again on the
 * main thread. onPageSettled copies the shown ReadPicContentView's title, position and document
 * status into the toolbar, footer indicator and summary row. destroy unregisters, destroys each
 * content page and empties the pager.
 */
package com.tencent.mtt.external.news.article;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.ui.ImageViewerTopBar;
import com.tencent.mtt.external.read.PageLoadListener;
import com.tencent.mtt.external.read.PictureLoadOptions;
import com.tencent.mtt.external.read.ReadArticleInfo;
import com.tencent.mtt.external.read.ReadFlags;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemData;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.RelatedItem;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture gallery of one summary shown in a PagerContainer: it fills the pager with one page
 * per picture, asking the reader server for the summary's content when none is stored, and keeps
 * the page indicator, and the toolbar or the summary row (whichever the page's mode has), in step
 * with the page shown.
 */
public class ReadPicPresenter implements PageLoadListener {
    private final PagerContainer pager;
    private final ReadPicToolbar toolbar;
    private final ReadSummaryItem infoView;
    private final ImageViewerTopBar footer;
    private final ReadInstance instance;
    private final String summaryId;
    private final View.OnClickListener listener;
    /**
     * Bound to the main looper, so the page building that onListLoaded posts runs on the UI
     * thread, whatever thread delivers the reply.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ReadPicPresenter(PagerContainer pager, ReadInstance instance, String summaryId,
            View.OnClickListener listener, ReadPicToolbar toolbar, ReadSummaryItem infoView,
            ImageViewerTopBar footer) {
        this.pager = pager;
        this.toolbar = toolbar;
        this.infoView = infoView;
        this.footer = footer;
        this.instance = instance;
        this.summaryId = summaryId;
        this.listener = listener;
        // The listener is registered only on this path, when the stored pictures produced no page
        // at all.
        if (fillPages() == 0) {
            requestPictures();
        }
    }

    /** One page per stored picture of the summary; returns how many. */
    private int fillPages() {
        // Pages are appended without clearing the pager. The second call, from onListLoaded, only
        // happens after this first call appended nothing.
        ReadPicPagerAdapter pages = new ReadPicPagerAdapter(null, instance, summaryId, 0, listener,
                toolbar, footer);
        for (int i = 0; i < pages.getCount(); i++) {
            pager.appendPage(pages.createPage(i));
        }
        // Passing -1 as the old index means there was no previous page. The call shows page 0's
        // info, and does nothing when page 0 is missing or is not a ReadPicContentView.
        onPageSettled(-1, 0);
        return pages.getCount();
    }

    /** Asks for the summary's content, as a picture page's retry does; onListLoaded hears the reply. */
    private void requestPictures() {
        ReadManager manager = ReadManager.getInstance();
        manager.addNewsListener(this);
        ArrayList<Long> ids = new ArrayList<Long>();
        // A summary id that is not a number becomes -1. The request always carries this single id.
        ids.add(StringUtils.parseLong(summaryId, -1));
        // For a shown instance, the request is keyed by the summary's author and carries the inner
        // stat channel when it is non-empty, else the outer one. Otherwise it is keyed by
        // instance.key with an empty channel.
        if (instance.shown) {
            manager.requestNewsContentBatch(manager.getSummaryAuthor(summaryId), ids, instance.instanceId, true,
                    TextUtils.isEmpty(instance.innerStatChannel) ? instance.outerStatChannel : instance.innerStatChannel,
                    instance.autoPlay);
        } else {
            manager.requestNewsContentBatch(instance.key, ids, instance.instanceId, false, "", instance.autoPlay);
        }
    }

    @Override
    public void onListLoaded(int action, boolean success, ArrayList<Long> ids, PictureLoadOptions opts,
            ArrayList<RelatedItem> related, int windowId) {
        // Ignores replies for other windows, for any action other than 60, and for id lists that
        // lack this summary's id (parsed the same way as in requestPictures).
        if (windowId != instance.instanceId || action != 60 || ids == null
                || !ids.contains(StringUtils.parseLong(summaryId, -1))) {
            return;
        }
        // Unregisters on the first matching reply, whether or not it succeeded. A failed reply
        // therefore leaves the pager empty, and no new request is made here.
        ReadManager.getInstance().removeNewsListener(this);
        if (success) {
            handler.post(new Runnable() {
                public void run() {
                    fillPages();
                }
            });
        }
    }

    @Override
    public void onItemsChanged(int prevLastOffset, int currentOffset, ReadFlags flags, PictureLoadOptions opts,
            List<ReadArticleInfo> articles, int refreshType) {
    }

    /** Shows the title, position and summary of the page now in view. */
    public void onPageSettled(int oldIndex, int newIndex) {
        // A missing page yields a null view, and the instanceof check below then returns without
        // touching any view.
        View current = pager.getPageView(newIndex);
        if (!(current instanceof ReadPicContentView)) {
            return;
        }
        ReadPicContentView view = (ReadPicContentView) current;
        if (toolbar != null) {
            // view.index is zero-based, so the first picture is shown as position 1, beside
            // view.order.
            toolbar.setInfo(view.title, view.index + 1, view.order, view.qbUrl);
        }
        footer.setPageIndicator(view.index + 1, view.order);
        // A docId that is not a number is looked up as -1. With no status found, the summary row
        // keeps its old content.
        ReadItemData item = ReadManager.getInstance().getNewsStatus(StringUtils.parseLong(view.docId, -1));
        if (item != null && infoView != null) {
            infoView.bindItem(item);
        }
    }

    public void destroy() {
        // Removing the listener is done even when none was registered, which happens when the
        // stored pictures filled the pager.
        ReadManager.getInstance().removeNewsListener(this);
        // Content pages are destroyed one by one before removeAllPages detaches them.
        for (int i = 0; i < pager.getPageCount(); i++) {
            View page = pager.getPageView(i);
            if (page instanceof ReadPicContentView) {
                ((ReadPicContentView) page).destroy();
            }
        }
        pager.removeAllPages();
    }
}
