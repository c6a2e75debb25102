/*
 * Keeps substring patterns; a string matches when it contains any one of them, tried in the order
 * they were added.
 */
package com.tencent.common.utils;

import java.util.ArrayList;
import java.util.Collection;

/** A list of patterns; a string matches when it contains one of them. */
public class StringMatcher {
    private final ArrayList<String> mPatterns = new ArrayList<String>();

    public void addStringList(Collection<String> patterns) {
        if (patterns != null) {
            for (String p : patterns) {
                // Null and empty patterns are skipped, since every string contains "" and would
                // then always match.
                if (p != null && p.length() > 0) {
                    mPatterns.add(p);
                }
            }
        }
    }

    public boolean isContainsString(String s) {
        if (s != null) {
            for (String p : mPatterns) {
                if (s.contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }
}
