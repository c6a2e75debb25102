/*
 * Drives ScreenBrightnessUtils on a bare activity's window and reads back screenBrightness. A
 * value in range is applied as given, 0 leaves the last value in place, a value above 1 becomes 1,
 * and reset sets -1, the platform's value for following the system brightness.
 */
package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenBrightnessUtilsTest {

    @Test
    public void brightnessIsCappedAtFullZeroIsIgnoredAndResetUsesTheSystemValue() {
        Window window = Robolectric.buildActivity(Activity.class).create().get().getWindow();

        ScreenBrightnessUtils.setBrightness(window, 0.4f);
        assertEquals(0.4f, window.getAttributes().screenBrightness, 0f);

        // Zero is skipped rather than applied, so the 0.4 set just before is still there.
        ScreenBrightnessUtils.setBrightness(window, 0f);
        assertEquals(0.4f, window.getAttributes().screenBrightness, 0f);

        // 3 is clamped to 1.0, the top of the 0 to 1 range.
        ScreenBrightnessUtils.setBrightness(window, 3f);
        assertEquals(1f, window.getAttributes().screenBrightness, 0f);

        ScreenBrightnessUtils.resetBrightness(window);
        assertEquals(-1f, window.getAttributes().screenBrightness, 0f);
    }
}
