/*
 * Hosts the multi-window screen: a CardStackView of window cards, with a MultiWindowToolbar pinned
 * to the top in landscape and the bottom in portrait, drawn over a dimmed background. show()
 * registers the container for orientation callbacks, sets the background and toolbar count and
 * reloads the cards. Later rotations move the toolbar through updateOrientation. openWindow()
 * dismisses the cards, unregisters the listener and sets switchingWindow, and dispatchTouchEvent
 * then swallows every touch until setSwitching(false). While no card is visible, a released back
 * key opens the current tab; while a card is visible, every key event is consumed without reaching
 * children.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;

public class MultiWindowContainer extends QBFrameLayout
  implements RotateScreenManager2.OrientationListener
{
	Context context;
	CardStackView windowList;
	MultiWindowToolbar toolbar;
	final String tag = "MultiWindowViewContainer";
	/**
	 * Set by openWindow and setSwitching; while true, dispatchTouchEvent consumes every touch, so
	 * the cards cannot be touched during a switch.
	 */
	boolean switchingWindow = false;
	/**
	 * Last orientation applied to the toolbar; updateOrientation compares against it, so the
	 * relayout runs only on a real change.
	 */
	boolean landscape = false;
	Paint paint = new Paint();
	/**
	 * Opacity of the black layer drawn in onDraw: 178 of 255, about 70 percent.
	 */
	final int alpha = 178;
	final int saveFlags = 31;

        public MultiWindowContainer(Context context)
        {
          super(context);
          this.context = context;
          initViews();
          setFocusable(true);
          setDescendantFocusability(262144);
        }

	void initViews()
	{
		this.windowList = new CardStackView(this.context);
	    this.toolbar = new MultiWindowToolbar(this.context);
                addView(this.windowList);
		// The starting orientation picks the toolbar gravity, 48 (Gravity.TOP) for landscape and
		// 80 (Gravity.BOTTOM) for portrait; updateOrientation later edits the same params.
		this.landscape = BrowserEngine.getInstance().isLandscape();
                FrameLayout.LayoutParams layoutParams = null;
                if (this.landscape) {
                	layoutParams = new FrameLayout.LayoutParams(-1, this.toolbar.toolbarHeight, 48);
                }
                else {
                	layoutParams = new FrameLayout.LayoutParams( -1, this.toolbar.toolbarHeight, 80);
                }
                addView(this.toolbar, layoutParams);
	}

	/**
	 * Dismisses the cards and drops the orientation listener, so no rotation relayout runs while
	 * switching. When the novel reader has a cached page for windowId, its overlay is shown at
	 * once and the book content is opened 300 ms later.
	 */
	public void openWindow(final int windowId)
	{
		this.windowList.dismissAll();
		BrowserEngine.getInstance().getSettingManager().removeListener(this);
		this.switchingWindow = true;
		FunctionWindowManager.disableSystemBarFlag(FunctionWindowManager.getInstance().getCurrentActivity());
		if (NovelReaderManager.getInstance().hasCachedPage(windowId))
		{
			NovelReaderManager.getInstance().showOverlay(windowId, true);
			postDelayed(new Runnable()
			{
				public void run() {
					NovelReaderManager.getInstance().openBookContent(windowId);
				}
			}
			, 300L);
		}
	}

	@Override
	public void onOrientationChanged(Activity activity, int orientation)
	{
		// An orientation value of 2 is treated as landscape and any other value as portrait.
		updateOrientation(2 == orientation);
	}

	/**
	 * Starts the switch first, then scales the tapped tab from 80 to 100 percent about its own
	 * centre over 250 ms, decelerating.
	 */
	public void openWindowFromView(BrowserTab tab)
	{
		ScaleAnimation animation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, 1, 0.5F, 1, 0.5F);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(250L);
		openWindow(tab.getTabId());
		tab.startAnimation(animation);
	}

	public void setSwitching(boolean switching)
	{
		this.switchingWindow = switching;
		// Besides setting the flag, this locks orientation while switching and unlocks it with the
		// same arguments afterwards.
		if (switching){
			BrowserEngine.getInstance().getSettingManager().lockOrientation(null,5,2);
		}else{
			BrowserEngine.getInstance().getSettingManager().unlockOrientation(null, 5, 2);
		}
	}

    /**
     * Clearing the list before delegating means only the focusables found under this container are
     * reported, whatever the caller had already gathered.
     */
    public void addFocusables(ArrayList<View> views, int direction) {
        views.clear();
        super.addFocusables(views, direction);
    }

    /**
     * Same clearing as the two-argument form, for the overload that takes a focusable mode.
     */
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

        public void show()
        {
          System.currentTimeMillis();
    	  // Runs on every show; the listener added next is removed again in openWindow.
    	  this.setBackgroundDrawable(MultiWindowManager.getInstance().getBackground());
	  BrowserEngine.getInstance().getSettingManager().addListener(this);
	  // initViews already recorded the orientation, so this only relays out if the device rotated
	  // while the screen was hidden.
	  updateOrientation(BrowserEngine.getInstance().isLandscape());
          this.toolbar.setWindowCount(MultiWindowManager.getInstance().getWindows().size());
          this.windowList.reloadCards();
        }

	/**
	 * On a change, the gravity and child layouts are updated at once, and after 350 ms the toolbar
	 * params are applied, the manager cache is cleared and the background reloaded. The field is
	 * stored either way, so repeated calls with the same value do nothing.
	 */
	void updateOrientation(boolean landscape)
	{
		if (this.landscape != landscape)
		{
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.toolbar.getLayoutParams();
			if (landscape)
				layoutParams.gravity = 48;
			else {
				layoutParams.gravity = 80;
			}
			this.toolbar.layoutForMode(landscape);
			this.windowList.updateLayoutForMode(landscape);
			postDelayed(new Runnable()
			{
				public void run() {
					updateViewLayout(toolbar, layoutParams);
					MultiWindowManager.getInstance().clearCache();
					setBackgroundDrawable(MultiWindowManager.getInstance().getBackground());
				}
			}, 350L);
		}
		this.landscape = landscape;
	}

   public boolean isSwitching()
   {
     return this.switchingWindow;
   }

	public void reset()
	{
		this.windowList.releaseCards();
		this.toolbar.refreshSkin();
	}

	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		boolean bRet = true;
		// Example: back released (action 1, key 4) with no card visible opens the current tab; the
		// same event with a card visible is returned as handled.
		if ((!MultiWindowManager.hasInstance()) || (!MultiWindowManager.getInstance().isCardVisible()))
		{
			if ((keyEvent.getAction() == 1) && (keyEvent.getKeyCode() == 4))
				openWindow(BrowserEngine.getInstance().getTabManager().getCurrentTabId());
			else if( (keyEvent.getAction() == 1) && (keyEvent.getKeyCode() == 82)){
				// menu key release is consumed
			}else{
				bRet = super.dispatchKeyEvent(keyEvent);
			}
		}
		return bRet;
	}

	public boolean dispatchTouchEvent(MotionEvent motionEvent)
	{
		// A second pointer (action index above 0) is dropped, so only single-finger gestures reach
		// the cards.
		if ((this.switchingWindow) || (motionEvent.getActionIndex() > 0))
			return true;
		return super.dispatchTouchEvent(motionEvent);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.BLACK);
		// The layer spans the screen size from BrowserEngine rather than the view bounds; filling
		// it with black and compositing at alpha 178 dims the background drawn by super.onDraw.
		canvas.saveLayerAlpha(0.0F, 0.0F, BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight(), alpha, saveFlags);
		canvas.drawPaint(paint);
		canvas.restore();
	}
}
