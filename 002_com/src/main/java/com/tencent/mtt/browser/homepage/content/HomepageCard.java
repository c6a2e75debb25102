package com.tencent.mtt.browser.homepage.content;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.homepage.HomeSite;

public class HomepageCard extends HomeSite {

    /**
     * Not assigned within these files; HomeXmlParser leaves it at 0.
     */
    public int priority = 0;

    // 数据统计的tag
    public String reportTag = null;

    /** The line under the title (key "52" in the stored home page config). */
    public String subtitle = null;

    // 图标
    public Bitmap icon = null;
    /**
     * Set by HomeXmlParser from a numeric img attribute or a child img src; 0 means none.
     */
    public int imageRes = 0;

    // 是否可见
    public boolean visible = true;

}
