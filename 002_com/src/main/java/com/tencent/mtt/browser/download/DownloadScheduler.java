/*
 * Keeps download tasks in a queue ordered by ascending task id and runs each started task on its
 * own background-priority DownloadThread, under per-category limits. addTask inserts a task and
 * calls scheduleTasks. That method first starts any task whose URL has an active video player,
 * then recounts live threads per category, picks the first unstarted task of each category, and
 * starts at most one per category that is below its limit. A background Wi-Fi-only task is started
 * only when no thread of any category is counted. takeTask and finishTask remove tasks and their
 * threads. The taskIds lock guards both taskIds and tasksById, the threads lock guards the thread
 * list, and scheduleTasks is synchronized on the scheduler.
 */
package com.tencent.mtt.browser.download;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DownloadScheduler {
    private DownloadManager2 host = null;
    /**
     * Four thread counts rebuilt by refreshCounts: runningCount is foreground without flag 262144,
     * retryCount is foreground with it, waitingCount is background not Wi-Fi-only, and
     * completedCount is background Wi-Fi-only.
     */
    private int runningCount = 0;
    private int retryCount = 0;
    private int waitingCount = 0;
    private int maxNormalTasks;
    private int maxSpecialTasks;
    private int completedCount = 0;
    /**
     * Ids kept in ascending order with one tasksById entry each; this list is also the lock object
     * for tasksById.
     */
    private List<Integer> taskIds;
    private HashMap<Integer, DownloadTask2> tasksById;
    private DownloadTask2 pendingTask = null;
    private DownloadTask2 specialPendingTask = null;
    private DownloadTask2 unfinishedTask = null;
    /**
     * Candidate background Wi-Fi-only task; cleared when it is taken, finished or reset.
     */
    private DownloadTask2 wifiTask = null;
    private boolean wifiOnly = true;

    List<DownloadThread> threads;

    public DownloadScheduler(DownloadManager2 downloadManager) {
        host = downloadManager;
        taskIds = new LinkedList<Integer>();
        tasksById = new LinkedHashMap<Integer, DownloadTask2>();
        threads = new LinkedList<DownloadThread>();
        // Both limits start at 2; only maxNormalTasks has a setter.
        maxNormalTasks = 2;
        maxSpecialTasks = 2;
    }

    private void startTask(DownloadTask2 task) {
        if (task != null) {
            // State 1 is set before the thread starts, so the next scheduling pass no longer sees
            // the task as a scheduleState 0 candidate.
            task.scheduleState = 1;
            DownloadThread downloadThread = new DownloadThread(task);
            downloadThread.setName("download_task");
            synchronized (threads) {
                // The thread joins the list before start, so refreshCounts includes it even while
                // it is still starting.
                threads.add(downloadThread);
            }
            downloadThread.start();
        }
    }

    private DownloadTask2 findRunnableTask() {
        VideoPlayerManager videoPlayerManager = VideoPlayerManager.getInstance();
        // Locks the video player manager and then taskIds; any other code that nests these two
        // locks must take them in the same order to avoid deadlock.
        synchronized (videoPlayerManager) {
            synchronized (taskIds) {
                int count = taskIds.size();
                for (int i = 0; i < count; i++) {
                    DownloadTask2 task = tasksById.get(taskIds.get(i));
                    // Returns the lowest-id foreground task with scheduleState 0 whose URL has an
                    // active player, and ignores all the limits.
                    if (!task.isBackground() && task.scheduleState == 0 &&
                            videoPlayerManager.getActivePlayer(task.getTaskUrl()) != null) {
                        return task;
                    }
                }
            }

            return null;
        }
    }

    private DownloadTask2 removeTask(int taskId) {
        synchronized (taskIds) {
            // Boxed so the id is removed by value, not by position
            Integer index = taskId;
            taskIds.remove(index);
            // Returns null when the id is not queued.
            return tasksById.remove(index);
        }
    }

    /**
     * Counts only tasks that currently own a thread. wifiTask is overwritten by each background
     * Wi-Fi-only thread task, so the last one in the list wins.
     */
    private void refreshCounts() {
        runningCount = 0;
        retryCount = 0;
        waitingCount = 0;
        completedCount = 0;

        synchronized (threads) {
            for (DownloadThread thread : threads) {
                DownloadTask2 task = thread.getTask();
                if (task != null) {
                    if (!task.isBackground()) {
                        if (!task.hasFlag(262144)) {
                            runningCount++;
                        } else {
                            if (task.hasFlag(262144)) {
                                retryCount++;
                            }
                        }
                    } else {
                        if (!task.isWifiOnly()) {
                            waitingCount++;
                        } else {
                            completedCount++;
                            wifiTask = task;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans in ascending id order and keeps the first match per category, so the lowest unstarted
     * id wins. Unlike the other three slots, wifiTask is not reset here and is filled only while
     * it is null.
     */
    private void classifyTasks() {
        pendingTask = null;
        specialPendingTask = null;
        unfinishedTask = null;

        synchronized (taskIds) {
            int count = taskIds.size();
            for (int i = 0; i < count; i++) {
                DownloadTask2 task = tasksById.get(taskIds.get(i));
                if ((!task.isBackground()) && (task.scheduleState == 0)) {
                    if ((task.hasFlag(262144)) && (specialPendingTask == null)) {
                        specialPendingTask = task;
                    }

                    if ((!task.hasFlag(262144)) && (pendingTask == null)) {
                        pendingTask = task;
                    }
                }

                if ((task.isBackground()) && (task.scheduleState == 0)) {
                    if (task.isWifiOnly()) {
                        try {
                            if (wifiTask == null) {
                                wifiTask = task;
                            }
                        } catch (Throwable t) { }
                    } else {
                        if (unfinishedTask == null) {
                            unfinishedTask = task;
                        }
                    }
                }
            }
        }
    }

    public DownloadTask2 takeTask(int taskId) {
        boolean stopped = true;
        // Returns null when the id is unknown. Otherwise the task leaves the queue first, so no
        // scheduling pass can restart it while it is being stopped.
        DownloadTask2 task = removeTask(taskId);
        if (task != null) {
            DownloadThread thread = null;
            synchronized (threads) {
                for (DownloadThread item : threads) {
                    if (item.matchesTask(task)) {
                        thread = item;
                        break;
                    }
                }
            }
            if (thread != null) {
                stopped = thread.stopTask(task);
            } else {
                stopped = false;
            }

            // stopTask already cancels on success, so cancel runs exactly once whether or not a
            // thread was found.
            if (stopped == false) {
                task.cancel();
            }

            if (wifiTask == task) {
                wifiTask = null;
            }
        }
        return task;
    }

    /**
     * A duplicate id returns early, with no onEnqueued call and no scheduling pass. Insertion
     * keeps the order: with ids [3,7,9], adding 5 stops the loop at i=1 (5<7) and gives [3,5,7,9],
     * while adding 12 runs to i=3 and appends.
     */
    public void addTask(DownloadTask2 task) {
        if (task != null) {
            synchronized (taskIds) {
                int taskId = task.getTaskId();
                if (!taskIds.contains(taskId)) {
                    // Keep the ids sorted in ascending order
                    int i = 0;
                    for (int count = taskIds.size(); i < count; i++) {
                        if (taskId < taskIds.get(i)) {
                            break;
                        }
                    }

                    taskIds.add(i, taskId);
                    tasksById.put(taskId, task);
                } else {
                    return;
                }
            }
            task.onEnqueued();
            scheduleTasks();
        }
    }

    /**
     * True only when the Wi-Fi-only flag is set and the host still knows wifiTask's id; any
     * exception yields false.
     */
    public boolean canStartWifiTask() {
        boolean result = false;
        try {
            if (wifiOnly &&
                    wifiTask != null &&
                    host.getTaskById(wifiTask.getTaskId()) != null) {
                result = true;
            }
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    public boolean finishTask(DownloadTask2 task, boolean checkSign) {
        // A paused task returns true at once and keeps both its queue entry and its thread.
        if (task.isPaused()) {
            return true;
        }

        synchronized (threads) {
            DownloadThread finishedThread = null;
            for (DownloadThread thread : threads) {
                if (thread.getTask() == task) {
                    finishedThread = thread;
                    break;
                }
            }

            // When no thread matches, finishedThread is null and the list is left unchanged.
            threads.remove(finishedThread);
            removeTask(task.getTaskId());
            // When another task finishes, the pending Wi-Fi task gets a chance to start; when the
            // Wi-Fi task itself finishes, the slot is cleared.
            if (wifiTask != null) {
                if (task.getTaskId() != wifiTask.getTaskId()) {
                    startWifiTask();
                } else {
                    wifiTask = null;
                }
            }

            // Without checkSign, or when the task needs no signature check, the result is true.
            // Otherwise the package signature MD5 of the file must equal getSignMd5, and an
            // unreadable package or a mismatch returns false.
            if (checkSign && task.needsSignCheck()) {
                String filePath = task.getFileFolderPath() + "/" + task.getFileName();
                if (TextUtils.isEmpty(filePath)) {
                    return false;
                }

                String md5_file;
                try {
                    md5_file = PackageUtils.getPackageSignatureMd5(filePath);
                } catch (Exception e) {
                    return false;
                }

                String signMd5 = task.getSignMd5();
                if (!TextUtils.isEmpty(signMd5) && signMd5.equals(md5_file)) {
                    // A verified background Wi-Fi-only file is renamed to its MD5, replacing any
                    // existing file of that name, and the task's file name is updated to match.
                    if (task.isWifiOnly() && task.isBackground()) {
                        File signFile = new File(task.getFileFolderPath(), signMd5);
                        if (signFile.exists()) {
                            signFile.delete();
                        }
                        FileUtils.renameTo(new File(task.getFileFolderPath(), task.getFileName()), signFile);
                        task.setFileName(signMd5);
                    }
                    return true;
                }
                return false;
            }
        }

        return true;
    }

    public boolean startWifiTask() {
        boolean started = false;
        try {
            // Resumes through the host, and only on Wi-Fi when no download thread exists at all;
            // any exception leaves the result false.
            if (wifiOnly && wifiTask != null && Apn.isWifiMode() && threads.isEmpty()) {
                host.resumeTask(wifiTask);
                started = true;
            }
        } catch (Throwable e) { }

        return started;
    }

    /**
     * Counts foreground tasks with flag 262144 in state 1 or 2 whose ids come before taskId. For
     * example, with limit 2 and ids [1,4,6], where 1 and 4 are such tasks, asking for 6 gives
     * 2>=2, so true. An id not in the queue returns false.
     */
    public boolean hasTooManyActive(int taskId) {
        synchronized (taskIds) {
            int count = taskIds.size();
            int activeCount = 0;
            for (int i = 0; i < count; i++) {
                // The Integer element is unboxed, so ids are compared by value.
                if (taskIds.get(i) == taskId) {
                    return activeCount >= maxSpecialTasks;
                }

                DownloadTask2 task = tasksById.get(taskIds.get(i));
                if (!task.isBackground() && task.hasFlag(262144) &&
                        (task.scheduleState == 1 || task.scheduleState == 2)) {
                    activeCount++;
                }
            }
        }
        return false;
    }

    public synchronized void scheduleTasks() {
        // A task with an active video player starts ahead of the counts, so it can push a category
        // above its limit.
        DownloadTask2 runnableTask = findRunnableTask();
        if (runnableTask != null) {
            startTask(runnableTask);
        }

        refreshCounts();
        classifyTasks();
        boolean started = false;

        // Each category starts at most one task per pass; further free slots are filled by the
        // next call, which addTask triggers every time.
        if (runningCount < maxNormalTasks && pendingTask != null) {
            startTask(pendingTask);
            runningCount++;
            started = true;
        }

        if (retryCount < maxSpecialTasks && specialPendingTask != null) {
            startTask(specialPendingTask);
            retryCount++;
            started = true;
        }

        if (waitingCount < maxNormalTasks && unfinishedTask != null) {
            startTask(unfinishedTask);
            waitingCount++;
            started = true;
        }

        // The Wi-Fi task runs only when no other thread is counted in any category. A paused one
        // is resumed through the host instead of getting a new thread here.
        if ((runningCount == 0) && (retryCount == 0) && (waitingCount == 0) && (completedCount == 0)) {
            try {
                if ((wifiTask != null) && Apn.isWifiMode()) {
                    if (wifiTask.isPaused()) {
                        host.resumeTask(wifiTask);
                    } else {
                        startTask(wifiTask);
                    }
                    completedCount++;
                }
            } catch (Throwable t) { }
        }

        if (started && wifiTask != null) {
            canStartWifiTask();
        }
    }

    /**
     * Clears the background and Wi-Fi-only flags on the queued task when it has both. If no queued
     * task was changed, the task is loaded from the host and the cleared flags are saved with
     * updateTaskInDb.
     */
    public void resetTaskState(int taskId) {
        boolean hitInTasks = false;
        synchronized (taskIds) {
            int count = taskIds.size();
            for (int i = 0; i < count; i++) {
                DownloadTask2 task = tasksById.get(taskIds.get(i));
                if (task.getTaskId() == taskId && task.isBackground() && task.isWifiOnly()) {
                    task.setWifiOnly(false);
                    task.setBackground(false);
                    hitInTasks = true;
                }
            }
        }

        try {
            if (wifiTask != null && wifiTask.getTaskId() == taskId) {
                wifiTask = null;
            }
        } catch (Throwable e) { }

        if (host != null && !hitInTasks) {
            DownloadTask2 task = host.loadTaskById(taskId);
            if (task != null) {
                task.setWifiOnly(false);
                task.setBackground(false);
                host.updateTaskInDb(task);
            }
        }
    }

    public void setMaxNormalTasks(int count) {
        maxNormalTasks = count;
    }

    public boolean hasTasks() {
        synchronized (taskIds) {
            return tasksById.size() > 0;
        }
    }

    public DownloadTask2 getTaskById(int taskId) {
        synchronized (taskIds) {
            return tasksById.get(taskId);
        }
    }


    /**
     * One thread per started task; it lowers itself to background priority and runs the task on
     * that thread.
     */
    class DownloadThread extends Thread {
        DownloadTask2 task;

        public DownloadThread(DownloadTask2 task) {
            this.task = task;
        }

        public DownloadTask2 getTask() {
            return task;
        }

        public boolean matchesTask(DownloadTask2 task) {
            // Uses equals, whereas finishTask finds its thread by identity with ==.
            return this.task != null && this.task.equals(task);
        }

        /**
         * On a match it cancels the task and removes this thread from the list; otherwise it
         * returns false and changes nothing.
         */
        public boolean stopTask(DownloadTask2 task) {
            if (this.task != null && this.task.equals(task)) {
                this.task.cancel();
                synchronized (threads) {
                    threads.remove(this);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            task.run();
        }
    }
}
