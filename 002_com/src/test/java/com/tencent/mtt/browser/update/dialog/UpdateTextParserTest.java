/*
 * Checks how UpdateTextParser.parseUpdateText handles the update dialog's text. The <qbd> section
 * is dropped except in the call made with 3 and true; there its tags and its ${diffsize} and
 * ${fullsize} placeholders give way to the formatted sizes. A <wifi> section is moved out of the
 * plain text into wifiHint.
 */
package com.tencent.mtt.browser.update.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update dialog's text: the patch section and the Wi-Fi hint. */
public class UpdateTextParserTest
{
    @Test
    public void thePatchSectionIsCutUnlessAPatchUpdateOnWifi()
    {
        String text = "New<qbd> patch ${diffsize} of ${fullsize}</qbd>!";
        // With 1 and true, or with 3 and false, everything from <qbd> to </qbd> goes, and the text
        // on either side is joined.
        assertEquals("New!", UpdateTextParser.parseUpdateText(text, 1, "5M", "20M", true).plainText);
        assertEquals("New!", UpdateTextParser.parseUpdateText(text, 3, "5M", "20M", false).plainText);

        // The kept section is checked by what it contains, since formatSize decides how each size
        // reads.
        String kept = UpdateTextParser.parseUpdateText(text, 3, "5M", "20M", true).plainText;
        assertFalse(kept.contains("qbd"));
        assertFalse(kept.contains("${"));
        assertTrue(kept.contains(UpdateTextParser.formatSize("5M")));
        assertTrue(kept.contains(UpdateTextParser.formatSize("20M")));
    }

    @Test
    public void theWifiHintIsTakenOutOfThePlainText()
    {
        UpdateTextParser.ParsedText closed = UpdateTextParser.parseUpdateText("a<wifi>b</wifi>c", 1, "", "", false);
        assertEquals("b", closed.wifiHint);
        assertEquals("ac", closed.plainText);

        // A <wifi> with no closing tag takes everything after it as the hint.
        UpdateTextParser.ParsedText open = UpdateTextParser.parseUpdateText("a<wifi>bc", 1, "", "", false);
        assertEquals("bc", open.wifiHint);
        assertEquals("a", open.plainText);

        // Empty input gives null, not an empty ParsedText.
        assertNull(UpdateTextParser.parseUpdateText("", 1, "", "", false));
    }
}
