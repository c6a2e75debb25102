/*
 * Declares one callback, onNotify, which takes no arguments and returns nothing.
 */
package com.tencent.mtt.browser.addressbar;

public interface AddressBarListener {
    void onNotify();
}
