/*
 * Calls WhereClauseParser.validateWhere directly with a set of allowed column names; the call
 * returns normally for a clause it accepts and throws IllegalArgumentException for one it refuses.
 */
package com.tencent.mtt.browser.bookmark.engine;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The check the bookmark provider puts on a caller's where clause. */
public class WhereClauseParserTest
{
    /**
     * Only title and url are allowed; any other identifier is refused.
     */
    private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList("title", "url"));

    @Test
    public void knownColumnsWithQuotedOrBoundValuesPass()
    {
        WhereClauseParser.validateWhere("title = 'a' AND (url = ? OR url IS NULL)", COLUMNS);
        // A null clause is accepted.
        WhereClauseParser.validateWhere(null, COLUMNS);
    }

    @Test
    public void keywordsInAnyCaseAndLikePass()
    {
        // Lower- and mixed-case keywords, LIKE and IS NULL are all accepted.
        WhereClauseParser.validateWhere("url = ? or title like ? And url is null", COLUMNS);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownColumnIsRefused()
    {
        WhereClauseParser.validateWhere("password = 'x'", COLUMNS);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnclosedParenthesisIsRefused()
    {
        WhereClauseParser.validateWhere("(title = 'a'", COLUMNS);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSubqueryIsRefused()
    {
        // The whole clause is checked, so a known column at its start does not let the rest
        // through.
        WhereClauseParser.validateWhere("title = 'a' OR 1=1; DROP TABLE x", COLUMNS);
    }
}
