/*
 * Binds a PushServiceClient to a real PushRemoteService instance and reads that service's active
 * flag as the app status changes.
 */
package com.tencent.mtt.browser.push.tips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.service.PushRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser binds the push service and listens while in front; behind, the service shows pushes itself. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceClientTest
{
    @Test
    public void theBrowserListensForPushesOnlyWhileInFront()
    {
        Application app = RuntimeEnvironment.getApplication();
        BrowserEngine.initEngine(app);
        BrowserEngine.getInstance().setContext(app);
        PushRemoteService service = Robolectric.setupService(PushRemoteService.class);
        // Makes bindService on the application hand back this service's own binder. The client
        // therefore registers with the same instance that the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushRemoteService.class), service.onBind(null));

        PushServiceClient client = new PushServiceClient();
        client.requestRegister();
        // The bind result is delivered on the main looper, so the looper must be drained before
        // the registration shows in isActiveState.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isActiveState());

        // As the assertions show, status 1 turns the service's active flag off and status 0 turns
        // it back on. Each change takes effect without draining the looper.
        client.onAppStatusChanged(1);
        assertFalse(service.isActiveState());
        client.onAppStatusChanged(0);
        assertTrue(service.isActiveState());
    }
}
