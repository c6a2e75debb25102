/*
 * Checks two rules of PageSlideView. scrollToPage throws a RuntimeException until pages are set,
 * and once two pages are set a slide to page 1 leaves the view scrolling. reset hands the very
 * array it held to the listener's onPagesReleased and clears its pages to null.
 */
package com.tencent.mtt.browser.draw;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The back/forward slide between page snapshots. */
@RunWith(RobolectricTestRunner.class)
public class PageSlideViewTest {
    @Test
    public void slidingNeedsPagesFirst() {
        PageSlideView view = new PageSlideView(RuntimeEnvironment.getApplication());
        try {
            // Any RuntimeException passes; the exact type is not pinned.
            view.scrollToPage(1);
            fail("a slide without pages must be refused");
        } catch (RuntimeException expected) {
            // refused
        }
        view.setPages(new Drawable[]{new ColorDrawable(), new ColorDrawable()}, 0);
        view.scrollToPage(1);
        assertTrue(view.isScrolling());
    }

    @Test
    public void resetHandsThePagesBackToTheListener() {
        PageSlideView view = new PageSlideView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener store what it is handed.
        final Drawable[][] released = new Drawable[1][];
        view.setListener(new PageSlideView.Listener() {
            @Override
            public void onPageScrollStart(int from, int to) {
            }

            @Override
            public void onPagesReleased(Drawable[] pages) {
                released[0] = pages;
            }

            @Override
            public void onPageScrollEnd(int from, int to) {
            }
        });
        Drawable[] pages = {new ColorDrawable(), new ColorDrawable()};
        view.setPages(pages, 1);
        view.reset();
        // The same array object must come back, not a copy.
        assertSame(pages, released[0]);
        assertNull(view.getPages());
    }
}
