package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A page's x5mtt.video() play request and an rtsp:// address both hand the video to the device's player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.jsapi.PageVideoPlayTest")
public class PageVideoPlayTest {
    /**
     * Supplies the file handed to StartProgram.run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns null when no started activity matches. Intents skipped on the way are consumed, so a
     * later call sees only newer ones.
     */
    private static String handedOff() {
        // Runs posted main-thread work first, so any activity start has been recorded before the
        // queue is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && "video/*".equals(next.getType())) {
                return next.getDataString();
            }
        }
        return null;
    }

    /** The one object through which the shown page's script reaches the objects the browser adds. */
    public static JsObjectBridge pageBridge() {
        // If several shown web views carry a bridge, the last in view order wins; null when none
        // does.
        JsObjectBridge page = null;
        for (WebView web : views(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(),
                new ArrayList<WebView>())) {
            // Robolectric's shadow returns the object added under JsObjectBridge.NAME, or null.
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface(JsObjectBridge.NAME);
            // Hidden web views are skipped, so only the page on screen is used.
            if (bridge instanceof JsObjectBridge && web.isShown()) {
                page = (JsObjectBridge) bridge;
            }
        }
        return page;
    }

    /** The handle of x5mtt.video(), as the page's script gets it. */
    public static int videoApi(JsObjectBridge page) throws Exception {
        // The bridge's script assigns window["x5mtt"] from w(handle, ...); the regex captures that
        // handle.
        Matcher x5mtt = Pattern.compile("window\\[\"x5mtt\"\\]=w\\((\\d+),").matcher(page.script());
        assertEquals(true, x5mtt.find());
        // video() takes no arguments and answers a JSON object whose h field is the video object's
        // handle.
        return new JSONObject(page.invoke(Integer.parseInt(x5mtt.group(1)), "video", "[]")).getInt("h");
    }

    @Test
    public void aPageAndAnRtspAddressPlayOnTheDevicePlayer() throws Exception {
        StartProgram.run("https://example.com/video.html", folder.newFile("page.png"));
        JsObjectBridge page = pageBridge();
        assertNotNull(page);
        // The command and the address to play, sent as one JSON string.
        String play = new JSONObject().put("cmd", "play").put("url", "https://example.com/v/page.mp4").toString();
        page.invoke(videoApi(page), "sniffVideoNotifyBrowser", "[" + JSONObject.quote(play) + "]");
        assertEquals("https://example.com/v/page.mp4", handedOff());

        // The rtsp address goes through openUrl and not through a page, and it must produce the
        // same player intent.
        BrowserEngine.getInstance().openUrl("rtsp://example.com/live/one", (byte) 0, 33);
        assertEquals("rtsp://example.com/live/one", handedOff());
    }

    /**
     * Collects every WebView depth-first into found and returns that same list, so callers can
     * pass a new list inline.
     */
    private static List<WebView> views(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
