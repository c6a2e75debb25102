package com.tencent.mtt.external.novel.ui;

import com.tencent.mtt.external.novel.model.UrlFactory;

/** Addresses of the novel web pages. */
public final class NovelUrls {
    /** The book store; its scheme and host lead the store's other pages. */
    public static final String BASE_URL = UrlFactory.getUrl(UrlFactory.HOST_INDEX_BOOKSTORE);
    /** The reading record kept on the server: the store's bookshelf page. */
    public static final String RECORD_URL = UrlFactory.getUrl(UrlFactory.HOST_INDEX_BOOKSHELF);

    private NovelUrls() {
    }
}
