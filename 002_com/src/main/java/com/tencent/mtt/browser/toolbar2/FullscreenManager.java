/*
 * Tracks, per Android window, a bit set of fullscreen requests and turns it into the window's
 * FLAG_FULLSCREEN, the address bar and toolbar state, and listener callbacks. Callers use the
 * singleton's addWindowFlag and removeWindowFlag with a window, or null for the current activity's
 * window. getWindowState finds or creates the WindowState, whose addFlag and removeFlag run
 * notifyChanged only when a bit really changes. States holding flags live in windowStates and are
 * dropped once their flags reach 0, while currentState caches the state of the main activity's
 * window. handleTouch reads the same flags, with the blocked rectangles, to decide whether a touch
 * on the page content is consumed.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import java.util.ArrayList;
import java.util.Vector;

public class FullscreenManager
{

    /**
     * Set only when getWindowState creates a state for the main activity's window; getCurrentFlags
     * reads it first.
     */
    private WindowState currentState = null; 
    /**
     * Areas in which handleTouch never consumes a touch; addBlockedRect keeps entries from
     * overlapping one another.
     */
    private Vector<Rect> blockedRects = new Vector<Rect>();
    /**
     * States with at least one flag: addWindowFlag puts a state in, removeWindowFlag takes it out
     * once its flags reach 0.
     */
    private ArrayList<WindowState> windowStates = new ArrayList<WindowState>();
    ArrayList<StateListener> listeners = new ArrayList<StateListener>();
    
    private static FullscreenManager instance;

    public static FullscreenManager getInstance()
    {
        if (instance == null)
        {
            instance = new FullscreenManager();
        }

        return instance;
    }

    private FullscreenManager()
    {
    }

    private WindowState getWindowState(Window window)
    {
        if (window == null)
        {
            // A null window means the current activity's window, not the main one; with neither,
            // null is returned and callers do nothing.
            Activity a = FunctionWindowManager.getInstance().getCurrentActivity();
            if (a != null && a.getWindow() != null)
            {
                window = a.getWindow();
            }
            else
            {
                return null;
            }
        }

        if (currentState != null && currentState.getWindow() == window)
        {
            return currentState;
        }

        for (WindowState state : windowStates)
        {
            if (state.getWindow() == window)
            {
                return state;
            }
        }

        // A fresh state is not stored in windowStates here, so a mere lookup keeps nothing;
        // addWindowFlag does the storing.
        WindowState state = new WindowState(window);
        // Only the main activity's window becomes currentState, which getCurrentFlags then reads
        // directly.
        if (state.isActiveWindow())
        {
            currentState = state;
        }
        
        return state;
    }

    public void addBlockedRect(Rect rect)
    {
        boolean present = false;
        // A rect that intersects any stored one is not added, so of two overlapping areas only the
        // first is kept.
        for (int i = 0; i < blockedRects.size(); i++)
        {
            if (Rect.intersects(blockedRects.elementAt(i), rect))
            {
                present = true;
                break;
            }
        }

        if (!present)
        {
            blockedRects.add(rect);
        }
    }

    public void addWindowFlag(Window window, int flag)
    {

        final WindowState state = getWindowState(window);
        if (state != null)
        {
            // Only the exact value 16, not a mask containing it, switches the fullscreen
            // preference on and resizes the web page, and only for the main activity's window.
            if (flag == 16)
            {
                if (state.isActiveWindow())
                {
                    BrowserEngine.getInstance().getPreferences().setFullscreenMode(true);
                    
                    X5PageContainer p = BrowserEngine.getInstance().getWebViewPage();
                    if (p != null)
                    {
                        p.updateFullScreen(true, BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight(), BrowserEngine.getInstance().getStatusBarHeightInternal());
                    }
                }
            }

            // The state enters the list before addFlag runs, so lookups from listeners find it.
            // For the current activity's window a pending action is queued that clears every flag
            // the state holds at the time it runs.
            if (windowStates.contains(state) == false)
            {
                windowStates.add(state);

                Activity a = FunctionWindowManager.getInstance().getCurrentActivity();
                if (a != null && a.getWindow() == window)
                {
                    FunctionWindowManager wManager = FunctionWindowManager.getInstance();
                    wManager.addPendingAction(wManager.getCurrentActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeWindowFlag(state.getWindow(), state.getFlags());
                        }});
                }
            }

            // Adding a bit that is already set does nothing, so a repeated request needs only one
            // removal.
            state.addFlag(flag);
        }
    }

    public void copyFullscreenFlag(Window source, Window target)
    {
        if (source == null || target == null)
        {
            return;
        }

        // Makes target's FLAG_FULLSCREEN match source's; other window flags are untouched and
        // windows that already match are left alone.
        boolean wasFullscreen = (source.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        boolean isFullscreen = (target.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (wasFullscreen && !isFullscreen)
        {
            target.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if (!wasFullscreen && isFullscreen)
        {
            target.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void addListener(StateListener listener)
    {
        if (listeners.contains(listener) == false)
        {
            listeners.add(listener);
        }
    }

    public boolean handleTouch(MotionEvent ev)
    {
        boolean result = false;

        // While the menu, the multi-window view or an address bar animation is showing, every
        // touch passes through.
        if (BrowserMenu.isShowing()
            || MultiWindowManager.isShowing()
            || AddressBarController.getInstance().isAnimating())
        {
            return false;
        }

        int flags = getCurrentFlags();

        // Touches are examined only while request 0x80 is set and 0x40 is not; otherwise the
        // result stays false.
        if ((flags & 0x40) == 0 
            && (flags & 0x80) != 0)
        {
            int screenHeight = 0;
            
            // The content band runs from below the status bar and address bar to above the
            // navigation bar, its bottom taken from the tab container's height when one exists.
            HomeContentView v = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (v != null)
            {
                screenHeight = v.getHeight();
            }
            else
            {
                screenHeight = BrowserEngine.getInstance().getScreenHeight();
            }
            
            int statusHeight = BrowserEngine.getInstance().getStatusBarHeightInternal();
            int toolbarHeight = AddressBarController.getInstance().getBarHeight();

            int navBarHeight = BrowserEngine.getInstance().getNavBarHeight(); 
            
            // Example: status bar 72, address bar 144, container height 1920 and nav bar 0 give a
            // band of 216 < y < 1920; a touch at y 100 passes through.
            float y = ev.getY();
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Down and move events inside the band and outside every blocked rect are
                    // consumed unless 0x400 is set; they never change flags.
                    if ((flags & 0x400) == 0)
                    {
                        if (y > (statusHeight + toolbarHeight) && y < screenHeight - navBarHeight)
                        {
                            boolean present = false;
                            for (int j = 0; j < blockedRects.size(); j++)
                            {
                                if (blockedRects.elementAt(j).contains((int) ev.getX(), (int) y))
                                {
                                    present = true;
                                    break;
                                }
                            }

                            if (!present)
                            {
                                result = true;
                            }

                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling inside the band and outside blocked rects drops
                    // request 128 even when 0x400 is set, but the event is consumed only while
                    // 0x400 is clear.
                    if (y > (statusHeight + toolbarHeight) && y < screenHeight - navBarHeight)
                    {

                        boolean present = false;
                        for (int j = 0; j < blockedRects.size(); j++)
                        {
                            if (blockedRects.elementAt(j).contains((int) ev.getX(), (int) y))
                            {
                                present = true;
                                break;
                            }
                        }

                        if (!present)
                        {
                            removeWindowFlag(null, 128);
                            if ((flags & 0x400) == 0)
                            {
                                result = true;
                            }

                        }

                    }
                    break;
            }
        }

        return result;
    }

    public boolean isWindowNotFullscreen(Window window)
    {
        // this device model is always treated as fullscreen
        if (Build.MODEL.contains("MediaPad 10"))
        {
            return false;
        }
        else
        {
            // A null window falls back to the main activity's window; with none, the answer is
            // true.
            if (window == null)
            {
                Activity a = FunctionWindowManager.getInstance().getMainActivity();
                if (a != null && a.getWindow() != null)
                {
                    window = a.getWindow();
                }
                else
                {
                    return true;
                }
            }

            // Only FLAG_FULLSCREEN set on the window makes the answer false.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
            {
                return false;
            }
        }

        return true;
    }

    public int getWindowFlags(Window window)
    {
        // An unknown window gets a fresh state with flags 0, and null with no current activity
        // gives no state, so both return 0.
        WindowState state = getWindowState(window);

        if (state == null)
        {
            return 0;
        }

        return state.getFlags();
    }

    public void removeBlockedRect(Rect rect)
    {
        // Every stored rect that intersects the given one is removed, not just an equal one; i
        // steps back because remove shifts the next element into slot i.
        for (int i = 0; i < blockedRects.size(); i++)
        {
            Rect r = blockedRects.elementAt(i);
            if (Rect.intersects(r, rect))
            {
                blockedRects.remove(i);
                i--;
            }
        }
    }

    public void removeWindowFlag(Window window, int flag)
    {
        WindowState state = getWindowState(window);
        if (state != null)
        {
            // This tests the 16 bit, so a combined mask such as the pending action's getFlags()
            // also turns the preference off when it contains 16.
            if ((flag & 16) != 0)
            {
                if (state.isActiveWindow())
                {
                    BrowserEngine.getInstance().getPreferences().setFullscreenMode(false);
                    X5PageContainer p = BrowserEngine.getInstance().getWebViewPage();
                    if (p != null)
                    {
                        p.updateFullScreen(false, BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight(), BrowserEngine.getInstance().getStatusBarHeightInternal());
                    }
                }
            }

            state.removeFlag(flag);

            // At 0 the state leaves the list; currentState, if it is this state, still refers to
            // it.
            if (state.getFlags() == 0)
            {
                windowStates.remove(state);
            }
        }
    }

    public void removeListener(StateListener listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    public boolean isLayoutAllowed()
    {
        Activity a = FunctionWindowManager.getInstance().getMainActivity();
        if (a != null)
        {
            // Layout is refused when there is no main activity or its window holds 0x20.
            if ((getWindowFlags(a.getWindow()) & 0x20) == 0)
            {
                return true;
            }
        }

        return false;
    }

    public int getCurrentFlags()
    {
        int flags = 0;
        // Without a cached main state, getWindowFlags may create one, which getWindowState then
        // caches as currentState.
        if (currentState == null)
        {
            Activity a = FunctionWindowManager.getInstance().getMainActivity();
            if (a != null)
            {
                flags = getWindowFlags(a.getWindow());
            }
        }
        else
        {
            flags = currentState.getFlags();
        }

        return flags;
    }

    /** Idle: no fullscreen request (flags 1, 2, 0x10, 0x20, 0x800) holds the main window. */
    public boolean isIdle()
    {
        return (getCurrentFlags() & (1 | 2 | 0x10 | 0x20 | 0x800)) == 0;
    }

    /** Tells the listeners of a state change on the window (null: the current one) without storing it. */
    public void notifySettingChanged(Window window, int flags)
    {
        // A copy is iterated so a listener may add or remove listeners from inside onChanged.
        for (StateListener listener : new ArrayList<StateListener>(listeners))
        {
            listener.onChanged(window, flags);
        }
    }

    /**
     * Receives a window and its flag set, either after an applied change or from
     * notifySettingChanged, where the window may be null.
     */
    public static interface StateListener
    {
        public void onChanged(Window window, int flags);
    }

    class WindowState
    {
        // bit set of the fullscreen requests made for this window
        private int flags = 0;
        private Window window;

        WindowState(Window w)
        {
            this.window = w;
        }

        /**
         * show true clears FLAG_FULLSCREEN and false sets it; a window that already matches
         * returns early, so the find dialog re-lays out only after a real change.
         */
        private void applyFullscreenFlag(Window window, boolean show)
        {
            boolean isFullscreen = !show;

            if (window != null && window.getAttributes() != null)
            {
                int flags = window.getAttributes().flags; 
                if (isFullscreen && (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                {
                    return;
                }
                else
                {
                    if (isFullscreen == false && (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    {
                        return;
                    }
                }

                if (isFullscreen)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                else
                {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                if (FindDialog.getInstance() != null)
                {
                    FindDialog.getInstance().scheduleLayout();
                }
            }
        }

        private void updateToolbar(boolean updateFromLastUrl)
        {
            HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
            BrowserTab tab = container != null ? container.getCurrentTab() : null;
            
            // With no tab container or no current tab the address bar is left as it is.
            if (tab != null)
            {
                // true releases the bar hold (flag 0x10) and places the bar at once, with delay 0.
                // false takes the hold, which keeps the bar hidden.
                if (updateFromLastUrl)
                {
                    AddressBarController.getInstance().releaseFlags(0x10);
                    AddressBarController.getInstance().hideAddressBarDelayed(false, false, 0);
                }
                else
                {
                    AddressBarController.getInstance().showAddressBarFor(0x10);
                }
                
            }
        }

        private void updateBrowserBars(boolean topBarState,
            boolean bottomBarState,
            boolean bottomBarAnimState)
        {
            
            HomeContentView v = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (v != null)
            {
                
                v.setTopBarVisible(topBarState, bottomBarState, shouldAnimate(), bottomBarAnimState);
            }

        }

        private void notifyChanged()
        {
            // While 0x40 is set nothing is applied or reported, listeners included.
            if ((flags & 0x40) != 0)
            {
                return;
            }
            // Order: the window's FLAG_FULLSCREEN first, then, for the main window with a tab
            // manager, address bar, bars and layout lock, and listeners last, so they see the
            // window already updated.
            applyFullscreenFlag(window, isBarVisible());

            if (isActiveWindow())
            {
                if (BrowserEngine.getInstance().hasTabManager())
                {
                    updateToolbar(shouldShowAddressBar());
                    // The bottom bar shows only while bits 1, 2 and 0x800 are all clear; the last
                    // argument is true while 0x80 is set.
                    updateBrowserBars(shouldShowToolbar(),
                        (flags & 1) == 0
                        && (flags & 2) == 0
                        && (flags & 0x800) == 0,
                        (flags & 0x80) != 0);

                    applyLockState();
                }
            }

            // A clone is iterated for the same reason as in notifySettingChanged.
            @SuppressWarnings("unchecked")
            ArrayList<StateListener> listeners =
                (ArrayList<StateListener>) FullscreenManager.this.listeners.clone();

            for (StateListener listener : listeners)
            {
                listener.onChanged(window, flags);
            }
        }

        private boolean isBarVisible()
        {
            // Checks run in priority order: 1 hides the bar on any window; on the main window 4 or
            // 0x800 hide it, then 0x80 shows it, then 0x10 hides it; elsewhere only 0x200 hides
            // it. Example: 0x90 on the main window is visible since 0x80 is checked before 0x10,
            // while 0x890 is hidden.
            if ((flags & 1) != 0)
            {
                return false;
            }

            if (isActiveWindow())
            {
                if ((flags & 4) != 0
                    || (flags & 0x800) != 0)
                {
                    return false;
                }

                if ((flags & 0x80) != 0)
                {
                    return true;
                }

                if ((flags & 0x10) != 0)
                {
                    return false;
                }
            }
            else
            {
                if ((flags & 0x200) != 0)
                {
                    return false;
                }
            }

            return true;
        }

        private void applyLockState()
        {
            // isLayoutAllowed reads the main window's 0x20 bit, whatever window this state belongs
            // to.
            boolean allowed = FullscreenManager.this.isLayoutAllowed();
            BrowserEngine.getInstance().getTabManager().setLayoutAllowed(allowed);
        }

        private boolean shouldShowAddressBar()
        {
            // Same scheme: 1 or 0x20 hide, then 0x80 or 0x400 show, then 2, 0x800, 0x10 or 8 hide.
            // Example: 0x410 shows the bar, 0x18 hides it.
            if ((flags & 1) != 0
                || (flags & 0x20) != 0)
            {
                return false;
            }

            if ((flags & 0x80) != 0)
            {
                return true;
            }

            if ((flags & 0x400) != 0)
            {
                return true;
            }

            if ((flags & 2) != 0
                || (flags & 0x800) != 0
                || (flags & 0x10) != 0
                || (flags & 8) != 0)
            {
                return false;
            }

            return true;
        }

        private boolean shouldShowToolbar()
        {
            boolean forceToolbar = BrowserEngine.getInstance()
                                    .getPreferences().getOrientationSetting() == 3;

            // A landscape screen wider than 320 hides the toolbar before any flag is checked,
            // unless the orientation setting is 3 (always landscape).
            if (BrowserEngine.getInstance().isLandscape() && BrowserEngine.getInstance()
                    .getWidth2() > 320
                && !forceToolbar)
            {
                return false;
            }

            // Unlike shouldShowAddressBar, bits 0x400 and 8 have no effect here.
            if ((flags & 1) != 0
                || (flags & 0x20) != 0)
            {
                return false;
            }

            if ((flags & 0x80) != 0)
            {
                return true;
            }

            if ((flags & 2) != 0
                || (flags & 0x800) != 0
                || (flags & 0x10) != 0)
            {
                return false;
            }

            return true;
        }

        private boolean shouldAnimate()
        {
            // True only for the main window with 0x80, 1, 0x20 and 0x100 clear and 2 or 0x10 set,
            // and only if the screen is a portrait or narrow non-pad one, or 0x400 is clear, or
            // the bar is hidden. Example: a portrait phone with 0x10 animates; a wide landscape
            // screen with 0x402 and a visible bar does not.
            if (isActiveWindow())
            {
                if ((flags & 0x80) == 0)
                {
                    if ((!BrowserEngine.getInstance().isLandscape() || BrowserEngine
                        .getInstance().getWidth2() <= 320)
                        && !DeviceUtils2.isPad()
                        || (flags & 0x400) == 0
                        || !isBarVisible())
                    {

                        if ((flags & 1) == 0
                            && (flags & 0x20) == 0
                            && (flags & 0x100) == 0)
                        {
                            if ((flags & 2) != 0
                                || (flags & 0x10) != 0
                                || (flags & 0x10) != 0)
                            {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }

        int getFlags()
        {
            return flags;
        }

        void addFlag(int flag)
        {
            // Acts only when none of the given bits is set yet. Setting 0x40 is itself silent, and
            // while 0x40 holds other bits change quietly; removing 0x40 later runs notifyChanged
            // once with everything gathered.
            if ((flags & flag) == 0)
            {
                flags |= flag;

                if ((flags & 0x40) == 0)
                {
                    if (isActiveWindow())
                    {
                        // Only changes on the main window reach the address bar controller.
                        AddressBarController.dispatchShowFlags(flag);
                    }

                    notifyChanged();
                }
            }
        }

        public Window getWindow()
        {
            return window;
        }

        void removeFlag(int flag)
        {
            // Acts only when at least one of the given bits is set.
            if ((flags & flag) != 0)
            {
                flags &= ~flag;

                if ((flags & 0x40) == 0)
                {
                    // Once none of 2, 0x10 and 0x800 remains, 0x80 goes too and 128 is reported
                    // hidden, whichever window this is. Example: 0x90 minus 0x10 leaves 0x80,
                    // which is then cleared, ending at 0 so removeWindowFlag drops the state.
                    if ((flags & 2) == 0
                        && (flags & 0x10) == 0
                        && (flags & 0x800) == 0)
                    {
                        if ((flags & 0x80) != 0)
                        {
                            flags &= ~0x80;
                            AddressBarController.dispatchHideFlags(128);
                        }
                    }

                    if (isActiveWindow())
                    {
                        AddressBarController.dispatchHideFlags(flag);
                    }

                    notifyChanged();

                }
            }
        }

        public boolean isActiveWindow()
        {
            // This compares with the main activity's window, while a null window elsewhere
            // resolves to the current activity's, so the two can differ.
            Activity a = FunctionWindowManager.getInstance().getMainActivity();

            if (a != null && a.getWindow() == window)
            {
                return true;
            }

            return false;
        }
    }

}
