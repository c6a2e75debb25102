/*
 * Whitelists shows.example under key 52, opens a list page there, and calls doMultiCache on the
 * page's video object with videoId 2001, maxId 3 and vType 1. After the main looper runs, the
 * activity started from the page's activity must carry a WindowID extra of 120.
 */
package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A partner page's doMultiCache, for a show its player can't fetch, opens the episode download window (120). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.jsapi.PartnerCacheTest")
public class PartnerCacheTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void cachingAShowWithoutItsSourceOpensTheDownloadWindow() throws Exception {
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"52\": [\"shows.example\"]}}}");
        // Serving starts after the whitelist reply is registered and before the page is opened.
        folder.serve();
        StartProgram.run("https://shows.example/list.html", folder.newFile("page.png"));
        // Captured before the call, because the started intent is later read from this activity.
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        JsObjectBridge page = PageVideoPlayTest.pageBridge();
        String params = new JSONObject().put("videoId", "2001").put("maxId", 3).put("vType", 1).toString();
        // The params travel as one JSON string inside the argument array.
        page.invoke(PageVideoPlayTest.videoApi(page), "doMultiCache", "[" + JSONObject.quote(params) + "]");
        // Runs posted main-thread work so the window's start is recorded.
        ShadowLooper.idleMainLooper();
        // The default of -1 makes a missing WindowID fail the comparison.
        assertEquals(120, FunctionWindowOpenTest.startedBy(from).getIntExtra("WindowID", -1));
    }
}
