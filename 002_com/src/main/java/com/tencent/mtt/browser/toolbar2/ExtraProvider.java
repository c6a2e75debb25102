package com.tencent.mtt.browser.toolbar2;

import java.util.HashMap;

/**
 * Supplies a string-to-string map through getExtraHeaders().
 */
public interface ExtraProvider {
	HashMap<String, String> getExtraHeaders();
}
