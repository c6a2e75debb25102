/*
 * Base for chirp engines. setActive drives the subclass's onStart and onStop, and sendMessage
 * posts numbered events to a handler that forwards them to the listener on that handler's thread.
 */
package com.tencent.mtt.browser.share.chirp;

import android.os.Handler;
import android.os.Message;

public abstract class ChirpWorker {
    boolean active = false;
    ChirpListener listener;
    boolean recording = false;
    final int MSG_RESULT = 0;
    final int MSG_PLAY = 1;
    final int MSG_STOP = 2;
    final int MSG_LISTEN = 3;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the worker, and every listener callback runs there. Event 0 goes to onResult only
     * while active, 1 to onPlay, 2 to onSend and 3 to onListen; other codes are ignored, and a
     * non-ChirpMessage obj arrives as null.
     */
    Handler messageHandler = new Handler() { // from class: com.tencent.mtt.browser.share.chirp.ChirpWorker.1
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            ChirpMessage cMsg = null;
            if (msg.obj instanceof ChirpMessage) {
                cMsg = (ChirpMessage) msg.obj;
            }
            switch (msg.what) {
                case 0:
                    if (ChirpWorker.this.listener != null && ChirpWorker.this.active) {
                        ChirpWorker.this.listener.onResult(cMsg);
                        return;
                    }
                    return;
                case 1:
                    if (ChirpWorker.this.listener != null) {
                        ChirpWorker.this.listener.onPlay(cMsg);
                        return;
                    }
                    return;
                case 2:
                    if (ChirpWorker.this.listener != null) {
                        ChirpWorker.this.listener.onSend();
                        return;
                    }
                    return;
                case 3:
                    if (ChirpWorker.this.listener != null) {
                        ChirpWorker.this.listener.onListen();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    protected abstract void onStart();

    protected abstract void onStop();

    public void setActive(boolean active) {
        this.active = active;
        // Activation starts capture only when not already recording; every other call, including
        // deactivation, runs onStop.
        if (active && !this.recording) {
            onStart();
        } else {
            onStop();
        }
    }

    void setRecording(boolean recording) {
        this.recording = recording;
    }

    boolean isActive() {
        return this.active;
    }

    protected boolean isRecording() {
        return this.recording;
    }

    void sendMessage(int what, ChirpMessage cmsg) {
        // The genSound, AudioRecord and checkChirp threads call this; delivery happens later, on
        // messageHandler's thread.
        Message msg = this.messageHandler.obtainMessage();
        msg.what = what;
        msg.obj = cmsg;
        msg.sendToTarget();
    }

    public void setListener(ChirpListener listener) {
        this.listener = listener;
    }
}
