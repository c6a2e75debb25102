package com.tencent.mtt.uifw2.base.ui.edittext;

/**
 * Tells whether a run of text can be laid out left to right without the bidirectional algorithm.
 */
final class DirectionCheck {

    /** The first code point of the right-to-left blocks (Hebrew). */
    private static final char FIRST_RIGHT_TO_LEFT = '\u0590';

    private DirectionCheck() {
    }

    /** True when no character from start on, for len characters, lies at or above U+0590. */
    static boolean isSimple(char[] text, int start, int len) {
        for (int i = start, end = start + len; i < end; i++) {
            if (text[i] >= FIRST_RIGHT_TO_LEFT) {
                return false;
            }
        }
        return true;
    }
}
