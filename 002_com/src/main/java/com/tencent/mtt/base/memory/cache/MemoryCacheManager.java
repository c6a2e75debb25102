package com.tencent.mtt.base.memory.cache;

public class MemoryCacheManager {
}
