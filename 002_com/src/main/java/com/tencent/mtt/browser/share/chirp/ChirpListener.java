/*
 * Callbacks ChirpWorker delivers for listen, play, decode-result and send events.
 */
package com.tencent.mtt.browser.share.chirp;

public interface ChirpListener {
    void onListen();

    void onPlay(ChirpMessage chirpMessage);

    void onResult(ChirpMessage chirpMessage);

    void onSend();
}
