package com.tencent.mtt.browser.toolbar2;

import java.util.HashMap;

/**
 * A page that gives the response headers its tab reports in place of those the engine received.
 */
public interface HeaderProvider {
    HashMap<String, String> getHeaders();
}
