package com.tencent.mtt.external.read;

import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.reader.page.ReaderPage;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Marks the news-reader page: it holds the article page being read (the host page) and answers
 * for it with that page's address, title, text and web view.
 */
public interface ReadCallback2 extends ReaderPage {
    BrowserPage getHostPage();

    String getUrl();

    String getPageUrl();

    String getPageTitle();

    String getSelectedText();

    IX5WebView getWebView();

    void recordStayTime(boolean isStart);
}
