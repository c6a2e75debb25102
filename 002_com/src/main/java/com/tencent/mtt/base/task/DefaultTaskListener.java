package com.tencent.mtt.base.task;

/** A TaskListener that ignores every event; subclasses override the ones they need. */
public class DefaultTaskListener implements TaskListener {
    @Override
    public void onTaskCreated(NetTask task) {
    }

    @Override
    public void onTaskStarted(NetTask task) {
    }

    @Override
    public void onTaskProgress(NetTask task) {
    }

    @Override
    public void onTaskCompleted(NetTask task) {
    }

    @Override
    public void onTaskFailed(NetTask task) {
    }

    @Override
    public void onTaskExtEvent(NetTask task) {
    }
}
