package com.tencent.mtt.browser.menu;

/**
 * Told by BrowserEngine.notifyMenuVisibility when the main menu shows or hides.
 */
public interface MenuListener {
    void onMenuShown();

    void onMenuHidden();
}
