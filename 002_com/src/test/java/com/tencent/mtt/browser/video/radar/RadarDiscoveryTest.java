/*
 * Runs the radar end to end. The discovVideo call gets a set reply with one place and two videos,
 * a location is given through the "location" system property, and the browser starts on the radar
 * page. The test finds the radar button by its label, clicks its nearest clickable ancestor, and
 * polls the main window's visible text until the last video shows or 20 seconds pass. It then
 * checks the order: place, count, titles.
 */
package com.tencent.mtt.browser.video.radar;

import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The radar, pressed where the device has a location, asks the video server what is near and lists the videos sent under the place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a screen wide enough for the place beside the header's labels
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.radar.RadarDiscoveryTest", qualifiers = "w640dp-h960dp")
public class RadarDiscoveryTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @After
    public void stop() throws Exception {
        // Cleared after each test, since system properties outlive it and would hand a location to
        // later tests.
        System.clearProperty("location");
    }

    @Test
    public void theRadarListsTheVideosAroundTheDevice() throws Exception {
        folder.reply("videocenter.discovVideo", "{\"\": 0, \"stDiscoveryVideoRsp\": {\"class\":"
                + " \"MTT.DiscoveryVideoRsp\", \"message\": \"Harbour\", \"videoGroups\": {\"Harbour\": ["
                + "{\"title\": \"Harbour walk\", \"url\": \"https://video.example/1.html\", \"picUrl\": \"https://video.example/1.png\"},"
                + "{\"title\": \"Market day\", \"url\": \"https://video.example/2.html\", \"picUrl\": \"https://video.example/2.png\"}]}}}");
        folder.serve();
        // Gives the device a location before startup, so the radar has one when it is pressed.
        System.setProperty("location", "22.5,114.0");
        StartProgram.run("qb://video/myvideo/find?fromwhere=menu", folder.newFile("radar.png"));
        View button = null;
        for (View v : views(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<View>())) {
            // Matches on the label string from resources; when several views match, the last one
            // in tree order wins.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(ResourceHelper.getStringById(R.string.video_radar_btn_text))) {
                button = v;
            }
        }
        // The label is a TextView inside the button, so climbing its parents reaches the view that
        // takes the click.
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        // the radar, done, opens the results page in the main window: the place and its count, then a row a video
        List<String> shown = new ArrayList<String>();
        // Each round re-reads all visible text until Market day shows or 20 seconds pass. The
        // real-time sleep gives work off the main thread a chance to finish.
        for (long end = System.currentTimeMillis() + 20000; !shown.contains("Market day") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the radar's animations run on the clock
            shown.clear();
            for (View v : views(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), new ArrayList<View>())) {
                if (v instanceof TextView && v.isShown()) {
                    shown.add(((TextView) v).getText().toString().trim());
                }
            }
        }
        // The order checks use the first index of each string: Harbour, then the count 2 for its
        // two videos, then the titles in reply order. The whole list serves as the failure
        // message.
        assertTrue(shown.toString(), shown.indexOf("Harbour") >= 0 && shown.indexOf("2") > shown.indexOf("Harbour")
                && shown.indexOf("Harbour walk") > shown.indexOf("2") && shown.indexOf("Market day") > shown.indexOf("Harbour walk"));
    }

    /**
     * Collects a view and all of its descendants into found, depth first, with each parent before
     * its children.
     */
    private static List<View> views(View view, List<View> found) {
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
