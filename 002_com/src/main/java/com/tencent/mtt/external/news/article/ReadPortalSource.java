/*
 * Gives a read portal its page info, tab source and snapshot bitmap, leaving the origin of each to
 * implementations.
 */
package com.tencent.mtt.external.news.article;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadInstance;

/**
 * 每个Portal使用的Source
 */
public interface ReadPortalSource {

    public BrowserPage getReadInfo();

    public ReadInstance getTabSource();

    public Bitmap getSnapshot();

}
