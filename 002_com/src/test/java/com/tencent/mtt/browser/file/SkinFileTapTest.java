/*
 * Writes a .qbs file whose [skin] section names it blue at the card root, taps its row in the
 * storage window that FileRowTapTest.storage opens, and polls the browser engine's settings until
 * the skin name reads blue.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** In the file manager a tap on a skin file (.qbs) installs the skin and puts it on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.SkinFileTapTest")
public class SkinFileTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSkinFileIsInstalledAndPutOn() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "blue.qbs").toPath(),
                "\n[skin]\nname=blue\ndescription=Blue\n".getBytes("UTF-8"));
        FileRowTapTest.row(FileRowTapTest.storage(folder), "blue.qbs").performClick();
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        // Polls up to 100 rounds, each running the main looper's due tasks and then sleeping 20
        // ms, so about two seconds of sleep at most; it stops early once the name matches, and the
        // assertion after the loop reports the failure if it never does.
        for (int i = 0; i < 100 && !"blue".equals(settings.getSkinName530835()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("blue", settings.getSkinName530835());
    }
}
