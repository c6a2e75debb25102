package com.tencent.mtt.browser.download;

import static com.tencent.mtt.browser.download.PageDownloadTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.ToIntFunction;

/** A page's download asks the server for the address as given, and ends however the server answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.DownloadAddressTest")
public class DownloadAddressTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A link with a space in its name and a query is fetched from that very address, query and escapes as given. */
    @Test
    public void addressWithSpaceAndQueryIsFetchedAsGiven() throws Exception {
        HttpServer server = serve(exchange -> "/my%20file.bin".equals(exchange.getRequestURI().getRawPath())
                && "id=7&dir=a%2Fb".equals(exchange.getRequestURI().getRawQuery()) ? 200 : 404);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(3, download(base, base + "/my file.bin?id=7&dir=a%2Fb").getStatus());
        } finally {
            server.stop(0);
        }
    }

    /** A server that answers a redirect without saying where to fails the download instead of being asked forever. */
    @Test
    public void redirectWithoutLocationEnds() throws Exception {
        HttpServer server = serve(exchange -> 302);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(5, download(base, base + "/moved.bin").getStatus());
        } finally {
            server.stop(0);
        }
    }

    /** A server on this machine answering every request with the status the function gives, and ten bytes on 200. */
    static HttpServer serve(ToIntFunction<HttpExchange> status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = status.applyAsInt(exchange);
            exchange.sendResponseHeaders(code, code == 200 ? 10 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[code == 200 ? 10 : 0]);
            }
        });
        server.start();
        return server;
    }

    /** The program's page asks for the file; its task once it has ended (or after ten seconds). */
    DownloadTask2 download(String base, String url) throws Exception {
        StartProgram.run(base + "/page.html", folder.newFile("start.png"));
        WebView web = find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(),
                WebView.class, null);
        Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "test", null, "application/octet-stream", 10);
        DownloadTask2 task = null;
        for (int i = 0; i < 500 && (task == null || task.getStatus() != 3 && task.getStatus() != 5); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            task = BrowserEngine.getInstance().getDownloadManager().getTaskByUrl(url);
        }
        assertNotNull(task);
        return task;
    }
}
