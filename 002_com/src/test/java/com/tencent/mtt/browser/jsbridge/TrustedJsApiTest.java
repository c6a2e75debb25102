/*
 * Checks that the trusted page APIs answer on a page whose domain is in the whitelist reply and
 * are refused on other.example. page() finds the numeric handle that the bridge's script gives a
 * window object. It calls a method on that handle with JSON-array arguments, then drains the main
 * looper so posted work, such as the share intent or the geolocation callback, has run before the
 * asserts. signed() reaches the signature sub-object through the handle returned in "h". The test
 * first polls until the security manager allows the trusted URL. It then runs each call on that
 * page and again on other.example.
 */
package com.tencent.mtt.browser.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page APIs kept for trusted sites (share, canShareTo, getQCookie, signature, geolocation) work for a page on a
 * domain of the server's whitelist (the WUP stand-in's reply) and are refused to other pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.jsbridge.TrustedJsApiTest")
public class TrustedJsApiTest {
    @Rule
    public WupReplies folder = new WupReplies();

    /**
     * Cast to the android WebView so Robolectric's shadow can read the registered JavaScript
     * interface and the last evaluated script.
     */
    private static WebView pageView() {
        return (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
    }

    /** window[object][method](args...) as the page calls it, through its web view's bridge; the bridge's answer. */
    private static JSONObject page(String object, String method, Object... args) throws Exception {
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(pageView()).getJavascriptInterface(JsObjectBridge.NAME);
        // Captures the handle number from text such as window["x5mtt"]=w(12, in the bridge's
        // script; the object name is put into the pattern unescaped.
        Matcher handle = Pattern.compile("window\\[\"" + object + "\"\\]=w\\((\\d+),").matcher(bridge.script());
        // Fails here if the page's script defines no such object, rather than later on a missing
        // group.
        assertTrue(handle.find());
        // Each argument becomes one array element, so page("x5mtt", "canShareTo",
        // "{\"to_app\":2}") sends ["{\"to_app\":2}"]: a JSON string, not an object. The result
        // comes back under "v".
        JSONObject answer = new JSONObject(bridge.invoke(Integer.parseInt(handle.group(1)), method,
                new JSONArray(Arrays.asList(args)).toString()));
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** The page's signature sub-object signs text. */
    private static String signed(String text) throws Exception {
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(pageView()).getJavascriptInterface(JsObjectBridge.NAME);
        // The signature call answers with a handle in "h", which then addresses the sub-object in
        // invoke.
        int signature = page("x5mtt", "signature").getInt("h");
        // The text goes into the array unescaped, so it must contain no quote or backslash.
        JSONObject answer = new JSONObject(bridge.invoke(signature, "getCryptText", "[\"" + text + "\"]"));
        // A JSON null under "v", the refused case, is returned as a Java null.
        return answer.isNull("v") ? null : answer.getString("v");
    }

    @Test
    public void trustedApisRunOnAWhitelistedDomainOnly() throws Exception {
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"19\": [\"trusted.example\"]}}}");
        folder.serve();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.5);
        here.setLongitude(2.5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider and feeds it latitude 1.5 and longitude 2.5, the values the
        // geolocation callback must report.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).simulateLocation(here);

        String trusted = "https://trusted.example/page.html";
        StartProgram.run(trusted, folder.newFile("trusted.png"));
        // Polls for up to 500 × 20 ms, about 10 s, until the trusted URL is allowed; asserting
        // before the whitelist has arrived would see a refusal.
        for (int i = 0; i < 500 && !BrowserEngine.getInstance().getSecurityManager().isUrlAllowed(trusted); i++) {
            Thread.sleep(20); // the whitelist comes back on the program's WUP thread
        }
        // Gives getQCookie a cookie to return for the trusted page.
        CookieManager.getInstance().setCookie(trusted, "skey=abc");
        assertEquals(1, page("x5mtt", "canShareTo", "{\"to_app\":2}").getInt("v"));
        // With to_app -1, share starts a chooser whose wrapped intent carries the title and URL
        // joined by a space, as the next asserts read it.
        page("x5mtt", "share", "{\"url\":\"https://trusted.example/s\",\"title\":\"Shared\",\"to_app\":-1}");
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Shared https://trusted.example/s",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("skey=abc", page("x5mtt", "getQCookie").getString("v"));
        assertNotNull(signed("abc"));
        // The call answers true at once, and the location arrives later through the named
        // callback, run as evaluated script.
        assertTrue(page("x5mtt", "getGeolocation", "{\"callback\":\"onPos\"}").getBoolean("v"));
        assertEquals("onPos({\"ret\":\"true\",\"latitude\":\"1.5\",\"longitude\":\"2.5\"})",
                Shadows.shadowOf(pageView()).getLastEvaluatedJavascript());

        String other = "https://other.example/page.html";
        StartProgram.run(other, folder.newFile("other.png"));
        // The same cookie is set here, so a null from getQCookie below comes from the refusal and
        // not from a missing cookie.
        CookieManager.getInstance().setCookie(other, "skey=abc");
        // Returns -1 here where the trusted page got 1.
        assertEquals(-1, page("x5mtt", "canShareTo", "{\"to_app\":2}").getInt("v"));
        page("x5mtt", "share", "{\"url\":\"https://other.example/s\",\"title\":\"Shared\",\"to_app\":-1}");
        // No activity was started for the refused share.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(page("x5mtt", "getQCookie").isNull("v"));
        assertNull(signed("abc"));
        assertFalse(page("x5mtt", "getGeolocation", "{\"callback\":\"onPos\"}").getBoolean("v"));
    }
}
