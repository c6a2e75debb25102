/*
 * Robolectric test of the footer's states. Each setState call sets the text and shows or hides the
 * spinner held as child 0. State 5 also posts a delayed retry that resets the text and calls the
 * load-more listener once.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.TestSkin;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RefreshFooterViewTest {

    @Before
    public void setUp() {
        TestSkin.install();
    }

    @Test
    public void eachStateSetsItsTextAndSpinnerAndAnAutoRetryAsksForMoreLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshFooterView footer = new RefreshFooterView(activity,
                LoadingView.LoadingViewMode.ImageLeftTextRight, false);
        activity.setContentView(footer);
        // A one-element array lets the anonymous listener count calls, since a local it captures
        // cannot be reassigned.
        final int[] loads = {0};
        footer.setListener(new RefreshFooterView.OnLoadMoreListener() {
            public void onLoadMore() {
                loads[0]++;
            }
        });

        // State 1 shows the spinner; state 2 hides it with GONE, so it takes no space beside the
        // text.
        footer.setState(1);
        assertEquals("正在加载...", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getChildAt(0).getVisibility());
        footer.setState(2);
        assertEquals("没有更多", footer.getText().toString());
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());

        // Right after the failure state the listener count is still 0, so the retry is posted
        // rather than run inline. Idling the looper for 500 ms lets it fire.
        footer.setState(5);
        assertEquals("加载失败", footer.getText().toString());
        assertEquals(0, loads[0]);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("上拉加载", footer.getText().toString());
        assertEquals(1, loads[0]);
    }
}
