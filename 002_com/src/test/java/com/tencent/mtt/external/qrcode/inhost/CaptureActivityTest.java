/*
 * Follows a QR code from an image to the browser. ZxingUtils encodes a link into a PNG in the
 * temporary folder, and the program starts. Clicking the main window's view 203 starts
 * CaptureActivity, which the test builds from the recorded intent. Its top-right button asks for
 * an image, and the test answers with the PNG's file URI. The activity must then start a VIEW
 * intent for the link, aimed at the main activity's class, and finish.
 */
package com.tencent.mtt.external.qrcode.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.qrcode.ZxingUtils;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The address bar's scan button opens the scanner; an image holding a QR code given to it opens the link it holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.qrcode.inhost.CaptureActivityTest")
public class CaptureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScannedImagesLinkOpensInTheBrowser() throws Exception {
        String link = "http://127.0.0.1:9/scanned.html";
        File image = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bitmap of size 300 holding the link is saved as a PNG file, so it can be handed
            // back later as the picked image.
            new ZxingUtils().iencode(link, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartProgram.run("", folder.newFile("start.png"));
        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        main.getWindow().getDecorView().findViewById(203).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric only records a started activity, so the scanner's intent is read back here
        // and launched by hand below.
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The top-right button is clicked only after mCaptureActivityImpl is set, waiting at most
        // 250 turns of idling plus 20 ms each.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        for (int i = 0; i < 250 && capture.mCaptureActivityImpl == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        capture.mTopRightButton.performClick();
        ShadowActivity shadow = Shadows.shadowOf(capture);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Answers the exact request intent with RESULT_OK and the image's file URI, as a picker
        // would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Intent open = shadow.getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
        // The link has to open in the program's own main activity class, and the scanner has to be
        // finishing afterwards.
        assertEquals(main.getClass().getName(), open.getComponent().getClassName());
        assertTrue(capture.isFinishing());
    }
}
