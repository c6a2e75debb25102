/*
 * Plain JUnit test of PooledArrayMap used as a map. It covers colliding hashes, a null key, growth
 * to 23 entries, put returning the old value, remove, containsKey and clear.
 */
package com.tencent.mtt.uifw2.util.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PooledArrayMapTest {

    @Test
    public void storesKeysWithEqualHashesNullKeysAndGrowsPastThePooledSizes() {
        PooledArrayMap<String, Integer> map = new PooledArrayMap<String, Integer>();
        // "Aa" and "BB" share a hash code.
        map.put("Aa", 1);
        map.put("BB", 2);
        map.put(null, 3);
        // Twenty more distinct keys bring the size to 3 + 20 = 23, which the test name calls past
        // the pooled sizes.
        for (int i = 0; i < 20; i++) {
            map.put("k" + i, i);
        }
        assertEquals(23, map.size());
        assertEquals(Integer.valueOf(1), map.get("Aa"));
        assertEquals(Integer.valueOf(2), map.get("BB"));
        assertEquals(Integer.valueOf(3), map.get(null));
        // Replacing k7 returns its old value, 7, rather than null.
        assertEquals(Integer.valueOf(7), map.put("k7", 70));

        // Removing BB must leave Aa, which has the same hash, still reachable.
        assertEquals(Integer.valueOf(2), map.remove("BB"));
        assertNull(map.get("BB"));
        assertTrue(map.containsKey("Aa"));
        assertFalse(map.containsKey("zz"));
        map.clear();
        assertTrue(map.isEmpty());
    }
}
