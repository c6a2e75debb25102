package com.tencent.mtt.base.task;

/** Names the task type that task queues run. */
public class TaskExecutor {
    /** A unit of work for a TaskQueueRunnable. */
    public interface Task extends TaskQueueRunnable.Task {
    }
}
