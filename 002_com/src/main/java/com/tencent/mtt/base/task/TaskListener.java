package com.tencent.mtt.base.task;

/** Told of a task's state changes (see NetTask's states). */
public interface TaskListener {
    void onTaskCreated(NetTask task);

    void onTaskStarted(NetTask task);

    void onTaskProgress(NetTask task);

    void onTaskCompleted(NetTask task);

    void onTaskFailed(NetTask task);

    void onTaskExtEvent(NetTask task);
}
