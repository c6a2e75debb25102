/*
 * Serves one red 40 by 30 PNG for every path from a local HTTP server on a free port. Both the
 * summaries' covers and the gallery's picture URLs point at it. After starting the program and
 * opening the picture channel, the test waits for two shown rows and clicks the first row's
 * parent. It then waits until two shown gallery pages both have a snapshot. Each page's image URL
 * must come from the local server with the page's docId before a dash. Each snapshot's pixel at
 * (1, 1) must be opaque red. The server is kept in a field so that stop can shut it down after the
 * test.
 */
package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A picture summary tapped in a picture channel opens its gallery, which asks the server for the pictures and shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.ReadPicGalleryTest")
public class ReadPicGalleryTest {
    @Rule
    public WupReplies folder = new WupReplies();
    /**
     * Created inside the test and closed by stop once the test ends.
     */
    private HttpServer pictures;

    @After
    public void stop() throws Exception {
        // A delay of 0 closes the server at once, without waiting for any exchange still in
        // progress.
        pictures.stop(0);
    }

    @Test
    public void aTappedPictureSummaryShowsItsPicturesFromTheServer() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Opaque red in ARGB, the same value each snapshot pixel is compared with at the end.
        red.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the red decodes back exactly.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so all cover and picture requests succeed whatever file
        // name they ask for.
        pictures.createContext("/", exchange -> {
            // The content length is the exact byte count, so the body is sent unchunked and
            // closing its stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pictures.start();
        // The base URL uses the port that was actually bound, so the replies below name the
        // running server.
        String at = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/";
        folder.reply("coolRead.getSummary", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetSummaryRsp\","
                + " \"toupaiSites\": [{\"summaries\": ["
                + "{\"cid\": 20001, \"sid\": 7771, \"base\": {\"siteId\": \"20001\", \"id\": \"7771\", \"title\": \"Mountains\", \"coverImage\": \"" + at + "c1.png\"}},"
                + "{\"cid\": 20001, \"sid\": 7772, \"base\": {\"siteId\": \"20001\", \"id\": \"7772\", \"title\": \"Rivers\", \"coverImage\": \"" + at + "c2.png\"}}]}]}}");
        // Each content entry lists its pictures as URLs joined by "|". Summary 7771 has two,
        // 7771-a.png and 7771-b.png, which is why two pages are expected.
        folder.reply("coolRead.getNewsContent", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetNewsContentRsp\", \"contents\": ["
                + "{\"baseContent\": {\"id\": 7771, \"title\": \"Mountains\"}, \"pictures\": \"" + at + "7771-a.png|" + at + "7771-b.png\"},"
                + "{\"baseContent\": {\"id\": 7772, \"title\": \"Rivers\"}, \"pictures\": \"" + at + "7772-a.png|" + at + "7772-b.png\"}]}}");
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/read?cid=20001&type=1&mtttitle=Pics", (byte) 6, 33);
        View window = FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
        List<ReadPicItemView> rows = new ArrayList<ReadPicItemView>();
        for (long end = System.currentTimeMillis() + 20000; rows.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            rows = find(window, ReadPicItemView.class, new ArrayList<ReadPicItemView>());
        }
        assertEquals(2, rows.size());
        ((View) rows.get(0).getParent()).performClick();

        // Waits at most 20 s, until two shown pages exist and both report a non-null snapshot.
        List<ReadPicContentView> pages = new ArrayList<ReadPicContentView>();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (pages.size() < 2 || pages.get(0).getSnapshot() == null || pages.get(1).getSnapshot() == null); ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages = find(window, ReadPicContentView.class, new ArrayList<ReadPicContentView>());
        }
        assertEquals(2, pages.size());
        for (ReadPicContentView page : pages) {
            // The first row was clicked, so each page is for 7771 and its URL must start with the
            // server base followed by 7771-.
            assertTrue(page.imageUrl, page.imageUrl.startsWith(at + page.docId + "-"));
            // getPixel returns packed ARGB, so a match shows that the served red reached the
            // page's snapshot.
            assertEquals(0xffff0000, page.getSnapshot().getPixel(1, 1));
        }
    }

    /**
     * Adds each shown view of the type to found, depth-first, and returns that same list.
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
