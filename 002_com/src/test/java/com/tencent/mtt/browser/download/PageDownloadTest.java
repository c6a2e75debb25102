/*
 * Follows one download from page to list. A local HTTP server serves 100000 seeded random bytes,
 * the page's web view reports a download, and the test polls the download manager until the task
 * reaches status 3 and compares the written file byte for byte. It then polls the task database
 * until its first row shows the same URL and status 3. Finally it opens the download window and
 * looks for the task's file name among its text views. The static find and texts helpers walk view
 * trees depth first and are shared with the other download tests.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.engine.DownloadTable;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A download that a web page asks for goes from the web view through the download manager: a task is stored, the file
 * comes from the server (one on this machine here) and is written, the task is marked done, and the download window
 * lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.PageDownloadTest")
public class PageDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageDownloadIsStoredWrittenAndListed() throws Exception {
        final byte[] body = new byte[100000];
        // A fixed seed gives the same bytes on each run.
        new java.util.Random(7).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            // A fixed length equal to the body lets the client know exactly how much to expect.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            StartProgram.run(base + "/page.html", folder.newFile("start.png"));
            // the host's part: the page's web view asks for a download
            WebView web = find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(),
                    WebView.class, null);
            // Here the listener is handed the body's real length.
            Shadows.shadowOf(web).getDownloadListener().onDownloadStart(base + "/file.bin", "test", null,
                    "application/octet-stream", body.length);

            DownloadManager2 manager = BrowserEngine.getInstance().getDownloadManager();
            DownloadTask2 task = null;
            // Up to 500 rounds of 20 ms real sleep, about 10 seconds. Idling the main looper runs
            // the manager's posted work, and the sleep gives its background threads real time.
            for (int i = 0; i < 500 && (task == null || task.getStatus() != 3); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                task = manager.getTaskByUrl(base + "/file.bin");
            }
            assertNotNull(task);
            assertEquals(3, task.getStatus());
            // The file is read from where the manager places this task, and the bytes must match
            // exactly.
            assertArrayEquals(body, Files.readAllBytes(DownloadManager2.getTaskFile(task).toPath()));
            // the manager stores the task's state as it hears of it, on its own time
            DownloadTask2 stored = null;
            // The database row is polled separately because it can still show an earlier state
            // after the in-memory task reads 3. The sleep drops to 0 on the round that finds
            // status 3.
            for (int i = 0; i < 500 && (stored == null || stored.getStatus() != 3); i++) {
                ShadowLooper.idleMainLooper();
                // Try-with-resources closes the cursor every round. Only the first row is read, so
                // the table is expected to hold just this task.
                try (Cursor cursor = manager.getTaskDb().queryAll()) {
                    stored = cursor.moveToNext() ? DownloadTable.fromCursor(cursor) : null;
                }
                Thread.sleep(stored == null || stored.getStatus() != 3 ? 20 : 0);
            }
            assertNotNull(stored);
            assertEquals(base + "/file.bin", stored.getUrl());
            assertEquals(3, stored.getStatus());

            Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
            FunctionWindowManager.getInstance().openFunctionWindow(102, null);
            // Built by hand because Robolectric does not start the activity that
            // openFunctionWindow asks for.
            MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                    FunctionWindowOpenTest.startedBy(from)).setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The file name must be the whole text of some TextView in the window.
            assertNotNull(find(window.getWindow().getDecorView(), TextView.class, task.getFileName()));
        } finally {
            server.stop(0);
        }
    }

    /** The first view of the type under this one, showing the text when one is given. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // The view itself is tested before its children, and children in index order, so the first
        // match in a depth-first walk wins. With text given, a view of the requested type is cast
        // to TextView, so a non-TextView type combined with non-null text throws
        // ClassCastException.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        // The instanceof test in the condition stops the loop for plain views, and null is
        // returned when nothing under the view matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the text views shown under this one, added to the list. */
    public static List<String> texts(View view, List<String> found) {
        // isShown also checks ancestors, so text under a hidden parent is skipped. Children are
        // still visited either way.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        // The same list passed in is returned, with matches in depth-first order.
        return found;
    }
}
