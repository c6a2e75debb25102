/*
 * Uses Robolectric's shadow application to deny and then grant READ_PHONE_STATE on one
 * SignalReader. It checks isRestricted both times and, after the grant, that readSignalInfo copies
 * the shadowed telephony service's operator name into its output. The same reader answers
 * differently after the grant, so the permission is checked when called, not fixed when the reader
 * is built.
 */
package com.tencent.mtt.browser.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The user record reads the phone network only while the phone-state permission is held. */
@RunWith(RobolectricTestRunner.class)
public class SignalReaderTest {
    @Test
    public void readsTheOperatorOnlyWithThePhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SignalReader reader = new SignalReader(app);
        assertTrue(reader.isRestricted());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The operator name is set on the shadow service after the grant and before the read, so
        // the read has a known value to return.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Operator");
        assertFalse(reader.isRestricted());
        // Two-slot output arrays that readSignalInfo fills in place; only name[1], where the
        // operator name lands, is checked.
        int[] signal = {-1, -1};
        String[] name = {"N/A", "N/A"};
        reader.readSignalInfo(signal, name);
        assertEquals("Operator", name[1]);
    }
}
