/*
 * Turns a horizontal drag into a reader brightness from 0 to 255. The constructor and onLayout
 * take the stored reader brightness, and getScale places the thumb for it. While a press is held,
 * onProgressUpdate moves the thumb by delta and turns its offset back into a value. It applies
 * large jumps and releases to the window of activity 125 and to the preferences, and passes each
 * value to the listeners with 1 as the last argument.
 */
package com.tencent.mtt.external.novel.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class BrightnessSlider extends ProgressSlider {
    private int brightness = 123;

    public BrightnessSlider(Context context) {
        super(context);
        scaleEnabled = false;
        brightness = BrowserEngine.getInstance().getPreferences().getReaderBrightness();
    }

    /**
     * Places the thumb for a brightness value, and values up to 40 snap to the left end. Example:
     * width 300, thumbPadding 20 and thumbWidth 20 give a track w of 260, and value 128 gives
     * 260*128/255 = 130, so thumbX = 130 + 20 - 10 = 140.
     */
    public void getScale(int value) {
        if (value <= 40) {
            value = 0;
        }

        if (value <= 0) {
            thumbX = thumbPadding - thumbWidth / 2;
        }
        else if (value >= 255) {
            thumbX = getWidth() - thumbPadding - (thumbWidth / 2);
        }
        else {
            int w = getWidth() - 2 * thumbPadding;
            thumbX = ((w * value) / 255) + thumbPadding - (thumbWidth / 2);
        }

        clampThumb();
        progressRight = thumbX + thumbWidth / 2;
        invalidate();
    }

    @Override
    public void onProgressUpdate(int x, int y, int action) {
        if (action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            return;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            if (!pressed) {
                boolean xCheck = false;
                // The hit zone stretches half a thumb width past each side of the thumb, and y
                // must lie strictly inside the view's height. Only such a press starts a drag.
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

                //改变过亮度，就不再跟随系统
                if (!BrowserEngine.getInstance().getPreferences().isCustomBrightness()) {
                    BrowserEngine.getInstance().getPreferences().setCustomBrightness(true);
                }
                
                // Snaps to the right end when delta would carry the thumb past it while the finger
                // is still within half a thumb of the end. It snaps to the left end when delta
                // would pass the left. Other moves add delta and leave clampThumb to bound the
                // result.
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

                // p = 255 * (x - start) / w
                int w = getWidth() - 2 * thumbPadding;
                // The left end gives 0 and the right end gives 255, since the two end positions
                // differ by exactly w. Example: w = 260 and an offset of 130 give 255*130/260 =
                // 127 after integer division.
                int value = (255 * ((int)(thumbX - (thumbPadding - thumbWidth / 2)))) / w;
                Activity act = FunctionWindowManager.getInstance().getActivityById(125);
                if (act != null) {
                    // The window and the preference change only on a jump of more than 20 from the
                    // last applied value, or on release. Listeners below still get every value.
                    if (Math.abs(value - brightness) > 20 || action == MotionEvent.ACTION_UP) {
                    	
                        brightness = value;
                        ChannelInfo.setWindowBrightness(act.getWindow(), value);
                        BrowserEngine.getInstance().getPreferences().setReaderBrightness(value);
                        
                    }
                }
              
                for (ProgressListener listener : listeners) {
                    listener.onProgressChanged(value, action, 1);
                }

                // CANCEL clears pressed and returns at the top, so here only UP clears pressed.
                if (action == MotionEvent.ACTION_UP) {
                    pressed = false;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reads the stored preference, not the brightness field, so after a relayout the thumb
        // shows the last value that passed the threshold or came with a release.
        getScale(BrowserEngine.getInstance().getPreferences().getReaderBrightness());
    }
}
