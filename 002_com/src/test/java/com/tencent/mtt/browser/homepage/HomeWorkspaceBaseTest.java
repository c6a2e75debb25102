/*
 * Builds a HomeWorkspaceBase inside a Robolectric activity and registers two recorders: one
 * through setPageChangeListener and one through setOnPageChangeListener, the way an indicator
 * attaches. It then snaps to an out-of-range page. The position must clamp to the last page, and
 * both recorders must see that single selection, which shows the second registration did not
 * displace the first.
 */
package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkspaceBaseTest {

    /**
     * Keeps every selected index in call order and ignores the scroll callbacks.
     */
    static class Recorder implements QBViewPager.PageChangeListener {
        final List<Integer> selected = new ArrayList<Integer>();

        public void onPageSelected(int position) {
            selected.add(position);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int oldState, int newState) {
        }
    }

    @Test
    public void pagesAreTheHeaderAndTheCardPagesAndTheWorkspaceListenerOutlivesTheIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeWorkspaceBase workspace = new HomeWorkspaceBase(activity) {
        };
        Recorder own = new Recorder();
        Recorder indicator = new Recorder();
        workspace.setPageChangeListener(own);
        // What QBPageIndicator.setViewPager does: it replaces the pager's listeners with itself.
        workspace.setOnPageChangeListener(indicator);

        // The header page and one card page, empty as it is.
        assertEquals(2, workspace.getItemCount());
        // Page 5 of two pages: the snap must land on index 1, the last one.
        workspace.snapToPage(5, false);
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(1, workspace.getSettledPage());
        // One entry each: [1]. An extra or missing callback would change either list.
        assertEquals(Arrays.asList(1), own.selected);
        assertEquals(Arrays.asList(1), indicator.selected);
    }
}
