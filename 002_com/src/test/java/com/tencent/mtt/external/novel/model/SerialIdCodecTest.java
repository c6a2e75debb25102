/*
 * Checks that compressSerialIds sorts ids into runs written as ranges and that parseSerialIds
 * expands them back.
 */
package com.tencent.mtt.external.novel.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SerialIdCodecTest {
    @Test
    public void chapterIdsToBuyRoundTrip() {
        String ids = SerialIdCodec.compressSerialIds(Arrays.asList(9, 1, 3, 2, 8, 6));
        assertEquals("1-3,6,8-9", ids);
        assertEquals(Arrays.asList(1, 2, 3, 6, 8, 9), SerialIdCodec.parseSerialIds(ids));
    }

    @Test
    public void badPartsAddNothing() {
        // The parts 5-3, x, -2 and 3- add nothing, so only 4 and 7 remain.
        assertEquals(Arrays.asList(4, 7), SerialIdCodec.parseSerialIds("4,5-3,x,-2,3-,7"));
        assertEquals("", SerialIdCodec.compressSerialIds(Arrays.<Integer>asList()));
    }
}
