package com.tencent.mtt.browser.share.fastspread;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * A file another app sends to "my devices" goes, once signed in, to the device the account's list names: the panel
 * lists the device, a tap uploads the file and sends it, in the signed-in user's name, to that device, and the sending
 * dialog says it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.share.fastspread.SendToDeviceTest")
public class SendToDeviceTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void aSharedFileIsUploadedAndSentToTheChosenDevice() throws Exception {
        steps.folder = folder;
        steps.start(); // its reply data bind the device "Tablet" to the account
        folder.reply("fileshare.getExtractNum4FileShare", "{\"\": 0, \"rsp\": {\"class\": \"MTT.FileShareGetExtractNumRsp\","
                + " \"blockSize\": 4096, \"uploadId\": \"up1\", \"fileList\": [{\"fileSize\": 5, \"fileName\": \"pic.jpg\"}]}}");
        folder.reply("fileshare.uploadFile4FileShare", "{\"\": 0, \"rsp\": {\"class\": \"MTT.FileShareUploadFileRsp\","
                + " \"offset\": 5, \"fileInfo\": {\"fileSize\": 5, \"fileName\": \"pic.jpg\", \"extractCode\": \"code-1\"}}}");
        folder.reply("transporter.transport", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.TransportResponse\", \"a\": {\"dev1\": 0}}}");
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
        ByteArrayOutputStream requests = new ByteArrayOutputStream(); // what the WUP stand-in prints of each request
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                requests.write(b);
            }
        }, true));
        try {
            device[0].performClick();
            assertTrue(steps.waitFor(() -> {
                TextView sent = PageDownloadTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "afj");
                return sent != null && sent.isShown();
            }));
        } finally {
            System.setOut(out);
        }
        // the transport names the signed-in sender
        assertTrue(requests.toString(), Pattern.compile("transporter\\.transport #\\d+\n  stReq = MTT\\.TransportRequest\\{"
                + "a=MTT\\.CommUserBase\\{[^}]*userId=\"12345678\", sUin=\"12345678\"\\}").matcher(requests.toString()).find());
    }

    /** The device row showing the text in the dialog's list, once laid out. */
    private static EditableItemView row(Dialog dialog, String text) {
        View v = dialog == null ? null : PageDownloadTest.find(dialog.getWindow().getDecorView(), TextView.class, text);
        while (v != null && !(v instanceof EditableItemView)) {
            v = (View) v.getParent();
        }
        return (EditableItemView) v;
    }
}
