/*
 * Serves an m3u8 playlist and two segments from a local server, has the web core's listener offer
 * the playlist as a video, presses the first chooser button, and waits for a
 * WonderCacheDownloadTask to reach status 3. It then reads the saved playlist and resolves its
 * segment lines against the playlist's folder. It checks that each local segment matches the
 * served bytes and that the header lines are kept.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.export.external.interfaces.DownloadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A video the web core offers for download (an m3u8 playlist) goes through the download chooser to a video task,
 * which fetches the playlist and each of its segments and keeps a playlist that names the local copies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.VideoDownloadTest")
public class VideoDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anM3u8VideoIsDownloadedWithBothSegments() throws Exception {
        // s2 sits under sub/, so its relative line must be resolved against the playlist's
        // address, not the site root.
        final Map<String, byte[]> served = new HashMap<String, byte[]>();
        served.put("/movie.m3u8", "#EXTM3U\n#EXTINF:10,\ns1.ts\n#EXTINF:10,\nsub/s2.ts\n#EXT-X-ENDLIST\n".getBytes());
        served.put("/s1.ts", new byte[] {0x47, 1, 1});
        served.put("/sub/s2.ts", new byte[] {0x47, 2, 2, 2});
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path, page.html included, gets an empty 200 response.
            byte[] body = served.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            StartProgram.run(base + "/page.html", folder.newFile("start.png"));
            // the web core's part: it offers the page's video for download
            Object webView = ReflectionHelpers.getField(BrowserEngine.getInstance().getCurrentPage(), "webView");
            DownloadListener listener = ReflectionHelpers.getField(webView, "downloadListener");
            listener.onDownloadVideo(base + "/movie.m3u8", 0, 1);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The chooser is taken as the most recently created dialog.
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            // The first chooser button is matched by this exact text.
            TextView download = PageDownloadTest.find(chooser.getWindow().getDecorView(), TextView.class,
                    "download_chooser_buttons_0");
            download.performClick();

            DownloadManager2 manager = BrowserEngine.getInstance().getDownloadManager();
            DownloadTask2 task = null;
            // Up to 400 rounds, each advancing the main looper 20 ms and then sleeping 20 ms of
            // real time, about 8 seconds of real waiting.
            for (int i = 0; i < 400 && (task == null || task.getStatus() != 3); i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                task = manager.getTaskByUrl(base + "/movie.m3u8");
            }
            assertNotNull(task);
            assertTrue(task instanceof WonderCacheDownloadTask);
            assertEquals(3, task.getStatus());
            File playlist = DownloadManager2.getTaskFile(task);
            List<String> lines = Files.readAllLines(playlist.toPath());
            File s1 = new File(playlist.getParentFile(), lines.get(2));
            File s2 = new File(playlist.getParentFile(), lines.get(4));
            assertArrayEquals(served.get("/s1.ts"), Files.readAllBytes(s1.toPath()));
            assertArrayEquals(served.get("/sub/s2.ts"), Files.readAllBytes(s2.toPath()));
            // The header and the first #EXTINF line are kept unchanged.
            assertEquals(Arrays.asList("#EXTM3U", "#EXTINF:10,"), lines.subList(0, 2));
        } finally {
            server.stop(0);
        }
    }
}
