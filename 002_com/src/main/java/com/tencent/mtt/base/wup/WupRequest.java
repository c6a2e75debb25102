package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;

import java.io.IOException;

/**
 * Sends a ready UniPacket to the WUP server and hands the decoded reply to its listener, trying
 * again on failure as often as the retry settings allow. After cancel, the listener hears nothing
 * more of sends already started.
 */
public class WupRequest {
    private WupTaskInfo listener;
    private boolean retryEnabled = true;
    private int retryCount = 0;
    private volatile int generation = 0;

    public void setListener(WupTaskInfo listener) {
        this.listener = listener;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /** Extra tries after the first, when retries are enabled. */
    public void setRetryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
    }

    public void cancel() {
        generation++;
    }

    public void send(final UniPacket packet) {
        final int sendGeneration = generation;
        final int attempts = 1 + (retryEnabled ? retryCount : 0);
        WupSender.run(() -> {
            if (!notify(sendGeneration)) {
                return;
            }
            listener.onStart();
            for (int attempt = 1; attempt <= attempts; attempt++) {
                try {
                    if (packet.getRequestId() == 0) {
                        packet.setRequestId(WupSender.nextSeqNo());
                    }
                    byte[] reply = WupSender.post(WupSender.serverUrl(null), packet.encode());
                    UniPacket replyPacket = new UniPacket();
                    replyPacket.decode(reply);
                    if (notify(sendGeneration)) {
                        listener.onReply(replyPacket);
                    }
                    break;
                } catch (IOException | RuntimeException e) {
                    if (notify(sendGeneration)) {
                        listener.onError(e, attempt);
                    }
                }
            }
            if (notify(sendGeneration)) {
                listener.onFinish();
            }
        });
    }

    private boolean notify(int sendGeneration) {
        return listener != null && sendGeneration == generation;
    }
}
