package com.tencent.mtt.browser.video.radar;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The radar, pressed where the device has a location, asks the video server what is near and counts the videos sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.radar.RadarDiscoveryTest")
public class RadarDiscoveryTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @After
    public void stop() throws Exception {
        System.clearProperty("location");
    }

    @Test
    public void theRadarShowsTheVideosAroundTheDevice() throws Exception {
        folder.reply("videocenter.discovVideo", "{\"\": 0, \"stDiscoveryVideoRsp\": {\"class\":"
                + " \"MTT.DiscoveryVideoRsp\", \"message\": \"Nearby\", \"videoGroups\": {\"Nearby\": ["
                + "{\"title\": \"Harbour walk\", \"url\": \"https://video.example/1.html\"},"
                + "{\"title\": \"Market day\", \"url\": \"https://video.example/2.html\"}]}}}");
        folder.serve();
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
