/*
 * Checks that BufferPool.obtain gives back a just-recycled buffer with start, end, timestamp and
 * length reset. It also checks that a BufferPool instance used as a queue returns buffers in the
 * order they were added, and null once it is empty.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BufferPoolTest {
    @Test
    public void recycledBuffersComeBackReset() {
        BufferPool.Buffer used = BufferPool.obtain();
        used.set(10, 20, 99L);
        used.length = 5;
        BufferPool.recycle(used);
        BufferPool.Buffer again = BufferPool.obtain();
        // The same object must come back, so nothing else may obtain from the static pool between
        // the recycle and this obtain.
        assertSame(used, again);
        assertEquals(-1, again.start);
        assertEquals(-1, again.end);
        assertEquals(-1L, again.timestamp);
        assertEquals(0, again.length);
    }

    @Test
    public void queuedBuffersLeaveInOrder() {
        BufferPool queue = new BufferPool();
        BufferPool.Buffer a = new BufferPool.Buffer();
        BufferPool.Buffer b = new BufferPool.Buffer();
        queue.enqueue(a);
        queue.enqueue(b);
        assertEquals(2, queue.size());
        assertSame(a, queue.dequeue());
        assertSame(b, queue.dequeue());
        assertNull(queue.dequeue());
    }
}
