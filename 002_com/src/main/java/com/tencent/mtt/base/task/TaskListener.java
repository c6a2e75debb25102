package com.tencent.mtt.base.task;

public interface TaskListener {
}
