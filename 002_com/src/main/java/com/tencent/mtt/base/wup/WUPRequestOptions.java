/*
 * Declares the settings a queued WUP task accepts: cancellability, priority, type byte, callback
 * info, task id and packet, along with reset and a finished check.
 */
package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;

public interface WUPRequestOptions
{
    public void setCancelable(boolean isCancelable);

    public void setPriority(int priority);

    public void setType(byte type);

    public void setCallback(WupTaskInfo taskInfo);

    public void reset();

    public void setTaskId(long taskId);

    public void setPacket(UniPacket packet);

    public boolean isFinished();
}
