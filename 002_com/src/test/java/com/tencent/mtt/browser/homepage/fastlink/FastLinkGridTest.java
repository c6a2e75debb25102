/*
 * Before each case, a WUP reply puts example.com under key 19 of the domain whitelist. The program
 * then starts on a page there, and the setup polls until the security manager allows that URL.
 * After that, the page adds links A and B through the bridge's addQuickLink, and the home button
 * is pressed. Each case finds tiles by walking the main activity's view tree for FastLinkItem
 * views. It then taps one, long-presses one and clicks item 3200 in the dialog that appears, or
 * taps the tile after the two links. Bridge calls find the mtt object's handle by matching it in
 * the bridge's script.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fast-link tiles of the start page: a whitelisted page adds links (mtt.addQuickLink), each shows as a tile, a tap
 * opens the link, a link deleted from its menu leaves the grid, and the "+" tile after them opens the app center.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.homepage.fastlink.FastLinkGridTest")
public class FastLinkGridTest {
    /**
     * Holds canned WUP replies registered with reply, begins answering them on serve, and also
     * hands out files through newFile.
     */
    @Rule
    public WupReplies folder = new WupReplies();

    @Before
    public void aPageAddsTwoLinks() throws Exception {
        // The poll below waits until this reply has taken effect, so links are added only once the
        // page URL is allowed.
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"19\": [\"example.com\"]}}}");
        // Serving starts after the reply is registered and before the program is started.
        folder.serve();
        StartProgram.run("https://example.com/p", folder.newFile("page.png"));
        // Up to 500 rounds of 20 ms each.
        for (int i = 0; i < 500 && !BrowserEngine.getInstance().getSecurityManager().isUrlAllowed("https://example.com/p"); i++) {
            Thread.sleep(20); // the whitelist comes back on the program's WUP thread
        }
        addQuickLink("{\"title\":\"A\",\"url\":\"https://a.example/\"}");
        addQuickLink("{\"title\":\"B\",\"url\":\"https://b.example/\"}"); // both without an appId
        // Malformed JSON is answered with v equal to -1.
        assertEquals(-1, addQuickLink("not json"));
        FunctionWindowManager.getInstance().getMainActivity().findViewById(1).findViewById(102).performClick(); // home
        // Half a second of main-looper time lets the home page lay out its grid before any case
        // looks for tiles.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** window.mtt.addQuickLink(json) as the page calls it, through its web view's bridge; the bridge's answer. */
    private static int addQuickLink(String json) throws Exception {
        // The web view is looked up on each call, so the call always reaches the page that is
        // current now.
        WebView web = (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
        // Robolectric's shadow returns the object added to the web view under JsObjectBridge.NAME.
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(web).getJavascriptInterface(JsObjectBridge.NAME);
        // The bridge's script assigns window["mtt"] from w(handle, ...); the regex captures that
        // numeric handle.
        Matcher handle = Pattern.compile("window\\[\"mtt\"\\]=w\\((\\d+),").matcher(bridge.script());
        assertTrue(handle.find());
        // The argument list is a JSON array holding the link's JSON as one string, and the answer
        // is a JSON object whose v field carries the result.
        return new JSONObject(bridge.invoke(Integer.parseInt(handle.group(1)), "addQuickLink", new JSONArray().put(json).toString())).getInt("v");
    }

    /** App links a page asks for: a key that is not a number is refused (mtt.asyncInstall), a link moved onto a linked address stays (mtt.installApk). */
    @Test
    public void appLinksThePageCannotPlaceAreRefused() throws Exception {
        // Two empty strings, then a JSON object whose key "qz" is not a number, so tile E must
        // never appear.
        mtt("asyncInstall", "", "", "{\"key\":\"qz\",\"url\":\"https://e.example/\",\"iconData\":\"\",\"text\":\"E\"}");
        // Two installApk calls share appId 77: this one, with oper 0, has title C and its own
        // address; the next, with oper 1, has title D and A's address.
        mtt("installApk", "{\"oper\":0,\"appId\":77,\"title\":\"C\",\"url\":\"https://c.example/\"}", "");
        mtt("installApk", "{\"oper\":1,\"appId\":77,\"title\":\"D\",\"url\":\"https://a.example/\"}", "");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After the main looper runs, E must be absent and C present.
        assertEquals(false, titles().contains("E"));
        assertTrue(titles().contains("C"));
        mtt("installApk", "{\"oper\":2,\"appId\":77}", ""); // the grid stays as the other cases find it
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** window.mtt[method](args) as the page calls it, through its web view's bridge. */
    private static void mtt(String method, String... args) throws Exception {
        // The same handle lookup as addQuickLink, but the bridge's answer is ignored.
        WebView web = (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(web).getJavascriptInterface(JsObjectBridge.NAME);
        Matcher handle = Pattern.compile("window\\[\"mtt\"\\]=w\\((\\d+),").matcher(bridge.script());
        assertTrue(handle.find());
        // Each argument becomes one element of the JSON array passed to the method.
        bridge.invoke(Integer.parseInt(handle.group(1)), method, new JSONArray(args).toString());
    }

    @Test
    public void aTapOnATileOpensItsPage() {
        // A and B lead the grid in the order they were added.
        assertEquals("[A, B]", titles().subList(0, 2).toString());
        ((View) tile("A").getParent()).performClick();
        // Opening the link is main-thread work, so the looper runs before the current page is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentPage();
        assertEquals("https://a.example/", page.getUrl());
    }

    @Test
    public void aTileDeletedFromItsMenuLeavesTheGrid() {
        ((View) tile("B").getParent()).performLongClick();
        // Lets the long press post its menu dialog.
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Clicks view 3200 in the newest dialog; the assertions below expect B to be gone
        // afterwards.
        menu.findViewById(3200).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // tile returns null once no tile shows the title.
        assertEquals(null, tile("B"));
        assertEquals("A", titles().get(0));
    }

    @Test
    public void deletingTheLastTileLeavesOnlyThePlus() {
        // Removes the first tile until only one remains; nine rounds cap the loop if a deletion
        // does not take effect.
        for (int i = 0; i < 9 && titles().size() > 1; i++) { // every link, with those the other cases left
            ((View) tile(titles().get(0)).getParent()).performLongClick();
            ShadowLooper.idleMainLooper();
            // The same menu item is clicked in each round.
            ShadowDialog.getLatestDialog().findViewById(3200).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, titles().size()); // the "+" alone
    }

    @Test
    public void thePlusTileOpensTheAppCenter() {
        // Tiles are gathered in depth-first view order, the same order titles uses, so index 2 is
        // the tile right after A and B.
        List<FastLinkItem> tiles = new ArrayList<FastLinkItem>();
        collect(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), tiles);
        ((View) tiles.get(2).getParent()).performClick(); // the "+" after the two links
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The expected address lies on example.com, the origin StartProgram opened.
        assertEquals("https://example.com/a62", BrowserEngine.getInstance().getTabManager().getCurrentPage().getUrl());
    }

    /**
     * Linear search by displayed text: the first match in view order wins, and null is returned
     * when no tile matches.
     */
    private static FastLinkItem tile(String title) {
        List<FastLinkItem> tiles = new ArrayList<FastLinkItem>();
        collect(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), tiles);
        for (FastLinkItem tile : tiles) {
            if (title.equals(String.valueOf(tile.textView.getText()))) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Every tile's text, the "+" tile included, in view order.
     */
    private static List<String> titles() {
        List<FastLinkItem> tiles = new ArrayList<FastLinkItem>();
        collect(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), tiles);
        List<String> titles = new ArrayList<String>();
        for (FastLinkItem tile : tiles) {
            titles.add(String.valueOf(tile.textView.getText()));
        }
        return titles;
    }

    /**
     * Depth-first with the parent before its children; a FastLinkItem's own children are searched
     * too.
     */
    private static void collect(View view, List<FastLinkItem> out) {
        if (view instanceof FastLinkItem) {
            out.add((FastLinkItem) view);
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
