package com.tencent.mtt.browser.share.fastspread;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A file another app sends to "my devices" goes, once signed in, to the device the account's list names: the panel
 * lists the device, a tap uploads the file and sends it to that device, and the sending dialog says it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.share.fastspread.SendToDeviceTest")
public class SendToDeviceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AccountWindowTest steps = new AccountWindowTest();

    @After
    public void stop() throws Exception {
        steps.stop();
    }

    @Test
    public void aSharedFileIsUploadedAndSentToTheChosenDevice() throws Exception {
        steps.folder = folder;
        steps.start(); // its reply data bind the device "Tablet" to the account
        write("fileshare.getExtractNum4FileShare.json", "{\"\": 0, \"rsp\": {\"class\": \"MTT.FileShareGetExtractNumRsp\","
                + " \"blockSize\": 4096, \"uploadId\": \"up1\", \"fileList\": [{\"fileSize\": 5, \"fileName\": \"pic.jpg\"}]}}");
        write("fileshare.uploadFile4FileShare.json", "{\"\": 0, \"rsp\": {\"class\": \"MTT.FileShareUploadFileRsp\","
                + " \"offset\": 5, \"fileInfo\": {\"fileSize\": 5, \"fileName\": \"pic.jpg\", \"extractCode\": \"code-1\"}}}");
        write("transporter.transport.json", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.TransportResponse\", \"a\": {\"dev1\": 0}}}");
        steps.signIn("12345678", "secret1");
        assertTrue(steps.waitFor(() -> FastSpreadManager.getInstance().getDeviceItems("12345678") != null));

        File photo = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        Robolectric.buildActivity(FastSpreadEntryActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), FastSpreadEntryActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup();
        StartProgram.run(null, folder.newFile("relayed.png")); // the relayed start reaches the browser window
        EditableItemView[] device = new EditableItemView[1];
        assertTrue(steps.waitFor(() -> (device[0] = row(ShadowDialog.getLatestDialog(), "Tablet")) != null));
        device[0].performClick();
        assertTrue(steps.waitFor(() -> {
            TextView sent = PageDownloadTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "afj");
            return sent != null && sent.isShown();
        }));
    }

    /** The device row showing the text in the dialog's list, once laid out. */
    private static EditableItemView row(Dialog dialog, String text) {
        View v = dialog == null ? null : PageDownloadTest.find(dialog.getWindow().getDecorView(), TextView.class, text);
        while (v != null && !(v instanceof EditableItemView)) {
            v = (View) v.getParent();
        }
        return (EditableItemView) v;
    }

    private void write(String name, String json) throws Exception {
        Files.write(new File(steps.data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
