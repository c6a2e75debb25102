package com.tencent.mtt.browser.addressbar;

import static com.tencent.mtt.browser.addressbar.SearchButtonView.classifyInput;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typed text counts as nothing (0), as an address to open (1) or as words to search (2). */
@RunWith(RobolectricTestRunner.class)
public class SearchButtonViewTest {
    @Test
    public void typedTextIsAnAddressOrWords() {
        assertEquals(0, classifyInput(""));
        assertEquals(1, classifyInput("example.com/one"));
        assertEquals(1, classifyInput("http://example.org/two"));
        assertEquals(1, classifyInput("example\u3002com")); // a keyboard's ideographic full stop
        assertEquals(1, classifyInput("abc.\u4e2d\u56fd"));
        assertEquals(1, classifyInput("192.168.0.1"));
        assertEquals(2, classifyInput("hello world"));
        assertEquals(2, classifyInput("abc.x")); // a top label of one letter
        assertEquals(2, classifyInput("abc.."));
        assertEquals(2, classifyInput("abc.123"));
        assertEquals(2, classifyInput("1.5"));
        assertEquals(2, classifyInput("me@example.com"));
    }
}
