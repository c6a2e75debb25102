package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A page on a domain the server trusts follows two shows; My Video's follow page then lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.jsapi.FollowShowsTest")
public class FollowShowsTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aTrustedPageFollowsShowsThatMyVideoLists() throws Exception {
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"52\": [\"example.com\"]}}}");
        // Serving starts after the whitelist reply is registered and before the page is opened.
        folder.serve();
        StartProgram.run("https://example.com/shows.html", folder.newFile("page.png"));
        // The visible page's bridge, found once, since the page stays current for both shows.
        JsObjectBridge page = PageVideoPlayTest.pageBridge();
        // The same handle serves every follow and check below.
        int video = PageVideoPlayTest.videoApi(page);
        for (String[] show : new String[][] {{"1001", "Show A"}, {"1002", "Show B"}}) {
            // Each show sends its own id and name, plus fixed src, maxId and vType values.
            String params = new JSONObject().put("videoId", show[0]).put("src", "1").put("maxId", 12).put("name", show[1])
                    .put("vType", 2).toString();
            // The argument array holds the params as one JSON string, hence JSONObject.quote.
            page.invoke(video, "doFollowShows", "[" + JSONObject.quote(params) + "]");
            // The answer is compared as raw JSON, so v must be the boolean true and not a string.
            assertEquals("{\"v\":true}", page.invoke(video, "getFollowShows", "["
                    + JSONObject.quote(new JSONObject().put("videoId", show[0]).toString()) + "]"));
        }
        // The follow page opens as a new program start, with its own output file.
        StartProgram.run("qb://video/myvideo/follow", folder.newFile("follow.png"));
        List<String> shown = PageDownloadTest.texts(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(),
                new ArrayList<String>());
        // The full list of texts is the failure message.
        assertTrue(shown.toString(), shown.contains("Show A") && shown.contains("Show B"));
    }
}
