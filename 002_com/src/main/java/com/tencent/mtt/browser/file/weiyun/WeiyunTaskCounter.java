/*
 * Holds the one shared counter, which stores per-type task counts through TaskCountDb and tells
 * registered listeners the new total after each change. Writes run on the main looper thread. On
 * an account switch the table is recreated and listeners get the current total. While no user is
 * logged in, the total reads as 0 and updates are discarded.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.HashSet;

/**
 * 按任务类型记录微云 Task 数目
 */
public class WeiyunTaskCounter {

    public static final WeiyunTaskCounter instance = new WeiyunTaskCounter();

    /**
     * A set, so adding the same listener twice keeps a single entry.
     */
    HashSet<CountListener> listeners = new HashSet<CountListener>();
    TaskCountDb taskDb = new TaskCountDb();

    /**
     * Instance initializers, including userSwitchListener below, run before this body, so the
     * observer registered here is never null.
     */
    WeiyunTaskCounter() {
        BrowserEngine.getInstance().getAccountManager().addUserSwitchListener(userSwitchListener);
    }

    AccountObserver userSwitchListener = new AccountObserver() {
        @Override
        public void onUserSwitch(String fromUser, String toUser) {
            // 切换刷新，先刷新数据库
            taskDb.refresh();
            for (CountListener l : listeners) {
                l.onCountChanged(getTaskCount());
            }
        }
    };

    public int getTaskCount() {
        if (BrowserEngine.getInstance().getAccountManager().isUserLoggedIn() == false) {
            return 0;
        }

        return taskDb.getTotalCount();
    }

    public void addListener(CountListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(CountListener listener) {
        this.listeners.remove(listener);
    }

    public void updateTaskCount(String taskType, int taskCount) {
        long curThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();

        if (curThreadId != mainThreadId) {
            // Off the main thread, the update is posted to the main looper and runs later; on the
            // main thread it runs at once, before this method returns.
            new Handler(Looper.getMainLooper()).post(new CountUpdateTask(taskType, taskCount));
        } else {
            new CountUpdateTask(taskType, taskCount).run();
        }
    }

    public interface CountListener {
        void onCountChanged(int newTaskCount);
    }

    class CountUpdateTask implements Runnable {
        String taskType;
        int count;

        public CountUpdateTask(String taskType, int count) {
            this.taskType = taskType;
            this.count = count;
        }

        @Override
        public void run() {
            if (BrowserEngine.getInstance().getAccountManager().isUserLoggedIn() == false) {
                return;
            }

            taskDb.upsertTaskCount(taskType, count);
            for (CountListener l : listeners) {
                // The total is read again from the database for each listener.
                l.onCountChanged(getTaskCount());
            }
        }
    }
}
