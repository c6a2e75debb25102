/*
 * Callbacks marking the start, the progress and the end of a pager scroll.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

public interface PageScrollListener {

    void onScrollStarted(int pos);
    
    void onScrolled(int pos, float offset, int margin);
    
    void onScrollEnded(int pos);
}
