/*
 * Writes two solid-colour PNGs into the app's external Pictures folder, starts the program and
 * opens each through a VIEW intent, checking that the current function activity hosts
 * ImageViewerWindow and that the decoded picture has the file's colour. It then delivers a VIEW
 * for a file that does not exist to the main activity's onNewIntent and polls every window's text
 * views until the R.string.nw text appears. Both checks poll, idling the main looper and sleeping,
 * for at most 10 seconds of wall time, because the picture and the message appear only after later
 * work.
 */
package com.tencent.mtt.external.reader.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.image.ImageDisplayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Another app's VIEW of a picture file opens it in the image viewer; a file that is gone gets the missing-file message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.reader.imageviewer.LocalImageViewTest")
public class LocalImageViewTest {
    /**
     * Files for StartProgram come from this folder, which is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static File png(File dir, String name, int color) throws Exception {
        // The whole 64×48 canvas is filled, so any pixel, such as the (10, 10) sampled later, has
        // the colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and the colours are opaque, so the decoded pixel equals the drawn
            // colour exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/png");
    }

    /** The colour of the picture the viewer shows, once it is decoded. */
    private static int shownColour() throws Exception {
        // Up to 10 s of wall time: each round runs the main looper's due work, scans the views,
        // then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (View v : views(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<View>())) {
                // A drawable that is not a BitmapDrawable, or none at all, is passed over until
                // the decoded picture is in place.
                if (v instanceof ImageDisplayView && ((ImageDisplayView) v).getDrawable() instanceof BitmapDrawable) {
                    return ((BitmapDrawable) ((ImageDisplayView) v).getDrawable()).getBitmap().getPixel(10, 10);
                }
            }
        }
        // 0 on timeout is no opaque colour, so the caller's assertEquals fails rather than hangs.
        return 0;
    }

    @Test
    public void picturesOpenInTheViewer() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures");
        assertTrue(dir.mkdirs());
        File red = png(dir, "red.png", Color.RED);
        File blue = png(dir, "blue.png", Color.BLUE);
        StartProgram.run("", folder.newFile("start.png"));
        // colours[i] is the colour drawn into pictures[i].
        int[] colours = {Color.RED, Color.BLUE};
        File[] pictures = {red, blue};
        for (int i = 0; i < pictures.length; i++) {
            StartProgram.runWith(view(pictures[i]), folder.newFile("picture" + i + ".png"));
            MttFunctionActivity viewer = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
            // The viewer must be the current activity right after each VIEW.
            assertTrue(viewer.getmWindow() instanceof ImageViewerWindow);
            assertEquals(colours[i], shownColour());
        }
        // as a device delivers it: the message shows until its time is up
        new Instrumentation().callActivityOnNewIntent(FunctionWindowManager.getInstance().getMainActivity(),
                view(new File(dir, "missing.png")).setComponent(FunctionWindowManager.getInstance().getMainActivity().getComponentName()));
        // Collects the text of every TextView seen in every round.
        List<String> shown = new ArrayList<String>();
        // Stops as soon as the missing-file text has been seen, or after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !shown.contains(ResourceHelper.getStringById(R.string.nw))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Scans every window the window manager holds, so text shown outside the activity's
            // own window is found too.
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                for (View v : views(window, new ArrayList<View>())) {
                    if (v instanceof TextView) {
                        shown.add(((TextView) v).getText().toString());
                    }
                }
            }
        }
        // On failure the message lists every text that was seen.
        assertTrue(shown.toString(), shown.contains(ResourceHelper.getStringById(R.string.nw)));
    }

    /**
     * Pre-order walk that adds the view and then all its descendants to found and returns that
     * same list; for a view that is not a ViewGroup the loop ends at once.
     */
    private static List<View> views(View view, List<View> found) {
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
