package com.tencent.mtt.base.task.queue;

import com.tencent.mtt.base.task.TaskQueueRunnable;

/** A queued task written as a Runnable: running the task calls run(). */
public interface QueueTask extends TaskQueueRunnable.Task, Runnable {
    @Override
    default void execute() {
        run();
    }
}
