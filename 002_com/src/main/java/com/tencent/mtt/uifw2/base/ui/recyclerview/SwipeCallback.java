package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

/**
 * What a SwipeHelper asks of the list whose items it swipes open.
 */
public interface SwipeCallback {
    boolean isSwipeEnabled();

    /** True while the list itself scrolls, when no swipe may start. */
    boolean isScrolling();

    EditableItemView findViewAt(MotionEvent ev);

    /** Whether a swipe may move on from the item left open to the one now touched. */
    boolean canSwipeTo(EditableItemView openItem, EditableItemView touched);

    boolean isSwipeable(EditableItemView item);

    /** The part of the item that slides. */
    View getSwipeContentView(EditableItemView item);

    void onSwipeStart(EditableItemView item);

    /** How far the item slides open. */
    int getSwipeWidth(EditableItemView item);

    void onSwiped(EditableItemView item);
}
