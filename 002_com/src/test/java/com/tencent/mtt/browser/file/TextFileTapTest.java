/*
 * Writes a UTF-8 text file with mixed English and CJK text into a docs folder on the card, starts
 * the program with the SHOWFILEDIR intent pointing at that folder, and taps the file's row in the
 * file window that becomes current. The tap records an activity start; the test builds a new
 * MttFunctionActivity from that intent, collects every text in its views and requires the file's
 * full content among them.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** In the file manager a tap on a text file opens it in the reader (window 110), which shows its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.TextFileTapTest")
public class TextFileTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTextFileOpensInTheReader() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        // The CJK characters are multi-byte in UTF-8, so finding the exact string later shows the
        // reader decoded the bytes intact.
        Files.write(new File(docs, "report.txt").toPath(), "A report, \u62a5\u544a.".getBytes("UTF-8"));
        StartProgram.runWith(new Intent("com.android.browserirob.action.SHOWFILEDIR", Uri.parse(docs.getPath())),
                folder.newFile("docs.png"));
        MttFunctionActivity files = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
        FileRowTapTest.row(files, "report.txt").performClick();
        // Robolectric records a started activity's intent without launching it, so the test takes
        // the intent and sets up the reader itself.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MttFunctionActivity reader = Robolectric.buildActivity(MttFunctionActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(PageDownloadTest.texts(reader.getWindow().getDecorView(), new ArrayList<String>())
                .contains("A report, \u62a5\u544a."));
    }
}
