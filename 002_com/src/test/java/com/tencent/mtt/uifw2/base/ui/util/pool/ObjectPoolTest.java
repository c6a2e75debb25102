/*
 * Plain JUnit test of ObjectPool. A pool of size 2 starts empty, refuses a second release of the
 * same object, and refuses any release once full. It hands objects back last in, first out, and
 * rejects a size of 0 in its constructor.
 */
package com.tencent.mtt.uifw2.base.ui.util.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void keepsUpToItsSizeOnceEachAndHandsThemBack() {
        ObjectPool<Object> pool = new ObjectPool<Object>(2);
        Object a = new Object();
        Object b = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        assertFalse(pool.release(a));
        assertTrue(pool.release(b));
        // A third distinct object is refused because both slots already hold a and b.
        assertFalse(pool.release(new Object()));
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnEmptySize() {
        new ObjectPool<Object>(0);
    }
}
