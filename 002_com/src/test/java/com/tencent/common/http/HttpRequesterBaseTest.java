/*
 * Runs one real HTTP exchange against a JDK HttpServer on the loopback address. The handler echoes
 * the method, the body and the X-T header joined by colons, and replies 302 with ETag and Location
 * headers. One request therefore checks that the method, post data and header are sent, and that
 * MttResponse exposes the status, headers, body and byte flow.
 */
package com.tencent.common.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpRequesterBaseTest {
    @Test
    public void postsTheBodyAndReadsStatusHeadersAndBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress when the url
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String reply = exchange.getRequestMethod() + ":" + new String(in, "UTF-8") + ":" + exchange.getRequestHeaders().getFirst("X-T");
            exchange.getResponseHeaders().add("ETag", "e1");
            exchange.getResponseHeaders().add("Location", "/next");
            // The body length is declared before writing; the reply here is ASCII, so its
            // character count equals its byte count.
            exchange.sendResponseHeaders(302, reply.length());
            OutputStream out = exchange.getResponseBody();
            out.write(reply.getBytes("UTF-8"));
            out.close();
        });
        server.start();
        try {
            MttRequestBase request = new MttRequestBase();
            request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/p");
            request.setMethod(MttRequestBase.METHOD_POST);
            request.setPostData("abc".getBytes("UTF-8"));
            request.addHeader("X-T", "v");
            HttpRequesterBase requester = new HttpRequesterBase();
            MttResponse response = requester.execute(request);
            assertEquals(302, response.getStatusCode().intValue());
            assertEquals("/next", response.getLocation());
            assertEquals("e1", response.getETag());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[64];
            int n;
            // Keeps reading while read returns a positive count, so the loop stops at the end of
            // the stream.
            while ((n = response.getInputStream().read(buf, 0, buf.length)) > 0) {
                body.write(buf, 0, n);
            }
            assertEquals("POST:abc:v", body.toString("UTF-8"));
            // 10 is the length of the body just read, POST:abc:v.
            assertEquals(10, response.getInputStream().getFlow());
            assertEquals(4, request.mNetworkStatus);
            requester.close();
        } finally {
            server.stop(0);
        }
    }
}
