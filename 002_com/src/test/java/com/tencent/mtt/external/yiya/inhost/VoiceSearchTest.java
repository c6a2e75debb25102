/*
 * The rule registers canned replies for yiya.silent and yiya.process, starts serving them and
 * supplies the start files. The test opens the record dialog through the widget's VOICEINPUT
 * intent, calls window.yiya.record through the dialog web view's script bridge, then calls the mic
 * manager's listener methods with a volume change and the recognized word. Once an activity start
 * is recorded it runs the program again and checks that the current page is a YiyaContainer whose
 * web view bridge defines window["yiya"].
 */
package com.tencent.mtt.external.yiya.inhost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.yiya.manager.YiyaManager;
import com.tencent.mtt.external.yiya.manager.YiyaMicRecordManager;
import com.tencent.mtt.external.yiya.view.YiyaContainer;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice search from the home-screen widget: the record page starts recording, the recognizer hears words, they go to
 * the voice server (yiya.process) and its reply's card opens as a voice page whose web view holds window.yiya. The
 * WUP settings live as long as the process, so the test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.yiya.inhost.VoiceSearchTest")
public class VoiceSearchTest {
    /**
     * WupReplies supplies the canned replies, serve() and newFile; the field is named folder
     * regardless.
     */
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theRepliesCardOpensWithTheVoiceApi() throws Exception {
        // The yiya.silent reply carries scene type 1 with the main URL; the yiya.process reply
        // carries scene type 2 with the card URL and sOStr "weather".
        folder.reply("yiya.silent", "{\"\": 0, \"stRsp\": {\"class\": \"TIRI.YiyaRsp\","
                + " \"vcRes\": {\"class\": \"TIRI.WebViewSceneInfo\", \"iType\": 1, \"sUrl\": \"https://example.com/main\"}}}");
        folder.reply("yiya.process", "{\"\": 0, \"stRsp\": {\"class\": \"TIRI.YiyaRsp\","
                + " \"sOStr\": \"weather\", \"vcRes\": {\"class\": \"TIRI.WebViewSceneInfo\", \"iType\": 2,"
                + " \"sUrl\": \"https://example.com/card\"}}}");
        // Called after every reply is registered.
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        Context context = RuntimeEnvironment.getApplication();
        // the widget's voice button
        Intent voice = new Intent("com.android.browserirob.action.VOICEINPUT").setPackage(context.getPackageName())
                .putExtra(YiyaWidgetActivity.KEY_PID, "widget");
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(YiyaWidgetActivity.class, voice).setup();
        // idle works in wall-clock milliseconds.
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // the record page calls window.yiya.record(); the start sound plays, then the recognizer listens
        call(dialog.getWindow().getDecorView(), "yiya", "record", "[\"{}\", \"s\", \"e\", 1]");
        idle(3000);
        // The mic record manager is the recognizer's listener, so calling its methods directly
        // does what the recognizer would.
        YiyaMicRecordManager recognizerListener = YiyaManager.getInstance().getMicRecordManager();
        recognizerListener.onVolumeChanged(3);
        idle(300);
        VoiceRecognizerResult heard = new VoiceRecognizerResult();
        heard.words.add(new VoiceRecognizerResult.Word("weather"));
        recognizerListener.onGetResult(heard);

        // Up to 100 rounds of 100 ms, stopping once the shadow application has a started activity;
        // peek leaves it in place.
        for (int i = 0; i < 100 && Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            idle(100);
        }
        // the card comes to the browser window as an intent
        StartProgram.run("", folder.newFile());
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
        // An X5PageContainer wraps the native page, so the page is unwrapped before the type
        // check.
        page = page instanceof X5PageContainer ? ((X5PageContainer) page).nativePage : page;
        assertTrue(String.valueOf(page), page instanceof YiyaContainer);
        // Finds the WebView inside the page and requires its bridge script to define
        // window["yiya"].
        assertTrue(bridge(PageDownloadTest.find((View) page, WebView.class, null)).script().contains("window[\"yiya\"]"));
    }

    private static JsObjectBridge bridge(WebView view) {
        // The bridge is the JavaScript interface registered on the view under JsObjectBridge.NAME.
        return (JsObjectBridge) Shadows.shadowOf(view).getJavascriptInterface(JsObjectBridge.NAME);
    }

    /** window.object.method(args) as the page calls it. */
    private static void call(View root, String object, String method, String args) {
        JsObjectBridge bridge = bridge(PageDownloadTest.find(root, WebView.class, null));
        // The script binds each object as window["name"]=w(N...; group 1 captures the handle N, so
        // window["yiya"]=w(12 yields 12.
        Matcher handle = Pattern.compile("window\\[\"" + object + "\"\\]=w\\((\\d+)").matcher(bridge.script());
        assertTrue(handle.find());
        // Calls the method on that handle with args as a JSON array, as the page's script would.
        bridge.invoke(Integer.parseInt(handle.group(1)), method, args);
    }

    private static void idle(long millis) throws InterruptedException {
        // Until millis of wall time have passed, each round runs the main looper and the UI
        // thread's tasks, delayed ones included, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(20);
        }
    }
}
