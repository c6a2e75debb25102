/*
 * Outcome of one payment: success, error, or login required.
 */
package com.tencent.mtt.browser.pay;

public interface PayCallback {
    void onSuccess();
    void onError();
    void onNeedLogin();
}
