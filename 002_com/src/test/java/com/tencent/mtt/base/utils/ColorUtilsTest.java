/*
 * Checks that setAlpha replaces the top byte (128 gives 0x80, and 999 is capped at 0xff), that
 * dark and light greys are told apart, and that clamp keeps its second argument between the first
 * and 255.
 */
package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorUtilsTest {
    @Test
    public void alphaAndBrightness() {
        assertEquals(0x80112233, ColorUtils.setAlpha(0xff112233, 128));
        assertEquals(0xff112233, ColorUtils.setAlpha(0x00112233, 999));
        assertTrue(ColorUtils.isDarkColor(0xff202020));
        assertFalse(ColorUtils.isDarkColor(0xffe0e0e0));
        assertEquals(255, ColorUtils.clamp(0, 300));
        assertEquals(10, ColorUtils.clamp(10, 3));
    }
}
