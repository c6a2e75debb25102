/*
 * Manages a floating column of page-up and page-down buttons laid over the browser content,
 * showing, hiding and re-docking it by the fast-page mode preference and the current page. The
 * views are built lazily: scheduleUpdate posts message 0 to a Handler bound to the thread that
 * made the controller, which calls updateVisibility, and that calls createViews until a container
 * exists. Button clicks and long clicks scroll the current page by one page and ask the address
 * bar to show. onTouchEvent watches content touches and hides the column while a gesture runs away
 * from it, then restores it on release. setSuspended turns off both the update and the touch
 * paths.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;

public class FastPageController
{
	private LinearLayout container;

	private RepeatClickImageView upButton;

	private RepeatClickImageView downButton;

	private RepeatClickImageView middleButton;

	/**
	 * Gap in pixels between the column and the screen edge it is docked to; it stays 0 until
	 * createViews reads it from a dimension resource.
	 */
	private int buttonMarginPx = 0;

	/**
	 * Height of the spacer between the two buttons in portrait, with landscape using half of it;
	 * it stays 0 until createViews runs.
	 */
	private int buttonHeightPx = 0;

	/**
	 * When true, the next updateVisibility that gets past the page checks re-docks the container
	 * with fresh layout params and then clears this flag, so each setAutoHide(true) causes one
	 * re-layout.
	 */
	boolean autoHide = true;

	/**
	 * While true, updateVisibility returns at once and onTouchEvent leaves the container alone.
	 */
	private boolean suspended = false;

	private AppSettings settings = null;

	/**
	 * Only message 0 is acted on; sending it lets any caller defer updateVisibility to this
	 * handler's thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
				{
					updateVisibility();
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Only the preferences are read here; the views wait for updateVisibility, because createViews
	 * needs a main activity to exist.
	 */
	public FastPageController()
	{
		settings = BrowserEngine.getInstance().getPreferences();
	}

	/**
	 * Builds a pressed/normal selector from one bitmap resource. The normal state is the bitmap
	 * redrawn at alpha 96 of 255 by day or 80 at night. The pressed state is the source bitmap by
	 * day or a copy at alpha 160 at night. Returns null if the resource or an ARGB_8888 buffer
	 * can't be had, and the caller then sets a null image.
	 */
	private StateListDrawable createButtonDrawable(int id)
	{
		boolean nightMode = BrowserEngine.getInstance().getLoader()
				.isNightMode();
		StateListDrawable d = new StateListDrawable();
		int normalStateTransparency = nightMode ? 80 : 96;
		int pressedStateTransparency = nightMode ? 160 : 255;
		int w;
		int h;
		android.graphics.drawable.Drawable normalStateDrawable = null;
		android.graphics.drawable.Drawable pressedStateDrawable = null;
		Bitmap rawBitmap = ResourceHelper.getBitmapById(id);

		if (rawBitmap == null)
		{
			return null;
		}
		if (rawBitmap != null)
		{
			w = rawBitmap.getWidth();
		} else
		{
			w = ResourceHelper.getDimensionPixelSize(R.dimen.q3);
		}
		if (rawBitmap != null)
		{
			h = rawBitmap.getHeight();
		} else
		{
			h = ResourceHelper.getDimensionPixelSize(R.dimen.q4);
		}
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		try
		{
			// Both buffers match the source size, so drawing at 0,0 fills them exactly; an
			// out-of-memory error gives null instead of ending the app.
			normalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			pressedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError oom)
		{
			normalBitmap = null;
			return null;
		} catch (Exception e)
		{
			normalBitmap = null;
		}
		if ((normalBitmap == null) || (pressedBitmap == null))
		{
			return null;
		}
		Resources resources = BrowserEngine.getInstance().getContext().getResources();
		Canvas canvas = new Canvas(normalBitmap);
		Paint aPaint = new Paint();
		aPaint.setAlpha(normalStateTransparency);
		canvas.drawBitmap(rawBitmap, 0, 0, aPaint);
		normalStateDrawable = new BitmapDrawable(resources, normalBitmap);
		// By day the pressed state is the untouched source, so a pressed button shows fully opaque
		// against the dimmed normal state.
		if (nightMode)
		{
			canvas = new Canvas(pressedBitmap);
			aPaint.setAlpha(pressedStateTransparency);
			canvas.drawBitmap(rawBitmap, 0, 0, aPaint);
			pressedStateDrawable = new BitmapDrawable(resources, pressedBitmap);
		} else
		{
			pressedStateDrawable = new BitmapDrawable(resources, rawBitmap);
		}
		// StateListDrawable uses the first state set that matches, so pressed has to come before
		// enabled, which a pressed enabled button also matches.
		d.addState(new int[]
		{ android.R.attr.state_pressed }, pressedStateDrawable);
		d.addState(new int[]
		{ android.R.attr.state_enabled }, normalStateDrawable);
		return d;
	}

	/**
	 * Stacks the up button, a spacer and the down button in a vertical column, wires their
	 * listeners, and adds the column to the content view as GONE. With no main activity it returns
	 * before anything is built, which leaves container null so the next updateVisibility tries
	 * again.
	 */
	private void createViews()
	{

		if (FunctionWindowManager.getInstance().getMainActivity() == null)
			return;
		container = new LinearLayout(FunctionWindowManager.getInstance().getMainActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		buttonHeightPx = ResourceHelper
				.getDimensionPixelSize(R.dimen.q1);
		buttonMarginPx = ResourceHelper
				.getDimensionPixelSize(R.dimen.q2);
		upButton = new RepeatClickImageView(
				FunctionWindowManager.getInstance().getMainActivity());
		downButton = new RepeatClickImageView(
				FunctionWindowManager.getInstance().getMainActivity());
		middleButton = new RepeatClickImageView(
				FunctionWindowManager.getInstance().getMainActivity());
		upButton.setVisibility(View.VISIBLE);
		downButton.setVisibility(View.VISIBLE);

		// The spacer stays invisible, so it only keeps the buttons apart; its down image still
		// gives it width under WRAP_CONTENT.
		middleButton.setVisibility(View.INVISIBLE);

		refreshButtonImages();

		// Landscape halves the gap: a 100 px height resource gives a 50 px spacer.
		if (BrowserEngine.getInstance().isLandscape())
		{
			middleButton.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, buttonHeightPx / 2));
		} else
		{
			middleButton.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, buttonHeightPx));
		}

		container.addView(upButton);
		container.addView(middleButton);
		container.addView(downButton);

		container.setVisibility(View.GONE);

		FrameLayout.LayoutParams params = null;
		// Mode 0 docks the column to the left edge and any other mode docks it to the right, with
		// the margin on that side.
		if (settings.getFastPageMode() == 0)
		{
			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.CENTER_VERTICAL);
			params.setMargins(buttonMarginPx, 0, 0, 0);
		} else
		{
			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			params.setMargins(0, 0, buttonMarginPx, 0);
		}

		// A click and a long click both scroll one page. The long-click handlers return true, so
		// RepeatClickImageView marks the long press as fired, keeps repeating it while held, and
		// fires no click on release.
		upButton.setClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				BrowserPage page = BrowserEngine.getInstance().getTabManager()
						.getCurrentPage();
				if (page != null)
				{
					AddressBarController.getInstance().showAddressBarDelayed(
							true, false, 0);
					page.pageUp(false);
				}
			}
		});

		upButton.setLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				BrowserPage page = BrowserEngine.getInstance().getTabManager()
						.getCurrentPage();
				if (page != null)
				{
					AddressBarController.getInstance().showAddressBarDelayed(
							true, false, 0);
					page.pageUp(false);
				}
				return true;
			}
		});

		downButton.setClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				BrowserPage page = BrowserEngine.getInstance().getTabManager()
						.getCurrentPage();
				if (page != null)
				{
					AddressBarController.getInstance().showAddressBarDelayed(
							true, false, 0);
					page.pageDown(false);
				}
			}
		});

		downButton.setLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				BrowserPage page = BrowserEngine.getInstance().getTabManager()
						.getCurrentPage();
				if (page != null)
				{
					AddressBarController.getInstance().showAddressBarDelayed(
							true, false, 0);
					page.pageDown(false);
				}
				return true;
			}
		});

		BrowserEngine.getInstance().addContentViewIfAttached(container,params);
	}

	/**
	 * Rebuilds both selectors so they follow the current night-mode state, and gives the spacer
	 * the down drawable so it keeps its width. The null checks let this run before createViews,
	 * when the buttons don't exist yet.
	 */
	public void refreshButtonImages()
	{
		android.graphics.drawable.Drawable upDrawable = createButtonDrawable(com.tencent.mtt.R.drawable.fastpage_btn_up);
		android.graphics.drawable.Drawable downDrawable = createButtonDrawable(com.tencent.mtt.R.drawable.fastpage_btn_down);
		if (upButton != null)
			upButton.setImageDrawable(upDrawable);
		if (downButton != null)
			downButton.setImageDrawable(downDrawable);
		if (middleButton != null)
			middleButton.setImageDrawable(downDrawable);
	}

	/**
	 * Showing rebuilds the images because hiding clears them from the up and down buttons. A null
	 * container or any other value is ignored.
	 */
	public void setVisibilityState(int v)
	{
		if (container != null)
		{
			switch (v)
			{	
				case View.VISIBLE:
				{
					refreshButtonImages();
					container.setVisibility(v);
					break;
				}

				case View.GONE:
				case View.INVISIBLE:
				{
					container.setVisibility(v);
					upButton.setImageDrawable(null);
					downButton.setImageDrawable(null);
					break;
				}
			}
		}
	}

	public void setAutoHide(boolean auto)
	{
		autoHide = auto;
	}

	/**
	 * Reports every key event as unhandled.
	 */
	public boolean onKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		return false;

	}

	/**
	 * Always returns false, so the touch passes on; it only switches the container between VISIBLE
	 * and INVISIBLE. Suspension, a null container, modes -1 and 2, a GONE container or a container
	 * top below 1 all skip this handling.
	 */
	public boolean onTouchEvent(MotionEvent ev)
	{

		if (suspended)
			return false;
		
		if(container==null) return false;

		if (settings.getFastPageMode() == -1
				|| settings.getFastPageMode() == 2)
			return false;

		float l = container.getLeft();
		float r = container.getRight();
		float t = container.getTop();
		float b = container.getBottom();

		int visibility = container.getVisibility();

		if (t < 1 || visibility == View.GONE)
			return false;

		float x = ev.getX();
		float y = ev.getY();

		// When the bottom bar is not hidden, the status-bar height is taken off y before the
		// bounds test; for example, y 500 with a 50 px status bar is tested as 450.
		if (!BrowserEngine.getInstance().getPreferences().isBottomHidden())
		{
			y -= BrowserEngine.getInstance().getStatusBarHeightInternal();
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				// touches outside the buttons hide them until the gesture ends
				if (!(x < l || x > r) && !(y < t || y > b))
					return false;
				// Only a VISIBLE container is hidden here, and release restores only INVISIBLE, so
				// a GONE state set by updateVisibility is never brought back by a touch.
				if (visibility == View.VISIBLE)
				{
					container.setVisibility(View.INVISIBLE);
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				if (visibility == View.INVISIBLE)
					container.setVisibility(View.VISIBLE);
				break;
			}
		}

		return false;
	}

	public View getContainer()
	{
		return container;
	}

	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}

	public void scheduleUpdate()
	{
		handler.sendEmptyMessage(0);
	}

	/**
	 * Builds the views if needed (unless the mode is -1). It then hides the container on the home
	 * page or when the page's can(6) is false, and otherwise shows it for modes other than -1 and
	 * 2. With autoHide set, it re-docks the container on the side for the mode and clears
	 * autoHide.
	 */
	public void updateVisibility()
	{
		if (suspended)
			return;

		if (container == null)
		{
			if (settings.getFastPageMode() == -1)
				return;
			createViews();
			if (container == null)
				return;
		}

		BrowserPage page = BrowserEngine.getInstance().getTabManager()
				.getCurrentPage();

		if (page == null)
			return;

		if (!page.can(6)
				|| page.isHomePage())
		{
			setVisibilityState(View.GONE);

			return;
		} else
		{
			if (settings.getFastPageMode() != -1
					&& settings.getFastPageMode() != 2)
				setVisibilityState(View.VISIBLE);
		}
		if (autoHide)
		{
			// The container is set to GONE first, so modes -1 and 2 end hidden while the others go
			// from GONE to VISIBLE and rebuild their images.
			setVisibilityState(View.GONE);
			FrameLayout.LayoutParams params = null;
			if (settings.getFastPageMode() != -1
					&& settings.getFastPageMode() != 2)
			{
				setVisibilityState(View.VISIBLE);
				if (settings.getFastPageMode() == 0)
				{
					params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
					// Landscape also sets the margin at the bottom: a 10 px margin gives left 10
					// and bottom 10 here.
					if (BrowserEngine.getInstance().isLandscape())
						params.setMargins(buttonMarginPx, 0, 0, buttonMarginPx);
					else
						params.setMargins(buttonMarginPx, 0, 0, 0);
				} else
				{
					params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, Gravity.RIGHT
									| Gravity.CENTER_VERTICAL);
					if (BrowserEngine.getInstance().isLandscape())
						params.setMargins(0, 0, buttonMarginPx, buttonMarginPx);
					else
						params.setMargins(0, 0, buttonMarginPx, 0);
				}

			} else
			{
				setVisibilityState(View.GONE);
				params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}

			// Adding a view that already has a parent throws, and createViews has added this
			// container already, so it is removed first.
			BrowserEngine.getInstance().removeContentView(container);

			BrowserEngine.getInstance().addContentViewIfAttached(container,params);

			autoHide = false;

		}
	}

}
