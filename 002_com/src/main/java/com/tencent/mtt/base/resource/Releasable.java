package com.tencent.mtt.base.resource;

/**
 * 可释放内存或其它稀缺资源
 *
 */
public interface Releasable {
    /**
     * 释放资源
     */
    void release();
}
