/*
 * Checks that a ThrottledClickListener drops a second tap within its interval and passes every tap
 * when the interval is 0.
 */
package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class NovelClickGuardsTest {
    private int clicks;

    @Test
    public void aSecondTapWithinTheIntervalIsDropped() {
        View.OnClickListener counter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        };
        // The counter field is shared: the one-minute guard forwards 1 of its 2 taps, then the
        // zero-interval guard adds 2, giving 3.
        NovelClickGuards.ThrottledClickListener guarded = new NovelClickGuards.ThrottledClickListener(counter, 60000L);
        guarded.onClick((View) null);
        guarded.onClick((View) null);
        assertEquals(1, clicks);
        NovelClickGuards.ThrottledClickListener open = new NovelClickGuards.ThrottledClickListener(counter, 0L);
        open.onClick((View) null);
        open.onClick((View) null);
        assertEquals(3, clicks);
    }
}
