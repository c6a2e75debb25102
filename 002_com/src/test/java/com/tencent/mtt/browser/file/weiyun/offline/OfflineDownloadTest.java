/*
 * Registers replies for the offline info, the task list and the retry call, opens the cloud portal
 * through CloudFilesTest and clicks the Documents type. Rows are counted by OfflineTaskListItem,
 * since the names are drawn, and each row's TaskProgressView fields are read by reflection. The
 * retry is seen in System.out, which the test captures and restores in finally: it waits for the
 * method name, then checks that the task id is t1.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.file.weiyun.CloudFilesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Signed in, a cloud type lists the offline downloads the server gives, a row each, and a failed one is retried on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.weiyun.offline.OfflineDownloadTest")
public class OfflineDownloadTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aFailedOfflineDownloadIsListedAndRetried() throws Exception {
        folder.reply("offline_download.getOfflineInfo", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetOfflineInfoRsp\","
                + " \"typeInfos\": [{\"typeId\": \"doc\", \"typeName\": \"Documents\", \"taskNum\": \"2\"}]}}");
        // Task t1 has server state 1 and t2 state 0; OfflineTaskInfoTest maps these to local
        // states 3 and 1, and the first row found is expected to be t1, as the final assertion
        // checks.
        folder.reply("offline_download.getTasksByType", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetTasksByTypeRsp\", \"tasks\":"
                + " [{\"name\": \"movie.mp4\", \"taskId\": \"t1\", \"state\": 1, \"downloadedSize\": 10, \"totalSize\": 100},"
                + " {\"name\": \"song.mp3\", \"taskId\": \"t2\", \"state\": 0, \"downloadedSize\": 5, \"totalSize\": 50}]}}");
        folder.reply("offline_download.retryDownloadTask", "{\"\": 0, \"rsp\": {\"class\": \"MTT.RetryDownloadRsp\"}}");
        CloudFilesTest cloud = new CloudFilesTest();
        cloud.folder = folder;
        Activity portal = cloud.openCloud();
        CloudFilesTest.click(portal, "Documents");
        View[] task = new View[1];
        assertTrue(CloudFilesTest.waitFor(portal, () -> (task[0] = CloudFilesTest.row(portal, OfflineTaskListItem.class)) != null));
        // The first row's parent is an EditableListView, because listRow only returns its direct
        // children, so that list's children are the task rows.
        ViewGroup list = (ViewGroup) task[0].getParent();
        int rows = 0;
        String song = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows attached to the list are counted, so both tasks must be laid out for the
            // count of 2 to hold.
            rows += PageDownloadTest.find(list.getChildAt(i), OfflineTaskListItem.class, null) != null ? 1 : 0;
            TaskProgressView bar = PageDownloadTest.find(list.getChildAt(i), TaskProgressView.class, null);
            if (bar != null && "song.mp3".equals(ReflectionHelpers.getField(bar, "name"))) {
                song = ReflectionHelpers.getField(bar, "downloaded") + "/" + ReflectionHelpers.getField(bar, "total");
            }
        }
        assertEquals(2, rows); // a row each (their names are drawn, not texts)
        assertEquals("5/50", song); // the downloading task's bar: 5 of 50 bytes
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output goes to a buffer with autoflush, so each printed line is visible to the
        // waitFor condition at once.
        System.setOut(new PrintStream(log, true));
        try {
            task[0].performClick(); // a failed task offers retry, delete and cancel
            Dialog dialog = ShadowDialog.getLatestDialog();
            View retry = PageDownloadTest.find(dialog.getWindow().getDecorView(), TextView.class, "a3_0");
            while (!retry.hasOnClickListeners()) {
                retry = (View) retry.getParent();
            }
            retry.performClick();
            assertTrue(CloudFilesTest.waitFor(portal, () -> log.toString().contains("retryDownloadTask")));
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("taskId=\"t1\""));
    }
}
