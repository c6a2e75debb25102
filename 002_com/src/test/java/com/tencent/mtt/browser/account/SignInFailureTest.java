/*
 * Checks that a sign-in fails visibly when the QB id request gets no reply. The shared steps start
 * the browser with that reply registered, and the test then deletes its file. The sign-in must
 * afterwards show a dialog holding the text a76, and the account must stay signed out.
 */
package com.tencent.mtt.browser.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A sign-in for which the server gives no QB id (no such service: 404) says that it failed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.account.SignInFailureTest")
public class SignInFailureTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void aSignInTheServerGivesNoQbIdSaysSo() throws Exception {
        steps.folder = folder;
        steps.start();
        // Replies are stored as files named after servant and function, so deleting this one
        // leaves getQBId unanswered for the sign-in below.
        new File(folder.getRoot(), "idcenter4client.getQBId.json").delete();
        steps.signIn("55555555", "secret5");
        assertTrue(steps.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && PageDownloadTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "a76") != null));
        assertFalse(steps.accounts.isLogined2());
    }
}
