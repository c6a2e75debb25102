package com.tencent.mtt.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The settings' account row opens the sign-in window; a QQ number and password sign in once the WUP server gives the
 * account its QB id, and the account page then shows the bound devices and signs out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.account.AccountWindowTest")
public class AccountWindowTest {
    @Rule
    public WupReplies folder = new WupReplies();
    MttFunctionActivity settings;
    public AccountManager2 accounts;

    @Test
    public void signsInFromSettingsAndOutFromTheAccountPage() throws Exception {
        start();
        signIn("10001", "");
        assertEquals("a70", dialogText()); // an empty password is refused before anything is sent
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        ((SearchInputView) views(settings.getWindow().getDecorView(), 10001).get(0)).setInputText("12345678");
        signIn(null, "secret1");
        assertTrue(waitFor(() -> accounts.isLogined2()));
        assertEquals("12345678", accounts.getCurrentUserId());
        assertEquals("qb-1", accounts.getCurrentAccount().qbId);

        openAccountRow();
        assertTrue(currentView() instanceof AccountProfilePanel);
        settings.getWindow().getDecorView().findViewById(10003).performClick(); // bound devices
        assertTrue(waitFor(() -> PageDownloadTest.find(settings.getWindow().getDecorView(), TextView.class, "Tablet") != null));
        ((AccountWindow) settings.getmWindow()).backFromSubPage();
        waitFor(() -> false, 10);
        settings.getWindow().getDecorView().findViewById(11000).performClick(); // sign out, confirmed
        ShadowDialog.getLatestDialog().findViewById(100).performClick();
        assertFalse(accounts.isLogined2());
        assertEquals("default_user", accounts.getCurrentUserId());
    }

    /**
     * Starts the browser with the WUP stand-in answering the QB id and bound-device requests, and opens settings from
     * the toolbar's menu button and the menu's settings item.
     */
    public void start() throws Exception {
        folder.reply("idcenter4client.getQBId", "{\"\": 0, \"stRsp\": {\"class\":"
                + " \"MTT.QBIdResponse\", \"header\": {}, \"info\": {\"qbId\": \"qb-1\"}}}");
        folder.reply("transporter.getMbItems", "{\"\": 0, \"stRsp\": {\"class\":"
                + " \"MTT.GetMbResponse\", \"groups\": [{\"c\": \"12345678\", \"d\": 1, \"items\": [{\"id\": \"dev1\","
                + " \"deviceName\": \"Tablet\", \"deviceType\": 1}]}]}}");
        System.setProperty("wup", "http://127.0.0.1:0");
        StartProgram.run("", folder.newFile("start.png"));
        folder.serve();
        accounts = BrowserEngine.getInstance().getAccountManager();
        Activity from = FunctionWindowManager.getInstance().getMainActivity();
        from.getWindow().getDecorView().findViewById(1).findViewById(104).performClick();
        ShadowLooper.idleMainLooper();
        BrowserMenu.getInstance().getContentView().findViewById(104).performClick();
        ShadowLooper.idleMainLooper();
        settings = Robolectric.buildActivity(MttFunctionActivity.class, FunctionWindowOpenTest.startedBy(from)).setup().get();
        waitFor(() -> false, 10);
    }

    /** The settings home's account row, which opens the account window in the settings activity. */
    void openAccountRow() throws Exception {
        View row = settings.getWindow().getDecorView().findViewById(19);
        if (row == null || !row.isShown()) { // back from the account window to the settings home
            settings.backPressed();
            waitFor(() -> false, 10);
            row = settings.getWindow().getDecorView().findViewById(19);
        }
        row.performClick();
        waitFor(() -> false, 30); // the window loads the sign-in plug-in on a thread of its own
    }

    public void signIn(String account, String password) throws Exception {
        if (account != null) {
            openAccountRow();
        }
        View root = settings.getWindow().getDecorView();
        if (account != null) {
            ((SearchInputView) views(root, 10001).get(0)).setInputText(account);
        }
        ((SearchInputView) views(root, 10002).get(0)).setInputText(password);
        root.findViewById(1000001).performClick();
        ShadowLooper.idleMainLooper();
    }

    View currentView() {
        return ReflectionHelpers.getField(settings.getmWindow(), "currentView");
    }

    private static String dialogText() {
        TextView text = PageDownloadTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, null);
        assertNotNull(text);
        return String.valueOf(text.getText());
    }

    /** The views with the id under root, the shown page's first. */
    static List<View> views(View root, int id) {
        List<View> found = new java.util.ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 400);
    }

    /** Lets the program's loopers and the server's answers run, drawing the window, until the condition holds. */
    boolean waitFor(BooleanSupplier condition, int turns) throws InterruptedException {
        for (int i = 0; i < turns; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            settings.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
