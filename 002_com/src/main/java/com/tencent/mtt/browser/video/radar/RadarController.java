/*
 * Declares what a radar page's host must offer: title and top or bottom window styles, adding and
 * removing BaseFunctionPage observers, an enabled state, and showing or hiding content.
 */
package com.tencent.mtt.browser.video.radar;

import com.tencent.mtt.base.functionwindow.WindowLayout;

public interface RadarController {

    public abstract void setTitle(String title);

    public abstract void setTopBar(WindowLayout.WindowStyle bar);

    public abstract void setBars(WindowLayout.WindowStyle top, WindowLayout.WindowStyle bottom);

    public abstract void addObserver(BaseFunctionPage page);

    public abstract void removeObserver(BaseFunctionPage page);

    public abstract void disable();

    public abstract boolean isEnabled();

    public abstract void showContent();

    public abstract void hideContent();

    public abstract WindowLayout.WindowStyle getTopBar();

    public abstract WindowLayout.WindowStyle getBottomBar();
}
