/*
 * Robolectric tests of QBViewPager in a 400 by 300 frame, so one page is 400 pixels of horizontal
 * scroll. With an adapter, the pager asks for pages as needed and keeps the current one plus one
 * neighbour on each side. Without an adapter, added child views are the pages. The tests also
 * cover clamping of setCurrentItem, the order of selection and resting callbacks, recovery when
 * the adapter shrinks, and targetPage's choice from drag distance and velocity.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QBViewPagerTest {

    /** Pages are plain views; it records which positions it made and dropped. */
    static class RecordingAdapter extends PagerAdapter {
        /**
         * Each entry is + or - followed by a position, in call order, so a test can compare the
         * whole sequence as one string.
         */
        final List<String> log = new ArrayList<String>();
        final int count;

        RecordingAdapter(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Tags each page with its position and returns the view itself as the key object, which is
         * what isViewFromObject compares against.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            page.setTag(position);
            container.addView(page);
            log.add("+" + position);
            return page;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            log.add("-" + position);
        }
    }

    /**
     * Measures and lays out up front so the pager has its 400 pixel width before pages are placed
     * or scrolled.
     */
    private static QBViewPager laidOutPager(Activity activity) {
        QBViewPager pager = new QBViewPager(activity);
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 300);
        return pager;
    }

    @Test
    public void keepsOnlyTheCurrentPageAndItsNeighboursFromTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBViewPager pager = laidOutPager(activity);
        RecordingAdapter adapter = new RecordingAdapter(5);
        pager.setAdapter(adapter);
        // At item 0 only page 0 and its right neighbour, page 1, are made.
        assertEquals("[+0, +1]", adapter.log.toString());

        pager.setCurrentItem(3, false);
        // Jumping to 3 first drops pages 1 and 0, which are more than one page away, then makes 2,
        // 3 and 4.
        assertEquals("[+0, +1, -1, -0, +2, +3, +4]", adapter.log.toString());
        assertEquals(3, ((View) pager.getPagerData()).getTag());
        // Scroll is position times page width: 3 * 400 = 1200.
        assertEquals(3 * 400, pager.getScrollX());
        // Only pages 2, 3 and 4 stay attached as children.
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void clampsTheTargetAndTellsListenersOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBViewPager pager = laidOutPager(activity);
        // With no adapter set, these three child views act as pages 0 to 2.
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(activity));
        }
        final List<String> events = new ArrayList<String>();
        pager.addOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) { events.add("selected " + position); }
            public void onPageScrolled(int position, float offset, int pixels) { }
            public void onPageScrollStateChanged(int oldState, int newState) { }
        });
        pager.setOnPageSwitchListener(new QBViewPager.OnPageSwitchListener() {
            public void onCurrentPageChanged(int position) { events.add("rests on " + position); }
        });

        // 9 is past the last page, 2, and is clamped to it. The following request for 2 is then
        // already the current page and adds no events.
        pager.setCurrentItem(9, false);
        pager.setCurrentItem(2, false);
        // Writing the field directly and then calling applyCurrentItem moves to page 0 and fires
        // both callbacks again.
        pager.currentItem = 0;
        pager.applyCurrentItem();

        // Each switch reports selection before the page is reported at rest, and the clamped
        // request yields only one pair.
        assertEquals("[selected 2, rests on 2, selected 0, rests on 0]", events.toString());
        assertEquals(0, pager.getScrollX());
        assertSame(pager.getChildAt(0), pager.getPagerData());
    }

    @Test
    public void fewerPagesAfterADataChangeShowTheLastOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBViewPager pager = laidOutPager(activity);
        // Holds the page count the overridden getCount reads, so the test can shrink it after
        // pages exist.
        final int[] pages = {5};
        RecordingAdapter adapter = new RecordingAdapter(5) {
            public int getCount() {
                return pages[0];
            }
        };
        pager.setAdapter(adapter);
        pager.setCurrentItem(4, false);

        // Shrinking from 5 to 2 pages while on page 4 leaves the current position past the end.
        // The data change, with a new measure and layout, brings it back to the last page, 1,
        // scrolled to 1 * 400 = 400.
        pages[0] = 2;
        adapter.notifyDataSetChanged();
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 300);

        assertEquals(1, ((View) pager.getPagerData()).getTag());
        assertEquals(400, pager.getScrollX());
    }

    @Test
    public void aLongOrFastDragTurnsThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBViewPager pager = laidOutPager(activity);
        pager.addView(new View(activity));
        pager.addView(new View(activity));
        pager.addView(new View(activity));
        pager.setCurrentItem(1, false);

        // From page 1 with no velocity, a 100 pixel drag stays on 1, while 250 pixels turns one
        // page in the drag's direction.
        assertEquals(1, pager.targetPage(100, 0));
        assertEquals(2, pager.targetPage(250, 0));
        assertEquals(0, pager.targetPage(-250, 0));
        // A 60 pixel drag with velocity -5000 still reaches page 2, so a fast enough fling turns
        // the page despite the short distance.
        assertEquals(2, pager.targetPage(60, -5000));
        // After setSlideRange(50), 60 pixels without velocity already turns the page, where 100
        // pixels did not before.
        pager.setSlideRange(50);
        assertEquals(2, pager.targetPage(60, 0));
    }
}
