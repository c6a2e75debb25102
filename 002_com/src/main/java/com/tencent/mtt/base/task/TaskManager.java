package com.tencent.mtt.base.task;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs NetTasks on a small thread pool and keeps the ones started until they are removed. */
public class TaskManager {
    private static TaskManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final ArrayList<NetTask> mTasks = new ArrayList<NetTask>();

    public static synchronized TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    /** Keeps the task and runs it on the pool. */
    public void execute(NetTask task) {
        if (task == null) {
            return;
        }
        synchronized (mTasks) {
            if (!mTasks.contains(task)) {
                mTasks.add(task);
            }
        }
        mExecutor.execute(task);
    }

    public void addTask(NetTask task) {
        execute(task);
    }

    /** Forgets the task; it runs on if it is running. */
    public void removeTask(NetTask task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }

    /** Forgets the task and stops telling its listeners anything. */
    public void detachTask(NetTask task) {
        if (task != null) {
            task.removeAllListeners();
            removeTask(task);
        }
    }

    /** Cancels the fetch and forgets it. */
    public void cancelFetch(HttpFetchTask task) {
        if (task != null) {
            task.cancel();
            removeTask(task);
        }
    }
}
