package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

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
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A page's file upload: the picker's "file" option opens the file window, the storage row lists the card, and the
 * file chosen there goes back to the page's chooser callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.FilePickerTest")
public class FilePickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileChosenInTheFileWindowReachesThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pic = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        Files.write(pic.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2});
        final Uri[][] chosen = new Uri[1][];
        MttFunctionActivity window = choose("", 2, chosen, folder.newFile("start.png"));
        View decor = window.getWindow().getDecorView();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // the storage row, then the card's rows come in as the window draws its page flip
        clickable(PageDownloadTest.find(decor, TextView.class, "wz")).performClick();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 200 && PageDownloadTest.find(decor, TextView.class, "pic.jpg") == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(screen));
            Thread.sleep(20);
        }
        View row = PageDownloadTest.find(decor, TextView.class, "pic.jpg");
        assertNotNull(row);
        // a long press selects the row; in the picker the first selection is the answer
        clickable(row).performLongClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(chosen[0]);
        assertEquals(pic.getAbsolutePath(), chosen[0][0].getPath());
    }

    /**
     * Starts the program on a served page with a file input that accepts the given type, hands the input to the page's
     * chooser as its web view does, taps the chooser's option and brings up the file window it starts; the page's
     * answer goes to chosen[0].
     */
    static MttFunctionActivity choose(String accept, int option, Uri[][] chosen, File png) throws Exception {
        byte[] page = ("<html><body><input type=\"file\" accept=\"" + accept + "\"></body></html>").getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            StartProgram.run("http://127.0.0.1:" + server.getAddress().getPort() + "/upload.html", png);
            Activity main = FunctionWindowManager.getInstance().getMainActivity();
            WebView web = PageDownloadTest.find(main.getWindow().getDecorView(), WebView.class, null);
            Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value,
                    new WebChromeClient.FileChooserParams() {
                        @Override public int getMode() { return MODE_OPEN; }
                        @Override public String[] getAcceptTypes() { return new String[] {accept}; }
                        @Override public boolean isCaptureEnabled() { return false; }
                        @Override public CharSequence getTitle() { return null; }
                        @Override public String getFilenameHint() { return null; }
                        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                    });
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(option).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return Robolectric.buildActivity(MttFunctionActivity.class, FunctionWindowOpenTest.startedBy(main)).setup().get();
        } finally {
            server.stop(0);
        }
    }

    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
