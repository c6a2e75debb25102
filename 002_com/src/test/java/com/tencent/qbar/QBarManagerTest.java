package com.tencent.qbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QBarManagerTest {
    /** Without the scan libraries every call is refused instead of reaching the native code. */
    @Test
    public void callsAreRefusedWhenTheLibrariesDoNotLoad() {
        QBarManager manager = QBarManager.getInstance();
        assertNull(manager.decode(new byte[16], 4, 4));
        assertNull(manager.decodePic(new int[16], 4, 4));
        assertEquals(-1, manager.gray_rotate_sub(new byte[16], new int[16], null, 4, 4, 4, 90));
    }
}
