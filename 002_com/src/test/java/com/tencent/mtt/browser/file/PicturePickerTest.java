package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * A page's picture upload: the picker's pictures option lists the card's pictures (no index built before), and the
 * picture long-pressed and confirmed there goes back to the page's chooser callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.PicturePickerTest")
public class PicturePickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pictureChosenInThePicturePickerReachesThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File snap = new File(Environment.getExternalStorageDirectory(), "snap.png");
        try (OutputStream out = new FileOutputStream(snap)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] page = "<html><body><input type=\"file\" accept=\"image/*\"></body></html>".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        final Uri[][] chosen = new Uri[1][];
        try {
            StartProgram.run("http://127.0.0.1:" + server.getAddress().getPort() + "/upload.html",
                    folder.newFile("start.png"));
            Activity main = FunctionWindowManager.getInstance().getMainActivity();
            WebView web = PageDownloadTest.find(main.getWindow().getDecorView(), WebView.class, null);
            // the page's input, as its web view hands it on
            Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value,
                    new WebChromeClient.FileChooserParams() {
                        @Override public int getMode() { return MODE_OPEN; }
                        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
                        @Override public boolean isCaptureEnabled() { return false; }
                        @Override public CharSequence getTitle() { return null; }
                        @Override public String getFilenameHint() { return null; }
                        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                    });
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(0).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                    FunctionWindowOpenTest.startedBy(main)).setup().get();

            // a long press selects the picture's row, the title bar's confirm answers the page
            FileRowTapTest.row(window, "snap.png").performLongClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            ArchiveExtractTest.button(window.getWindow().getDecorView(), 3).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertNotNull(chosen[0]);
            assertEquals(snap.getAbsolutePath(), chosen[0][0].getPath());
        } finally {
            server.stop(0);
        }
    }
}
