package com.tencent.mtt.browser.video.player;

import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsapi.PageVideoPlayTest;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.LocalVideoManager;
import com.tencent.mtt.video.browser.export.engine.QbVideoEngine;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The player the engine makes for a page's play keeps the browser's ability holder, and the engine keeps the browser's
 * host: the player's follow button reaches the follow controller, and "go to My Video" shows the followed show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.player.AbilityHolderTest")
public class AbilityHolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePlayersButtonsReachTheBrowsersControllers() throws Exception {
        StartProgram.run("https://example.com/show/ep1.html", folder.newFile("start.png"));
        JsObjectBridge page = PageVideoPlayTest.pageBridge();
        String play = new JSONObject().put("cmd", "play").put("url", "https://example.com/v/ep1.mp4").toString();
        page.invoke(PageVideoPlayTest.videoApi(page), "sniffVideoNotifyBrowser", "[" + JSONObject.quote(play) + "]");
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the device's player takes it
        // the player the program made for the play, as the engine holds it
        Field made = H5VideoProxyImpl.class.getDeclaredField("mVideoPlayer");
        made.setAccessible(true);
        LocalVideoManager.HandOffPlayer player = (LocalVideoManager.HandOffPlayer) made.get(H5VideoProxyImpl.getInstance());

        final H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
        episode.mVideoId = "3001";
        episode.mDramaId = "3001_1";
        episode.mDramaName = "Harbour Tales";
        episode.mSubId = 1;
        IH5VideoMediaController controls = (IH5VideoMediaController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IH5VideoMediaController.class}, (proxy, method, args) -> method.getName().equals("getEpisodeInfo")
                        ? episode : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0 : null);
        player.getQbAbilityHolder().getCollectController(controls).request(episode);
        assertTrue(BrowserEngine.getInstance().getVideoDataManager().getVideoVisitInfo("3001").isFavorite());

        VideoHostImpl host = (VideoHostImpl) QbVideoEngine.getInstance(RuntimeEnvironment.getApplication()).getVideoEngineProxy();
        host.goToMyVideo(false, 0);
        StartProgram.run("", folder.newFile("follow.png"));
        assertTrue(PageDownloadTest.texts(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(),
                new ArrayList<String>()).contains("Harbour Tales"));
    }
}
