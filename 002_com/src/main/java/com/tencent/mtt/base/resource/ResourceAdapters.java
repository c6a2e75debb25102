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
        /** The space between a page's edge and its content. */
        public static final int EDGE_PADDING = DensityUtils.dpToPx(16);
        /** The margin that separates a row's parts. */
        public static final int defaultMargin = DensityUtils.dpToPx(8);
    }
}
