package com.tencent.mtt.base.task.worker;

import com.tencent.mtt.base.task.TaskQueueRunnable;

/** Queued work: onComplete when it runs, onCancel when it is dropped unrun. */
public abstract class WorkerTask implements TaskQueueRunnable.Task {
    public abstract void onComplete();

    public abstract void onCancel();

    @Override
    public void execute() {
        onComplete();
    }

    @Override
    public void cancel() {
        onCancel();
    }
}
