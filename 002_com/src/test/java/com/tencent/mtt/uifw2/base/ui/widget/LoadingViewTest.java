/*
 * Robolectric tests of LoadingView. The mode sets the orientation, and the text view stays hidden
 * until text is set. startLoading puts an animation on the image and stopLoading clears it, while
 * setProgress rotates the image. The third constructor argument decides whether detaching stops
 * loading.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void spinsWhileLoadingAndShowsTextOnlyWhenThereIsSome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ImageTopTextBottom stacks the image and text vertically.
        LoadingView view = new LoadingView(activity, LoadingView.LoadingViewMode.ImageTopTextBottom, false);
        assertEquals(LinearLayout.VERTICAL, view.getOrientation());
        // With no text yet, the text view is GONE, so it takes no space.
        assertEquals(View.GONE, view.textView.getVisibility());

        view.setText("loading");
        assertEquals(View.VISIBLE, view.textView.getVisibility());
        view.startLoading();
        assertTrue(view.isLoading());
        assertNotNull(view.imageView.getAnimation());
        view.stopLoading();
        assertFalse(view.isLoading());
        assertNull(view.imageView.getAnimation());

        // The image is turned by setting its rotation, not by an animation, which was cleared just
        // before.
        view.setProgress(25);
        assertEquals(90f, view.imageView.getRotation(), 0.001f);
    }

    @Test
    public void stopsWhenDetachedOnlyIfAskedTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // autoHide is built with true and keeps with false; both start loading before they are
        // removed.
        LoadingView autoHide = new LoadingView(activity, LoadingView.LoadingViewMode.ImageLeftTextRight, true);
        LoadingView keeps = new LoadingView(activity, LoadingView.LoadingViewMode.ImageLeftTextRight, false);
        root.addView(autoHide);
        root.addView(keeps);
        autoHide.startLoading();
        keeps.startLoading();
        // Removing all children detaches both views. Only the one built with true stops; the other
        // still reports loading.
        root.removeAllViews();

        assertFalse(autoHide.isLoading());
        assertTrue(keeps.isLoading());
    }
}
