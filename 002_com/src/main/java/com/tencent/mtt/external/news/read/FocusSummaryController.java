package com.tencent.mtt.external.news.read;

import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadPageCache;

/**
 * The article model of the headline (focus) portal, news type 1, which the startup prefetch also
 * warms: it loads, caches and pages the portal's articles as the channel pages do.
 */
public class FocusSummaryController extends ReadPageCache {
    public FocusSummaryController(ReadInstance article) {
        super(article);
    }
}
