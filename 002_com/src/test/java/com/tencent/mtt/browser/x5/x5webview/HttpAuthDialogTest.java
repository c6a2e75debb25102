/*
 * Checks the browser's HTTP authentication prompt. After starting on a page, the test calls the
 * current WebView client's onReceivedHttpAuthRequest with a handler that records what proceed
 * receives. It then walks the latest dialog's view tree with collect() and checks that a
 * non-editable text shows the realm. It types into the first two EditTexts in tree order, clicks
 * the dialog's view 100, and expects proceed to get bob and pw1.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;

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

import java.util.ArrayList;
import java.util.List;

/** A page whose server asks for HTTP authentication gets the sign-in dialog naming the realm; OK hands on what was typed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.x5webview.HttpAuthDialogTest")
public class HttpAuthDialogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void authRequestShowsTheRealmAndProceedsWithTheTypedAccount() throws Exception {
        StartProgram.run("https://example.com/private/", dir.newFile("page.png"));
        // The current page container's WebView is the one whose client receives the request.
        WebView webView = (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
        final StringBuilder answer = new StringBuilder();
        // proceed writes "user/password" into answer. useHttpAuthUsernamePassword returns false,
        // so the handler reports no saved credentials to use.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer.append(username).append('/').append(password);
            }

            @Override
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }
        };
        Shadows.shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "example.com", "Staff area");
        // The dialog is shown through posted work, so the looper runs before the dialog is read.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromptDialog && dialog.isShowing());
        List<View> views = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<EditText>();
        boolean realmShown = false;
        for (View v : views) {
            // EditText extends TextView, so fields are excluded and the realm is looked for in a
            // label only.
            realmShown |= v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains("Staff area");
            if (v instanceof EditText) {
                fields.add((EditText) v);
            }
        }
        assertTrue(realmShown);
        // In depth-first order, the first field is taken as the user name and the second as the
        // password.
        fields.get(0).setText("bob");
        fields.get(1).setText("pw1");
        // View 100 is the dialog's OK. No looper runs before the check, so proceed must be called
        // during the click itself.
        dialog.getWindow().getDecorView().findViewById(100).performClick();
        assertEquals("bob/pw1", answer.toString());
    }

    /**
     * Adds v and then all its descendants in depth-first pre-order. For a view that is not a
     * group, the loop condition fails at once and v is a leaf.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
