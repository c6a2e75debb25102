/*
 * Exposes one shared string constant, computed once when the class is loaded.
 */
package com.tencent.mtt.browser.history;

public class SyncConstants {
    public static final String VALUE = g.a.b.a();
}
