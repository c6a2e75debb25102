package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.video.service.H5VideoService;
import com.tencent.mtt.video.export.ISdkVideoService;
import com.tencent.smtt.service.IH5VideoPlayerBridge;
import com.tencent.smtt.service.IH5VideoProxyCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Proxy;

/** Each way a video comes to be played hands it to the device's player: a VIEW intent with its address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.VideoHandOffTest")
public class VideoHandOffTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is Robolectric's record of the activities and services started in the application;
     * handOff and playerServiceStart read it.
     */
    private final ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());

    /** The next started activity that is a VIEW of a video address, after the main looper has run. */
    private Intent handOff() {
        // The starts come from posted work, so the main looper is idled first. The loop then
        // discards each earlier start until it finds a video VIEW, or returns null once the queue
        // is empty.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && "video/*".equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    private Intent playerServiceStart() {
        Intent next;
        while ((next = shadowApp.getNextStartedService()) != null) {
            // Only starts aimed at H5VideoService by class name count; any other start in the
            // queue is skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(H5VideoService.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void anotherAppsVideoGoesToTheDevicePlayer() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        File clip = new File(app.getFilesDir(), "my clip.mp4");
        // The file must exist so that Uri.fromFile points at a real clip. The space in its name
        // gives an address that needs encoding, and both sides of the check compare data strings.
        assertEquals(true, clip.createNewFile());
        Intent[] views = {new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/v/two.mp4"), "video/mp4"),
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4")};
        for (Intent view : views) {
            // Each VIEW intent must resolve to H5VideoThrdcallActivity through the manifest, so
            // the activity takes both an http address and a file.
            assertEquals(H5VideoThrdcallActivity.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // Cleared so that playerServiceStart finds the start made by this activity, not one
            // left over from the previous intent or from startup.
            shadowApp.clearStartedServices();
            Robolectric.buildActivity(H5VideoThrdcallActivity.class, view).setup();
            // Robolectric does not run started services on its own, so the captured start intent
            // is used to build and start the service by hand. A null here means the activity
            // started no such service.
            Robolectric.buildService(H5VideoService.class, playerServiceStart()).create().startCommand(0, 1);
            // The handed-off address must equal the data string of the intent the outside app
            // sent.
            assertEquals(view.getDataString(), handOff().getDataString());
        }
    }

    @Test
    public void thePlayerServicePlaysForTheWebCoreAndSdkClients() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        // The bind uses the web core's action with a token URI as its data; onBind is then called
        // directly, with no ServiceConnection.
        Intent bind = new Intent("com.android.browserirob.export.wonderplayer.ACTION_DEFAULT").setData(Uri.parse("token://page1"));
        ServiceController<H5VideoService> service = Robolectric.buildService(H5VideoService.class, bind).create();
        IH5VideoPlayerBridge bridge = IH5VideoPlayerBridge.Stub.asInterface(service.get().onBind(bind));
        // The callback answers every call with false, 0 or null, so the service can call back into
        // the web core without the test acting on it.
        bridge.setCallBack((IH5VideoProxyCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IH5VideoProxyCallBack.class}, (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null), 0);
        com.tencent.smtt.export.internal.wonderplayer.H5VideoInfo info = new com.tencent.smtt.export.internal.wonderplayer.H5VideoInfo();
        info.mVideoUrl = "https://example.com/v/one.mp4";
        info.mWebUrl = "https://example.com/page.html";
        // playInfo with only the video and page addresses set is enough to hand the video off.
        bridge.playInfo(info);
        assertEquals("https://example.com/v/one.mp4", handOff().getDataString());

        Intent sdk = new Intent("com.android.browserirob.video.ACTION_REGIST_SDK_CLIENT").setData(Uri.parse("token://sdk1"));
        // The SDK-client action yields a different binder. Its local interface can be cast to
        // ISdkVideoService because the service runs in the test's own process.
        IBinder sdkBinder = service.get().onBind(sdk);
        com.tencent.mtt.video.export.H5VideoInfo sdkInfo = new com.tencent.mtt.video.export.H5VideoInfo();
        sdkInfo.mVideoUrl = "https://example.com/v/sdk.mp4";
        ((ISdkVideoService) sdkBinder.queryLocalInterface("com.tencent.mtt.video.export.ISdkVideoService")).switchServicePlay(sdkInfo);
        assertEquals("https://example.com/v/sdk.mp4", handOff().getDataString());
    }
}
