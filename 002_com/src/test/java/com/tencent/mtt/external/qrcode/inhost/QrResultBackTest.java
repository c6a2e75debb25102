package com.tencent.mtt.external.qrcode.inhost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A QR result screen whose plug-in is missing closes with Back (a class of its own: a second start in CaptureActivityTest's sandbox upsets its scan). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mtt.external.qrcode.inhost.QrResultBackTest")
public class QrResultBackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aResultScreenWithoutItsPluginClosesWithBack() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        // as a scanned Wi-Fi code opens it (IntentDispatcher.showWifiResult); the result plug-in is not there
        Intent wifi = new Intent(RuntimeEnvironment.getApplication(), NormalResultActivity.class)
                .putExtra("qrtype", QrType.WIFI).putExtra("qrcontent", "WIFI:S:home;T:WPA;P:secret;;");
        NormalResultActivity result = Robolectric.buildActivity(NormalResultActivity.class, wifi).setup().get();
        assertFalse(result.isFinishing());
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(result.isFinishing());
    }
}
