package com.tencent.mtt.base.task.worker;

public abstract class WorkerTask {
}
