package com.tencent.mtt.base.resource;

import com.tencent.mtt.uifw2.base.res.DensityUtils;

/**
 * 尺寸等常用数据项
 *
 */
public class ResourceAdapters {

    /**
     * 常用资源类型的描述
     */
    public final static class DefaultResourceAdapter extends DensityUtils.DimenConstants {

    }
}
