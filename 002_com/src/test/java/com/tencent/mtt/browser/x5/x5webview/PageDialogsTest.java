package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/**
 * A page's confirm and prompt, as its web view hands them to the browser: the user's Cancel answers the page, and a
 * prompt on the qb_bridge channel (default "mtt:[...]") is answered by the browser's JS API at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.x5webview.PageDialogsTest")
public class PageDialogsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The answer object the WebView makes for a page's dialog (its receiver wakes the page; here it does nothing). */
    private static <T extends JsResult> T pageResult(Class<T> type) throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object none = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(receiver, none));
    }

    @Test
    public void confirmCancelAndBridgePromptAnswerThePage() throws Exception {
        StartProgram.run("https://example.com/form.html", dir.newFile("start.png"));
        WebView web = PageDownloadTest.find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(),
                WebView.class, null);
        WebChromeClient chrome = Shadows.shadowOf(web).getWebChromeClient();

        JsResult confirm = pageResult(JsResult.class);
        assertTrue(chrome.onJsConfirm(web, web.getUrl(), "Delete item 2?", confirm));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        assertTrue(Shadows.shadowOf(confirm).wasCancelled());

        JsPromptResult prompt = pageResult(JsPromptResult.class);
        assertTrue(chrome.onJsPrompt(web, web.getUrl(), "{}", "mtt:[\"device\",\"platform\",\"s1\"]", prompt));
        assertTrue(prompt.getResult());
        assertEquals("Android", prompt.getStringResult());
    }
}
