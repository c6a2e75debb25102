/*
 * Robolectric tests check that X5WebViewAdapter drives an Android WebView: page loads, scripts
 * that edit the focused input, page callbacks passed on to an IX5WebViewClient, and Java objects
 * exposed to the page. Each test gets a fresh adapter from setUp and asserts on the ShadowWebView
 * of the view that getView() returns. The assertions read the last loaded URL, the last evaluated
 * script or the registered JavaScript interfaces.
 */
package com.tencent.smtt.webkit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The X5 stand-in runs pages on Android's WebView: calls and callbacks pass through it. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewAdapterTest {
    private X5WebViewAdapter adapter;
    private ShadowWebView shadow;

    @Before
    public void setUp() {
        // A new adapter for each test, so shadow state such as the last evaluated script never
        // carries over from one test to the next.
        adapter = new X5WebViewAdapter(RuntimeEnvironment.getApplication(), false);
        // getView() must return an android.webkit.WebView, or this cast fails, and every assertion
        // below reads this shadow.
        shadow = shadowOf((WebView) adapter.getView());
    }

    @Test
    public void loadUrlLoadsThePageInTheSystemWebView() {
        adapter.loadUrl("http://example.com/a");
        assertEquals("http://example.com/a", shadow.getLastLoadedUrl());
    }

    @Test
    public void pasteTextInsertsTheQuotedTextAtTheFocusedInputsCaret() {
        adapter.pasteText("say \"hi\"");
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("document.activeElement"));
        // The quotes in say "hi" must come out escaped inside the JS string literal, spliced
        // between the text before the selection start s and after its end t.
        assertTrue(script, script.contains("e.value.slice(0,s)+\"say \\\"hi\\\"\"+e.value.slice(t)"));
        // An input event is fired so that page listeners see the change.
        assertTrue(script, script.contains("dispatchEvent(new Event('input'"));
    }

    @Test
    public void replaceAllInputTextSetsTheWholeValue() {
        adapter.replaceAllInputText("new");
        String script = shadow.getLastEvaluatedJavascript();
        // Unlike pasteText, the whole value is assigned rather than spliced at the caret.
        assertTrue(script, script.contains("e.value=\"new\";"));
    }

    @Test
    public void pageCallbacksReachTheX5ClientWithTheAdapterAsView() {
        final List<String> calls = new ArrayList<>();
        final List<IX5WebViewBase> views = new ArrayList<>();
        adapter.setWebViewClient(new IX5WebViewClient() {
            @Override
            public void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType, String url, Bitmap favicon) {
                calls.add("started " + url);
                views.add(view);
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url) {
                calls.add("finished " + url);
                views.add(view);
            }
        });
        WebView webView = (WebView) adapter.getView();
        // Drives the WebViewClient that the adapter installed on the system WebView, as the
        // platform would during a load.
        shadow.getWebViewClient().onPageStarted(webView, "http://example.com/b", null);
        shadow.getWebViewClient().onPageFinished(webView, "http://example.com/b");
        assertEquals("[started http://example.com/b, finished http://example.com/b]", calls.toString());
        // The X5 client receives the adapter itself as its view, not the underlying WebView.
        assertSame(adapter, views.get(0));
        assertSame(adapter, views.get(1));
    }

    @Test
    public void javascriptObjectsReachThePageThroughTheBridge() {
        adapter.addJavascriptInterface(new Object() {
            public String hello() {
                return "hi";
            }
        }, "qb_bridge");
        // Only one JsObjectBridge is registered with the WebView, under JsObjectBridge.NAME, not
        // the object under its own name.
        assertTrue(shadow.getJavascriptInterface(JsObjectBridge.NAME) instanceof JsObjectBridge);
        String script = shadow.getLastEvaluatedJavascript();
        // The page gets window["qb_bridge"] built from the object's method names and 0, which is
        // the same id that invoke takes below.
        assertTrue(script, script.contains("window[\"qb_bridge\"]=w(0,[\"hello\"])"));
        // "[]" passes no arguments, and the return value comes back wrapped as {"v":"hi"}.
        assertEquals("{\"v\":\"hi\"}", ((JsObjectBridge) shadow.getJavascriptInterface(JsObjectBridge.NAME)).invoke(0, "hello", "[]"));
    }
}
