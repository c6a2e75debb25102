package com.tencent.mtt.browser.file.weiyun;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Signed in, the file portal's cloud row lists the types the server gives, and a type lists its cloud files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.weiyun.CloudFilesTest")
public class CloudFilesTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void cloudListsTheTypesAndATypesFiles() throws Exception {
        Activity portal = openCloud();
        click(portal, "Documents");
        assertTrue(waitFor(portal, () -> row(portal, "notes.txt") != null));
    }

    /** Signs in with the cloud's replies and opens the file portal's cloud row, which lists the types. */
    public Activity openCloud() throws Exception {
        // Must be set before start and signIn so the account steps answer from the same reply rule
        // that the replies below are added to.
        steps.folder = folder;
        steps.start();
        folder.reply("fm.verifyIndependentPassword", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.VerifyIndependentPasswordRsp\"}}");
        // The single fileTypes entry supplies the Documents row, and the fm.getList reply supplies
        // the notes.txt row the test waits for.
        folder.reply("fm.getFileType", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.GetFileTypeRsp\", \"fileTypes\":"
                + " [{\"typeId\": \"doc\", \"typeName\": \"Documents\", \"total\": 1, \"extensions\": [\"txt\"]}]}}");
        folder.reply("fm.getList", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.GetListRsp\", \"total\": 1,"
                + " \"files\": [{\"fileId\": \"f1\", \"name\": \"notes.txt\", \"size\": 11}]}}");
        steps.signIn("12345678", "secret1");
        assertTrue(steps.waitFor(() -> steps.accounts.isLogined2()));
        StartProgram.run("qb://filesystem", folder.newFile("files.png"));
        Activity portal = FunctionWindowManager.getInstance().getCurrentActivity();
        click(portal, "x1");
        assertTrue(waitFor(portal, () -> row(portal, "Documents") != null));
        return portal;
    }

    /** Clicks the nearest clickable view holding the text, once it shows. */
    public static void click(Activity activity, String text) throws InterruptedException {
        View[] v = new View[1];
        assertTrue(text, waitFor(activity, () -> (v[0] = PageDownloadTest.find(activity.getWindow().getDecorView(), TextView.class, text)) != null));
        // Climbs to the first ancestor with a click listener, or stops at a row directly under an
        // EditableListView, which is the view to click even without a listener of its own.
        while (!v[0].hasOnClickListeners() && !(v[0].getParent() instanceof EditableListView)) {
            v[0] = (View) v[0].getParent();
        }
        v[0].performClick();
    }

    /** The shown list row holding the text. */
    private static View row(Activity activity, String text) {
        return listRow(PageDownloadTest.find(activity.getWindow().getDecorView(), TextView.class, text));
    }

    public static View row(Activity activity, Class<? extends View> type) {
        return listRow(PageDownloadTest.find(activity.getWindow().getDecorView(), type, null));
    }

    private static View listRow(View v) {
        // Climbs until the view's parent is an EditableListView; running past the top gives null,
        // and a found row counts only while shown, so a hidden one also gives null.
        while (v != null && !(v.getParent() instanceof EditableListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null && v.isShown() ? v : null;
    }

    public static boolean waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 50 ms looper time plus a 20 ms sleep, about eight seconds of sleep;
        // drawing the decor view into a 320 by 480 bitmap each round lets views that fill in only
        // when drawn do so before the condition is checked.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
