package com.tencent.mtt.widget.androidwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.browser.addressbar.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher adds both home-screen widgets: each gets its views, and its search, scan and voice buttons (and widget
 * B's weather) open the activities of this app that take their intents; the search page asks no sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.widget.androidwidget.HomeWidgetTest")
public class HomeWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetButtonsOpenWhatTheyName() {
        ShadowAppWidgetManager launcher = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        View a = launcher.getViewFor(launcher.createWidget(QBAppWidgetProviderA.class, R.layout.am));
        View b = launcher.getViewFor(launcher.createWidget(QBAppWidgetProviderB.class, R.layout.an));
        ShadowLooper.idleMainLooper();
        for (View widget : new View[] {a, b}) {
            assertEquals("com.tencent.mtt.browser.addressbar.SearchActivity", clicked(widget, R.id.e3));
            assertEquals("com.tencent.mtt.external.qrcode.inhost.CaptureActivity", clicked(widget, R.id.e5));
            assertEquals("com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity", clicked(widget, R.id.e6));
        }
        assertEquals("com.tencent.mtt.MainActivity", clicked(b, R.id.ei));

        // the search box's page opens for typing, with no sign-in window over it
        a.findViewById(R.id.e3).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(search.isFinishing());
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
    }

    /** The activity the click starts, as the system resolves its intent. */
    private String clicked(View widget, int id) {
        widget.findViewById(id).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        return target == null ? null : target.activityInfo.name;
    }
}
