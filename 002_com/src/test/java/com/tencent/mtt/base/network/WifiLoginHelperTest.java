package com.tencent.mtt.base.network;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The Wi-Fi login notification opens the login page in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiLoginHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theLoginNotificationOpensTheLoginPage() throws Exception {
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        Context context = RuntimeEnvironment.getApplication();
        WifiLoginHelper.showWifiLoginNotification(context, 2);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(109992).contentIntent)
                .getSavedIntent();
        assertEquals("http://static.example/comm_res/wifi.html",
                StartProgram.runWith(new Intent(tapped), folder.newFile("login.png")).url);
    }
}
