package com.tencent.mtt.browser.video.sniff;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A sniff asks the web core's sniffer, which answers with the video addresses the page holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.sniff.SniffTaskTest")
public class SniffTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> sniff(String pageUrl) throws Exception {
        BlockingQueue<List<String>> found = new ArrayBlockingQueue<List<String>>(1);
        new SniffTask((urls, streamType, flags, webUrl, userAgent) -> found.add(urls)).sendSniff(pageUrl, 1);
        for (long end = System.currentTimeMillis() + 10000; found.isEmpty() && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return found.poll(1, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theVideosOfAPageAreFoundAndAnUnreadablePageHasNone() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "watch.html");
        Files.write(page.toPath(), ("<html><title>Watch</title><video src=\"clip.mp4\" controls></video>"
                + "<video><source src='https://cdn.example/b.webm' type='video/webm'></video>"
                + "<a href=\"https://example.com/films/c.m3u8?q=1&amp;r=2\">film</a> <a href=\"about.html\">about</a></html>")
                .getBytes(StandardCharsets.UTF_8));
        String url = Uri.fromFile(page).toString();
        assertEquals(Arrays.asList(new File(page.getParentFile(), "clip.mp4").toURI().toString(),
                "https://cdn.example/b.webm", "https://example.com/films/c.m3u8?q=1&r=2"), sniff(url));
        assertEquals(Arrays.asList(), sniff(Uri.fromFile(new File(page.getParentFile(), "gone.html")).toString()));
    }
}
