/*
 * Checks that playEpisode, called from a page on a whitelisted domain, opens the show's
 * last-played episode rather than the one the call names. The whitelist reply is registered and
 * served before the program starts on a page of that domain. The video data manager is then filled
 * with three episodes of one show, and the second is marked current. Next, playEpisode is invoked
 * for the third through the page's bridge. The program runs once more, and the current tab's URL
 * must be the second episode's.
 */
package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** A partner page's playEpisode, for a show the user has played, opens the episode where the user is in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.jsapi.PartnerEpisodeTest")
public class PartnerEpisodeTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void playEpisodeResumesThePlayedEpisode() throws Exception {
        // Registered before serve() and the start, so the reply is in place when the program asks
        // for the domain whitelist.
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"52\": [\"shows.example\"]}}}");
        folder.serve();
        StartProgram.run("https://shows.example/list.html", folder.newFile("page.png"));
        // the show's episodes as the video engine stores them once fetched, and the one its player played last
        ArrayList<H5VideoEpisodeInfo> episodes = new ArrayList<H5VideoEpisodeInfo>();
        // Episodes 1 to 3 of video 2001 share one drama id, so the only difference between them is
        // mSubId and the page URL built from it.
        for (int sub = 1; sub <= 3; sub++) {
            H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
            episode.mVideoId = "2001";
            episode.mDramaId = "2001_1";
            episode.mSubId = sub;
            episode.mWebUrl = "https://shows.example/2001-" + sub + ".html";
            episodes.add(episode);
        }
        BrowserEngine.getInstance().getVideoDataManager().updateEpisodeInfo(episodes);
        // Marks index 1, the episode with mSubId 2, as current; this is why the expected URL below
        // ends in 2001-2.
        BrowserEngine.getInstance().getVideoDataManager().updateEpisodeToCurrent(episodes.get(1), false);
        JsObjectBridge page = PageVideoPlayTest.pageBridge();
        String params = new JSONObject().put("videoId", "2001").put("src", "1").put("numb", "3")
                .put("webUrl", "https://shows.example/2001-3.html").put("definition", 0).toString();
        // invoke takes its arguments as a JSON array string, so the params object is quoted into a
        // one-element array holding one string.
        page.invoke(PageVideoPlayTest.videoApi(page), "playEpisode", "[" + JSONObject.quote(params) + "]");
        // Runs the program again with no URL to open before the current tab's URL is read.
        StartProgram.run("", folder.newFile("episode.png"));
        // The call asked for numb 3 (2001-3), but the tab shows episode 2, the one marked current
        // above.
        assertEquals("https://shows.example/2001-2.html", BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage().getUrl());
    }
}
