package com.tencent.mtt.base.utils;

import android.view.MotionEvent;

/** MotionEvent helpers. */
public class MotionEventUtils {
    /** A copy the caller owns and must recycle. */
    public static MotionEvent copy(MotionEvent event) {
        return event == null ? null : MotionEvent.obtain(event);
    }
}
