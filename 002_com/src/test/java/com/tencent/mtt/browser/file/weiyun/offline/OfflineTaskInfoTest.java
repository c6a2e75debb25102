/*
 * Builds server OfflineTask records with id t1 and checks how OfflineTaskInfo converts them:
 * server states 0 and 7 both become local state 1, state 1 becomes 3, and the id, the type id
 * passed in and the total size carry over unchanged.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import static org.junit.Assert.assertEquals;

import MTT.OfflineTask;

import org.junit.Test;

public class OfflineTaskInfoTest {
    private static OfflineTask task(int state, long downloaded, long total) {
        OfflineTask t = new OfflineTask();
        t.taskId = "t1";
        t.name = "a.mp4";
        t.state = state;
        t.downloadedSize = downloaded;
        t.totalSize = total;
        return t;
    }

    @Test
    public void serverStatesMapToLocalStates() {
        assertEquals(1, new OfflineTaskInfo(task(0, 1, 10), "video").state);
        assertEquals(3, new OfflineTaskInfo(task(1, 1, 10), "video").state);
        assertEquals(1, new OfflineTaskInfo(task(7, 1, 10), "video").state);
        OfflineTaskInfo info = new OfflineTaskInfo(task(0, 0, 10), "video");
        assertEquals("t1", info.taskId);
        assertEquals("video", info.typeId);
        assertEquals(10, info.totalBytes);
    }
}
