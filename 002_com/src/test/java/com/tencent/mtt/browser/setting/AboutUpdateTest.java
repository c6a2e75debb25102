package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The about page's update label asks the server for an update; an upgrade in the answer shows the update page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.AboutUpdateTest")
public class AboutUpdateTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void anUpgradeInTheAnswerShowsTheUpdatePage() throws Exception {
        folder.reply("upgrade.upgrade", "{\"\": 0, \"upgradeRsp\": {\"class\": \"MTT.UpgradeRsp\","
                + " \"upgradeType\": 1, \"promptType\": 1, \"type\": 1, \"source\": 1, \"title\": \"New version\","
                + " \"downloadUrl\": \"https://update.example/app.apk\"}}");
        System.setProperty("wup", "http://127.0.0.1:0");
        StartProgram.run("", folder.newFile("start.png"));
        folder.serve();
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        BrowserEngine.getInstance().openUrl("qb://setting/about", (byte) 0, 33);
        ShadowLooper.idleMainLooper();
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        ShadowLooper.idleMainLooper();

        window.getWindow().getDecorView().findViewById(1000).performClick();
        for (int i = 0; i < 400 && PageDownloadTest.find(window.getWindow().getDecorView(), UpgradeDialogView.class, null) == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the answer comes on the sender's thread
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        assertNotNull(PageDownloadTest.find(window.getWindow().getDecorView(), UpgradeDialogView.class, null));
    }
}
