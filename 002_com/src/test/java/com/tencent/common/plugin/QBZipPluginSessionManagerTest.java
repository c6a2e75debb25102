/*
 * Checks that a plugin session's prepare fails while no zip exists, and succeeds once
 * files/zipplugins/7.zip holds a single library entry. After that, the manager reports the entry's
 * four bytes as the plugin's so size, until cancelPrepare(true) brings the size back to 0.
 */
package com.tencent.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QBZipPluginSessionManagerTest {
    @Test
    public void prepareUnpacksThePluginZipOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QBZipPluginSessionManager manager = QBZipPluginSessionManager.getInstance(context);
        QBZipPluginSessionManager.PluginSession session = manager.getPluginSession(7, null);
        assertFalse(session.prepare());
        // The test relies on the session looking for plugin 7's zip at this path under the app's
        // files directory.
        File zip = new File(new File(context.getFilesDir(), "zipplugins"), "7.zip");
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("lib/libx.so"));
        out.write(new byte[]{1, 2, 3, 4});
        out.closeEntry();
        out.close();
        assertTrue(session.prepare());
        // 4 is the byte count of the single lib/libx.so entry written above.
        assertEquals(4, manager.getSOSize(7));
        session.cancelPrepare(true);
        assertEquals(0, manager.getSOSize(7));
    }
}
