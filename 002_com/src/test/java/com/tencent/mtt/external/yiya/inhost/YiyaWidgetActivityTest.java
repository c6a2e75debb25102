package com.tencent.mtt.external.yiya.inhost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The voice plug-in's two ways in: its result page (qb://ext/voice=N) and the widgets' voice button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivityTest")
public class YiyaWidgetActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void voiceUrlOpensThePluginsContainerInTheTab() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        // what the plug-in sends for a recognized answer (YiyaBaseSceneHandler.addWebView)
        BrowserEngine.getInstance().loadUrl("qb://ext/voice=0", 33, (byte) 16, null);
        // Runs the work the load queued on the main looper before the tab is read.
        ShadowLooper.idleMainLooper();
        // The cast expects the current page to be an X5PageContainer and throws ClassCastException
        // otherwise.
        X5PageContainer tab = (X5PageContainer) BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
        // On failure the message names the native page that was found.
        assertTrue(String.valueOf(tab.nativePage), tab.nativePage instanceof IYiyaNativeContainer);
    }

    @Test
    public void widgetVoiceButtonShowsTheRecordDialog() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.browserirob.action.VOICEINPUT").setPackage(context.getPackageName())
                .putExtra(YiyaWidgetActivity.KEY_PID, "widget");
        // The activity class comes from resolving the intent against the manifest, so the test
        // follows the intent filter; if nothing matches, resolveActivity returns null and this
        // line throws.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // The dialog must exist and be showing, not merely have been created.
        assertTrue(dialog != null && dialog.isShowing());
    }
}
