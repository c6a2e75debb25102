package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The bookmark provider's where clauses: SQL keywords in any case and LIKE pass; other words, numbers and bad shapes don't. */
public class WhereClauseParserTest {
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("url", "title", "deleted"));

    @Test
    public void acceptsComparisonsJoinedByKeywordsInAnyCase() {
        for (String where : new String[] {"url=?", "url = ? or title = ?", "url == 'a' AND (title <> ? Or deleted != '1')",
                "url like ?", "title LIKE 'it''s%'", "url is null", "(url IS NULL) and title >= ?", "url<=? OR url<?"}) {
            WhereClauseParser.validateWhere(where, COLUMNS);
        }
    }

    @Test
    public void refusesOtherWordsNumbersAndBrokenShapes() {
        for (String where : new String[] {"", "password = ?", "url = 1", "url = ? union title = ?", "url = ? and",
                "(url = ?", "url = ?)", "url = ? title = ?", "url like", "url is ?", "url ! ?", "url = 'open",
                "url = ?; drop table mtt_bookmarks"}) {
            try {
                WhereClauseParser.validateWhere(where, COLUMNS);
                fail(where);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
