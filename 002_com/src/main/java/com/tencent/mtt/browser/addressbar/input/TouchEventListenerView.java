package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

public class TouchEventListenerView extends EditableListView {
    public TouchListener touchListener2;

    public TouchEventListenerView(Context context, boolean scrollBarEnable, boolean menuEnable, TouchListener listener) {
        super(context, scrollBarEnable, menuEnable);
        touchListener2 = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener2 != null) touchListener2.onTouchDown();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface TouchListener {
        public void onTouchDown();
    }
}
