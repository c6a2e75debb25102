/*
 * Drives a page's file input through the WebView's chrome client. choose() finds the main
 * activity's WebView and calls onShowFileChooser with fixed params and a callback that writes the
 * returned URIs into answer. The test registers a camera activity for image capture and starts the
 * browser on a form page. It then covers, in order: the picker's camera option with a photo
 * written to the EXTRA_OUTPUT path, the picker closed without a choice, a capture input answered
 * through ACTION_GET_CONTENT, and the same input canceled. Results are read through the main
 * activity's shadow of activities started for a result.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A page's file input, as its web view hands it on: the browser's picker (or, for a capture input, the system's
 * chooser) gives the page the file the user takes, and null when the user gives none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.x5webview.FileUploadTest")
public class FileUploadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Shared by choose() and the test. It is emptied at each choose(), so every assertion sees
     * only that request's answer.
     */
    private final StringBuilder answer = new StringBuilder();

    /** The page's input, as the WebView hands it on; what the page gets back is noted in answer. */
    private void choose(final String accept, final boolean capture) {
        answer.setLength(0);
        // The WebView is looked up again in the main activity's decor view on each request.
        WebView web = PageDownloadTest.find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(),
                WebView.class, null);
        // Arrays.toString gives "[path]" for one URI and "null" for a null array, which are the
        // two forms the assertions compare.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> answer.append(Arrays.toString(files)),
                new WebChromeClient.FileChooserParams() {
                    // Single-file open mode. Only the accept type and capture flag vary between
                    // calls, and createIntent returns null, so any intent comes from the browser
                    // itself.
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{accept}; }
                    @Override public boolean isCaptureEnabled() { return capture; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return null; }
                });
        // Lets the picker dialog or started activity appear before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void takenFileReachesThePageAndNoneAnswersNull() throws Exception {
        // External storage is reported mounted before the browser starts. The camera case below
        // relies on an output file the test can write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device has a camera app
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A resolvable ACTION_IMAGE_CAPTURE activity. Its package and class names only have to
        // resolve; nothing is launched.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        StartProgram.run("https://example.com/form.html", dir.newFile("start.png"));
        ShadowActivity main = Shadows.shadowOf(FunctionWindowManager.getInstance().getMainActivity());

        // the browser's picker, its camera option, and the photo the camera app writes
        choose("image/*", false);
        // View id 1 in the picker dialog is its camera option.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        ShadowActivity.IntentForResult camera2 = main.getNextStartedActivityForResult();
        // 103 is the request code the browser starts the camera with.
        assertEquals(103, camera2.requestCode);
        // The photo path comes from the file URI the browser put in EXTRA_OUTPUT. Writing three
        // bytes makes the file non-empty before the result is delivered.
        File photo = new File(((Uri) camera2.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A RESULT_OK with null data still answers the page with the file the browser named, so
        // the answer is its absolute path in brackets.
        main.receiveResult(camera2.intent, Activity.RESULT_OK, null);
        assertEquals("[" + photo.getAbsolutePath() + "]", answer.toString());

        // the picker closed without a choice
        choose("*/*", false);
        // The StyledButton found in the dialog closes it without a choice, and the page is
        // answered with null.
        PageDownloadTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StyledButton.class, null).performClick();
        assertEquals("null", answer.toString());

        // a capture input for images: the system's chooser for a file
        choose("image/*", true);
        // With capture enabled, the next started activity is already the system's
        // ACTION_GET_CONTENT chooser.
        ShadowActivity.IntentForResult chooser = main.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File picked = dir.newFile("picked.txt");
        // The chosen file comes back as the result's data URI and reaches the page as that URI in
        // brackets.
        main.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("[" + Uri.fromFile(picked) + "]", answer.toString());

        choose("image/*", true);
        // A canceled result answers the page with null.
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("null", answer.toString());
    }
}
