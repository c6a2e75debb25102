package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;

/**
 * Told the steps of a raw packet request (WupRequest): its start, the server's decoded reply or the
 * error that ended an attempt (with the attempt's number), and its end.
 */
public interface WupTaskInfo {
    void onStart();

    void onReply(UniPacket packet);

    void onError(Throwable error, int attempt);

    void onFinish();
}
