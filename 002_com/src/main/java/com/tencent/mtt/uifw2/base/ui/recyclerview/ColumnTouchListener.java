package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Moves a dragged item of a grid with the given number of columns: while a drag is on it takes
 * the touch, keeps the finger's x inside the columns so a drag past the last column aims at it,
 * and drops the item when the finger lifts.
 */
public class ColumnTouchListener implements RecyclerView.OnItemTouchListener {
    final int column;

    public ColumnTouchListener(Context context, int column) {
        this.column = Math.max(1, column);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return rv.isDragging() && e.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int cell = (rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()) / column;
                float x = Math.max(rv.getPaddingLeft(), Math.min(e.getX(), rv.getPaddingLeft() + cell * column - 1));
                rv.dragTo(x, e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rv.endDrag();
                break;
            default:
                break;
        }
    }
}
