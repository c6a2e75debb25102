/*
 * An ImageView that reports a click on a quick tap and, while held, fires the long-click listener
 * again and again. A touch-down sends message 0 to the view's Handler. Message 0 posts the first
 * LongPressTask near the system long-press timeout and schedules message 1, which re-posts the
 * task every longPressDelay milliseconds. The repeats stop once release, cancel or a move out of
 * bounds sets cancelled. When the long-click listener returns true, longPressFired is set and the
 * click on release is skipped.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.tencent.mtt.browser.engine.BrowserEngine;

public class RepeatClickImageView extends ImageView
{
    public RepeatClickImageView(Context context)
    {
        super(context);
        // Timing: with a 500 ms long-press timeout and a 100 ms tap timeout, message 0 posts the
        // first task at 400 ms and message 1 arrives at 400 ms. With a 50 ms delay, message 1 then
        // posts the next runs at about 450, 500 and so on.
        handler = new Handler() {
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                case 0:
                    if(!cancelled)
                    {
                        postLongPress(ViewConfiguration.getTapTimeout());
                        handler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());
                    }
                    break;

                case 1:
                    if(!cancelled)
                    {
                        postLongPress(0);
                        handler.sendEmptyMessageDelayed(1, longPressDelay);
                    }
                    break;
                }
            }
		};
    }

    /**
     * Also removes any queued LongPressTask, so no repeat runs after the press ends.
     */
    @Override
    public void cancelLongPress()
    {
        super.cancelLongPress();
        if(longPressTask != null)
            removeCallbacks(longPressTask);
    }

    private void setPressedState(boolean pressed)
    {
        setPressed(pressed);
        invalidate();
    }

    /**
     * Picks the repeat interval at each touch-down: 200 ms on a slow-scrolling tab, else 50 ms.
     * With no current tab, the previous value (500 at first) stays.
     */
    private void updateLongPressDelay()
    {
        BrowserTab currentPage = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        if(currentPage != null)
        {
            if(currentPage.isSlowPageScroll())
                longPressDelay = 200;
            else
                longPressDelay = 50;
        }
    }

    /**
     * Setting cancelled first stops a message being handled from posting again; the queued
     * messages and tasks are then dropped and the pressed look is cleared.
     */
    private void cancelPress()
    {
        cancelled = true;
        handler.removeMessages(0);
        handler.removeMessages(1);
        cancelLongPress();
        setPressedState(false);
    }

    private void fireClick()
    {
        if(!longPressFired && clickListener != null)
            clickListener.onClick(this);
    }

    /**
     * A non-zero delay is time already spent, so the task runs at the long-press timeout minus it;
     * zero means a repeat after longPressDelay. Nothing is posted once the press is cancelled or
     * moved.
     */
    void postLongPress(int delay)
    {
        if(longPressTask == null)
            longPressTask = new LongPressTask();
        if(!cancelled && !moved)
            if(delay != 0)
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() - (long)delay);
            else
                postDelayed(longPressTask, longPressDelay);
    }

    public void setClickListener(android.view.View.OnClickListener l)
    {
        clickListener = l;
    }

    public void setLongClickListener(android.view.View.OnLongClickListener l)
    {
        longClickListener = l;
    }

    /**
     * Actions 0 to 3 are MotionEvent down, up, move and cancel. Returning true keeps the whole
     * gesture coming to this view.
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        int x;
        int y;
        switch(ev.getAction())
        {
        case 0:
            updateLongPressDelay();
            longPressFired = false;
            moved = false;
            cancelled = false;
            setPressedState(true);
            handler.sendEmptyMessage(0);
            break;

        // cancelPress runs before fireClick, so no queued repeat runs after the click.
        case 1:
            cancelPress();
            if(!longPressFired && !moved)
                fireClick();
            if(longPressFired);
            break;

        case 2:
            x = (int)ev.getX();
            y = (int)ev.getY();;
            // A move outside the view's width or height, or above its top padding, sets moved and
            // ends the press, so release then fires no click.
            if(x < 0 || x > Math.abs(getRight() - getLeft()) || y < getPaddingTop() || y > Math.abs(getBottom() - getTop()))
            {
                moved = true;
                cancelPress();
            }
            break;

        case 3:
            cancelPress();
            break;
        }
        return true;
    }

    /**
     * Runs the base View click handling first, then returns the long-click listener's answer; a
     * true answer is what sets longPressFired.
     */
    public boolean performLongClick()
    {
        super.performClick();
        if(longClickListener != null)
            return longClickListener.onLongClick(this);
        else
            return false;
    }

    private android.view.View.OnClickListener clickListener;
    private android.view.View.OnLongClickListener longClickListener;
    private LongPressTask longPressTask;
    Handler handler;
    /**
     * Repeat interval in milliseconds, reset by updateLongPressDelay at each touch-down.
     */
    int longPressDelay;
    private boolean moved;
    boolean longPressFired;
    boolean cancelled;

    {
        clickListener = null;
        longClickListener = null;
        longPressTask = null;
        handler = null;
        longPressDelay = 500;
        moved = false;
        longPressFired = false;
        cancelled = false;
    }

    class LongPressTask
        implements Runnable
    {

        public void run()
        {
            if(performLongClick())
                longPressFired = true;
        }

        LongPressTask()
        {
        }
    }



}
