/*
 * Runs a TaskQueueRunnable on its own thread with two added QueueTasks, a posted WorkerTask, a
 * task that calls quit and a WorkerTask added last. It then reads the log once the thread ends or
 * 5 seconds pass.
 */
package com.tencent.mtt.base.task;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.base.task.queue.QueueTask;
import com.tencent.mtt.base.task.worker.WorkerTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskQueueRunnableTest {
    private static class Queue extends TaskQueueRunnable {
    }

    @Test
    public void runsInOrderWithPostedTasksFirstAndCancelsOnQuit() throws Exception {
        final List<String> log = new ArrayList<String>();
        Queue queue = new Queue();
        queue.addTask(new QueueTask() {
            @Override
            public void run() {
                log.add("a");
            }

            @Override
            public void cancel() {
                log.add("a-cancel");
            }
        });
        // Although it is posted after task a was added, this task runs first, which gives the log
        // its leading "b".
        queue.postTask(new WorkerTask() {
            @Override
            public void onComplete() {
                log.add("b");
            }

            @Override
            public void onCancel() {
            }
        });
        final WorkerTask last = new WorkerTask() {
            @Override
            public void onComplete() {
                log.add("c");
            }

            @Override
            public void onCancel() {
                log.add("c-cancel");
            }
        };
        final Queue q = queue;
        // Calling quit from inside a task stops the queue; the task still waiting, last, is then
        // cancelled through onCancel and never completes.
        queue.addTask(new QueueTask() {
            @Override
            public void run() {
                q.quit();
            }

            @Override
            public void cancel() {
            }
        });
        queue.addTask(last);
        Thread t = new Thread(queue);
        t.start();
        // The 5-second limit keeps a queue that never ends from blocking the test.
        t.join(5000);
        assertEquals(java.util.Arrays.asList("b", "a", "c-cancel"), log);
    }
}
