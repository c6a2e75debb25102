package com.tencent.mtt.browser.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A switch reads its stored value, and the default its callers imply while none is stored. */
    @Test
    public void switchesFollowTheStoredValueElseTheirDefault() {
        EngineConfig config = new EngineConfig(context);
        assertTrue(config.isPushSupported());
        assertFalse(EngineConfig.isSilentOpen(context));

        context.getSharedPreferences(EngineConfig.SWITCHES, Context.MODE_PRIVATE).edit()
                .putBoolean("push_supported", false).putBoolean("silent_open", true).commit();

        assertFalse(config.isPushSupported());
        assertTrue(EngineConfig.isSilentOpen(context));
    }

    /** A window's callback replaces the one it set before; only the last is told when the core is ready. */
    @Test
    public void windowCallbackIsReplacedNotAdded() {
        EngineConfig config = new EngineConfig(context);
        final List<String> told = new ArrayList<String>();
        config.setCallback(new EngineConfig.ReadyCallback() {
            @Override
            public void onReady() {
                told.add("first");
            }
        });
        config.setCallback(new EngineConfig.ReadyCallback() {
            @Override
            public void onReady() {
                told.add("second");
            }
        });

        config.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[second]", told.toString());
    }

    /** An offline download carries the cookie the site holds. */
    @Test
    public void extraInfoOfADownloadIsTheSitesCookie() {
        EngineConfig config = new EngineConfig(context);
        config.setCookie("http://files.example/a.zip", "sid=42");

        assertEquals("sid=42", config.getExtraInfo("http://files.example/a.zip"));
    }
}
