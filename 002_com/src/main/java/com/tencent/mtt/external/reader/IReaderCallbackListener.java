package com.tencent.mtt.external.reader;

/**
 * What the document-reader plug-in tells its host page: actions it asks the host to carry out,
 * a book that failed to open, and the scroll, scale and tap gestures on its pages.
 */
public interface IReaderCallbackListener {
    void callbackAction(int actionId, Object arg, Object result);

    void openBookFailed();

    void notifyScrollThumbRatio(float ratio);

    void onScroll(float dx);

    void onScrollBegin(float beginY);

    void onScrollEnd(float endY);

    void onScaleBegin(float baseSpan);

    void onScaleEnd(float scaleFactor);

    void onSingleTap(int x, int y);

    /** The reader asks the host to show or hide its menu bar; a host without one ignores it. */
    default void toggleMenu() {
    }
}
