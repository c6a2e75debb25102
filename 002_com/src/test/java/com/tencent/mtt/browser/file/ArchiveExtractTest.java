/*
 * Builds pack.zip on external storage with two entries under "inner/" and no entry for the folder
 * itself, then opens the file window on that directory through a SHOWFILEDIR intent. It walks the
 * window with FileRowTapTest.row, which waits for a row and fails when the row never shows. After
 * extracting, it polls for the files under pack/inner/, then opens "inner" inside the zip's
 * listing. The button helper finds the view the extract tap needs.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A zip whose files sit in a folder without an entry of its own lists the folder and its files, and extracts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.ArchiveExtractTest")
public class ArchiveExtractTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipsFolderListsItsFilesAndTheZipExtracts() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(card, "pack.zip")))) {
            // Each entry's content is its own name, so the checks below compare each extracted
            // file against the path it came from.
            for (String name : new String[] {"inner/one.txt", "inner/two.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        StartProgram.runWith(new Intent("com.android.browserirob.action.SHOWFILEDIR", Uri.parse(card.getPath())),
                folder.newFile("files.png"));
        MttFunctionActivity window = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
        FileRowTapTest.row(window, "pack.zip").performClick();
        // Called only for its wait and assertion: the folder row must be listed even though the
        // zip has no entry for it.
        FileRowTapTest.row(window, "inner");
        button(window.getWindow().getDecorView(), 1).performClick(); // extract, next to the zip
        // The files are expected beside the zip, in a folder named after it without its extension.
        File two = new File(card, "pack/inner/two.txt");
        // Up to 200 rounds of 50 ms looper time and 20 ms of real sleep while the extraction runs.
        for (int i = 0; i < 200 && !two.exists(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("inner/two.txt", new String(Files.readAllBytes(two.toPath())));
        assertEquals("inner/one.txt", new String(Files.readAllBytes(new File(card, "pack/inner/one.txt").toPath())));
        FileRowTapTest.row(window, "inner").performClick();
        FileRowTapTest.row(window, "one.txt");
        FileRowTapTest.row(window, "two.txt");
    }

    /** The shown button of that id. */
    public static View button(View view, int id) {
        // All three must hold: a view with the id that is hidden or has no click listener is
        // passed over, and its children are searched instead.
        if (view.getId() == id && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        View found = null;
        // Depth-first in child order, stopping at the first match; null comes back when none is
        // found.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = button(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }
}
