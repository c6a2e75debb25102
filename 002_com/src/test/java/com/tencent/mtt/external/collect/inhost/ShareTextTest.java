package com.tencent.mtt.external.collect.inhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.browser.share.fastspread.FastSpreadEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;
import java.util.TreeSet;

/**
 * Text another app shares (SEND text/plain) is offered to the activities whose code takes it: the favourites and
 * fast-spread relays, which hand it to the browser window, and the browser window itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.collect.inhost.ShareTextTest")
public class ShareTextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedTextReachesTheBrowserWindow() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello http://example.com/t");
        Set<String> targets = new TreeSet<String>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(send, 0)) {
            targets.add(info.activityInfo.name);
        }
        assertEquals("[com.tencent.mtt.MainActivity, " + FastSpreadEntryActivity.class.getName() + ", "
                + CollectActivity.class.getName() + "]", targets.toString());

        Intent collect = relayed(CollectActivity.class, send);
        assertEquals(Intent.ACTION_SEND, collect.getAction());
        assertEquals("hello http://example.com/t", collect.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.android.browserirob.action.FASTSPREAD", relayed(FastSpreadEntryActivity.class, send).getAction());
    }

    /** What the relay activity, picked for the intent, starts: the browser window. */
    private Intent relayed(Class<? extends Activity> relay, Intent send) {
        Activity activity = Robolectric.buildActivity(relay, new Intent(send).setClass(app, relay)).setup().get();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mtt.MainActivity", started.getComponent().getClassName());
        return started;
    }
}
