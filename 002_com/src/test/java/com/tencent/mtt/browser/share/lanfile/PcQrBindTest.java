package com.tencent.mtt.browser.share.lanfile;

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
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        folder.reply("transporterweb.sendWebQRScanInfo", "{\"\": 0}");
        folder.serve();
        File pushes = folder.newFolder("pushes");
        PushServer push = StartProgram.servePush(pushes);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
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
            assertTrue(waitFor(() -> log.toString().contains("transporterweb.sendWebQRScanInfo")));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the user confirms on the PC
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
