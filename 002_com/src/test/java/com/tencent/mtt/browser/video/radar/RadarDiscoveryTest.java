package com.tencent.mtt.browser.video.radar;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servers.WupServer;

/** The radar, pressed where the device has a location, asks the video server what is near and counts the videos sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.radar.RadarDiscoveryTest")
public class RadarDiscoveryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WupServer server;
    private final String wup = System.getProperty("wup");

    @After
    public void stop() throws Exception {
        server.stop();
        System.clearProperty("location");
        if (wup == null) {
            System.clearProperty("wup");
        } else {
            System.setProperty("wup", wup);
        }
    }

    @Test
    public void theRadarShowsTheVideosAroundTheDevice() throws Exception {
        File data = folder.newFolder("wup");
        Files.write(new File(data, "videocenter.discovVideo.json").toPath(), ("{\"\": 0, \"stDiscoveryVideoRsp\": {\"class\":"
                + " \"MTT.DiscoveryVideoRsp\", \"message\": \"Nearby\", \"videoGroups\": {\"Nearby\": ["
                + "{\"title\": \"Harbour walk\", \"url\": \"https://video.example/1.html\"},"
                + "{\"title\": \"Market day\", \"url\": \"https://video.example/2.html\"}]}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("wup", "http://127.0.0.1:0");
        server = StartProgram.serveWup(data);
        System.setProperty("location", "22.5,114.0");
        StartProgram.run("qb://video/myvideo/find?fromwhere=menu", folder.newFile("radar.png"));
        View button = null;
        for (View v : views(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(ResourceHelper.getStringById(R.string.video_radar_btn_text))) {
                button = v;
            }
        }
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        StartProgram.run("", folder.newFile("found.png"));
        List<String> shown = new ArrayList<String>();
        for (long end = System.currentTimeMillis() + 20000; !shown.contains("2") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (View v : views(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<View>())) {
                if (v instanceof TextView && v.isShown()) {
                    shown.add(((TextView) v).getText().toString());
                }
            }
        }
        assertTrue(shown.toString(), shown.contains("2") && shown.contains(ResourceHelper.getStringById(R.string.video_radar_video_count_des)));
    }

    private static List<View> views(View view, List<View> found) {
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
