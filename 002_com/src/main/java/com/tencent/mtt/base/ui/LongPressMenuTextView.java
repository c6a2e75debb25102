/*
 * A text view that opens a one-item popup menu where the user long-pressed it. onTouchEvent
 * records the touch-down offset, and getMenuLocation adds that offset to the view's screen
 * position to anchor the menu. Choosing the item passes the current text to onMenuItemSelected,
 * which does nothing here and is meant to be overridden.
 */
package com.tencent.mtt.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class LongPressMenuTextView extends ThemeTextView implements View.OnLongClickListener
{
    /**
     * Offset of the last touch-down inside the view, in view coordinates. It is zero outside a
     * gesture.
     */
    float touchX = 0, touchY = 0;

    public LongPressMenuTextView(Context context)
    {
        super(context);
        setOnLongClickListener(this);
    }

    public void showPopupMenu()
    {
        // If there is no current activity, no menu is shown.
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
            final BrowserPopupMenu menu = new BrowserPopupMenu(activity);
            menu.setAnchor(getMenuLocation());
            menu.addMenuItem(701, new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onMenuItemSelected((String) getText());
                    menu.dismiss();
                }
            });
            menu.show();
        }
    }

    protected void onMenuItemSelected(String text)
    {
    }

    Point getMenuLocation()
    {
        int[] location = { 0, 0 };
        this.getLocationOnScreen(location);
        Point p = new Point(0, 0);
        p.x += location[0];
        p.y += location[1];

        // For example, a view at screen (100, 300) touched at (20, 15) gives the anchor (120,
        // 315).
        p.x += touchX;
        p.y += touchY;
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting after the gesture means a menu opened without a recorded touch is
                // anchored at the view's top-left corner.
                touchX = touchY = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v)
    {
        showPopupMenu();
        // Returning true consumes the long click.
        return true;
    }
}
