package com.tencent.mtt.uifw2.base.ui.util.pool;

/**
 * Keeps up to a fixed number of spare objects for reuse.
 */
public class ObjectPool<T> {

    private final Object[] pool;
    private int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxSize];
    }

    /** A spare object, or null when none is kept. */
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        if (size == 0) {
            return null;
        }
        T instance = (T) pool[--size];
        pool[size] = null;
        return instance;
    }

    /** Keeps the object for reuse; false when the pool is full or already holds it. */
    public synchronized boolean release(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return false;
            }
        }
        if (size == pool.length) {
            return false;
        }
        pool[size++] = instance;
        return true;
    }
}
