package com.tencent.mtt.base.task;

import java.util.LinkedList;

/**
 * A queue of tasks run one after another on the thread that runs this Runnable, until quit().
 * addTask queues at the end; postTask puts a task at the front.
 */
public abstract class TaskQueueRunnable implements Runnable {
    /** One unit of queued work. */
    public interface Task {
        void execute();

        void cancel();
    }

    private final LinkedList<Task> mTasks = new LinkedList<Task>();
    private boolean mQuit = false;

    public void addTask(Task task) {
        boolean quit;
        synchronized (mTasks) {
            quit = mQuit;
            if (!quit) {
                mTasks.addLast(task);
                mTasks.notifyAll();
            }
        }
        if (quit) {
            task.cancel();
        }
    }

    public void postTask(Task task) {
        boolean quit;
        synchronized (mTasks) {
            quit = mQuit;
            if (!quit) {
                mTasks.addFirst(task);
                mTasks.notifyAll();
            }
        }
        if (quit) {
            task.cancel();
        }
    }

    /** Drops a queued task, telling it that it was cancelled; false when it wasn't queued. */
    public boolean removeTask(Task task) {
        boolean removed;
        synchronized (mTasks) {
            removed = mTasks.remove(task);
        }
        if (removed) {
            task.cancel();
        }
        return removed;
    }

    /** Ends the loop once the running task is done; queued tasks are cancelled. */
    public void quit() {
        Task[] left;
        synchronized (mTasks) {
            mQuit = true;
            left = mTasks.toArray(new Task[0]);
            mTasks.clear();
            mTasks.notifyAll();
        }
        for (Task t : left) {
            t.cancel();
        }
    }

    @Override
    public void run() {
        while (true) {
            Task task;
            synchronized (mTasks) {
                while (mTasks.isEmpty() && !mQuit) {
                    try {
                        mTasks.wait();
                    } catch (InterruptedException e) {
                        mQuit = true;
                    }
                }
                if (mQuit) {
                    return;
                }
                task = mTasks.removeFirst();
            }
            try {
                task.execute();
            } catch (RuntimeException ignored) {
                // one failing task does not stop the queue
            }
        }
    }
}
