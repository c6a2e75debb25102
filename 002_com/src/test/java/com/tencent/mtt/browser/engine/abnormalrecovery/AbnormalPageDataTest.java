/*
 * Writes an AbnormalPageData with a URL, title, index and extras into a JceOutputStream, reads the
 * bytes into a fresh instance, and compares the two. Worked case: the index field is 9 but the
 * extras say 1, and 1 is what comes back. The title, set through its setter, is read back from the
 * extras under "currentTitle", so readFrom exposes it there.
 */
package com.tencent.mtt.browser.engine.abnormalrecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A tab saved for recovery after an unclean exit comes back from its file as it was written. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalPageDataTest {
    @Test
    public void savedTabSurvivesTheFileRoundTrip() {
        AbnormalPageData saved = new AbnormalPageData();
        saved.setCurrentUrl("http://example.com/a");
        saved.setCurrentTitle("A page");
        saved.setCurrentIndex(9);
        ArrayList<byte[]> history = new ArrayList<byte[]>();
        history.add(new byte[] {1, 2});
        history.add(new byte[] {3});
        // The tab's own state, as it writes it into the extras, wins over the fields.
        saved.getExtras().putInt("index", 1);
        saved.getExtras().putSerializable("history", history);
        saved.getExtras().putInt("dataVersion", 2);

        JceOutputStream out = new JceOutputStream();
        // Writer and reader both use UTF-8, so the title and URL strings decode as written.
        out.setServerEncoding("UTF-8");
        saved.writeTo(out);
        JceInputStream in = new JceInputStream(out.toByteArray());
        in.setServerEncoding("UTF-8");
        AbnormalPageData restored = new AbnormalPageData();
        restored.readFrom(in);

        assertEquals("http://example.com/a", restored.getCurrentUrl());
        assertEquals("A page", restored.getExtras().getString("currentTitle"));
        assertEquals(1, restored.getExtras().getInt("index"));
        assertEquals(2, restored.getExtras().getInt("dataVersion"));
        // The history list comes back as a list of byte arrays; its length and its first array are
        // checked.
        ArrayList<?> back = (ArrayList<?>) restored.getExtras().getSerializable("history");
        assertEquals(2, back.size());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) back.get(0));
    }
}
