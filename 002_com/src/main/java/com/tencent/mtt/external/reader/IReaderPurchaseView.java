package com.tencent.mtt.external.reader;

import android.graphics.Bitmap;

/**
 * The host's chapter-purchase view that the reader plug-in draws into its pages and forwards
 * touches to.
 */
public interface IReaderPurchaseView {
    void initLayout(int type);

    void prepareDrawingCache(int width);

    Bitmap getDrawingCache();

    boolean touchHandle(int x, int y, int action, int type);

    void updateViewState(int state);

    void switchSkin();
}
