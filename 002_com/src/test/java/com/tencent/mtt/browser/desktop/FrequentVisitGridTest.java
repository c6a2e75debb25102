package com.tencent.mtt.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;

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

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The fast links the WUP server sends (appcenter.getSKeyFastLink: first the key, then the links a sync fetches, as a
 * page's sync through the account JS API asks) fill the frequent-visit grid, whose cell opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.desktop.FrequentVisitGridTest")
public class FrequentVisitGridTest {
    @Rule
    public WupReplies dir = new WupReplies();

    @Test
    public void fastLinksFromTheServerFillTheGrid() throws Exception {
        dir.reply("v.verify", "{\"\": 0, \"rsp\": {\"class\": \"MTT.VerifyRsp\", \"uin\": \"1\", \"key\": \"k\"}}");
        dir.reply("appcenter.getSKeyFastLink", "{\"\": 0, \"rsp\": {\"class\": \"MTT.SKeyAppListRsp\", \"key\": \"k1\","
                + " \"comments\": \"s1\", \"traceId\": \"o1\", \"links\": [{\"uuid\": \"9396\", \"title\": \"Nine\", \"url\": \"http://example.com/9396\"}]}}");
        dir.serve();
        FlagSettings.addFlag(4); // a later start: no first-run guide

        StartProgram.run("", dir.newFile("start.png"));
        AccountManager2 accounts = BrowserEngine.getInstance().getAccountManager();
        waitFor(() -> !TextUtils.isEmpty(accounts.getAccountStore().getFastLinkKey()));
        accounts.startSync(); // what the account JS API does for a page
        waitFor(() -> BrowserEngine.getInstance().getSnapshotManager().getItem(9396) != null);

        Intent open = new Intent("com.android.browserirob.action.frequentvisit").setClassName(RuntimeEnvironment.getApplication(), FrequentVisitActvity.class.getName());
        FrequentVisitActvity grid = Robolectric.buildActivity(FrequentVisitActvity.class, open).setup().get();
        View cell = grid.getWindow().getDecorView().findViewById(9396);
        assertEquals("Nine", ((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString());
        cell.performClick();
        Intent started = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals("com.android.browserirob.action.SHORTCUT", started.getAction());
        assertEquals("http://example.com/9396", started.getDataString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
