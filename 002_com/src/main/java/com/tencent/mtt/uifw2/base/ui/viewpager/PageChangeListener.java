/*
 * Callbacks reporting a page change, a settled page with the page before it, and a switch from one
 * position to another.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

public interface PageChangeListener {

    void onPageChanged(int pos);
    
    void onPageSettled(int finish, int prev);
    
    void onPageSwitched(int from, int to);
}
