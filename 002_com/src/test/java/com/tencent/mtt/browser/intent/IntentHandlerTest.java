/*
 * Initialises the BrowserEngine on the Robolectric application and checks IntentHandler.handleUrl
 * with two URLs. A tel: URL returns true and starts an ACTION_DIAL activity. An http URL returns
 * false and starts nothing.
 */
package com.tencent.mtt.browser.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

    private Application app;

    /**
     * The engine is initialised on the application and given it as its context before any case
     * asks for the handler.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BrowserEngine.initEngine(app);
        BrowserEngine.getInstance().setContext(app);
    }

    /** A page's tel: link goes to the dialer and the page does not load it; a web link stays in the page. */
    @Test
    public void telLinkIsHandedToTheDialerWebLinkIsNot() {
        IntentHandler handler = BrowserEngine.getInstance().getIntentHandler();

        // True means the handler took the URL, so the page does not load it.
        assertTrue(handler.handleUrl("tel:10086"));
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // what the http call started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());

        assertFalse(handler.handleUrl("http://example.com/page.html"));
        // Nothing queued means the web link produced no activity start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
