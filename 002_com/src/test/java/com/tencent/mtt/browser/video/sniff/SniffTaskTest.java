/*
 * Starts a local HTTP server: /watch.html holds a video tag and every other path holds none. The
 * white-list call gets a reply naming example.com. With the browser on an example.com page, the
 * test calls the page's sniffVideoUrl for each local page and reads the script the browser then
 * evaluates in the WebView. The watch page gives status 0 and the clip's absolute address; the
 * other page gives status -1 and an empty urls list.
 */
package com.tencent.mtt.browser.video.sniff;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.jsapi.PageVideoPlayTest;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A page the server trusts asks the browser to sniff another page: the browser calls the page back with the videos
 * that page holds, and with a failure for a page that holds none, though that page was read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.sniff.SniffTaskTest")
public class SniffTaskTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aTrustedPageGetsTheVideosOfAPageAndAFailureForOneWithout() throws Exception {
        // The reply puts example.com in a domain group, so the start page is the trusted one that
        // the sniff API answers.
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"52\": [\"example.com\"]}}}");
        folder.serve();
        // Port 0 lets the system pick a free port, which is read back below to build the site
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path is served, but only /watch.html gets the video tag, so /about.html is
            // read yet has nothing to find.
            byte[] page = ("<html><title>Watch</title>" + (exchange.getRequestURI().getPath().equals("/watch.html")
                    ? "<video src=\"/clip.mp4\" controls></video>" : "<p>no video</p>") + "</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            StartProgram.run("https://example.com/shows.html", folder.newFile("page.png"));
            JsObjectBridge page = PageVideoPlayTest.pageBridge();
            int video = PageVideoPlayTest.videoApi(page);
            JSONObject found = sniff(page, video, site + "/watch.html");
            assertEquals(0, found.getInt("status"));
            assertEquals(site + "/watch.html", found.getString("requestUrl"));
            // The relative src /clip.mp4 comes back resolved against the sniffed page's host.
            assertEquals(site + "/clip.mp4", found.getJSONArray("urls").getString(0));
            // the sniffer read this page and found nothing: the page is told the sniff failed
            found = sniff(page, video, site + "/about.html");
            assertEquals(-1, found.getInt("status"));
            assertEquals(0, found.getJSONArray("urls").length());
        } finally {
            server.stop(0);
        }
    }

    /** The page's sniffVideoUrl call, and what its callback is then given (in the script the page runs). */
    private static JSONObject sniff(JsObjectBridge page, int video, String url) throws Exception {
        // The arguments go as a JSON array string: the URL, 1, and the source text of the
        // callback, which the browser later calls with the result.
        page.invoke(video, "sniffVideoUrl", "[" + JSONObject.quote(url) + ",1,\"function(r){window.sniffed=r}\"]");
        // This is the main window's WebView, where the callback script is evaluated.
        WebView web = PageDownloadTest.find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(),
                WebView.class, null);
        String js = "";
        String call = "(function(r){window.sniffed=r})(";
        // Polls up to 10 seconds until the last evaluated script names this URL, with its slashes
        // escaped the way JSON writes them. The callback from the previous sniff may still be the
        // latest script.
        for (long end = System.currentTimeMillis() + 10000; !js.contains(url.replace("/", "\\/")) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            js = String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript());
        }
        // The script must be the callback applied to one argument; cutting off the prefix and the
        // closing parenthesis leaves the JSON result.
        assertEquals(true, js.startsWith(call));
        return new JSONObject(js.substring(call.length(), js.length() - 1));
    }
}
