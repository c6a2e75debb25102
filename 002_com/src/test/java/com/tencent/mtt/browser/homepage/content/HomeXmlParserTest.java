/*
 * Wraps XML strings in UTF-8 streams for HomeXmlParser and checks the HomeSiteList values it
 * returns, plus the more link and closable flag the parser keeps after a parse. The cases cover
 * how attributes map onto HomepageCard fields, dropped empty lists, closable being read only in
 * mode 2, the refusal of mode 3, and failure on unbalanced tags. One case plants an external
 * entity that points at a temp file, and that file's text must not reach a title. The last case
 * covers the static sanitize helper.
 */
package com.tencent.mtt.browser.homepage.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.browser.homepage.HomeSiteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** The home page's site lists come from an XML file: a div per list, an a per site. */
@RunWith(RobolectricTestRunner.class)
public class HomeXmlParserTest
{
    private static ArrayList<HomeSiteList> parse(HomeXmlParser parser, String xml, int mode) throws Exception
    {
        // The parser takes a stream, so the string is encoded to UTF-8 bytes first.
        return parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), mode);
    }

    @Test
    public void sitesGoIntoTheirListsAndTheMoreLinkIsKeptApart() throws Exception
    {
        HomeXmlParser parser = new HomeXmlParser();
        // Three divs: one with two sites, one empty, and one whose only link has the id more.
        ArrayList<HomeSiteList> lists = parse(parser, "<body>"
                + "<div><a id=\"1\" href=\"http://news.example/\" rpt=\"n1\" img=\"7\">News</a>"
                + "<a id=\"2\" href=\"http://mail.example/\"><img src=\"9\"/>Mail</a></div>"
                + "<div></div>"
                + "<div><a id=\"more\" href=\"http://more.example/\">More</a></div>"
                + "</body>", 1);

        // The empty div yields nothing, and the third yields no list either, because its single
        // link is kept as the more link instead.
        assertEquals("empty lists are dropped", 1, lists.size());
        ArrayList<HomepageCard> sites = lists.get(0).getItems();
        assertEquals(2, sites.size());
        assertEquals("1", sites.get(0).guid);
        assertEquals("News", sites.get(0).title);
        assertEquals("n1", sites.get(0).reportTag);
        // The img attribute "7" becomes the integer 7.
        assertEquals(7, sites.get(0).imageRes);
        // With no img attribute, the src of the nested img element supplies 9.
        assertEquals("a child img sets the icon", 9, sites.get(1).imageRes);
        assertEquals("http://more.example/", parser.getMoreLink().url);
        // No closable attribute appears here, and mode 1 leaves the flag true.
        assertTrue(parser.isClosable());
    }

    @Test
    public void onlyModeTwoReadsClosableAndOtherModesAreRefused() throws Exception
    {
        HomeXmlParser parser = new HomeXmlParser();
        String xml = "<body><div closable=\"NO\"><a id=\"1\" href=\"u\">A</a></div></body>";
        // The same parser is reused, so the mode 2 parse must overwrite the flag the mode 1 parse
        // left.
        parse(parser, xml, 1);
        assertTrue(parser.isClosable());
        // In mode 2, closable="NO" turns the flag false.
        parse(parser, xml, 2);
        assertFalse(parser.isClosable());
        try {
            parse(parser, xml, 3);
            throw new AssertionError("mode 3 parsed");
        } catch (AssertionError e) {
            throw e;
        } catch (Exception expected) {
        }
    }

    @Test
    public void mismatchedTagsAbortTheParse() throws Exception
    {
        try {
            // The a element closes, but the div is still open when body closes.
            parse(new HomeXmlParser(), "<body><div><a id=\"1\">x</a></body>", 1);
            throw new AssertionError("parsed");
        } catch (AssertionError e) {
            throw e;
        } catch (Exception expected) {
        }
    }

    @Test
    public void externalEntitiesAreNotRead() throws Exception
    {
        // A real file with known text, so any of its contents that leak into a parsed title can be
        // seen.
        java.io.File secret = java.io.File.createTempFile("home", ".txt");
        secret.deleteOnExit();
        java.io.FileOutputStream out = new java.io.FileOutputStream(secret);
        out.write("SECRET".getBytes("UTF-8"));
        out.close();
        // The DOCTYPE declares entity x as the file's URI, and the title uses &x; right after the
        // letter T.
        ArrayList<HomeSiteList> lists = parse(new HomeXmlParser(), "<!DOCTYPE body [<!ENTITY x SYSTEM \""
                + secret.toURI() + "\">]><body><div><a id=\"1\" href=\"u\">T&x;</a></div></body>", 1);
        String title = lists.get(0).getItems().get(0).title;
        // Passes if the title is null or lacks the file's text; the title itself is the failure
        // message.
        assertFalse(title, title != null && title.contains("SECRET"));
    }

    @Test
    public void sanitizeEscapesAmpersandsOnceAndDropsLineBreaks()
    {
        // The existing &amp; stays escaped once, the bare & becomes &amp;, &nbsp; becomes a space,
        // and the trailing CR LF is removed.
        assertEquals("a&amp;b&amp;c d", HomeXmlParser.sanitize("a&amp;b&c&nbsp;d\r\n"));
        // Empty input comes back as null, not as an empty string.
        assertNull(HomeXmlParser.sanitize(""));
    }
}
