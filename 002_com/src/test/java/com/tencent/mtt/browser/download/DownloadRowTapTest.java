/*
 * Drives the download list end to end: a local HTTP server serves a small zip and answers 404 for
 * a text file, the main page's web view starts both downloads, and the test waits until each task
 * reaches status 3 or above. It then opens the download window and taps the failed row, counting a
 * second request to the server. Next it taps the zip row, feeds the activity that tap asked for
 * back into the program, and checks that the archive view lists the top-level folder and file. The
 * server is stopped in finally whatever the outcome.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A tap on a row of the download list opens a finished download's file and tries a failed one again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.DownloadRowTapTest")
public class DownloadRowTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFinishedRowOpensItsFileAndAFailedRowRetries() throws Exception {
        // Set before the program starts, so the downloads see mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server's handler thread writes this and the test thread reads it. The download's
        // first request makes 1, so 2 shows that the tap asked again.
        final AtomicInteger missingAsked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The entries have names but no data; only the names matter to the archive view.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("inner/one.txt")); // a folder without an entry of its own
            z.putNextEntry(new ZipEntry("two.txt"));
        }
        server.createContext("/pack.zip", exchange -> {
            // The exact length of the in-memory zip is sent as the content length.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                zip.writeTo(out);
            }
        });
        server.createContext("/missing.txt", exchange -> {
            missingAsked.incrementAndGet();
            // Length -1 means no response body, so no stream is opened and the exchange is closed
            // directly.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            StartProgram.run(base + "/page.html", folder.newFile("start.png"));
            WebView web = PageDownloadTest.find(FunctionWindowManager.getInstance().getMainActivity().getWindow()
                    .getDecorView(), WebView.class, null);
            DownloadManager2 manager = BrowserEngine.getInstance().getDownloadManager();
            // Each download is started and waited for before the next, so both tasks exist before
            // the list opens. Both are handed a content length of 4 whatever the server sends.
            for (String name : new String[] {"pack.zip", "missing.txt"}) {
                Shadows.shadowOf(web).getDownloadListener().onDownloadStart(base + "/" + name, "test", null,
                        name.endsWith(".zip") ? "application/zip" : "text/plain", 4);
                // Up to 500 rounds of 20 ms real sleep, about 10 seconds. Each round runs posted
                // main-thread work, since Robolectric's main looper only runs it when idled, and
                // the loop stops once the task exists with status 3 or more.
                for (int i = 0; i < 500 && (manager.getTaskByUrl(base + "/" + name) == null
                        || manager.getTaskByUrl(base + "/" + name).getStatus() < 3); i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
            }
            // Robolectric does not launch activities by itself, so after asking for window 102 the
            // test builds MttFunctionActivity with the intent startedBy makes from the current
            // activity.
            Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
            FunctionWindowManager.getInstance().openFunctionWindow(102, null);
            MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                    FunctionWindowOpenTest.startedBy(from)).setup().get();
            // Gives the list 500 ms of looper time to load its rows.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

            row(window, "missing.txt").performClick();
            for (int i = 0; i < 500 && missingAsked.get() < 2; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(2, missingAsked.get());

            // This tap only records an intent; it is taken from the application's shadow and run
            // through the program below.
            row(window, "pack.zip").performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StartProgram.runWith(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                    folder.newFile("zip.png")); // the program's VIEW of qb://filesystem, as a device hands it on
            Activity archive = FunctionWindowManager.getInstance().getCurrentActivity();
            // "inner" must show even though the zip has no entry of its own for that folder.
            for (String entry : new String[] {"inner", "two.txt"}) {
                assertNotNull(entry, PageDownloadTest.find(archive.getWindow().getDecorView(), TextView.class, entry));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Climbs from the text view showing this name to its nearest EditableItemView ancestor. A name
     * not on screen gives null and a NullPointerException on the first getParent call.
     */
    private static View row(Activity window, String name) {
        View v = PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, name);
        while (!(v instanceof EditableItemView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
