/*
 * Checks StringUtils number parsing with a default, hex conversion, size formatting, reading
 * fields of qvod links, and finding urls in text.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void parseFallsBackToDefault() {
        assertEquals(12, StringUtils.parseInt(" 12 ", -1));
        assertEquals(-1, StringUtils.parseInt("x", -1));
        assertEquals(-1, StringUtils.parseInt(null, -1));
        // A token that does not parse is dropped from the list rather than replaced by a default.
        assertEquals(Arrays.asList(1, 3), StringUtils.parseInts("1,a,3"));
    }

    @Test
    public void hexRoundTrip() {
        byte[] b = {0, 15, -1, 16};
        // Each byte becomes two uppercase hex digits, so -1 becomes FF; parsing accepts lowercase,
        // and an odd-length string yields null.
        assertEquals("000FFF10", StringUtils.byteToHexString(b));
        assertArrayEquals(b, StringUtils.hexStringToByte("000fff10"));
        assertNull(StringUtils.hexStringToByte("abc"));
    }

    @Test
    public void sizesPickTheUnit() {
        assertEquals("512B", StringUtils.getSizeString(512L));
        // 1536 bytes is 1.5 KB, shown with two decimals, while getFileSizeString shows MB with
        // one; below 1024 the size stays in bytes.
        assertEquals("1.50KB", StringUtils.getSizeString(1536L));
        assertEquals("2.0MB", StringUtils.getFileSizeString(2L * 1024 * 1024));
    }

    @Test
    public void qvodNameIsTheThirdField() {
        // Fields are split on the bar character, and the third field is the name.
        assertEquals("movie.rmvb", StringUtils.getQvodVideoName("qvod://123|ABC|movie.rmvb|"));
        assertNull(StringUtils.getQvodVideoName("http://a.example/x"));
    }

    @Test
    public void urlsAreFoundInText() {
        assertEquals(Arrays.asList("http://a.example/p?q=1", "www.b.example"),
                StringUtils.getStringUrl("see http://a.example/p?q=1 and www.b.example now"));
    }
}
