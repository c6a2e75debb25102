package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;

/**
 * One card of the tab switcher: the tab it shows, its title, its thumbnail and favicon, and its
 * place in the card stack.
 */
public class MultiWindowInfo {
    public int tabId;
    public String title;
    public Bitmap bitmap;
    public Bitmap icon;
    public int index;
}
