package com.tencent.mtt.browser.toolbar2;

import java.util.HashMap;

/**
 * Supplies a string-to-string map through enable().
 */
public interface ExtraProvider {
	HashMap<String, String> enable();
}
