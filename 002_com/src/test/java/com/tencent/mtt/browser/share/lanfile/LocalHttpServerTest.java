/*
 * Runs LocalHttpServer on a free loopback port with a recording listener and fetches one path with
 * HttpURLConnection. The listener's handle writes the body and records the URI and client address,
 * and onRequestHandled releases a latch. The test thread reads these fields while the server's
 * threads write them, hence the volatile fields and the latch. A second test checks that start
 * returns false for a port that is already bound.
 */
package com.tencent.mtt.browser.share.lanfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocalHttpServerTest {
    static class Listener implements HttpServerListener {
        volatile String client;
        volatile String path;
        /**
         * Counted down in onRequestHandled, which can come after the client has already read the
         * response, so the test awaits it instead of checking at once.
         */
        final CountDownLatch handled = new CountDownLatch(1);

        public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
            path = request.getRequestLine().getUri();
            try {
                // "hello" is five ASCII bytes, the Content-Length the test expects.
                response.setEntity(new StringEntity("hello"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void onClientConnected(String address) {
            client = address;
        }

        public void onRequestFailed(HttpContext context) {
        }

        public void onRequestHandled(HttpContext context) {
            handled.countDown();
        }
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed so the server can
     * bind that port next.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void servesARequestThroughTheListener() throws Exception {
        Listener listener = new Listener();
        LocalHttpServer server = new LocalHttpServer(listener);
        int port = freePort();
        assertTrue(server.start(port));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/file?id=1").openConnection();
            assertEquals(200, c.getResponseCode());
            assertEquals(5, c.getContentLength());
            InputStream in = c.getInputStream();
            byte[] body = new byte[5];
            int n = 0;
            // read may return fewer bytes than asked, so it loops until 5 arrive or the stream
            // ends, and n then bounds the decoded string.
            while (n < 5) {
                int r = in.read(body, n, 5 - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            c.disconnect();
            assertEquals("hello", new String(body, 0, n, "UTF-8"));
            assertEquals("/file?id=1", listener.path);
            assertEquals("127.0.0.1", listener.client);
            assertTrue(listener.handled.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPortInUseIsRefused() throws Exception {
        // This socket stays open through the assert, so the server's bind on the same port fails
        // and start must return false.
        ServerSocket taken = new ServerSocket(0);
        try {
            assertFalse(new LocalHttpServer(new Listener()).start(taken.getLocalPort()));
        } finally {
            taken.close();
        }
    }
}
