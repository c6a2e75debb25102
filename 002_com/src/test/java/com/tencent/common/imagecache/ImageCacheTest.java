/*
 * Checks that ImageCache keeps bytes beyond the memory cache: after MemoryCacheManager is cleared
 * the bytes are still served, and a second cache with the same name sees them. A second test
 * covers remove and clear, and an empty byte array.
 */
package com.tencent.common.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.memory.cache.MemoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    @Test
    public void bytesSurviveTheMemoryCacheBeingEmptied() {
        ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication(), "t");
        byte[] data = {1, 2, 3};
        cache.put("http://a.example/x.png", data);
        assertTrue(cache.contains("http://a.example/x.png"));
        // Emptying the shared memory cache means the reads below can only succeed if the bytes
        // were kept somewhere else as well.
        MemoryCacheManager.getInstance().clearCache();
        assertArrayEquals(data, cache.getImage("http://a.example/x.png").getBytes("http://a.example/x.png"));
        ImageCache other = new ImageCache(RuntimeEnvironment.getApplication(), "t");
        assertArrayEquals(data, other.getBytes("http://a.example/x.png"));
    }

    @Test
    public void removeAndClearDropEntries() {
        ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication(), "t2");
        cache.put("u1", new byte[]{1});
        cache.put("u2", new byte[]{2});
        cache.remove("u1");
        assertFalse(cache.hasImage("u1"));
        cache.clear();
        assertNull(cache.get("u2"));
        cache.put("u3", new byte[0]);
        // A zero-length byte array is put, but the cache is expected not to report it as
        // contained.
        assertFalse(cache.contains("u3"));
    }
}
