/*
 * Editable list that tells a TouchListener when a finger first goes down, before the event goes on
 * through normal dispatch.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

public class TouchEventListenerView extends EditableListView {
    public TouchListener touchDownListener;

    public TouchEventListenerView(Context context, boolean scrollBarEnable, boolean menuEnable, TouchListener listener) {
        super(context, scrollBarEnable, menuEnable);
        touchDownListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN fires the callback, and the result is always super's, so the hook never
        // consumes or blocks an event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchDownListener != null) touchDownListener.onTouchDown();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface TouchListener {
        public void onTouchDown();
    }
}
