/*
 * Builds an AnchorFrameLayout with a bar child of id 1 and a full-size content child, measures it
 * at 800x800 exactly, and reads the margins set on the content's layout params. The first test
 * checks that a bottom bar's 120 px height becomes the bottom margin only while the anchor id is
 * set and the bar is visible. The second checks that a bar with LEFT and TOP gravity together
 * gives no margin, while LEFT alone gives its 90 px width.
 */
package com.tencent.mtt.browser.toolbar2;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser frame keeps full-size content clear of the docked bar (the anchor child). */
@RunWith(RobolectricTestRunner.class)
public class AnchorFrameLayoutTest
{
    /**
     * Measuring is what recomputes the content margins, so every change below is followed by a
     * call here; EXACTLY 800 fixes the frame's size on both axes.
     */
    private static void measure(View v)
    {
        int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        v.measure(spec, spec);
    }

    @Test
    public void contentLeavesRoomForABottomBarUntilItIsGone()
    {
        AnchorFrameLayout frame = new AnchorFrameLayout(RuntimeEnvironment.getApplication());
        View bar = new View(frame.getContext());
        bar.setId(1);
        // -1 is MATCH_PARENT, so the bar spans the width and is 120 px tall at the bottom.
        frame.addView(bar, new FrameLayout.LayoutParams(-1, 120, Gravity.BOTTOM));
        View content = new View(frame.getContext());
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();

        measure(frame);
        assertEquals("no anchor set yet", 0, lp.bottomMargin);

        frame.setAnchorId(1);
        measure(frame);
        assertEquals(120, lp.bottomMargin);
        assertEquals(0, lp.leftMargin);

        // GONE removes the bar from the layout, so the next measure takes the margin back to 0.
        bar.setVisibility(View.GONE);
        measure(frame);
        assertEquals(0, lp.bottomMargin);
    }

    @Test
    public void onlyASingleDirectionDocksTheAnchor()
    {
        AnchorFrameLayout frame = new AnchorFrameLayout(RuntimeEnvironment.getApplication());
        View bar = new View(frame.getContext());
        bar.setId(1);
        // 90 px wide and full height, but with two gravity directions set, the anchor is not
        // docked.
        frame.addView(bar, new FrameLayout.LayoutParams(90, -1, Gravity.LEFT | Gravity.TOP));
        View content = new View(frame.getContext());
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        frame.setAnchorId(1);
        measure(frame);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        assertEquals(0, lp.leftMargin);
        assertEquals(0, lp.topMargin);

        ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity = Gravity.LEFT;
        measure(frame);
        assertEquals(90, lp.leftMargin);
    }
}
