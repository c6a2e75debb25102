package com.tencent.mtt.browser.push.dispatch;

import com.tencent.mtt.browser.push.tips.PushMessage;

/**
 * Receives push messages dispatched by {@link PushDispatcher}.
 */
public interface PushListener {
    /**
     * Called for each dispatched push message.
     *
     * @param message the push message
     */
    void onPush(PushMessage message);
}
