package com.tencent.mtt.browser.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MTT.SplashRsp;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A stored server splash is due while its time range holds and it has been shown fewer times than it allows; the
 * start's count of shown splashes (setSplashDisplayedTimes) is the count the limit reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mtt.browser.splash.SplashManagerTest")
public class SplashManagerTest {
    @Test
    public void aStoredSplashIsDueInItsTimeAndUpToItsShowCount() {
        long now = System.currentTimeMillis() / 1000;
        BrowserEngine.getInstance().getSettings().setSplashDisplayedTimes(1);
        SplashManager due = stored((int) now - 60, (int) now + 3600, 2);
        assertTrue(due.readSplash(RuntimeEnvironment.getApplication()));
        assertEquals(3, due.getSplashShowTime());

        BrowserEngine.getInstance().getSettings().setSplashDisplayedTimes(2);
        SplashManager shownEnough = stored((int) now - 60, (int) now + 3600, 2);
        assertFalse(shownEnough.readSplash(RuntimeEnvironment.getApplication()));
        assertEquals(0, shownEnough.getSplashShowTime());

        SplashManager expired = stored((int) now - 3600, (int) now - 60, 0);
        assertFalse(expired.readSplash(RuntimeEnvironment.getApplication()));
    }

    /** A new manager (as in a new process) over a splash stored as the server's reply is. */
    private static SplashManager stored(int effectTime, int invalidTime, int showNum) {
        SplashRsp rsp = new SplashRsp();
        rsp.condMd5 = "c";
        rsp.picMd5 = "p";
        rsp.picData = new byte[] {1, 2};
        rsp.effectTime = effectTime;
        rsp.invalidTime = invalidTime;
        rsp.showSecond = 3;
        rsp.showNum = showNum;
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding("UTF-8");
        rsp.writeTo(out);
        FileUtils.save(BrowserFileHelper.getSplashInfoFile(), out.toByteArray());
        return new SplashManager();
    }
}
