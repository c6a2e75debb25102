/*
 * Starts a local HTTP server whose /up handler records each request body's length and answers with
 * a fixed 21-byte reply, and points the fm.getUploadInfo reply's remoteDir at it. The test opens
 * the cloud portal, presses its upload button, picks card.jpg in the picker and confirms,
 * expecting one post of an exact size; it then opens the card folder in the file manager,
 * long-presses the same file, shares it and taps the cloud item, expecting a second post. The
 * server stops in finally whatever the outcome.
 */
package com.tencent.mtt.browser.file.weiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.file.ArchiveExtractTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signed in, a file picked with the cloud page's upload button, and a file shared to the cloud from the file manager,
 * are posted to the upload address the server gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.weiyun.CloudUploadTest")
public class CloudUploadTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theUploadButtonAndTheShareDialogUpload() throws Exception {
        // Synchronized because the server's handler adds from its own thread while the test checks
        // the size from the main thread.
        List<Integer> posted = Collections.synchronizedList(new ArrayList<Integer>());
        // Port 0 lets the system choose a free port, which getAddress reads back to build the
        // upload address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posted.add(in.readAllBytes().length);
            }
            // magic, seq, version, length; done, and the offset the server holds
            byte[] reply = ByteBuffer.allocate(21).putInt(0).putInt(0).putInt(0).putInt(5).put((byte) 1).putInt(6).array();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            File card = Environment.getExternalStorageDirectory();
            // These six bytes are the file data counted at the end of the first post's expected
            // size.
            Files.write(new File(card, "card.jpg").toPath(), new byte[] {1, 2, 3, 4, 5, 6});
            folder.reply("fm.getUploadInfo", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.GetUploadInfoRsp\", \"remoteDir\": \"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/up\", \"checksum\": \"X-Check\", \"uploadUrl\": \"t-9\", \"md5\": \"0123456789abcdef\"}}");
            CloudFilesTest cloud = new CloudFilesTest();
            cloud.folder = folder;
            Activity portal = cloud.openCloud();
            ArchiveExtractTest.button(portal.getWindow().getDecorView(), 3).performClick(); // x8: upload
            Activity picker = Robolectric.buildActivity(MttFunctionActivity.class,
                    Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // A condition that never holds makes waitFor run its full length, pumping the looper
            // and drawing each round before the picker is used.
            CloudFilesTest.waitFor(picker, () -> false); // the picker slides in
            CloudFilesTest.click(picker, "wz");
            row(picker, "card.jpg").performLongClick();
            ArchiveExtractTest.button(picker.getWindow().getDecorView(), 3).performClick(); // bc
            assertTrue(CloudFilesTest.waitFor(picker, () -> posted.size() == 1));
            // 16 bytes of header, the md5 and the sha1 with their lengths, size, offset, length: 6 bytes of file
            assertEquals(16 + 2 + 16 + 2 + 20 + 12 + 6, (int) posted.get(0));

            StartProgram.runWith(new Intent("com.android.browserirob.action.SHOWFILEDIR", Uri.parse(card.getPath())),
                    folder.newFile("card.png"));
            Activity files = FunctionWindowManager.getInstance().getCurrentActivity();
            row(files, "card.jpg").performLongClick();
            ArchiveExtractTest.button(files.getWindow().getDecorView(), 2).performClick(); // x9: share
            Dialog share = ShadowDialog.getLatestDialog();
            View cloudItem = PageDownloadTest.find(share.getWindow().getDecorView(), TextView.class, "ym");
            // The share item is found by its text, then the loop climbs to the first ancestor with
            // a click listener, since the text view itself may not take the click.
            while (!cloudItem.hasOnClickListeners()) {
                cloudItem = (View) cloudItem.getParent();
            }
            cloudItem.performClick();
            assertTrue(CloudFilesTest.waitFor(files, () -> posted.size() == 2));
        } finally {
            server.stop(0);
        }
    }

    /** The list row showing the text, once the window shows it. */
    private static View row(Activity window, String text) throws InterruptedException {
        View[] v = new View[1];
        assertTrue(text, CloudFilesTest.waitFor(window, () -> (v[0] = PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, text)) != null));
        // Climbs from the name's text to its EditableItemView so the long press reaches the row
        // itself.
        while (!(v[0] instanceof EditableItemView)) {
            v[0] = (View) v[0].getParent();
        }
        return v[0];
    }
}
