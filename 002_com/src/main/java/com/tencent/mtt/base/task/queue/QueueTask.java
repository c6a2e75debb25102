package com.tencent.mtt.base.task.queue;

public interface QueueTask {
}
