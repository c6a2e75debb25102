package com.tencent.mtt.base.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The skins the skin page lists as built in are the day skin and the night skin; picking one applies it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.base.resource.BuiltInSkinsTest")
public class BuiltInSkinsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void builtInSkinsSwitchBetweenDayAndNight() throws Exception {
        StartProgram.run("", dir.newFile("home.png"));
        SkinManager skins = BrowserEngine.getInstance().getSkinManager();
        skins.refreshSkinItems();
        ArrayList<SkinItem> builtIn = new ArrayList<SkinItem>();
        for (Object item : skins.getSkinItems()) {
            if (((SkinItem) item).type == 2) {
                builtIn.add((SkinItem) item);
            }
        }
        assertEquals(2, builtIn.size());
        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        skins.switchSkin(builtIn.get(1).name, 2);
        assertFalse(settings.getDayOrNight());
        skins.switchSkin(builtIn.get(0).name, 2);
        assertTrue(settings.getDayOrNight());
    }
}
