/*
 * Static helpers for array sizing and sharing: the ideal*Size methods round an element count up to
 * a power-of-two-based capacity, and obtainArray hands out a shared zero-length array per
 * component type.
 */
package com.tencent.mtt.uifw2.base.ui.edittext;

import java.lang.reflect.Array;

public class ArrayPool
{
    private static Object[] EMPTY;
    private static Object[] CACHE;

    static
    {
        EMPTY = new Object[0];
        CACHE = new Object[73];
    }

    public ArrayPool()
    {

    }

    public static int idealByteArraySize(int size)
    {
        int result = size;
        // Returns the smallest (1 << i) - 12 for i from 4 that holds size: 20 gives 20, 21 gives
        // 52, and anything up to 4 gives 4.
        for (int i = 4; i < 32; i++)
        {
            if (size <= (1 << i) - 12)
            {
                return (1 << i) - 12;
            }
        }
        return result;
    }

    public static <T> T[] obtainArray(Class<T> clazz)
    {
        Object[] values = EMPTY;
        if (clazz != Object.class)
        {
            // Object.class gets the shared EMPTY array; other classes hash into the cache slots by
            // identity hash, and a slot holding another type's array is replaced.
            int hash = Integer.MAX_VALUE & (System.identityHashCode(clazz) / 8);

            int index = hash % (CACHE.length);
            Object value = CACHE[index];
            if (value == null || value.getClass().getComponentType() != clazz)
            {
                value = Array.newInstance(clazz, 0);
                CACHE[index] = value;
            }
            values = (Object[]) value;
        }
        return (T[]) values;
    }

    public static int idealCharArraySize(int size)
    {
        return idealByteArraySize(size * 2) / 2;
    }

    public static int idealFloatArraySize(int size)
    {
        return idealByteArraySize(size * 4) / 4;
    }

    public static int idealIntArraySize(int size)
    {
        return idealByteArraySize(size * 4) / 4;
    }

    public static int idealLongArraySize(int size)
    {
        return idealByteArraySize(size * 4) / 4;
    }

}
