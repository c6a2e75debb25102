package com.tencent.mtt.browser.engine;

import android.content.Intent;

/**
 * Receives the system broadcasts that VideoReceiverHolder collects (network, screen, package and
 * media changes), on the main thread.
 */
public interface ConnectivityListener {
    void onBroadcast(Intent intent);
}
