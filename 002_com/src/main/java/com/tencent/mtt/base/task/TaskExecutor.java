package com.tencent.mtt.base.task;

public class TaskExecutor {
}
