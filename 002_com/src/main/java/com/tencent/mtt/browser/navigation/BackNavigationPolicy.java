package com.tencent.mtt.browser.navigation;

import java.util.HashSet;

/**
 * Which tab open types go back by the back key's own step: for those, the back key needs one
 * history entry and other back requests two; other open types simply need one to go back.
 */
public class BackNavigationPolicy {
    private static final HashSet<Integer> KEY_STEP_TYPES = new HashSet<Integer>();

    public static boolean usesKeyBackStep(int openType) {
        return KEY_STEP_TYPES.contains(Integer.valueOf(openType));
    }
}
