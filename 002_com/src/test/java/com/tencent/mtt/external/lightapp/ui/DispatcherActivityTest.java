package com.tencent.mtt.external.lightapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.external.lightapp.LightAppManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A light app typed in the address bar (mttlightapp://) opens the page the server's light-app data names. The light-app
 * manager and the WUP settings live as long as the process, so the test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.lightapp.ui.DispatcherActivityTest")
public class DispatcherActivityTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aLightAppOpensThePageOfItsServerData() throws Exception {
        folder.reply("lightapp.getLightAppData", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.LightAppRsp\", \"md5\": \"m1\", \"data\": {\"appInfo\": {\"appId\": 12, \"name\": \"Weather\","
                + " \"version\": \"3\"}, \"extraInfo\": {\"text\": \"https://w.example/app\"}}}}");
        folder.serve();
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        // as the address bar hands it on (AddressBarInputView.openUrl)
        Intent typed = new Intent().setData(Uri.parse("mttlightapp://appid=12"));
        typed.setClass(RuntimeEnvironment.getApplication(), DispatcherActivity.class);
        Robolectric.buildActivity(DispatcherActivity.class, typed).setup();

        Intent opened = null;
        for (int i = 0; i < 300 && opened == null; i++) {
            ShadowLooper.idleMainLooper();
            opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened != null && !"com.android.browserirob.action.VIEW".equals(opened.getAction())) {
                opened = null;
            }
            Thread.sleep(50);
        }
        assertNotNull(opened);
        assertEquals("https://w.example/app", opened.getDataString());
        assertEquals("Weather", LightAppManager.getInstance().getCache(12).getName());
    }
}
