/*
 * A draggable button, kept inside a screen-sized rectangle, that on tap adds request 128 to the
 * current window's state in FullscreenManager so the bars show. The button takes its size from its
 * drawable. Each move is saved to the preferences, and that spot is restored on attach, falling
 * back to the bottom right corner. The rectangle loses the status bar height whenever the settings
 * loader reports the main window as not fullscreen. It is recomputed, and the button moved within
 * it, when the main activity changes orientation.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.point.Point2;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

public class FloatingButton extends EdgeSnapView
{

    private int buttonWidth;
    private int buttonHeight;

    public FloatingButton(Context src)
    {
        super(src);
        Drawable d = ResourceHelper.getDrawable(R.drawable.theme_fullscreen_hover_button_normal);
        if (d != null)
        {
            setBackgroundDrawable(d);
            // With no drawable both sizes stay 0, so the layout params below make a 0 by 0 view
            // and the corner fallback in onAttachedHook lands exactly on the bounds' corner.
            buttonWidth = d.getIntrinsicWidth();
            buttonHeight = d.getIntrinsicHeight();
        }

        setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
        
        Activity a = FunctionWindowManager.getInstance().getMainActivity();
        Window window = null;
        if (a != null)
        {
            window = a.getWindow();
        }

        boolean isLollipopNavBar =
            BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(window);

        // Example: a 1080 by 1920 screen with a 72 pixel status bar on a non-fullscreen window
        // gives bounds 0,0 to 1080,1848; a fullscreen window keeps the full 1920.
        setBounds(0, 0, BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance()
            .getScreenHeight()
            - (isLollipopNavBar ? BrowserEngine.getInstance().getStatusBarHeightInternal() : 0));
        
       
    }

    @Override
    protected void onTap()
    {
        // Null makes the manager resolve the current activity's window; lifting a finger in the
        // page content area is what handleTouch uses to remove 128 again.
        FullscreenManager.getInstance().addWindowFlag(null, 128);
    }

    @Override
    protected void onMoved(int x, int y)
    {
        // The saved pair is what onAttachedHook reads back as its start point.
        BrowserEngine.getInstance().getPreferences().setFloatingButtonPosition(x, y);
    }

    @Override
    public void onOrientationChanged(Activity activity, int orientation)
    {
        
        // Orientation changes of any other activity leave the bounds as they are.
        if (activity == FunctionWindowManager.getInstance().getMainActivity())
        {
            Activity a = FunctionWindowManager.getInstance().getMainActivity();
            Window window = null;
            if (a != null)
            {
                window = a.getWindow();
            }

            boolean isLollipopNavBar =
                BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(window);

            setBounds(0, 0, BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance()
                .getScreenHeight()
                - (isLollipopNavBar ? BrowserEngine.getInstance().getStatusBarHeightInternal() : 0));
            // The current on-screen position is run through moveWithinBounds against the new
            // bounds, so the button follows the resized area.
            moveWithinBounds((int) ViewAlphaHelper.getX(this), (int) ViewAlphaHelper.getY(this));
            
        }
    }

    @Override
    protected void onAttachedHook()
    {
        Point2 pt = BrowserEngine.getInstance().getPreferences().getFloatingButtonPosition();
        // no saved position yet: start in the bottom right corner
        if (pt.x == -1 || pt.y == -1)
        {
            // Example: bounds right 1080, bottom 1848 and a 120 by 120 drawable start the button
            // at (960, 1728).
            pt.x = bounds.right - buttonWidth;
            pt.y = bounds.bottom - buttonHeight;
        }

        moveWithinBounds(pt.x, pt.y);
    }
}
