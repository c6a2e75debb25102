/*
 * Checks UrlUtils on fixed urls: reading query values from qb urls, and splitting out host, path
 * and scheme. It also covers appending parameters, resolving relative redirects, removing prefixes
 * and completing bare input into a url.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlUtilsTest {
    @Test
    public void qbUrlDataIsReadAfterASeparator() {
        String url = "qb://ext/novel?bookid=12&url=http%3A%2F%2Fx&mtttitle=t";
        assertEquals("12", UrlUtils.getDataFromQbUrl(url, "bookid"));
        assertEquals("t", UrlUtils.getDataFromQbUrl(url, "mtttitle"));
        // Only a whole parameter name matches, so id is not found inside bookid.
        assertNull(UrlUtils.getDataFromQbUrl(url, "id"));
    }

    @Test
    public void hostAndPieces() {
        // User info and port are dropped from the host.
        assertEquals("a.example", UrlUtils.getHost("http://user@a.example:8080/p?q"));
        assertEquals("http://a.example", UrlUtils.stripPath("http://a.example/p/q?x=1"));
        assertEquals("p/q?x=1", UrlUtils.getStringAfterHost("http://a.example/p/q?x=1"));
        assertEquals("http://", UrlUtils.getSchema("http://a.example"));
    }

    @Test
    public void paramsAreAppendedBeforeTheAnchor() {
        // New parameters go before the anchor; they start with ? when the url has no query and
        // with & when it already has one.
        assertEquals("http://a.example/?x=1#top", UrlUtils.addParamsToUrl("http://a.example/#top", "x=1"));
        assertEquals("http://a.example/?y=2&x=1", UrlUtils.addParamsToUrl("http://a.example/?y=2", "x=1"));
    }

    @Test
    public void redirectsResolveAgainstTheBase() {
        // A relative path replaces the last segment of the base, while an absolute url is kept as
        // given.
        assertEquals("http://a.example/b/c", UrlUtils.resolveBase("http://a.example/b/a", "c"));
        assertEquals("http://z.example/", UrlUtils.resolveBase("http://a.example/b", "http://z.example/"));
    }

    @Test
    public void prefixesAndKinds() {
        assertEquals("/sdcard/x", UrlUtils.deleteCustomPrefix("securityfile:///sdcard/x"));
        assertEquals("http://a.example", UrlUtils.deleteCustomPrefix("http://a.example"));
        assertEquals("a.example/x", UrlUtils.deletePrefix("mttbrowser://a.example/x"));
        assertTrue(UrlUtils.isDeprecatedSechema("mttbrowser://a.example"));
        assertEquals("http://a.example", UrlUtils.prepareUrl(" a.example "));
        assertEquals("http://192.168.0.1:8080/x", UrlUtils.prepareUrl("192.168.0.1:8080/x"));
        assertTrue(UrlUtils.isUrl("a.example/x"));
        assertTrue(UrlUtils.isUrl("192.168.0.1"));
        assertFalse(UrlUtils.isUrl("two words"));
        // Single quotes are doubled, as SQL string literals require.
        assertEquals("it''s", UrlUtils.resolvValidSqlUrl("it's"));
    }
}
