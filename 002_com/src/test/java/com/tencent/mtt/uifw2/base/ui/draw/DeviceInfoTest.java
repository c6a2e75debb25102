/*
 * Checks that DeviceInfo.readTotalMemory finds the MemTotal line in a meminfo-style file and
 * returns its kilobyte figure, and that it returns 0 when the file does not exist.
 */
package com.tencent.mtt.uifw2.base.ui.draw;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

public class DeviceInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsMemTotalInKilobytesOrZero() throws Exception {
        File meminfo = folder.newFile("meminfo");
        FileWriter out = new FileWriter(meminfo);
        // MemTotal is on the second line, so the reader must skip earlier entries rather than take
        // the first number it sees.
        out.write("MemFree:          123 kB\nMemTotal:        3927120 kB\n");
        out.close();

        assertEquals(3927120L, DeviceInfo.readTotalMemory(meminfo.getPath()));
        // A path inside the temporary folder that was never created.
        assertEquals(0L, DeviceInfo.readTotalMemory(new File(folder.getRoot(), "none").getPath()));
    }
}
