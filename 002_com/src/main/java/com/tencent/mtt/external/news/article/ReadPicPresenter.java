package com.tencent.mtt.external.news.article;

import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.ui.ImageViewerTopBar;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemData;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;

/**
 * The picture gallery of one summary shown in a PagerContainer: it fills the pager with one page
 * per picture and keeps the toolbar, the page indicator and the summary row in step with the page
 * shown.
 */
public class ReadPicPresenter {
    private final PagerContainer pager;
    private final ReadPicToolbar toolbar;
    private final ReadSummaryItem infoView;
    private final ImageViewerTopBar footer;

    public ReadPicPresenter(PagerContainer pager, ReadInstance instance, String summaryId,
            View.OnClickListener listener, ReadPicToolbar toolbar, ReadSummaryItem infoView,
            ImageViewerTopBar footer) {
        this.pager = pager;
        this.toolbar = toolbar;
        this.infoView = infoView;
        this.footer = footer;
        ReadPicPagerAdapter pages = new ReadPicPagerAdapter(null, instance, summaryId, 0, listener,
                toolbar, footer);
        for (int i = 0; i < pages.getCount(); i++) {
            pager.appendPage(pages.createPage(i));
        }
        onPageSettled(-1, 0);
    }

    /** Shows the title, position and summary of the page now in view. */
    public void onPageSettled(int oldIndex, int newIndex) {
        View current = pager.getPageView(newIndex);
        if (!(current instanceof ReadPicContentView)) {
            return;
        }
        ReadPicContentView view = (ReadPicContentView) current;
        toolbar.setInfo(view.title, view.index + 1, view.order, view.qbUrl);
        footer.setPageIndicator(view.index + 1, view.order);
        ReadItemData item = ReadManager.getInstance().getNewsStatus(StringUtils.parseLong(view.docId, -1));
        if (item != null) {
            infoView.bindItem(item);
        }
    }

    public void destroy() {
        for (int i = 0; i < pager.getPageCount(); i++) {
            View page = pager.getPageView(i);
            if (page instanceof ReadPicContentView) {
                ((ReadPicContentView) page).destroy();
            }
        }
        pager.removeAllPages();
    }
}
