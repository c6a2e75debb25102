package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.external.novel.engine.NovelOfflineManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The reader's download button keeps the book's chapters offline: the server gives each chapter's address, and the download reaches 100%. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelOfflineTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private View decor;

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.NovelOfflineTest")
    public void theDownloadButtonKeepsTheChaptersOffline() throws Exception {
        HttpServer chapters = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chapters.createContext("/ch", exchange -> {
            byte[] body = ("{\"status\":\"success\",\"resourceid\":\"2001\",\"nextdownloadurl\":\"\",\"details\":[{\"serialcontent\":"
                    + "\"Kept offline.\",\"serialmd5\":\"m\",\"serialurl\":\"u1\",\"serialid\":1,\"serialname\":\"Chapter 1\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chapters.start();
        try {
            download(chapters);
            assertTrue(waitFor(() -> NovelOfflineManager.getInstance().getProgress("2001") == 100));
        } finally {
            chapters.stop(0);
        }
    }

    /** A chapter address answered 304 with no Location fails the download, which no longer counts as running. */
    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.NovelOfflineTest.notModified")
    public void aChapterAddressAnsweredWithoutContentEndsTheDownload() throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        HttpServer chapters = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chapters.createContext("/ch", exchange -> { // not modified, and no Location to follow
            asked.set(true);
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        chapters.start();
        try {
            download(chapters);
            assertTrue(waitFor(asked::get));
            assertTrue(waitFor(() -> !NovelOfflineManager.getInstance().isRunning("2001")));
        } finally {
            chapters.stop(0);
        }
    }

    /** Opens the book whose one chapter the server gives at chapters' address, and taps the reader's download button. */
    private void download(HttpServer chapters) throws Exception {
        BookReadTest.reply(folder, 3, "{\"class\": \"MTT.GetInfoDataRsp\", \"infos\": {\"2001\": {\"book\": {\"bookId\":"
                + " \"2001\"}, \"detail\": {\"bookId\": \"2001\", \"totalSerials\": 1, \"links\": {}}, \"readInfo\": {}}}}");
        BookReadTest.reply(folder, 9, "{\"class\": \"MTT.GetDownloadUrlRsp\", \"bookId\": \"2001\", \"downloadUrl\": {\"1\":"
                + " \"http://127.0.0.1:" + chapters.getAddress().getPort() + "/ch?s=1\"}}");
        BookReadTest.serve(folder);
        Activity reader = BookReadTest.open(folder);
        decor = reader.getWindow().getDecorView();
        tap(); // a first read shows the menu under a guide, which a tap takes away
        click(103); // download
        Dialog dialog = ShadowDialog.getLatestDialog(); // the chapters' size: download or not
        dialog.getWindow().getDecorView().findViewById(100).performClick();
    }

    /** A tap in the middle of the page. */
    private void tap() throws InterruptedException {
        idle(1500);
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() / 2f, decor.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, decor.getWidth() / 2f, decor.getHeight() / 2f, 0));
    }

    private void click(int id) throws InterruptedException {
        assertTrue(String.valueOf(id), waitFor(() -> decor.findViewById(id) != null && decor.findViewById(id).isShown()));
        idle(500);
        decor.findViewById(id).performClick();
        idle(500);
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the program run, drawing the window between its steps as a screen does (the menu slides in). */
    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
    }
}
