/*
 * Starts a local HttpServer with three paths (a plain body, a gzip body and a redirect) and runs
 * HttpFetchTask against each on the test thread. fetch turns the task's response bytes into a
 * string, so a failed fetch shows as null. The server is built fresh before each test and stopped
 * after it.
 */
package com.tencent.mtt.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** The browser's own HTTP fetch (splash pictures, search-engine data): redirects, gzip bodies, failures. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetchTaskTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system choose a free port; base is read back from the bound address
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> {
            send(exchange, 200, "hello".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/zipped", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The try block closes the gzip stream before toByteArray, so the compressed trailer
            // is part of the body.
            try (GZIPOutputStream zip = new GZIPOutputStream(body)) {
                zip.write("zipped".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            send(exchange, 200, body.toByteArray());
        });
        // Answers 302 with Location /plain, so fetch("/moved") ends as "hello" only if the task
        // follows the redirect.
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/plain");
            send(exchange, 302, new byte[0]);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fetchesFollowingRedirectsAndUnzipping() {
        assertEquals("hello", fetch("/moved"));
        assertEquals("zipped", fetch("/zipped"));
        // No context matches /missing, so the server answers 404 and the task leaves no response
        // data.
        assertNull(fetch("/missing"));
    }

    private String fetch(String path) {
        // run() is called directly, so the fetch finishes before the response is read.
        HttpFetchTask task = new HttpFetchTask(base + path, null);
        task.run();
        return task.getResponseData() == null ? null : new String(task.getResponseData(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, which is used for the empty redirect
        // answer; otherwise the exact length is sent.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
