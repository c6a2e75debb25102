/*
 * Drives the browser end to end against local servers. WupReplies answers WUP calls, a push server
 * is fed by files written into a folder, and a JDK HttpServer gives the page opened first. The
 * first test opens a scan URL, waits for the scan report to show in standard output, drops a
 * command message into the push folder and waits for the spread manager to report bound. The
 * second connects to the phone's LAN server, holds a comet request open, shares one file and
 * checks that only that file is served. waitFor runs the main looper on each poll, so work posted
 * to it keeps moving.
 */
package com.tencent.mtt.browser.share.lanfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import servers.PushServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A scanned PC code sends the scan to the server, and the PC's confirmation, pushed, binds the PC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.share.lanfile.PcQrBindTest")
public class PcQrBindTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aScannedPcCodeIsSentAndThePushedConfirmationBinds() throws Exception {
        // Registered before serve, so the reply is there when the scan report arrives.
        folder.reply("transporterweb.sendWebQRScanInfo", "{\"\": 0}");
        folder.serve();
        File pushes = folder.newFolder("pushes");
        PushServer push = StartProgram.servePush(pushes);
        // Standard output goes to a buffer so the wait below can see the WUP call being logged,
        // and the finally block restores the original stream.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        // Port 0 picks a free port; a length of 0 in sendResponseHeaders means a chunked body,
        // which the write then fills before close.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<title>Shown</title>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        web.start();
        try {
            StartProgram.run("http://127.0.0.1:" + web.getAddress().getPort() + "/page.html", folder.newFile("page.png"));
            StartProgram.run("http://kp.share.example/qr?uuid=0a0b0c0d", folder.newFile("scan.png")); // the scanner's VIEW
            // Polls for the logged call name, running the main looper between checks so the posted
            // work that sends it gets to run.
            assertTrue(waitFor(() -> log.toString().contains("transporterweb.sendWebQRScanInfo")));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the user confirms on the PC
            // Writing the file into the folder the push server watches delivers the message; its
            // body is a command instead of a URL.
            Files.write(new File(pushes, "confirm.json").toPath(), ("{\"a\": 211, \"e\": 1, \"b\": 4, \"appId\": 4, \"c\":"
                    + " {\"class\": \"MTT.CommMsg\", \"payload\": {\"class\": \"MTT.Message\", \"type\": 6,"
                    + " \"body\": {\"class\": \"MTT.MessageCMD\", \"cmd\": \"1\"}}}}").getBytes(StandardCharsets.UTF_8));
            assertTrue(waitFor(() -> FastSpreadManager.getInstance().spreadManager().isBound()));
        } finally {
            System.setOut(out);
            push.stop();
            web.stop(0);
        }
    }

    /** The PC's browser on the LAN reads, from the phone's server, the one item shared and no other file. */
    @Test
    public void theLanServerServesTheSharedItemOnly() throws Exception {
        folder.serve();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        web.start();
        StartProgram.run("http://127.0.0.1:" + web.getAddress().getPort() + "/page.html", folder.newFile("page.png"));
        StartProgram.run("http://kp.share.example/qr?uuid=1a2b3c4d", folder.newFile("scan.png")); // the scanner's VIEW
        SpreadManager spread = FastSpreadManager.getInstance().spreadManager();
        spread.resumeSending(); // the spread dialog's confirm
        String server = "http://127.0.0.1:" + spread.bindInfo.port;
        try {
            // The init request carries the same uuid as the scanned code, and the looper idle lets
            // the work it posted run.
            assertEquals(200, get(server + "/init?uuid=1a2b3c4d&minver=100").getResponseCode());
            ShadowLooper.idleMainLooper();
            File shared = folder.newFile("shared.txt");
            Files.write(shared.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
            File other = folder.newFile("other.txt");
            Files.write(other.toPath(), "other".getBytes(StandardCharsets.UTF_8));
            // The comet request is held open by the server, so it runs on its own thread and its
            // body is collected through a FutureTask with a 10 second limit.
            FutureTask<String> comet = new FutureTask<>(() -> read(get(server + "/comet?uuid=1a2b3c4d")));
            new Thread(comet).start();
            // The share starts only once the remote sender reports the comet connection, so its
            // notice has an open request to go out on.
            assertTrue(waitFor(() -> spread.remoteSender.isConnected()));
            spread.startTask(new SpreadManager.ShareTask(shared));
            assertTrue(comet.get(10, TimeUnit.SECONDS).contains(shared.getName()));
            // Files are fetched with their absolute path as the URL path: the shared one returns
            // its content, and the file never shared gets 404.
            assertEquals("shared", read(get(server + shared.getAbsolutePath())));
            assertEquals(404, get(server + other.getAbsolutePath()).getResponseCode());
        } finally {
            get(server + "/disconnect?uuid=1a2b3c4d").getResponseCode();
            ShadowLooper.idleMainLooper();
            web.stop(0);
        }
    }

    /**
     * No request is sent here; it goes out when the response code or stream is first read.
     */
    private static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls every 50 ms for up to 20 seconds of wall time, running due main-looper work before
     * each check, and returns false on timeout so the caller's assertTrue fails.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
