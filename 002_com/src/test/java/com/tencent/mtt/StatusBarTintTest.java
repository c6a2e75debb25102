/*
 * Starts the browser through StartProgram with no URL and checks that the main activity's status
 * bar is shown in opaque white. It then opens function window 104, builds the MttFunctionActivity
 * from the intent that FunctionWindowOpenTest.startedBy gives for the main activity, and checks
 * that window's bar the same way. Both checks read the private field statusBarView of the
 * activity's system bar colour manager, so each activity must be a QbActivityBase.
 */
package com.tencent.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The browser window and a function window each tint the status bar behind them: a shown bar in the window's colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.StatusBarTintTest")
public class StatusBarTintTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void browserAndFunctionWindowsTintTheStatusBar() throws Exception {
        // An empty URL makes StartProgram.run launch the plain launcher intent, and the window
        // picture goes into the temporary folder.
        StartProgram.run("", dir.newFile("start.png"));
        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        assertTintedWhite(main);

        // Opening the window only asks for the activity, so the next line builds it from the
        // started intent.
        FunctionWindowManager.getInstance().openFunctionWindow(104, null);
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(main)).setup().get();
        // Runs the tasks the new window posted, so its bar is set up before it is checked.
        ShadowLooper.idleMainLooper();
        assertTintedWhite(window);
    }

    private static void assertTintedWhite(Activity activity) {
        // The field is read by its name through reflection, so renaming statusBarView breaks this
        // helper.
        View bar = ReflectionHelpers.getField(((QbActivityBase) activity).getSystemBarColorManager(), "statusBarView");
        assertTrue(bar.isShown());
        // 0xffffffff is opaque white in ARGB. The cast fails if the bar's background is not a
        // plain ColorDrawable.
        assertEquals(0xffffffff, ((ColorDrawable) bar.getBackground()).getColor());
    }
}
