package com.tencent.mtt.uifw2.util.collection;

/**
 * The lock that guards the shared caches of spare arrays (its class object is the monitor).
 */
final class ArrayCacheLock {
    private ArrayCacheLock() {
    }
}
