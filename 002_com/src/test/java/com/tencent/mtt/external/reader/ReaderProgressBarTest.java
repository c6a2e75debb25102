/*
 * Lays out a 200×20 ReaderProgressBar with a range of 1000, feeds it synthetic touches and checks
 * the listener's call order and values, and that a bar without a thumb, or a disabled one, keeps
 * its progress.
 */
package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Dragging the player's seek bar seeks to the position under the finger. */
@RunWith(RobolectricTestRunner.class)
public class ReaderProgressBarTest {
    /**
     * A one-pointer event at x and y 5, which is inside the 20-pixel height, with equal down and
     * event times and no meta state.
     */
    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 5, 0);
    }

    private static ReaderProgressBar bar(boolean withThumb) {
        ReaderProgressBar bar = new ReaderProgressBar(RuntimeEnvironment.getApplication());
        // The first drawable is the thumb; passing null builds the bar that the second test
        // expects to ignore touches.
        bar.setDrawables(withThumb ? new ColorDrawable(1) : null, new ColorDrawable(2), new ColorDrawable(3), 10);
        // Measured and laid out at exactly 200 by 20, so a touch's x maps to progress as x / 200 ×
        // 1000.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        bar.setProgress(0, 1000);
        return bar;
    }

    @Test
    public void aDragEndsInASeekToTheReleasePoint() {
        ReaderProgressBar bar = bar(true);
        ArrayList<String> heard = new ArrayList<>();
        bar.setOnProgressChangeListener(new ReaderProgressBar.OnProgressChangeListener() {
            @Override
            public void onDragStart(ReaderProgressBar b) {
                heard.add("start");
            }

            @Override
            public void onDragProgress(ReaderProgressBar b, int progress) {
                heard.add("drag " + progress);
            }

            @Override
            public void onSeek(ReaderProgressBar b) {
                heard.add("seek " + b.getProgress());
            }
        });

        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 300));

        // Down at 50 gives 50/200 × 1000 = 250 and move at 150 gives 750; the release at 300 lies
        // past the 200-pixel width, so the seek reports the maximum, 1000, and sends no drag of
        // its own.
        assertEquals("[start, drag 250, drag 750, seek 1000]", heard.toString());
    }

    @Test
    public void aBarWithoutThumbOrDisabledIgnoresTouches() {
        ReaderProgressBar cache = bar(false);
        cache.setProgress(300, 1000);
        ReaderProgressBar disabled = bar(true);
        disabled.setEnabled(false);

        cache.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        disabled.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));

        // Without a thumb the down at 150, which would map to 750, leaves the 300 set before it.
        assertEquals(300, cache.getProgress());
        // Disabled, the bar keeps its starting 0.
        assertEquals(0, disabled.getProgress());
    }
}
