package com.tencent.mtt.base.task;

public abstract class NetTask {
}
