package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 分享目标接口
 */
public interface ShareTarget {
    /**
     * 获取分享目标类型
     * @return  分享目标类型
     */
    public int getType();

    /**
     * 获取分享目标名称
     * @return  分享目标名称
     */
    public String getName();
    
    /**
     * 获取分享目标图标
     * @return  分享目标图标
     */
    public Bitmap getIcon();

    public void execute();

    /**
     * 启动ShareTarget的activity时，传入的intent
     * @param intent
     */
    public void handleIntent(Intent intent);
    
    /**
     * 分享到该分享目标的接口
     * @param info  分享内容
     */
    public void shareTo(ShareInfo info);
}
