/*
 * Callback pair reporting entry into and exit from read mode.
 */
package com.tencent.mtt.browser.x5.readmode;

public interface ReadModeCallback {
    public void onEnter();

    public void onExit();
}
