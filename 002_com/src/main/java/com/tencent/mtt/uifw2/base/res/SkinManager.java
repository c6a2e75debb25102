/*
 * Skin contract: switch skins, toggle a night-mode mask, expose a ViewBackgroundHelper.
 */
package com.tencent.mtt.uifw2.base.res;

import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public interface SkinManager {

    public ViewBackgroundHelper getQBViewResourceManager();

    public void switchSkin();

    public void setUseMaskForNightMode(boolean bMask);
}
