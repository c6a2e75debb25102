/*
 * Callbacks that MultiWindowManager fires when the switcher shows or hides.
 */
package com.tencent.mtt.browser.multiwindow;

public interface WindowStateListener
{
    void onWindowShown();
    void onWindowHidden();
}
