package com.tencent.mtt.browser.toolbar2;

import android.view.View;
import android.view.ViewGroup;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbgWindowTmpTest {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " bg=" + v.getBackground());
        if (v instanceof ViewGroup && ind.length() < 30) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
    @Test
    public void dbg() throws Exception {
        StartProgram.Shown s = StartProgram.run(System.getProperty("url", ""), new File("/tmp/window.png"));
        System.out.println(s);
        dump(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), "");
    }
}
