/*
 * Feeds a do-nothing NetTask its states one by one and records which listener callback each one
 * reaches.
 */
package com.tencent.mtt.base.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetTaskTest {
    @Test
    public void eachStateReachesItsCallback() {
        final List<String> heard = new ArrayList<String>();
        NetTask task = new NetTask() {
            @Override
            public void run() {
            }

            @Override
            public void cancel() {
            }
        };
        TaskListener listener = new DefaultTaskListener() {
            @Override
            public void onTaskStarted(NetTask t) {
                heard.add("started");
            }

            @Override
            public void onTaskCompleted(NetTask t) {
                heard.add("completed");
            }

            @Override
            public void onTaskFailed(NetTask t) {
                heard.add("failed");
            }

            @Override
            public void onTaskExtEvent(NetTask t) {
                heard.add("ext" + t.getState());
            }
        };
        task.addListener(listener);
        // Adding the same listener twice still yields one callback per state, as the expected list
        // shows.
        task.addListener(listener);
        task.notifyListeners(NetTask.STATE_STARTED);
        task.notifyListeners(NetTask.STATE_FAILED);
        // The cancelled state goes to onTaskExtEvent, where getState() already returns 6, hence
        // "ext6".
        task.notifyListeners(NetTask.STATE_CANCELLED);
        task.notifyListeners(NetTask.STATE_COMPLETED);
        task.removeListener(listener);
        // After the removal this call reaches no callback, and the state stays at the last one
        // notified, STATE_COMPLETED.
        task.notifyCurrentState();
        assertEquals(java.util.Arrays.asList("started", "failed", "ext6", "completed"), heard);
        assertEquals(NetTask.STATE_COMPLETED, task.getState());
    }
}
