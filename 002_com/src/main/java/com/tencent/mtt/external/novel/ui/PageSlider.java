/*
 * Lets the user drag through pages 1 to pageCount and shows the target page in tipView.
 * setProgress and onLayout place the thumb from progress through clampProgress and
 * updateThumbPosition, and a drag in onProgressUpdate goes the other way, turning the thumb offset
 * into progress. Each drag step calls loadDrawables, which shows the chapter name or page number
 * and restarts a 3 second timer on hideHandler that fades the tip out through initSizes. Listeners
 * get the rounded page, with 0 as the last argument, after every touch event.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class PageSlider extends ProgressSlider {
    private float progress;
    private int pageCount;
    private SerialNavigator book;
    private ArrayList<BookInfo> chapters;
    ThemeTextView tipView;

    public PageSlider(Context context, SerialNavigator book, ArrayList<BookInfo> chapters,ThemeTextView tipView) {
        super(context);
        this.book = book;
        scaleEnabled = true;
        this.chapters = chapters;
        this.tipView=tipView;
        
    }

    private void loadDrawables() {
        // Example: progress 24.6 rounds to page 25, which reads chapters.get(24) when the chapter
        // list has exactly pageCount entries. Otherwise the tip shows the formatted page number.
        int page = Math.round(progress);
        if (page < 1) {
            page = 1;
        }

        if (chapters != null && page <= chapters.size() && chapters.size() == pageCount) {
            //有章节名称的图定按照章节显示
            if (chapters != null && page <= chapters.size() && page >= 0) {
                tipView.setText(chapters.get(page-1).cpName);
            }
        }
        else {
            tipView.setText(ResourceHelper.getString(R.string.apb,page));
        }
        
        if (tipView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setClickable(true);
        }
        tipView.requestLayout();
        tipView.invalidate();
        // Dropping the pending hide before posting a new one keeps the tip up until 3 seconds
        // after the last update.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);

    }

    /**
     * pageCount is raised to at least 1 before it bounds progress, so a count of 0 leaves progress
     * at 1 rather than 0.
     */
    private void clampProgress() {
        progress = progress < 1.0f ? 1.0f : progress;
        pageCount = pageCount < 1 ? 1 : pageCount;
        progress = progress > pageCount ? pageCount : progress;
    }

    private void updateThumbPosition() {
        int w = getWidth() - 2 * thumbPadding;
        // Page 1 sits at the left end instead of w/pageCount into the track. Example: with w 200
        // and 50 pages, page 25 lands 100 px along the track and page 50 at the right end. This
        // only moves the thumb, and callers invalidate.
        if (progress == 1.0f) {
            thumbX = thumbPadding - thumbWidth / 2;
        }
        else {
            thumbX = w * progress / pageCount + thumbPadding - thumbWidth / 2;

        }
        clampThumb();
        progressRight = thumbX + thumbWidth / 2;
    }

    /**
     * Runs on the main looper. Message 0 is posted by loadDrawables and hides the tip.
     */
    Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 0:
                initSizes();
                break;
            }
        }
    };

    public void initSizes() {
        if (tipView.getVisibility() == View.VISIBLE) {

            // Fades out over 100 ms, then hides the tip and puts alpha back to 1, since
            // loadDrawables only sets visibility when it shows the tip again.
            ViewPropertyAnimatorWrapper.animate(tipView).alpha(0f).setDuration(100L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    
                    tipView.setVisibility(View.INVISIBLE);
                    tipView.setClickable(false);
                    ViewAlphaHelper.setAlpha(tipView, 1f);
                }
            }).start();
        }
    }

    @Override
    public void onProgressUpdate(int x, int y, int action) {

        if (action == MotionEvent.ACTION_DOWN) {
            // Sent on every down event, even one that misses the thumb.
            StatManager3.getInstance().reportBehaviorOnce("H32");
        }
 
        if (action == MotionEvent.ACTION_DOWN) {
            if (!pressed) {
                boolean xCheck = false;
                if (thumbX - thumbWidth / 2 < x && x < thumbX + thumbWidth * 3 / 2) {
                    xCheck = true;
                }

                boolean yCheck = false;
                if (y > 0 && y < getHeight()) {
                    yCheck = true;
                }
                if (xCheck && yCheck) {
                    pressed = true;
                }
            }
        }
        else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (pressed) {
                
                if ((thumbX + delta > getWidth() - thumbPadding) && (x < (getWidth() - thumbPadding + thumbWidth / 2))) {
                    thumbX = getWidth() - thumbPadding - thumbWidth / 2;
                }
                else if (thumbX + delta < thumbPadding - thumbWidth / 2) {
                    thumbX = thumbPadding - thumbWidth / 2;
                }
                else {
                    thumbX += delta;
                }

                clampThumb();
                progressRight = thumbX + thumbWidth / 2;
                invalidate();

                int w = getWidth() - 2 * thumbPadding;
                // Scales by pageCount, as updateThumbPosition does. For example, 100 px of a 200 px
                // track with 50 pages gives 25. clampProgress then bounds the result to
                // 1..pageCount.
                progress = (thumbX - thumbPadding + thumbWidth / 2) * pageCount / w;
                clampProgress();

                loadDrawables();

                if (action == MotionEvent.ACTION_UP) {
                    pressed = false;
                }
            }
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            // Unlike a move or release, a cancel does not update progress, but the listeners below
            // are still called.
            pressed = false;
        }

        // Runs for every action, including a down that missed and a cancel, and passes the current
        // rounded page.
        int page = Math.round(progress);
        for (ProgressListener listener : listeners) {
            listener.onProgressChanged(page, action, 0);
        }
    }

    /**
     * drawMe asks for a redraw and reload shows the tip. The count passed here is what later drags
     * scale by.
     */
    public void setProgress(int p, int count, boolean drawMe, boolean reload) {
        progress = p;
        pageCount = count;
        clampProgress();
        updateThumbPosition();
        if (drawMe) {
            invalidate();
        }
        if (reload) {
            loadDrawables();
        }
    }
    
    public void setChapters(ArrayList<BookInfo> chapters) {
        this.chapters=chapters;
    }
  
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redoes the thumb position because the track width w depends on the laid-out width.
        clampProgress();
        updateThumbPosition();
    }

}
