package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5ScrollListener: over-scroll past a page's edge; true when handled. */
public interface IX5ScrollListener {

    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
