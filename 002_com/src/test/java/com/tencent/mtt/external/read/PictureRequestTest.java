/*
 * Checks PictureRequest.equals: texts that differ only in case still match, while a different
 * appId, an object of another type, or a null qGuid on one side makes requests differ.
 */
package com.tencent.mtt.external.read;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PictureRequestTest {
    /**
     * Fixes url for every request, so cases differ only in referUrl and appId unless a test
     * changes a field afterwards.
     */
    static PictureRequest tab(String cid, int newsType) {
        PictureRequest tab = new PictureRequest();
        tab.url = "Headlines";
        tab.referUrl = cid;
        tab.appId = newsType;
        return tab;
    }

    @Test
    public void sameRequestIgnoresCaseOfItsTexts() {
        PictureRequest a = tab("abc", 1);
        PictureRequest b = tab("ABC", 1);
        b.url = "HEADLINES";
        assertTrue(a.equals(b));
        assertFalse(a.equals(tab("abc", 2)));
        assertFalse(a.equals("abc"));
    }

    @Test
    public void nullTextsMakeRequestsDiffer() {
        PictureRequest a = tab("abc", 1);
        PictureRequest b = tab("abc", 1);
        b.qGuid = null;
        assertFalse(b.equals(a));
    }
}
