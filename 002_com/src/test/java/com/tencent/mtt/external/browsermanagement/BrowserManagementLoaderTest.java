/*
 * Calls BrowserManagementLoader's enterDormancy and destroy with the Robolectric application,
 * where the system jar is absent. It then reads the private static fields loadFailed and
 * managementInstance by reflection, checking that loading was marked failed and no instance was
 * kept.
 */
package com.tencent.mtt.external.browsermanagement;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application Context that both calls take.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserManagementLoaderTest {
    /** Without the OEM jar in /system/framework both calls do nothing, and loading is not tried again. */
    @Test
    public void missingSystemJarLeavesCallsWithoutEffect() throws Exception {
        BrowserManagementLoader.enterDormancy(RuntimeEnvironment.getApplication());
        BrowserManagementLoader.destroy(RuntimeEnvironment.getApplication());

        // Both fields are private statics, so they are made accessible and read with get(null).
        Field failed = BrowserManagementLoader.class.getDeclaredField("loadFailed");
        failed.setAccessible(true);
        Field instance = BrowserManagementLoader.class.getDeclaredField("managementInstance");
        instance.setAccessible(true);
        org.junit.Assert.assertTrue((Boolean) failed.get(null));
        assertNull(instance.get(null));
    }
}
