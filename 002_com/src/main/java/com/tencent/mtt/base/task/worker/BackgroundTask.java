package com.tencent.mtt.base.task.worker;

import com.tencent.mtt.base.task.TaskQueueRunnable;

/** Queued background work in run(); a cancelled task does nothing. */
public abstract class BackgroundTask implements TaskQueueRunnable.Task, Runnable {
    @Override
    public void execute() {
        run();
    }

    @Override
    public void cancel() {
    }
}
